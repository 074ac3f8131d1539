/*
 * A base pager adapter that keeps a context and a list, one page per list element. Page count and
 * item lookup read the shared list directly, so changes made through getList show in the pager.
 */
package com.yahoo.hkdeals.adapter;

import android.content.Context;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of items, one page per item. Subclasses build the pages.
 */
public abstract class BasicPageAdapter<T> extends PagerAdapter {
    protected Context ctx;
    protected List<T> list;

    public BasicPageAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public BasicPageAdapter(Context context, List<T> list) {
        this.ctx = context;
        // A null list is replaced by an empty one, so getCount gives 0.
        this.list = list != null ? list : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public List<T> getList() {
        return list;
    }

    public T getItem(int position) {
        return list.get(position);
    }
}
