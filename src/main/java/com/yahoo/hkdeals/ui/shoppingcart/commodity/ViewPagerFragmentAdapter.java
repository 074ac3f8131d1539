/*
 * Pages over a list of fragments. There are two fixed titles, each followed by a count in
 * parentheses that callers update through setTitle. Titles and counts hold exactly two entries, so
 * a position above 1 throws ArrayIndexOutOfBoundsException, however many fragments are added.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {


    private List<Fragment> fragments = new ArrayList<>();

    private final String[] titles = {"購物車明細", "下次買"};

    private int[] counts = new int[titles.length];

    public ViewPagerFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // For example, position 0 with a count of 3 gives the first title followed by "(3)"; unset
        // counts show as "(0)".
        return titles[position] +"("+counts[position]+")";
    }

    /**
     * Keeps the caller's list itself, so later addFragment calls append to that list.
     */
    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public void setTitle(int position, int count) {
        this.counts[position] = count;
    }
}
