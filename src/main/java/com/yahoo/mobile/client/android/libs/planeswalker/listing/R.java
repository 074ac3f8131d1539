package com.yahoo.mobile.client.android.libs.planeswalker.listing;

public final class R {

	private R() { }

	public static final class string {
		private string() { }

		public static final int app_name = 2131755111;
	}

	public static final class id {
		private id() { }

		public static final int listing_configurationData = 2131297040;
	}
}
