package com.yahoo.mobile.client.android.libs.feedback;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

// Singleton class for storing and accessing all the preferences/data of feedback component.
// Any preference/data required to be accessed across feedback component should be declared here and operations on it.
public class FeedbackManager {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    @SuppressWarnings("StaticVariableMayNotBeInitialized")
    private static FeedbackManager instance;

    /**
     * Guards the one-time construction in getInstance.
     */
    private static final Object lock = new Object();

    /**
     * Weak, so this process-long singleton does not keep a destroyed activity alive. getActivity
     * returns null once it has been collected.
     */
    private WeakReference<Activity> activityRef;

    // Holds the reference to feedback button controller.
    private FeedbackButtonController feedbackButtonController;

    // This flag is used by developers to filter out they're dogfooding users.
    private boolean dogfood;

    // Include log should be enabled by default if the value is not set by developer.
    private boolean includeLogs = true;
    // -1 means the default resource is used.
    private int headerBackgroundColor = -1;

    /**
     * -1 means unset. getFeedbackCommonTheme then falls back to the header background.
     */
    private int commonTheme = -1;
    private int sendButtonBackground = -1;
    /**
     * False until setEnableScreenshot is called, so the screenshot section stays hidden by
     * default.
     */
    private boolean enableScreenshot;
    // List of suggested email ids.
    private List<String> userList;
    /**
     * Null until setCustomFields is called. It is passed to the feedback builder unchanged.
     */
    private Map<String, Object> customFields;

    // List of suggested tags for the feedback.
    private List<String> tagList;
    // Product id the feedback is sent for.
    private String productId;
    // Selected email address where sender can be reached out or who is all reporting the problem.
    private String selectedUserId;
    /**
     * Counts attachActivity calls made with the floating button enabled. Shown code only ever
     * increments it.
     */
    private int count;
    /**
     * True from construction, so detachActivity before any attach still stops the button
     * controller.
     */
    private boolean attached;
    // Where reports are sent (scheme, host and port); a run points it at this machine.
    private String feedbackHost = "https://feedback.example/";

    private FeedbackManager() {
        this.attached = true;
        this.count = 0;
        this.feedbackButtonController = new FeedbackButtonController();
    }

    /**
     * The first null check skips the lock once the instance exists. The second stops two racing
     * threads from both constructing it.
     */
    public static FeedbackManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FeedbackManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any earlier activity and product id. The button controller is started only when the
     * floating button is requested.
     */
    public void attachActivity(Activity activity, boolean enableFloatingFeedbackButton, String yappId) {
        this.activityRef = new WeakReference<>(activity);
        this.productId = yappId;
        this.attached = enableFloatingFeedbackButton;
        if (enableFloatingFeedbackButton) {
            feedbackButtonController.startController(activity, true);
            count++;
        }
    }

    /**
     * The activity reference is left unchanged, so startFeedback keeps targeting it. The
     * controller is stopped only if the last attach enabled the button.
     */
    public void detachActivity(Activity activity) {
        if (attached) {
            feedbackButtonController.startController(activity, false);
        }
    }

    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public int getCount() {
        return this.count;
    }

    public Map<String, Object> getCustomFields() {
        return customFields;
    }

    public FeedbackButtonController getFeedbackButtonController() {
        return feedbackButtonController;
    }

    /**
     * Fallback order is common theme, then header color, then the default drawable. With nothing
     * set, this returns R.drawable.feedback_toolbar_bg.
     */
    public int getFeedbackCommonTheme() {
        return commonTheme == -1 ? getFeedbackHeaderBackgroundColor() : commonTheme;
    }

    public int getFeedbackHeaderBackgroundColor() {
        return headerBackgroundColor == -1 ? R.drawable.feedback_toolbar_bg : headerBackgroundColor;
    }

    public String getFeedbackHost() {
        return feedbackHost;
    }

    public String getProductId() {
        return productId;
    }

    public String getSelectedUserId() {
        return selectedUserId;
    }

    public int getSendFeedbackButtonBackground() {
        return sendButtonBackground == -1 ? R.drawable.feedback_btn_bg : sendButtonBackground;
    }

    /**
     * Return the list of suggested tags for feedback.
     */
    public List<String> getTagList() {
        return tagList;
    }

    /**
     * Return the list of suggested emails.
     */
    public List<String> getUserList() {
        return userList;
    }

    public boolean isDogfood() {
        return dogfood;
    }

    public boolean isEnableScreenshot() {
        return enableScreenshot;
    }

    public boolean isIncludeLogs() {
        return includeLogs;
    }

    /**
     * Used by developers to set other contextual information sent with the feedback.
     *
     * @param customFields additional fields for the feedback.
     */
    public void setCustomFields(@NonNull Map<String, Object> customFields) {
        this.customFields = customFields;
    }

    /**
     * Enables the screenshot section of the feedback screen. Disabled by default.
     *
     * @param enableScreenshot whether a screenshot can be attached.
     */
    public void setEnableScreenshot(boolean enableScreenshot) {
        this.enableScreenshot = enableScreenshot;
    }

    /**
     * This method sets theme for screenshot header area as well as send feedback button at the same time.
     *
     * @param feedbackTheme theme color to be set.
     */
    public void setFeedbackCommonTheme(int feedbackTheme) {
        // Sets all three at once, so passing -1 restores every default. The per-item setters
        // called afterwards override only their own value.
        this.commonTheme = feedbackTheme;
        this.headerBackgroundColor = feedbackTheme;
        this.sendButtonBackground = feedbackTheme;
    }

    /**
     * Sets the background color of screenshot screen. By default, the resource available is used.
     *
     * @param color set this to -1 to keep the default theme.
     */
    public void setFeedbackHeaderBackgroundColor(int color) {
        headerBackgroundColor = color;
    }

    /**
     * Sets where reports are sent, for example "http://127.0.0.1:8080/".
     *
     * @param feedbackHost scheme, host and port of the feedback service.
     */
    public void setFeedbackHost(@NonNull String feedbackHost) {
        this.feedbackHost = feedbackHost;
    }

    /**
     * Include logs when feedback is sent. Logs consists of device details, etc. Enabled by default.
     *
     * @param includeLogs whether logs are included.
     */
    public void setIncludeLogs(boolean includeLogs) {
        this.includeLogs = includeLogs;
    }

    /**
     * Sets whether the user is a dogfood user or not. Should be changed to false once the app is out of dogfooding.
     *
     * @param dogfood whether the user is a dogfood user.
     */
    public void setIsDogfood(boolean dogfood) {
        this.dogfood = dogfood;
    }

    /**
     * Should be called only to override default behavior.
     *
     * @param selectedUserId override the default value for the feedback sender.
     */
    public void setSelectedUserId(String selectedUserId) {
        this.selectedUserId = selectedUserId;
    }

    /**
     * Sets the resource drawable for the send feedback button background in add screenshot screen. By default, the
     * resource available is used.
     *
     * @param resourceId set this to -1 to keep the default theme.
     */
    public void setSendFeedbackButtonBackground(int resourceId) {
        sendButtonBackground = resourceId;
    }

    /**
     * Sets the tagList for the feedback. If this method is not called or passed with null or empty list, then no
     * tags would be present for feedback.
     *
     * @param tagList list of tags developer wants to have for feedback.
     */
    public void setTagList(List<String> tagList) {
        // Null stays null. Otherwise null and empty entries are dropped, so ["a", "", null]
        // becomes ["a"].
        this.tagList = Util.getValidList(tagList);
    }

    /**
     * Sets the user list for the feedback sender.
     *
     * @param userList will be suggested as drop down in screenshot screen.
     */
    public void setUserList(List<String> userList) {
        this.userList = Util.getValidList(userList);
    }

    /**
     * Starts feedback screen.
     */
    public void startFeedback() {
        // Does nothing when no activity is attached or it has been collected.
        final Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        Intent intent = new Intent(activity, UserFeedbackActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Starts feedback screen with the given email addresses as suggestions.
     *
     * @param emailAddresses email addresses suggested as sender.
     */

    public void startFeedback(List<String> emailAddresses) {
        // Checked before setUserList, so the suggestions are not replaced when the screen cannot
        // open.
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        setUserList(emailAddresses);
        startFeedback();
    }

}
