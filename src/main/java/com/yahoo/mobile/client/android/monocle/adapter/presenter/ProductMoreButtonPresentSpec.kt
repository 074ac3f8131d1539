/*
 * Describes the more button: its label, an optional text color, and the product and action tagged
 * on it; a null action hides the button.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.model.MNCMoreButtonAction
import com.yahoo.mobile.client.android.monocle.model.MNCProduct

data class ProductMoreButtonPresentSpec(
    val text: String? = null,
    val textColor: Int? = null,
    val product: MNCProduct? = null,
    val action: MNCMoreButtonAction? = null
)
