/*
 * Scrolls the search fragment's result list back to the top, either when a broadcast arrives or
 * when called directly. Both paths go through scrollToTop, which does nothing if the fragment is
 * gone or has no layout manager.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import java.lang.ref.WeakReference

/**
 * scroll-to-top broadcast の受信を担当するクラスです。
 *
 * @param fragmentRef 現在表示中の SearchFragment
 */
internal class SrpScrollToTopBehavior(private val fragmentRef: WeakReference<MNCSearchFragment>) : BroadcastReceiver() {

    /** broadcast 受信時に最上部へスクロールします. */
    override fun onReceive(context: Context, intent: Intent) {
        // The intent's contents are ignored, so any broadcast delivered here scrolls the list.
        scrollToTop()
    }

    /** LayoutManager を使い最上部へ移動します. */
    fun scrollToTop() {
        val resultsViewContainer = fragmentRef.get() ?: return
        val layoutManager: LinearLayoutManager = resultsViewContainer.layoutManager ?: return
        // scrollToPosition jumps to the top without a smooth scroll animation.
        layoutManager.scrollToPosition(0)
    }
}
