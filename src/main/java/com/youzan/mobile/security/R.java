package com.youzan.mobile.security;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 0x7f130067;

        private string() {}
    }
}
