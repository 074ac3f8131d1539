/*
 * Carries a product's smart collection style, which is null by default.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.model.MNCSmartCollection

data class SmartCollectionDdPresentSpec(
        val style: MNCSmartCollection? = null
)
