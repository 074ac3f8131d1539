package com.yahoo.mobile.client.android.libs.feedback;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Shows a floating feedback button over the attached activity's content, which opens the
 * feedback screen, and takes it away again.
 */
public class FeedbackButtonController {

    /**
     * Shows the button on the activity when start is true, removes it when false.
     */
    public void startController(Activity activity, boolean start) {
        if (activity == null || activity instanceof UserFeedbackActivity) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        View button = content.findViewById(R.id.feedback_floating_button);
        if (!start) {
            if (button != null) {
                content.removeView(button);
            }
            return;
        }
        if (button != null) {
            return;
        }
        Button feedbackButton = new Button(activity);
        feedbackButton.setId(R.id.feedback_floating_button);
        feedbackButton.setText(R.string.feedback_button);
        feedbackButton.setBackgroundResource(FeedbackManager.getInstance().getSendFeedbackButtonBackground());
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackManager.getInstance().startFeedback();
            }
        });
        content.addView(feedbackButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }
}
