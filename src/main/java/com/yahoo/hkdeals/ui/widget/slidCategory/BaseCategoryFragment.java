/*
 * Fragment base that inflates a shared frame layout once, places the subclass's layout from
 * getContentLayoutRes inside its child_fragment_container, and caches the result in rootView.
 * Later onCreateView calls return that same view, and getContentLayoutRes is not consulted again.
 */
package com.yahoo.hkdeals.ui.widget.slidCategory;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yahoo.hkdeals.R;

abstract public class BaseCategoryFragment extends Fragment {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_category_base, container, false);
            ViewGroup vg = rootView.findViewById(R.id.child_fragment_container);
            View v=inflater.inflate(getContentLayoutRes(), vg, false);
            vg.addView(v);
        }
        return rootView;
    }
    protected abstract int getContentLayoutRes();
}
