/*
 * Shows a two-page tutorial dialog about toggling and removing accounts, logging an analytics
 * event when its view is built. A ViewPager holds the two pages, and its page listener keeps the
 * indicator dots, the main button's text and the close button's visibility in step with the
 * selected page. The main button moves from the first page to the second and dismisses on the
 * second. Both cancel and dismiss are forwarded to the hosting context, which onAttach requires to
 * be a DialogInterface.OnDismissListener.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class ManageAccountsOnboardingView extends DialogFragment
{

    /**
     * Page indices shared by the page listener, the button handler and the pager adapter;
     * getCount's value of 2 matches these two.
     */
    static final int TOGGLE_ACCOUNT_VIEW_POSITION = 0;
    static final int REMOVE_ACCOUNT_VIEW_POSITION = 1;

    ViewPager mViewPager;
    ImageView mPageOneIndicator;
    ImageView mPageTwoIndicator;
    Button mButton;
    ImageView mCloseButton;

    DialogInterface.OnDismissListener mDismissListener;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // Fails at attach time with a clearer message when the host lacks the listener, since
            // onCancel and onDismiss call it without a check.
            mDismissListener = (DialogInterface.OnDismissListener) context;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString()
                    + " must implement DialogInterface.OnDismissListener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        mDismissListener.onDismiss(dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        PhoenixAnalytics.getInstance().logEvent("phnx_manage_accounts_tutorial_screen", null);

        View view
                = inflater.inflate(R.layout.phoenix_manage_accounts_onboarding_layout, container, false);

        mButton = view.findViewById(R.id.button);
        mCloseButton = view.findViewById(R.id.close_action);
        mPageOneIndicator = view.findViewById(R.id.pageOneIndicator);
        // Page one's dot starts selected because the pager opens on position 0.
        mPageOneIndicator.setSelected(true);
        mPageTwoIndicator = view.findViewById(R.id.pageTwoIndicator);
        mViewPager = view.findViewById(R.id.viewpager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            public void onPageScrolled(int pos, float v, int i1)
            {
            }

            public void onPageSelected(int pos)
            {
                switch (pos)
                {
                    case TOGGLE_ACCOUNT_VIEW_POSITION:
                        mPageOneIndicator.setSelected(true);
                        mPageTwoIndicator.setSelected(false);
                        mButton.setText(getString(R.string.phoenix_manage_accounts_toggle_acct_onboarding_button_text));
                        mCloseButton.setVisibility(View.VISIBLE);
                        break;
                    case REMOVE_ACCOUNT_VIEW_POSITION:
                        mPageTwoIndicator.setSelected(true);
                        mPageOneIndicator.setSelected(false);
                        mButton.setText(getString(R.string.phoenix_manage_accounts_remove_acct_onboarding_button_text));
                        // The close button is hidden on the last page with INVISIBLE, so it keeps
                        // its space in the layout.
                        mCloseButton.setVisibility(View.INVISIBLE);
                        break;
                }
            }

            public void onPageScrollStateChanged(int i)
            {
            }
        });
        mButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (mViewPager.getCurrentItem() == TOGGLE_ACCOUNT_VIEW_POSITION)
                {
                    mViewPager.setCurrentItem(REMOVE_ACCOUNT_VIEW_POSITION, true);
                }
                else
                {
                    dismiss();
                }
            }
        });
        CustomDialogHelper.applyButtonBackground(mButton);
        mCloseButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                dismiss();
            }
        });

        // The child fragment manager ties the page fragments to this dialog's lifecycle.
        mViewPager.setAdapter(new OnboardingPagerAdapter(getChildFragmentManager()));
        // The title feature is requested here, before DialogFragment puts the returned view into
        // the dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        mDismissListener.onDismiss(dialog);
    }

    private class OnboardingPagerAdapter extends FragmentPagerAdapter
    {
        OnboardingPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos)
        {
            // Only the two position constants are valid; any other position throws.
            switch (pos)
            {
                case TOGGLE_ACCOUNT_VIEW_POSITION:
                    return ToggleAccountOnboardingFragment.newInstance();
                case REMOVE_ACCOUNT_VIEW_POSITION:
                    return RemoveAccountOnboardingFragment.newInstance();
                default:
                    throw new IllegalArgumentException("Unexpected position");
            }
        }

        @Override
        public int getCount()
        {
            return 2;
        }
    }
}
