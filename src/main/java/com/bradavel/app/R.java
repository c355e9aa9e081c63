package com.bradavel.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int splash_background = 0x7f030011;
    }

    public static final class drawable {
        private drawable() {}

        public static int animations = 0x7f050001;
        public static int app_banner = 0x7f050002;
        public static int documentary = 0x7f050005;
        public static int icon = 0x7f05005b;
        public static int icon_banner = 0x7f05005d;
        public static int icon_nobg = 0x7f05005e;
        public static int logo_splash = 0x7f05005f;
        public static int logo_transparent = 0x7f050060;
        public static int reality_tv = 0x7f05006e;
        public static int science_fiction = 0x7f05006f;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0a0000;
        public static int ic_launcher_round = 0x7f0a0001;
    }

    public static final class string {
        private string() {}

        public static int gcm_defaultSenderId = 0x7f0d0043;
        public static int google_api_key = 0x7f0d0044;
        public static int google_app_id = 0x7f0d0045;
        public static int google_crash_reporting_api_key = 0x7f0d0046;
        public static int google_storage_bucket = 0x7f0d0047;
        public static int project_id = 0x7f0d0086;
        public static int api_base_url = 0x7f0d0087;
    }

    public static final class style {
        private style() {}

        public static int Theme_App_Starting = 0x7f0e0034;
        public static int Theme_BradaVel = 0x7f0e0035;
    }
}
