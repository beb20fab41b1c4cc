package br.com.weltarix.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
