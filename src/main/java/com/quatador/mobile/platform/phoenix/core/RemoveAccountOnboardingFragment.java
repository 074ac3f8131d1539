/*
 * Shows a fixed layout with no arguments or saved state, so newInstance only constructs the
 * fragment and the host needs no further setup.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Second page of the manage-accounts onboarding: how to remove an account.
 */
public class RemoveAccountOnboardingFragment extends Fragment {

    public static RemoveAccountOnboardingFragment newInstance() {
        return new RemoveAccountOnboardingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.phoenix_remove_account_onboarding_layout, container, false);
    }
}
