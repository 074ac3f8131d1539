/*
 * Fragment that only inflates the empty-cart layout; it sets up no views, data or listeners.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import com.yahoo.hkdeals.NFragment;
import com.yahoo.hkdeals.R;

public class EmptyCartDetailFragment extends NFragment {

    @Override
    protected int create() {
        return R.layout.fragment_empty_cartdetail;
    }

    @Override
    protected void initComp() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }
}
