package com.fc2.blog.lib;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 0x7f02014c;
    }

    public static final class string {
        public static final int app_name = 0x7f07001c;
    }

    public static final class style {
        public static final int AppTheme = 0x7f0d0059;
    }
}
