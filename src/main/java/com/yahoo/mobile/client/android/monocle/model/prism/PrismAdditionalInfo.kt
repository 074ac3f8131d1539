/*
 * Gson model of additional_info, carrying the ec_cross_store_promotions list.
 */
package com.yahoo.mobile.client.android.monocle.model.prism

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.yahoo.mobile.client.android.monocle.model.uther.UtherCrossStorePromotion

@Keep
class PrismAdditionalInfo {
    @SerializedName("ec_cross_store_promotions")
    var promotions: List<UtherCrossStorePromotion>? = null
        /**
         * Callers can only read it; it stays null when the key is missing.
         */
        private set
}
