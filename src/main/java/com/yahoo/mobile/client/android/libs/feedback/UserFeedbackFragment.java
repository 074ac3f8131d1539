/*
 * Builds the feedback form in onCreateView from the FeedbackManager settings: a sender spinner, an
 * optional tag spinner, a comment box, and switches for logs and the screenshot. Sender choices
 * come from the manager's user list, plus a backyard id for dogfood users found by a background
 * query whose callback then fills the spinner. The screenshot is captured from the manager's
 * attached activity shortly after the view is built, and BlurBitmapAsyncTask makes a blurred copy
 * on demand and returns it through onScreenshotBlurred. sendFeedback checks the sender, builds a
 * Feedback, hands it to FeedbackSender and finishes the activity. The chosen sender is kept in the
 * manager's selected user id.
 */
package com.yahoo.mobile.client.android.libs.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.yahoo.mobile.client.android.libs.feedback.data.Feedback;
import com.yahoo.mobile.client.android.libs.feedback.network.FeedbackSender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserFeedbackFragment extends Fragment implements OnScreenshotBlurredListener, OnQueryCompletedListener {
    private static final String LOG_TAG = "UseFeedbackFragment";
    private EditText mCustomEmailAddress;
    private EditText mEditText;
    private FeedbackManager mFeedbackManager;
    private Spinner mFromUserSpinner;
    /**
     * Stays null when the manager has no tags, because the tag spinner is then never set up.
     */
    private String mTagForFeedback;
    private TextView mUserAnonymousMsg;
    private ImageView mScreenshotImageView;
    /**
     * Starts true and is set by the system info switch, or forced to false when the manager
     * disables logs.
     */
    private boolean mIncludeLogs = true;
    private boolean mIncludeScreenshot = true;
    /**
     * Cached result of the first blur, so turning the blur switch on again reuses it instead of
     * starting another task.
     */
    private Bitmap mBlurredBitmap;
    private Bitmap mScreenshotBitmap;
    /**
     * Filled only by onQueryTaskCompleted with a non-empty id, and shown in the sender list only
     * for dogfood users.
     */
    private String mBackyardId;

    /**
     * Does nothing unless the manager enables screenshots, so in that case mScreenshotImageView
     * stays null and no screenshot switch listeners are set.
     */
    private void initScreenShot(View view) {
        if (mFeedbackManager.isEnableScreenshot()) {
            LinearLayout screenshotLayout = view.findViewById(R.id.screenshotLayout);
            screenshotLayout.setVisibility(View.VISIBLE);
            final LinearLayout screenshotImageLayout = view.findViewById(R.id.screenshotImageLayout);

            // Load screenshot image.
            mScreenshotImageView = view.findViewById(R.id.screenshot);
            // Runs 100 ms later on this thread's looper. It captures the manager's attached
            // activity, not the feedback activity, and stores the result as the unblurred
            // original.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScreenshotBitmap = takeScreenshot(mFeedbackManager.getActivity());
                    mScreenshotImageView.setImageBitmap(mScreenshotBitmap);
                }
            }, 100L);

            // Initialize blur layout
            RelativeLayout blurLayout = view.findViewById(R.id.blurScreenshot);
            final SwitchCompat blurToggle = blurLayout.findViewById(R.id.settings_toggle);
            blurToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // If blur bitmap hasn't been previously generated, generate it.
                        if (mBlurredBitmap == null) {
                            // The task is given the original bitmap and this fragment as listener.
                            // The blurred result arrives through onScreenshotBlurred, which caches
                            // it and shows it.
                            new BlurBitmapAsyncTask(getContext(), mScreenshotBitmap, UserFeedbackFragment.this)
                                    .execute();
                        } else {
                            mScreenshotImageView.setImageBitmap(mBlurredBitmap);
                        }
                    } else {
                        // Turning blur off restores the original capture but keeps the cached
                        // blurred bitmap for the next time blur is turned on.
                        mScreenshotImageView.setImageBitmap(mScreenshotBitmap);
                    }
                }
            });
            ((TextView) blurLayout.findViewById(R.id.settings_title)).
                    setText(getString(R.string.feedback_blur_screenshot));

            RelativeLayout scrnshotLayout = view.findViewById(R.id.includeScreenshot);
            final SwitchCompat includeScrnshotToggle =
                    scrnshotLayout.findViewById(R.id.settings_toggle);
            ((TextView) scrnshotLayout.findViewById(R.id.settings_title)).
                    setText(getString(R.string.feedback_include_screenshot));
            includeScrnshotToggle.
                    setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            mIncludeScreenshot = isChecked;
                            includeScrnshotToggle.setChecked(isChecked);
                            // Blurring is allowed only while a screenshot is included, and hiding
                            // the image layout keeps the preview in step with the switch.
                            blurToggle.setEnabled(isChecked);

                            if (mIncludeScreenshot) {
                                screenshotImageLayout.setVisibility(View.VISIBLE);
                            } else {
                                screenshotImageLayout.setVisibility(View.GONE);
                            }
                        }
                    });
            // Sets the starting state. The listener fires only if the switch was not already
            // checked, and mIncludeScreenshot already starts as true.
            includeScrnshotToggle.setChecked(true);
        }
    }

    private void initTags(View view) {
        List<String> tagList = mFeedbackManager.getTagList();
        // A null or empty tag list leaves the spinner and its divider hidden, so no tag is sent.
        if (tagList != null && tagList.size() > 0) {
            final Spinner tagSpinner = view.findViewById(R.id.tag_list);
            List<String> dataList = new ArrayList<>();
            // Position 0 is the tag prompt text, followed by the manager's tags. For example, tags
            // [ui, crash] give [prompt, ui, crash].
            dataList.add(getResources().getString(R.string.feedback_tag));
            dataList.addAll(tagList);
            CustomAdapter adapter = new CustomAdapter(getActivity(),
                    android.R.layout.simple_spinner_item, dataList);
            adapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            tagSpinner.setAdapter(adapter);
            tagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Whatever item is selected becomes the tag, including the prompt at position
                    // 0.
                    mTagForFeedback = tagSpinner.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }
            });
            tagSpinner.setVisibility(View.VISIBLE);
            view.findViewById(R.id.line2).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects the sender, text, tag and shown image into a Feedback, sends it, and closes the
     * screen. If the sender check fails, it shows a toast and returns, and the screen stays open.
     */
    private void sendFeedback() {
        String selectedUserId = mFeedbackManager.getSelectedUserId();
        // A visible custom email field means the custom option is selected. Its typed text
        // replaces the stored sender and is written back to the manager, and the builder reads
        // that value below.
        if (mCustomEmailAddress.getVisibility() == View.VISIBLE) {
            selectedUserId = mCustomEmailAddress.getText().toString();
            mFeedbackManager.setSelectedUserId(selectedUserId);
        }
        if (TextUtils.isEmpty(selectedUserId)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.feedback_enter_valid_email),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Check whether the selected email is valid.
        if (mCustomEmailAddress.getVisibility() == View.VISIBLE && !Util.isValidEmail(selectedUserId)) {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.feedback_enter_valid_email), Toast.LENGTH_LONG)
                    .show();
            return;
        }
        String feedbackText = mEditText.getText().toString();
        Bitmap bitmap = null;
        if (mFeedbackManager.isEnableScreenshot() && mIncludeScreenshot) {
            // Reads the image that is currently shown, so the blurred bitmap is sent when blur is
            // on and the original otherwise.
            Drawable imgDrawable = mScreenshotImageView.getDrawable();
            // Only BitmapDrawable has the getBitmap() API.
            if (imgDrawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) imgDrawable).getBitmap();
            }
        }

        Feedback feedback =
                new Feedback.FeedbackBuilder(mFeedbackManager.getProductId())
                        .includeLogs(mIncludeLogs)
                        .setDescription(feedbackText)
                        .setScreenshot(bitmap)
                        .setEmail(mFeedbackManager.getSelectedUserId())
                        .setTags(mTagForFeedback)
                        .setCustomFields(mFeedbackManager.getCustomFields())
                        .build();

        FeedbackSender.FeedbackSenderCallback senderCallback = new FeedbackSender.FeedbackSenderCallback() {
            @Override
            public void onError() {
                // Uses the manager's attached activity because this fragment's activity is
                // finished right after sending. runOnUiThread makes sure the toast is shown on the
                // main thread.
                final Activity activity = FeedbackManager.getInstance().getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    activity.getApplicationContext(),
                                    activity.getResources().getString(R.string.feedback_error),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onSuccess() {
                final Activity activity = FeedbackManager.getInstance().getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    activity.getApplicationContext(),
                                    activity.getResources().getString(R.string.feedback_thanks),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        };

        // An IOException from sending is dropped without a message, and execution still reaches
        // the finish call below.
        try {
            feedback.toString();
            FeedbackSender.sendFeedback(getActivity(), feedback, senderCallback);
        } catch (IOException e) {
            // Sending failed; the screen is closed anyway.
        }

        getActivity().finish();
    }

    /**
     * Method to set the email ids spinner adapter.
     * The list holds the suggested users, the backyard id for dogfood users if known,
     * followed by the anonymous and the custom email options.
     */
    private void setUserSpinnerAdapter() {
        // Copies the user list so that adding the extra options does not change the manager's
        // list.
        List<String> userList = mFeedbackManager.getUserList();
        List<String> dataList = (userList != null && userList.size() > 0) ? new ArrayList<>(userList) :
                new ArrayList<String>();

        //Add dogfooders backyard id only if the flag is set.
        if (mFeedbackManager.isDogfood()) {
            if (!TextUtils.isEmpty(mBackyardId)) {
                dataList.add(mBackyardId);
            }
        }

        // Returns without an adapter if the fragment has no activity, for example when the
        // background query finishes after the fragment has detached.
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        Resources res = activity.getResources();
        if (null != res) {
            // The anonymous and custom options are always the last two items, and the selection
            // listener finds them by counting back from the end.
            dataList.add(res.getString(R.string.feedback_anonymous));
            dataList.add(res.getString(R.string.feedback_option_custom_email));
        }
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, dataList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFromUserSpinner.setAdapter(dataAdapter);
        mFromUserSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String emailId = null;
                // Positions are counted from the end of the list. For example, [a@x, b@x,
                // Anonymous, Custom] has a count of 4, so position 3 is custom, position 2 is
                // anonymous, and positions 0 and 1 are addresses.
                int itempos = dataAdapter.getCount();
                if (position == itempos - 1) { // position of the custom option available.
                    mCustomEmailAddress.setVisibility(View.VISIBLE);
                    // This listener uses mCustomEmailAddress and mUserAnonymousMsg, which
                    // onCreateView assigns before it returns.
                    mCustomEmailAddress.requestFocus();
                    mUserAnonymousMsg.setVisibility(View.GONE);
                } else if (position == itempos - 2) { // position of the anonymous option available.
                    mUserAnonymousMsg.setVisibility(View.VISIBLE);
                    mCustomEmailAddress.setVisibility(View.GONE);
                    emailId = getResources().getString(R.string.feedback_anonymous);
                } else {
                    mUserAnonymousMsg.setVisibility(View.GONE);
                    mCustomEmailAddress.setVisibility(View.GONE);
                    emailId = mFromUserSpinner.getSelectedItem().toString();
                }
                mFeedbackManager.setSelectedUserId(emailId);
                // Every item in this adapter is a String, so the selected item's text replaces the
                // value stored just above. For the custom option, that text is the option label
                // until sendFeedback puts the typed address in its place.
                Object obj = mFromUserSpinner.getSelectedItem();
                if (null != obj && obj instanceof String) {
                    String sender = obj.toString();
                    mFeedbackManager.setSelectedUserId(sender);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
    }

    @SuppressWarnings("deprecation")
    private Bitmap takeScreenshot(Activity activity) {
        Bitmap bitmap = null;

        if (null == activity || null == activity.getWindow() || null == activity.getWindow().getDecorView()) {
            return bitmap;
        }

        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap screenshot = view.getDrawingCache();
        if (screenshot != null && !screenshot.isRecycled()) {
            bitmap = Bitmap.createBitmap(screenshot);
        }
        view.destroyDrawingCache();
        return bitmap;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mFeedbackManager and the spinner views are assigned before setUserSpinnerAdapter can
        // run, because that method uses them.
        View view = inflater.inflate(R.layout.feedback_view, container, false);

        mFeedbackManager = FeedbackManager.getInstance();

        mFromUserSpinner = view.findViewById(R.id.by_id);
        mUserAnonymousMsg = view.findViewById(R.id.anonymousMsg);


        boolean isDogfood = mFeedbackManager.isDogfood();
        // Query the backyard id in the background only for dogfood users with the store app installed.
        if (isDogfood) {
            // For dogfood users with the store package installed, the spinner is filled later,
            // when onQueryTaskCompleted runs. In every other case it is filled now.
            boolean isAppPresent = Util.doesPackageExist(getActivity(), "com.yahoo.mobile.client.android.yappstore");
            if (isAppPresent) {
                BackgroundQueryProvider backgroundQueryProvider = new BackgroundQueryProvider(getActivity(), this);
                backgroundQueryProvider.execute();
            } else {
                setUserSpinnerAdapter();
            }
        } else {
            setUserSpinnerAdapter();
        }

        mCustomEmailAddress = view.findViewById(R.id.etEmailId);
        mCustomEmailAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String emailAddress = mCustomEmailAddress.getText().toString();
                // When focus leaves a visible, non-empty custom field, the typed address is saved
                // and colored as valid or invalid. Regaining focus resets the text to the active
                // color.
                if (!hasFocus && emailAddress.length() > 0 && v.getVisibility() == View.VISIBLE) {
                    mFeedbackManager.setSelectedUserId(emailAddress);
                    if (Util.isValidEmail(emailAddress)) {
                        mCustomEmailAddress.setTextColor(getResources().getColor(R.color.correct_email_text));
                    } else {
                        mCustomEmailAddress.setTextColor(getResources().getColor(R.color.wrong_email_text));
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.feedback_enter_valid_email), Toast.LENGTH_LONG)
                                .show();
                    }
                } else if (hasFocus) {
                    mCustomEmailAddress.setTextColor(getResources().
                            getColor(R.color.active_text_color));
                }
            }
        });

        // Set the tags list.
        initTags(view);

        mEditText = view.findViewById(R.id.comments);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action submits the form in the same way as the send button.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendFeedback();
                    return true;
                }
                return false;
            }
        });

        RelativeLayout systemInfoLayout = view.findViewById(R.id.includeSystemInfo);
        // When the manager turns logs off, the switch row is hidden and logs are never sent,
        // whatever mIncludeLogs held before.
        if (mFeedbackManager.isIncludeLogs()) {
            SwitchCompat systemInfoSwitch = systemInfoLayout.findViewById(R.id.settings_toggle);
            systemInfoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mIncludeLogs = isChecked;
                }
            });
            // Sets the starting state. The listener updates mIncludeLogs only when this changes
            // the switch's state, and mIncludeLogs already starts as true.
            systemInfoSwitch.setChecked(true);
        } else {
            systemInfoLayout.setVisibility(View.GONE);
            mIncludeLogs = false;
        }

        // Prepare the screenshot image.
        initScreenShot(view);

        // Handle navigation back
        Button back = view.findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        // Handle send feedback button
        final Button send = view.findViewById(R.id.feedback_send_button);
        send.setEnabled(true);
        // The manager returns its default drawable when no background was set, which it marks with
        // -1.
        send.setBackgroundResource(mFeedbackManager.getSendFeedbackButtonBackground());

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });

        return view;
    }

    @Override
    public void onQueryTaskCompleted(String backyardId) {
        if (!TextUtils.isEmpty(backyardId)) {
            mBackyardId = backyardId;
        }
        setUserSpinnerAdapter();
    }

    @Override
    public void onScreenshotBlurred(Bitmap bitmap) {
        // fragment may be desynced
        if (mScreenshotImageView != null) {
            mBlurredBitmap = bitmap;
            mScreenshotImageView.setImageBitmap(mBlurredBitmap);
        }
    }

    // Colors the first (placeholder) entry of the tag spinner.
    private static class CustomAdapter extends ArrayAdapter<String> {

        public CustomAdapter(Context context, int resource,
                             List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            if (position == 0) {
                ((TextView) v.findViewById(android.R.id.text1)).setTextColor(
                        getContext().getResources().getColor(R.color.text_color));
            }
            return v;
        }

    }

}
