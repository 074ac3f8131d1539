/*
 * Holds a tab host's settings (user info, space ids, tabs and UI options) and passes them between
 * Android components as a Parcelable. Builder gathers the values step by step, and build() fails
 * when user info or the space config is missing. The Parcel constructor reads fields in the same
 * order writeToParcel writes them, so the two must change together.
 */
package com.yahoo.mobile.client.android.mbox.model

import android.os.Parcel
import android.os.Parcelable

data class MboxTabHostConfig(
    val userInfo: MboxUserInfo,
    val spaceIdConfig: MboxSpaceIdConfig,
    val tabs: List<MboxTabConfig>,
    val uiSpec: MboxTabHostUiSpec = MboxTabHostUiSpec()
) : Parcelable {
    /**
     * Order here must match writeToParcel exactly, because a Parcel carries no field names.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(MboxUserInfo::class.java.classLoader),
        parcel.readParcelable(MboxSpaceIdConfig::class.java.classLoader),
        parcel.createTypedArrayList(MboxTabConfig.CREATOR),
        parcel.readParcelable(MboxTabHostUiSpec::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(userInfo, flags)
        parcel.writeParcelable(spaceIdConfig, flags)
        parcel.writeTypedList(tabs)
        parcel.writeParcelable(uiSpec, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Builder {
        private var userInfo: MboxUserInfo? = null
        private var spaceIdConfig: MboxSpaceIdConfig? = null
        /**
         * Keeps tabs in the order of the addTab calls; build() passes this list object itself
         * rather than a copy.
         */
        private val tabs = mutableListOf<MboxTabConfig>()
        private var uiSpec: MboxTabHostUiSpec? = null

        fun setUserInfo(userInfo: MboxUserInfo) = apply {
            this.userInfo = userInfo
        }

        fun setSpaceIdConfig(spaceIdConfig: MboxSpaceIdConfig) = apply {
            this.spaceIdConfig = spaceIdConfig
        }

        fun setUiSpec(uiSpec: MboxTabHostUiSpec) = apply {
            this.uiSpec = uiSpec
        }

        fun addTab(tab: MboxTabConfig) = apply {
            tabs.add(tab)
        }

        /**
         * Throws IllegalStateException if setUserInfo or setSpaceIdConfig was never called; an
         * unset UI spec becomes the default, which shows the tab bar.
         */
        fun build() = MboxTabHostConfig(
            userInfo = userInfo ?: throw IllegalStateException("missing userInfo"),
            spaceIdConfig = spaceIdConfig ?: throw IllegalStateException("missing spaceIdConfig"),
            tabs = tabs,
            uiSpec = uiSpec ?: MboxTabHostUiSpec()
        )
    }

    companion object CREATOR : Parcelable.Creator<MboxTabHostConfig> {
        override fun createFromParcel(parcel: Parcel) = MboxTabHostConfig(parcel)

        override fun newArray(size: Int): Array<MboxTabHostConfig?> = arrayOfNulls(size)
    }
}
