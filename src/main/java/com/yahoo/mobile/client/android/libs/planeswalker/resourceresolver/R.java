package com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver;

public final class R {

	private R() { }
}
