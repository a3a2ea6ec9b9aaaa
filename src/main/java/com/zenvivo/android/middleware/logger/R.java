package com.zenvivo.android.middleware.logger;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int MiddlewareLogger = 2131689477;
    }
}
