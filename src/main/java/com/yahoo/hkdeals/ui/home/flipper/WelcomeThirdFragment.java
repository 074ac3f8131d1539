/*
 * Third welcome page: create supplies its layout and initComp binds the image and two labels
 * inside the inherited view v. initData and initListener are empty, so the page shows only its
 * layout.
 */
package com.yahoo.hkdeals.ui.home.flipper;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.yahoo.hkdeals.NFragment;
import com.yahoo.hkdeals.R;

public class WelcomeThirdFragment extends NFragment {

    @BindView(R.id.welcome_iv)
    ImageView welcomeIv;
    @BindView(R.id.welcome_label1)
    TextView welcomeLabel1;
    @BindView(R.id.welcome_label2)
    TextView welcomeLabel2;

    private int imgId, label1, label2;

    @Override
    protected void initComp() {
        // v must already hold the inflated layout, or the required lookups throw.
        ButterKnife.bind(this, v);
    }

    @Override
    protected int create() {
        return R.layout.fragment_welcome_third;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
