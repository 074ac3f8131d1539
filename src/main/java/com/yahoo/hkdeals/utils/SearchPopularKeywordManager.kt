/*
 * Forwards popular-keyword calls to an optional delegate. With no delegate set, it returns an
 * empty LinkedHashMap and a count of zero.
 */
package com.yahoo.hkdeals.utils

import com.yahoo.mobile.client.android.monocle.MonocleEnvironment.IMNCSearchPopularKeywordDelegate

object SearchPopularKeywordManager : IMNCSearchPopularKeywordDelegate {
    var delegate: IMNCSearchPopularKeywordDelegate? = null

    override fun fetchPopularKeywordMap() = delegate?.fetchPopularKeywordMap() ?: LinkedHashMap()

    override fun fillSearchHotKeywordsToCount() = delegate?.fillSearchHotKeywordsToCount() ?: 0
}
