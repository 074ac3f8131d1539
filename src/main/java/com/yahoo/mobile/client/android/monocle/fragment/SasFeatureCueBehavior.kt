/*
 * Shows one-time feature cues on the search result list for Sas. showOverflowButtonCue anchors a
 * cue to the overflow button of one visible item; dismissing it clicks that button and, 200 ms
 * later, anchors a second cue to that item's overflow menu. showCompareBarCue anchors a cue to the
 * comparison bottom sheet. Each cue is skipped once PreferenceUtils holds its type name as
 * displayed, and each configuration combines a type-specific default with an optional per-app
 * config from MNCFeatureCueManager.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCItemViewHolder
import com.yahoo.mobile.client.android.monocle.featurecue.CompareBarFeatureCueConfiguration
import com.yahoo.mobile.client.android.monocle.featurecue.DefaultFeatureCueBuilder
import com.yahoo.mobile.client.android.monocle.featurecue.DefaultFeatureCueConfiguration
import com.yahoo.mobile.client.android.monocle.featurecue.MNCFeatureCueManager
import com.yahoo.mobile.client.android.monocle.featurecue.MNCFeatureCueType
import com.yahoo.mobile.client.android.monocle.featurecue.OverflowButtonFeatureCueConfiguration
import com.yahoo.mobile.client.android.monocle.featurecue.OverflowMenuFeatureCueConfiguration
import com.yahoo.mobile.client.android.monocle.util.PreferenceUtils
import com.yahoo.mobile.client.android.monocle.view.MNCProductsComparisonManager

internal class SasFeatureCueBehavior(
    private val parent: View,
    private val theme: MNCTheme
) {
    private val appProperty = MNCAppProperty.Sas

    /**
     * Returns true if a feature cue is shown
     */
    fun showOverflowButtonCue(): Boolean {
        val type = MNCFeatureCueType.OverflowButtonV2
        // The OverflowButtonV2 flag is set only when the follow-up menu cue is dismissed, so if no
        // menu is found, this cue can show again later.
        if (PreferenceUtils.isFeatureCueDisplayed(type.name)) { return false }

        val itemViewHolder = findItemViewHolder(parent)
        val overflowButton = itemViewHolder?.overflowButton ?: return false

        // listOfNotNull drops a null getConfig result, leaving only the default configuration.
        val config = DefaultFeatureCueConfiguration(
            theme,
            listOfNotNull(
                OverflowButtonFeatureCueConfiguration(),
                MNCFeatureCueManager.getConfig(appProperty, type)
            )
        )

        val featureCue = DefaultFeatureCueBuilder().build(overflowButton, config)
        featureCue.setOnDismissListener {
            // The click runs before the delayed lookup below, so the menu is searched for only
            // after the button has been clicked.
            overflowButton.performClick()

            // Looks up the overflow menu again after a short delay, once the click has taken effect.
            parent.postDelayed({
                val overflowMenu = findItemViewHolder(parent)?.overflowMenu
                if (overflowMenu != null) {
                    // Despite its name, onShow runs when the menu cue is dismissed, recording the
                    // button cue type.
                    showOverflowMenuCue(overflowMenu) { PreferenceUtils.setIsFeatureCueDisplayed(type.name, true) }
                }
            }, 200)
        }
        featureCue.show()
        return true
    }

    /**
     * Returns true if a feature cue is shown
     */
    fun showCompareBarCue(): Boolean {
        val type = MNCFeatureCueType.CompareBar
        if (PreferenceUtils.isFeatureCueDisplayed(type.name)) { return false }

        // The cue needs exactly one product in the comparison; zero or several products return
        // false without recording the type.
        if (MNCProductsComparisonManager.productCount != 1) { return false }

        val anchorView = parent.findViewById<View>(R.id.ymnc_srp_comparison_bottom_sheet)
        val config = DefaultFeatureCueConfiguration(
            theme,
            listOfNotNull(
                CompareBarFeatureCueConfiguration(),
                MNCFeatureCueManager.getConfig(appProperty, type)
            )
        )

        DefaultFeatureCueBuilder().build(anchorView, config).show()
        // Unlike the overflow cues, this flag is recorded as soon as the cue is shown, not on
        // dismiss.
        PreferenceUtils.setIsFeatureCueDisplayed(type.name, true)
        return true
    }

    private fun showOverflowMenuCue(anchorView: View, onShow: () -> Unit) {
        val type = MNCFeatureCueType.OverflowMenu
        val configuration = DefaultFeatureCueConfiguration(
            theme,
            listOfNotNull(
                OverflowMenuFeatureCueConfiguration(),
                MNCFeatureCueManager.getConfig(appProperty, type)
            )
        )
        val cue = DefaultFeatureCueBuilder().build(anchorView, configuration).apply {
            setOnDismissListener {
                // The menu's own type is recorded first, then onShow records the caller's type.
                PreferenceUtils.setIsFeatureCueDisplayed(type.name, true)
                onShow()
            }
        }
        cue.show()
    }

    /**
     * Finds a completely visible item view holder: the second one on a two-column grid,
     * otherwise the first one.
     */
    private fun findItemViewHolder(targetView: View): MNCItemViewHolder? {
        // This method can only be used after the view layout is complete.
        val listView = targetView.findViewById<RecyclerView>(R.id.ymnc_srp_list) ?: return null
        if (listView.visibility != View.VISIBLE) { return null }

        val layoutManager = (listView.layoutManager as? GridLayoutManager) ?: return null
        // With two spans targetIndex is 1, so the second fully visible MNCItemViewHolder is
        // returned; any other span count picks the first.
        val targetIndex = if (layoutManager.spanCount == 2) 1 else 0

        var index = 0
        // When no item is completely visible, both calls return RecyclerView.NO_POSITION.
        val firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition()
        val lastVisible = layoutManager.findLastCompletelyVisibleItemPosition()
        for (i in firstVisible..lastVisible) {
            val viewHolder = listView.findViewHolderForAdapterPosition(i)
            // Holders of other types are skipped without advancing index, so only item holders are
            // counted.
            if (viewHolder is MNCItemViewHolder) {
                if (index == targetIndex) { return viewHolder }
                index++
            }
        }
        // Reached when fewer than targetIndex + 1 item holders are completely visible.
        return null
    }
}
