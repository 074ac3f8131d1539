package com.yahoo.mobile.client.android.libs.mango.core;

public final class R {
	private R() { }

	public static final class dimen {
		private dimen() { }

		public static final int common_font_size_10sp = 2131165322;

		public static final int common_font_size_12sp = 2131165323;

		public static final int common_font_size_13sp = 2131165324;

		public static final int common_font_size_14sp = 2131165325;

		public static final int common_font_size_15sp = 2131165326;

		public static final int common_font_size_16sp = 2131165327;

		public static final int common_font_size_20sp = 2131165328;

		public static final int common_font_size_25sp = 2131165329;

		public static final int common_space_12 = 2131165330;

		public static final int common_space_16 = 2131165331;

		public static final int common_space_24 = 2131165332;

		public static final int common_space_32 = 2131165333;

		public static final int common_space_36 = 2131165334;

		public static final int common_space_4 = 2131165335;

		public static final int common_space_48 = 2131165336;

		public static final int common_space_8 = 2131165337;
	}

	public static final class color {
		private color() { }

		public static final int default_highlight_background = 2131099792;

		public static final int palette_greeny_blue = 2131100139;

		public static final int palette_solid_white = 2131100140;
	}
}
