package com.yahoo.mobile.client.android.monocle.model

/**
 * What a product's "more" button does: ask to be notified when restocked, or show similar
 * products.
 */
enum class MNCMoreButtonAction {
    Notify,
    Similar
}
