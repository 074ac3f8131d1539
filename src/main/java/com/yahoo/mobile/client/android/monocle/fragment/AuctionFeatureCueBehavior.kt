/*
 * Shows a one-time feature cue on the filter bar's promo button. attachFeatureCue checks the UI
 * spec and a stored flag, finds the button under parentView and registers a global layout listener
 * on it. On the next layout pass that listener shows the cue, records in preferences that it was
 * shown and unregisters itself. A lifecycle observer also unregisters the listener when the owner
 * is destroyed, so no cue appears after that.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.featurecue.DefaultFeatureCueBuilder
import com.yahoo.mobile.client.android.monocle.featurecue.DefaultFeatureCueConfiguration
import com.yahoo.mobile.client.android.monocle.featurecue.MNCFeatureCueManager
import com.yahoo.mobile.client.android.monocle.featurecue.MNCFeatureCueType
import com.yahoo.mobile.client.android.monocle.featurecue.MetroExpressFeatureCueConfiguration
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.util.PreferenceUtils

internal class AuctionFeatureCueBehavior(
    lifecycle: Lifecycle,
    private val parentView: View,
    private val theme: MNCTheme,
    private val conditionData: MNCSearchConditionData
) {
    private val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            removeGlobalLayoutListener()
        }
    }

    private val appProperty = MNCAppProperty.Auction
    private val featureCueType =
        MNCFeatureCueType.PromoButton

    /**
     * Null until attachFeatureCue finds the button; while it is null, the layout listener and
     * removeGlobalLayoutListener do nothing.
     */
    private var promoButton: Button? = null

    /**
     * lifecycleObserver is declared above this block, so it is already initialized when it is
     * registered here.
     */
    init {
        lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * listOfNotNull drops the manager's config when getConfig returns null, leaving only the
     * MetroExpress entry. The flag is stored under featureCueType.name, the same key
     * attachFeatureCue checks, so the cue is shown at most once.
     */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        promoButton?.let {
            val configuration = DefaultFeatureCueConfiguration(
                    theme,
                    listOfNotNull(
                            MetroExpressFeatureCueConfiguration(),
                            MNCFeatureCueManager.getConfig(appProperty, featureCueType)
                    )
            )

            DefaultFeatureCueBuilder().build(it, configuration).show()
            PreferenceUtils.setIsFeatureCueDisplayed(featureCueType.name, true)
            removeGlobalLayoutListener()
        }
    }

    private fun removeGlobalLayoutListener() {
        promoButton?.run {
            viewTreeObserver?.let { observer ->
                observer.removeOnGlobalLayoutListener(globalLayoutListener)
            }
        }
    }

    /**
     * Returns true only when the listener was registered; the cue itself is shown later, on the
     * next layout pass, not within this call.
     */
    fun attachFeatureCue(): Boolean {
        if (!conditionData.uiSpec.showFilterBarPromoButton) {
            // promo button not shown in filter bar
            return false
        }

        if (PreferenceUtils.isFeatureCueDisplayed(featureCueType.name)) {
            // the feature cue has already been shown, exit early
            return false
        }

        val promoButton = parentView.findViewById<Button>(R.id.ymnc_filter_bar_promo_button)
        if (promoButton == null) {
            // promo button missing from filter bar
            return false
        }

        this.promoButton = promoButton

        promoButton.apply {
            viewTreeObserver.run {
                // remove first so the listener is never registered twice
                removeOnGlobalLayoutListener(globalLayoutListener)
                addOnGlobalLayoutListener(globalLayoutListener)
            }
        }

        return true
    }
}
