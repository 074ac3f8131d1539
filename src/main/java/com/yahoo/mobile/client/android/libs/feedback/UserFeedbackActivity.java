/*
 * Hosts the feedback screen started by FeedbackManager.startFeedback, showing the
 * activity_feedback layout when it is created.
 */
package com.yahoo.mobile.client.android.libs.feedback;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class UserFeedbackActivity extends FragmentActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }

}
