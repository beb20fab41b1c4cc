/*
 * Exposes the app's custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package br.com.weltarix.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="br.com.weltarix.app.permission.C2D_MESSAGE";
    }
}
