package com.cydero.sdk.android.resources;

public final class R {
    public static final class drawable {

        public static final int notifications_icon = 2131231324;

        private drawable() {}
    }
    public static final class raw {

        public static final int cydero_notification = 2131820554;

        private raw() {}
    }
    public static final class xml {

        public static final int network_security_config = 2132082697;

        private xml() {}
    }
    private R() {}
}
