package com.zenvivo.android.b2c.hxpatch;

public final class R {

    private R() {
        /* avoid instantiation */
    }

    public static final class drawable {
        public static final int hxpatch_crash_tips_kaiping_logo = 2131166039;

        private drawable() {}
    }

    public static final class layout {
        public static final int hxpatch_activity_crash_tips;

        static {
            hxpatch_activity_crash_tips = 2131427537;
        }

        private layout() {}
    }

    public static final class id {
        public static final int text;

        static {
            text = 2131232867;
        }

        private id() {}
    }

    public static final class string {
        public static final int app_name = 2131689549;

        private string() {}
    }

    public static final class style {
        public static final int hxpatch_appStartLoad = 2131755399;

        private style() {}
    }

}
