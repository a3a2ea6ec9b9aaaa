package com.evtanix.plat;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131689549;

        private string() {
        }
    }
}
