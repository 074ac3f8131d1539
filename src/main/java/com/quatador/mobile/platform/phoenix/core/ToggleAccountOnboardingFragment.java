/*
 * Plays an onboarding animation: the enabled row grows to 1.35 times its size over one second,
 * then the disabled row fades in over one second. The animation starts when the view is created
 * and again each time the fragment becomes visible to the user. Becoming hidden resets the rows,
 * alpha back to 0 and scale back to 1, so the next run starts from the same state.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.concurrent.TimeUnit;

public class ToggleAccountOnboardingFragment extends Fragment {

    View mDisabledRow;
    View mEnabledRow;

    public static ToggleAccountOnboardingFragment newInstance() {
        return new ToggleAccountOnboardingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phoenix_toggle_account_onboarding_layout, container, false);
        mDisabledRow = view.findViewById(R.id.toggleAccountOnboardingAnimationDisabledRow);
        mEnabledRow = view.findViewById(R.id.toggleAccountOnboardingAnimationRow);

        startAnimation();

        return view;

    }

    /**
     * The visibility hint can arrive before onCreateView has set the rows, so null rows skip both
     * the animation and the reset.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mDisabledRow == null || mEnabledRow == null) {
            return;
        }

        if (isVisibleToUser) {
            startAnimation();
        } else {
            mDisabledRow.setAlpha(0);
            mEnabledRow.setScaleX(1.0f);
            mEnabledRow.setScaleY(1.0f);
        }
    }


    protected void startAnimation() {
        final float scaleFactor = 1.35f;

        mEnabledRow.animate()
                .scaleX(scaleFactor)
                .scaleY(scaleFactor)
                .setDuration(TimeUnit.SECONDS.toMillis(1))
                .withEndAction(new Runnable() {
                    // Runs as the end action of the scale animation, so the fade starts only after
                    // the scale has finished.
                    @Override
                    public void run() {
                        mDisabledRow.animate().alpha(1.0f).setDuration(TimeUnit.SECONDS.toMillis(1));
                    }
                });
    }
}
