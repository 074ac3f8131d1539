/*
 * Builds and reads the intent that opens the delivery choice screen, with a product under the
 * "baseProduct" key. The getter returns null and inject sets null when the key is absent.
 */
package com.yahoo.hkdeals.ui.deals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yahoo.hkdeals.model.response.BaseProduct;

public final class DeliveryChoseActivityIntentBuilder {
	private final BaseProduct baseProduct;

	public DeliveryChoseActivityIntentBuilder(BaseProduct baseProduct) {
		this.baseProduct = baseProduct;
	}

	public static BaseProduct getBaseProduct(Intent intent) {
		Bundle extras = intent.getExtras();
		if (!extras.containsKey("baseProduct")) return null;
		return (BaseProduct) extras.get("baseProduct");
	}

	/**
	 * Sets the field to null when the key is missing, so no earlier value stays.
	 */
	public static void inject(Intent intent, DeliveryChoseActivity target) {
		Bundle extras = intent.getExtras();
		if (extras.containsKey("baseProduct")) {
			target.baseProduct = (BaseProduct) extras.get("baseProduct");
		} else {
			target.baseProduct = null;
		}
	}

	public Intent build(Context context) {
		Intent intent = new Intent(context, DeliveryChoseActivity.class);
		intent.putExtra("baseProduct", baseProduct);
		return intent;
	}
}
