package com.yahoo.mobile.client.android.libs.planeswalker.viewfinder;

public final class R {

	private R() { }
}
