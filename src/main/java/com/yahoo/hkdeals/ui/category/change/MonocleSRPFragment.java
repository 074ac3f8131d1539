/*
 * Wraps the Monocle library's MNCSearchFragment as a child and routes its callbacks. Changed
 * conditions go to MonocleSRPActivity's search view, product taps open the product detail screen,
 * and follow-up searches become new MonocleSRPFragment instances pushed through the activity.
 * newInstance stores the condition in the arguments, which initComp reads to build the inner
 * fragment. Back presses reach the inner fragment before the base class.
 */
package com.yahoo.hkdeals.ui.category.change;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.ui.deals.TreasureDetailChangeActivity;
import com.yahoo.mobile.client.android.monocle.MNCAppProperty;
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment;
import com.yahoo.mobile.client.android.monocle.fragment.MNCSearchFragment;
import com.yahoo.mobile.client.android.monocle.model.MNCProduct;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData;

import java.util.HashMap;

public class MonocleSRPFragment extends BaseSRPFragment {

    /**
     * Created in initComp and placed in R.id.fragment_container_search; onBackPressed depends on
     * it.
     */
    private MNCSearchFragment mInnerFragment;

    /**
     * Does nothing once detached. Otherwise it opens the detail screen with the product id, plus a
     * BaseProduct built from the product under "placeholder_product_item".
     */
    private void jumpToProductDetail(MNCProduct product) {
        if (getActivity() == null) return;
        Intent intent = new Intent(getActivity(), TreasureDetailChangeActivity.class);
        intent.putExtra("product_id", product.getId());
        intent.putExtra("placeholder_product_item", new BaseProduct(product));
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * The condition travels in the arguments under "search_condition", the key initComp reads, so
     * instances are meant to come from here.
     */
    static MonocleSRPFragment newInstance(MNCSearchConditionData searchCondition) {
        MonocleSRPFragment monocleSRPFragment = new MonocleSRPFragment();
        Bundle args = new Bundle();
        args.putParcelable("search_condition", searchCondition);
        monocleSRPFragment.setArguments(args);
        return monocleSRPFragment;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initComp() {
        // Nothing is built without arguments; newInstance always sets them.
        if (getArguments() == null) {
            return;
        }
         mInnerFragment = MNCSearchFragment.newInstance((MNCSearchConditionData) getArguments().getParcelable("search_condition"));
        mInnerFragment.setSearchPerformListener(new MNCSearchFragment.IMNCSearchPerformListener() {
            @Override
            public void notifySearchConditionChanged(@NonNull MNCSearchConditionData searchCondition) {
                // Under the Store app property, the location filter is shown unless
                // isStoreHideFlocationFilter returns true for this condition. The updated
                // condition then goes to the host activity only when that host is a
                // MonocleSRPActivity.
                if (MonocleEnvironment.INSTANCE.getConfig().getAppProperty() == MNCAppProperty.Store) {
                    searchCondition.getUiSpec().setShowLocationFilter(!isStoreHideFlocationFilter(searchCondition));
                }
                if (getActivity() instanceof MonocleSRPActivity) {
                    ((MonocleSRPActivity) getActivity()).setSearchCondition(searchCondition);
                }
            }

            @Override
            public HashMap<String, Object> showOtherPage(@NonNull Bundle extra) {
                // Only logged; null is returned.
                Lg.print("picher","showOtherPage");
                return null;

            }

            @Override
            public HashMap<String, Object> showProductItemPage(@NonNull MNCProduct product) {
                jumpToProductDetail(product);
                return null;
            }

            @Override
            public void showSearchPage(@NonNull MNCSearchConditionData searchCondition) {
                // Pushed through the host activity, which adds the new fragment to the child stack
                // of its own results fragment, not necessarily this one.
                if (getActivity() != null) {
                    ((MonocleSRPActivity) getActivity()).pushChildFragment(MonocleSRPFragment.newInstance(searchCondition), 0, 0);
                }
            }

            @Override
            public void showImageSearchPage(@NonNull MNCSearchConditionData searchCondition) {
            }
        });
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container_search, mInnerFragment);
        transaction.commit();
        Lg.print("picher", "initComp:" + MonocleSRPFragment.class.getSimpleName());
        // The inner fragment's condition and tracking params are handed to the base class right
        // after the child transaction is committed.
        setSearchCondition(mInnerFragment.getSearchCondition());
        setTrackingParams(mInnerFragment.getTrackingParams());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // The inner fragment gets the first chance; the base class is asked only when the inner
        // fragment does not consume the press.
        return mInnerFragment.onBackPressed() || super.onBackPressed();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


}
