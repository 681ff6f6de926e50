package com.seltedor.simplesdk;

public final class R {
    public static final class drawable {
        public static final int app_load = 0x7f020000;
        public static final int app_loading = 0x7f020001;
        public static final int ic_launcher = 0x7f020002;
    }
    public static final class id {
        public static final int btn_login = 0x7f070000;
        public static final int progressTips = 0x7f070001;
    }
    public static final class layout {
        public static final int activity_demo = 0x7f030000;
        public static final int app_load = 0x7f030001;
    }
    public static final class string {
        public static final int app_name = 0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f060000;
        public static final int AppTheme = 0x7f060001;
        public static final int Spinner = 0x7f060002;
    }
}
