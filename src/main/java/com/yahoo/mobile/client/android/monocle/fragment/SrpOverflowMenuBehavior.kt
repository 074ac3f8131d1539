/*
 * Handles overflow-menu taps on product cards in search results. Building the object registers it
 * as the adapter's overflow click listener. Each handler runs the default behavior through super,
 * forwards the action to the search fragment, and logs the tap to the tracker. The fragment is
 * held weakly, so once it is collected the fragment actions and logging are skipped. Logging
 * happens only when the search condition, product and adapter position are all present, and the
 * position is converted with getProductPosition.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.view.View
import com.yahoo.mobile.client.android.monocle.adapter.ProductListAdapter
import com.yahoo.mobile.client.android.monocle.tracking.IMNCSrpTracker
import java.lang.ref.WeakReference

/**
 * SRP 向け overflow menu のロジックをまとめたクラスです。
 *
 * adapter の overflow メニュー操作を受け取り、SearchFragment への委譲と tracker 呼び出しを行います。
 */
internal class SrpOverflowMenuBehavior(
    private val srpFragmentRef: WeakReference<MNCSearchFragment?>,
    private val adapter: ProductListAdapter,
    private val tracker: IMNCSrpTracker
) : MNCDefaultOverflowMenuBehavior(adapter) {

    init {
        // Registering in init wires the adapter as soon as the object is constructed, with no
        // separate attach call.
        adapter.setOnOverflowClickListener(this)
    }

    /** SearchFragment から FeatureCue Behavior だけを取り出します. */
    private val featureCueBehavior: SrpFeatureCueBehavior?
        get() = fragment?.featureCueBehavior

    /** SearchFragment の参照を取り出します. */
    private val fragment: MNCSearchFragment?
        get() = srpFragmentRef.get()

    /** overflow ボタンが押されたときの既定挙動 + tracker 呼び出し. */
    public override fun onOverflowButtonClicked(view: View) {
        // The default behavior runs first, even if the fragment has already been collected.
        super.onOverflowButtonClicked(view)
        val fragment = this.fragment
        val searchCondition = fragment?.getSearchCondition()
        val product = view.product
        val adapterPosition = view.adapterPosition

        // If any of the three values is missing, logging is skipped silently.
        if (null == searchCondition || null == product || null == adapterPosition) return

        // The tracker receives the value from adapter.getProductPosition, not the raw adapter
        // position.
        tracker.logOverflowButtonClicked(
            conditionData = searchCondition,
            product = product,
            position = adapter.getProductPosition(adapterPosition))
    }

    /** overflow メニューから比較を選んだ時に FeatureCue を更新します. */
    public override fun onOverflowCompareClicked(view: View) {
        super.onOverflowCompareClicked(view)
        // Without a product, nothing happens after super, including logging.
        val product = view.product ?: return
        fragment?.addProductToCompare(product)
        // The cue check is re-run after the product is added to compare; it still passes through
        // the same gates as the other triggers.
        this.featureCueBehavior?.showFeatureCueIfRequired()

        val fragment = this.fragment
        val searchCondition = fragment?.getSearchCondition()
        val adapterPosition = view.adapterPosition
        // The fragment action has already run at this point, so missing data skips only the log.
        if (null == searchCondition || null == adapterPosition) return

        tracker.logOverflowMenuCompareClicked(
            conditionData = searchCondition,
            product = product,
            position = adapter.getProductPosition(adapterPosition))
    }

    /** overflow メニューから特徴を選んだ時に商品の特徴を開きます. */
    public override fun onOverflowFeatureClicked(view: View) {
        super.onOverflowFeatureClicked(view)
        val product = view.product ?: return
        fragment?.openProductFeature(product)

        val fragment = this.fragment
        val searchCondition = fragment?.getSearchCondition()
        val adapterPosition = view.adapterPosition
        // The same rule applies here: the feature screen has already been requested, and only the
        // log depends on these values.
        if (null == searchCondition || null == adapterPosition) return

        tracker.logOverflowMenuFeatureClicked(
            conditionData = searchCondition,
            product = product,
            position = adapter.getProductPosition(adapterPosition))
    }

    /** 類似商品ダイアログ表示のデリゲート. */
    public override fun onOverflowSimilarClicked(view: View) {
        super.onOverflowSimilarClicked(view)
        val product = view.product ?: return
        fragment?.openSimilarProductListDialog(product, true)

        val fragment = this.fragment
        val searchCondition = fragment?.getSearchCondition()
        val adapterPosition = view.adapterPosition
        if (null == searchCondition || null == adapterPosition) return

        tracker.logOverflowMenuSimilarClicked(
            conditionData = searchCondition,
            product = product,
            position = adapter.getProductPosition(adapterPosition))
    }
}
