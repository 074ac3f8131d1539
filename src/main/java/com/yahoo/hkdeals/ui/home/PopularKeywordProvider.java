/*
 * Acts as the Monocle search environment's popular-keyword delegate. It asks for 30 entries and
 * builds the keyword map on each request by passing its stored list to the fragment's converter.
 */
package com.yahoo.hkdeals.ui.home;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.monocle.MonocleEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

class PopularKeywordProvider implements MonocleEnvironment.IMNCSearchPopularKeywordDelegate {
    final RecentNewsFragment fragment;
    final ArrayList keywords;

    PopularKeywordProvider(RecentNewsFragment fragment, ArrayList keywords) {
        this.fragment = fragment;
        this.keywords = keywords;
    }
    @Override
    public int fillSearchHotKeywordsToCount() {
        return 30;
    }

    @NonNull
    @Override
    public LinkedHashMap<String, Object> fetchPopularKeywordMap() {
        // The conversion runs on every fetch from the list held by reference, so changes made to
        // that list later appear in the next result.
        return fragment.convertSearchPopularKeywordMap(keywords);
    }
}
