/*
 * Serves a list of fragments to a ViewPager, one page per entry.
 */
package com.yahoo.hkdeals.ui.home.flipper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FlipperAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public FlipperAdapter(@NonNull FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        // Returns the stored instance itself, so each position always maps to the same fragment,
        // and a position past the end throws.
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages.
        return fragments == null ? 0 : fragments.size();
    }

}
