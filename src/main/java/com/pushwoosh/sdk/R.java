package com.pushwoosh.sdk;

public final class R {
    public static final class drawable {
        public static final int progress_estilo = 2130837642;
    }
    public static final class id {
        public static final int image = 2131230777;
    }
    public static final class layout {
        public static final int notification = 2130903071;
    }
}
