package com.evtanix.authlogin;

@SuppressWarnings("all")
public final class R {
    private R() {
    }

    public static final class string {
        private string() {/*cannot be instantiated*/}

        public static final int app_name = 0x7f0f004d;
    }
}
