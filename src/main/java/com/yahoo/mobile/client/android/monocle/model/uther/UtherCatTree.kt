/*
 * Maps the JSON keys "0" to "5" onto six nullable strings, and the private setters leave outside
 * code read-only access, so only reflection-based deserialization fills them.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

import com.google.gson.annotations.SerializedName

class UtherCatTree {
    @SerializedName("0")
    var value0: String? = null
        private set

    @SerializedName("1")
    var value1: String? = null
        private set

    @SerializedName("2")
    var value2: String? = null
        private set

    @SerializedName("3")
    var value3: String? = null
        private set

    @SerializedName("4")
    var value4: String? = null
        private set

    @SerializedName("5")
    var value5: String? = null
        private set
}
