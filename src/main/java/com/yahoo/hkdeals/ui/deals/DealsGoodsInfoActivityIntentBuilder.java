/*
 * Builds and reads the intent for the goods info screen. The intent carries a product under
 * "mProduct" and an optional location under "location". build writes both keys, even when location
 * is null. The static getters and inject read the keys back and give null for a missing key.
 */
package com.yahoo.hkdeals.ui.deals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.Location;

public final class DealsGoodsInfoActivityIntentBuilder {
	private final BaseProduct baseProduct;

	private Location location;

	public DealsGoodsInfoActivityIntentBuilder(BaseProduct baseProduct) {
		this.baseProduct = baseProduct;
	}

	public static Location getLocation(Intent intent) {
		Bundle extras = intent.getExtras();
		// Returns null when the key is absent; a key present with a null value also gives null.
		if (!extras.containsKey("location")) return null;
		return (Location) extras.get("location");
	}

	public static BaseProduct getMProduct(Intent intent) {
		Bundle extras = intent.getExtras();
		if (!extras.containsKey("mProduct")) return null;
		return (BaseProduct) extras.get("mProduct");
	}

	/**
	 * Writes both fields on the target and sets null for any absent key, so no earlier value
	 * stays.
	 */
	public static void inject(Intent intent, DealsGoodsInfoActivity target) {
		Bundle extras = intent.getExtras();
		if (extras.containsKey("mProduct")) {
			target.mProduct = (BaseProduct) extras.get("mProduct");
		} else {
			target.mProduct = null;
		}

		if (extras.containsKey("location")) {
			target.location = (Location) extras.get("location");
		} else {
			target.location = null;
		}
	}

	public Intent build(Context context) {
		Intent intent = new Intent(context, DealsGoodsInfoActivity.class);
		intent.putExtra("mProduct", baseProduct);
		intent.putExtra("location", location);
		return intent;
	}

	/**
	 * Returns this so the call can chain into build.
	 */
	public DealsGoodsInfoActivityIntentBuilder location(Location location) {
		this.location = location;
		return this;
	}
}
