package com.seltedor.nanchangmj;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static final int app_load = 0x7f020000;
		public static final int app_loading = 0x7f020001;
		public static final int ic_launcher = 0x7f020002;
		public static final int icon = 0x7f020003;
	}

	public static final class id {
		public static final int btn_login = 0x7f070000;
		public static final int progressTips = 0x7f070001;
	}

	public static final class layout {
		public static final int activity_demo = 0x7f030000;
		public static final int app_load = 0x7f030001;
	}

	public static final class raw {
		public static final int title = 0x7f040000;
	}

	public static final class string {
		public static final int app_name = 0x7f050000;
	}

	public static final class style {

		/**
		 * Base application theme.
		 */
		public static final int AppBaseTheme = 0x7f060000;

		/**
		 * Application theme.
		 */
		public static final int AppTheme = 0x7f060001;

		/**
		 * spinner style
		 */
		public static final int Spinner = 0x7f060002;
	}
}
