/*
 * Base for search-result fragments that hold a stack of child fragments in one container and pass
 * search state to a hosting MonocleSRPActivity. Subclasses supply initComp, initListener and
 * initData, which run in that order in onCreate, before any view exists. pushFragment puts a
 * fragment into the container and records it on the child back stack under a tag made from its
 * hash code. getBackStackFragment finds fragments again by that tag, and onBackPressed lets the
 * topmost child handle back before popping. Setting the search condition or tracking params stores
 * the value and also forwards it to the activity when the activity is a MonocleSRPActivity.
 */
package com.yahoo.hkdeals.ui.category.change;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCConditionData;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData;

public abstract class BaseSRPFragment extends Fragment {
    /**
     * Applied again through enableSearchMenu when the activity is created and whenever the
     * fragment is shown again.
     */
    private boolean mHasSearchMenu = true;

    private MNCSearchConditionData mSearchCondition;
    private MNCTrackingParams mTrackingParams;

    protected abstract void initComp();

    protected abstract void initData();

    protected abstract void initListener();

    /**
     * True when there is no category or the category id differs from one fixed id; a category with
     * a null id would throw.
     */
    protected static boolean isStoreHideFlocationFilter(MNCSearchConditionData data) {
        return data.getCategory() == null || !data.getCategory().getId().equals("152984510");
    }

    private void resetToolbar() {
        if (getActivity() instanceof MonocleSRPActivity) {
            ((MonocleSRPActivity) getActivity()).resetActionBar();
        }
    }

    public void enableSearchMenu(boolean enable) {
        mHasSearchMenu = enable;
    }

    /**
     * backIndex counts from the top of the stack, so 0 is the newest entry: with 3 entries and
     * backIndex 1, idx is 3-1-1=1. Returns this when the stack has no more than backIndex entries
     * or the entry's tag leads to no BaseSRPFragment.
     */
    public BaseSRPFragment getBackStackFragment(int backIndex) {
        if (getActivity() == null || getChildFragmentManager() == null
                || getChildFragmentManager().getBackStackEntryCount() <= backIndex) return this;

        final int idx = getChildFragmentManager().getBackStackEntryCount() - 1 - backIndex;
        final FragmentManager.BackStackEntry backEntry = getChildFragmentManager().getBackStackEntryAt(idx);
        final Fragment f = null != backEntry
                ? getChildFragmentManager().findFragmentByTag(backEntry.getName())
                : null;
        return null != f && f instanceof BaseSRPFragment
                ? (BaseSRPFragment) f : this;
    }

    public MNCConditionData getSearchCondition() {
        return mSearchCondition;
    }

    public BaseSRPFragment getTopFragment() {
        return getBackStackFragment(0);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableSearchMenu(mHasSearchMenu);
    }

    public boolean onBackPressed() {
        if (getActivity() == null || getChildFragmentManager().getBackStackEntryCount() <= 0)
            return false;

        // The top child gets the first chance to handle back, for example by popping its own
        // stack; the frag != this check stops the fragment from calling itself when no child is
        // found.
        BaseSRPFragment frag = getTopFragment();
        if (null != frag && frag != this && frag.onBackPressed()) return true;

        popFragment();
        // Runs the queued pop now, so the back stack is already updated when this method returns.
        getChildFragmentManager().executePendingTransactions();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComp();
        initListener();
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_srp, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On being shown again, collapses the search view, applies the menu flag again and clears
        // the title.
        if (!hidden) {
            if (getActivity() instanceof MonocleSRPActivity) {
                ((MonocleSRPActivity) getActivity()).toggleSearchViewExpand(false);
            }
            enableSearchMenu(mHasSearchMenu);
            updateActionBar("");
        }
    }

    public void popFragment() {
        try {
            if (getChildFragmentManager().getBackStackEntryCount() <= 0) return;

            getChildFragmentManager().popBackStack();

            // popBackStack only queues the pop, so this count still includes the entry being
            // removed; a count of 1 means the last child is leaving. An IllegalStateException from
            // the manager is ignored.
            if (getChildFragmentManager().getBackStackEntryCount() == 1) {
                resetToolbar();
            }
        } catch (IllegalStateException ex) {
        }
    }

    public void pushFragment(final Fragment frag, int enterAnimation, int exitAnimation) {
        try {
            final FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            // If both animations are given, they are used with platform slide animations for the
            // pop. If only exit is given, a no-op is used for enter, and if only enter is given, a
            // no-op is used for exit. If both are zero, no custom animations are set.
            if (enterAnimation != 0 && exitAnimation != 0) {
                ft.setCustomAnimations(enterAnimation, exitAnimation
                        , android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            } else if (enterAnimation == 0 && exitAnimation != 0) {
                ft.setCustomAnimations(R.anim.noop, exitAnimation
                        , R.anim.noop, android.R.anim.slide_out_right);
            } else if (enterAnimation != 0) {
                ft.setCustomAnimations(enterAnimation, R.anim.noop
                        , android.R.anim.slide_in_left, R.anim.noop);
            }

            // The same hash-code string is used as the fragment tag and the back stack entry name,
            // which lets getBackStackFragment find the fragment from its entry.
            final String tag = String.valueOf(frag.hashCode());
            ft.replace(R.id.fragment_container_search, frag, tag);
            ft.addToBackStack(tag);
            // Committing is allowed even after state is saved, so this change may be lost if the
            // activity is restored.
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    public void setSearchCondition(MNCSearchConditionData searchCondition) {
        mSearchCondition = searchCondition;
        if (getActivity() instanceof MonocleSRPActivity) {
            MonocleSRPActivity activity = (MonocleSRPActivity) getActivity();
            Lg.print("srp_dev", "setSearchCondition:" + getClass().getSimpleName());
            activity.setSearchCondition(mSearchCondition);
        }
    }

    public void setTrackingParams(MNCTrackingParams trackingParams) {
        mTrackingParams = trackingParams;
        if (getActivity() instanceof MonocleSRPActivity) {
            MonocleSRPActivity activity = (MonocleSRPActivity) getActivity();
            activity.setTrackingParams(mTrackingParams);
        }
    }


    protected void updateActionBar(String title) {

        if (null == getActivity()) return;

        // Casts the activity to AppCompatActivity, so a host of any other type throws; if there is
        // no action bar, nothing changes.
        if (null == ((AppCompatActivity) getActivity()).getSupportActionBar())
            return;

        if (getActivity() instanceof MonocleSRPActivity) {
            ((MonocleSRPActivity) getActivity()).toggleSearchViewExpand(false);
        }
        getActivity().setTitle(title);

    }
}
