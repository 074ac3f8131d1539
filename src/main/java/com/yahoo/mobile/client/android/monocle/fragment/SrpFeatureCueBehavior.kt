/*
 * Decides when the search results screen may show a feature cue, and which one it shows. setup
 * stores the views, condition data and theme, and then three triggers call
 * showFeatureCueIfRequired: the first layout pass of the filter bar, the end of a fragment
 * transition through the exposed listeners, and a resume that follows a stop. A transition start
 * clears animationCompleted, so any trigger fired during the transition does nothing until the end
 * callback retries. A pending custom cue in the condition data wins over the others; otherwise the
 * app property picks Auction or Sas cues. Until setup has run, every attempt returns early.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.featurecue.CustomFeatureCueConfiguration
import com.yahoo.mobile.client.android.monocle.featurecue.DefaultFeatureCueBuilder
import com.yahoo.mobile.client.android.monocle.featurecue.DefaultFeatureCueConfiguration
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.featurecue.MNCCustomFeatureCue
import com.yahoo.mobile.client.android.monocle.uimodel.featurecue.MNCFeatureCueWrapper
import com.yahoo.mobile.client.android.monocle.util.isValid
import com.yahoo.mobile.client.android.monocle.view.FilterBar
import java.lang.ref.WeakReference

/**
 * SRP 専用 feature cue 表示ロジックをまとめたクラスです。
 *
 * ライフサイクルやアニメーション完了タイミングを監視し、条件が揃ったタイミングで
 * アプリ設定（Auction / SAS）ごとに feature cue を表示します。
 */
internal class SrpFeatureCueBehavior(private val fragmentRef: WeakReference<MNCSearchFragment>) {

    /** GlobalLayoutListener を登録する FilterBar. */
    private var filterBar: FilterBar? = null

    /** 空状態表示中はfeature cueを抑止する為のViewRef. */
    private var emptyView: View? = null

    /** feature cueに渡す条件情報. */
    private var conditionData: MNCSearchConditionData? = null

    /** feature cueに適用するテーマ. */
    private var theme: MNCTheme? = null

    /** ON_STOP を経たかどうか. */
    private var wasStopped: Boolean = false

    /** アニメーション完了時のステート. */
    private var animationCompleted: Boolean = true

    // region listeners
    private val fragmentAnimationListener = object : Animation.AnimationListener {
        // When a transition ends, the gate closed at its start opens again and the cue is retried,
        // because calls made during the transition returned early.
        override fun onAnimationEnd(animation: Animation?) {
            animationCompleted = true
            showFeatureCueIfRequired()
        }

        override fun onAnimationRepeat(animation: Animation?) = Unit

        // Closing the gate here turns triggers that fire mid-transition into no-ops, such as the
        // first layout pass.
        override fun onAnimationStart(animation: Animation?) {
            animationCompleted = false
        }
    }

    /**
     * This applies the same gating as the Animation listener, for Animator-based fragment
     * transitions.
     */
    private val fragmentAnimatorListener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animator: Animator?) {
            animationCompleted = true
            showFeatureCueIfRequired()
        }

        override fun onAnimationStart(animator: Animator?) {
            animationCompleted = false
        }
    }

    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removing the listener before showing makes this a one-shot trigger, so later layout
            // passes of the filter bar do not re-run the cue logic.
            detachLayoutListener()
            showFeatureCueIfRequired()
        }
    }

    private val lifecycleObserver = object : LifecycleObserver {
        @Suppress("UNUSED")
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            // wasStopped is never cleared, so after the first stop every later resume retries the
            // cue, while the initial resume does not.
            if (wasStopped) {
                showFeatureCueIfRequired()
            }
        }

        @Suppress("UNUSED")
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onStop() {
            wasStopped = true
        }

        @Suppress("UNUSED")
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            // This unregisters from the filter bar so its view tree stops calling back into this
            // object once the fragment is destroyed.
            detachLayoutListener()
        }
    }

    init {
        // The observer is registered at construction; if the fragment is already collected, no
        // observer is added and no lifecycle callbacks arrive.
        fragmentLifecycle()?.addObserver(lifecycleObserver)
    }
    // endregion

    // region initialization

    /** Fragment側から貼り付けられるAnimationListener. */
    val onFragmentAnimationListener: Animation.AnimationListener
        get() = fragmentAnimationListener

    /** Fragment側から貼り付けられるAnimatorListener. */
    val onFragmentAnimatorListener: AnimatorListenerAdapter
        get() = fragmentAnimatorListener

    /** FilterBarのGlobalLayoutListener登録解除. */
    private fun detachLayoutListener() {
        // Before setup has stored a filter bar there is nothing to remove, so the method returns
        // silently.
        val filterBar = this.filterBar ?: return
        val viewTreeObserver = filterBar.viewTreeObserver ?: return
        viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
    }

    /** fragmentのLifecycle. */
    private fun fragmentLifecycle(): Lifecycle? {
        return fragmentRef.get()?.lifecycle
    }

    /** Feature cue表示に必要な参照を注入し、必要なリスナーを設定します. */
    fun setup(filterBar: FilterBar, emptyView: View, conditionData: MNCSearchConditionData, theme: MNCTheme) {
        // Each guard in showFeatureCueIfRequired depends on these four fields, so no cue can show
        // before this call.
        this.filterBar = filterBar
        this.emptyView = emptyView
        this.conditionData = conditionData
        this.theme = theme
        // The first attempt is deferred to the next layout pass, when the filter bar and the
        // anchor views under the fragment view exist.
        filterBar.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }
    // endregion

    /** 必要に応じてfeature cueを表示します. */
    fun showFeatureCueIfRequired() {
        // Nothing is shown while a fragment transition is running.
        if (!animationCompleted) return

        val fragment = fragmentRef.get() ?: return
        // The method stops here if the fragment fails the isValid check.
        if (!fragment.isValid()) return

        val lifecycle = fragmentLifecycle() ?: return
        val conditionData = this.conditionData ?: return
        val theme = this.theme ?: return
        val emptyView = this.emptyView ?: return
        // The fragment's root view is needed because every cue is built from it, either as a
        // parent or as the root for the anchor lookup.
        val view = fragment.view ?: return

        // While the empty state is visible, no cue of any kind is shown.
        if (null != emptyView && emptyView.visibility == View.VISIBLE) return

        // A custom cue carried in the UI spec takes priority, and the app-specific cues are
        // skipped for this call.
        val featureCueWrapper = conditionData.uiSpec.featureCueWrapper
        if (null != featureCueWrapper) {
            showCustomFeatureCue(view, featureCueWrapper, theme)
            // Clearing the wrapper makes the custom cue one-shot, so the next trigger falls
            // through to the app-specific cues.
            conditionData.uiSpec.featureCueWrapper = null
            return
        }

        // The app property chooses the cue set; any other property shows nothing.
        when (MonocleEnvironment.config.appProperty) {
            MNCAppProperty.Auction -> {
                val behavior = AuctionFeatureCueBehavior(
                    lifecycle = lifecycle,
                    parentView = view,
                    theme = theme,
                    conditionData = conditionData
                )
                behavior.attachFeatureCue()
            }
            MNCAppProperty.Sas -> {
                val behavior = SasFeatureCueBehavior(
                    parent = view,
                    theme = theme
                )
                // The Sas overflow-button cue is requested only when the fragment came back from
                // the back stack, while the compare-bar cue is requested on every pass.
                if (fragment.isFromBackStack) {
                    behavior.showOverflowButtonCue()
                }
                behavior.showCompareBarCue()
            }
            else -> Unit
        }
    }

    /** featureCueWrapper のカスタム feature cue を表示します. */
    private fun showCustomFeatureCue(view: View, wrapper: MNCFeatureCueWrapper, theme: MNCTheme) {
        // A wrapper without a custom cue shows nothing, and the caller still clears it.
        val featureCue = wrapper.customFeatureCue ?: return
        when (featureCue) {
            MNCCustomFeatureCue.FilterBarAllFilters -> {
                // The anchor is the filters control, looked up under the fragment's root view.
                val anchorView = view.findViewById<View>(R.id.ymnc_filter_bar_filters)

                // The theme is combined with a configuration built from the wrapper, so the cue's
                // content comes from the condition data.
                val config = DefaultFeatureCueConfiguration(
                    theme = theme,
                    customConfigs = listOf(CustomFeatureCueConfiguration(wrapper))
                )
                val builder = DefaultFeatureCueBuilder()
                builder.build(anchor = anchorView, config = config).show()
            }
        }
    }
}
