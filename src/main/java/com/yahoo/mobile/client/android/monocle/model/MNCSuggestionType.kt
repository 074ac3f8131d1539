/*
 * Names the suggestion kinds. Gson maps each upper-case JSON string to its constant, with
 * "FLAGSHIP" becoming Merchant.
 */
package com.yahoo.mobile.client.android.monocle.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class MNCSuggestionType {
    @SerializedName("ASSIST")
    Assist,
    @SerializedName("CUSTOM")
    Custom,
    @SerializedName("HISTORY")
    History,
    @SerializedName("FLAGSHIP")
    Merchant,
    @SerializedName("POPULARKEYWORD")
    PopularKeyword
}
