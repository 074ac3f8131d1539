/*
 * Holds the options for one feedback report: the activity it came from, whether device logs and a
 * screenshot go with it, the application name, the user's comment and a Uri for the screenshot
 * bitmap. Every field is a plain property with a getter and setter and no checks, so the booleans
 * stay false and the other fields stay null until they are set.
 */
package com.yahoo.mobile.client.android.libs.feedback;

import android.app.Activity;
import android.net.Uri;

/**
 * Data object to hold feedback options.
 */
public class FeedbackOptionsDTO {

    private Activity userFeedbackActivity;
    private boolean includeLogs;
    private boolean includeScreenshot;
    private String applicationName;
    private String comment;
    /**
     * Points at the screenshot image rather than holding the bitmap itself.
     */
    private Uri bitmapUri;

    public String getApplicationName() {
        return applicationName;
    }

    public Uri getBitmapUri() {
        return bitmapUri;
    }

    public String getComment() {
        return comment;
    }

    public Activity getUserFeedbackActivity() {
        return userFeedbackActivity;
    }

    public boolean isIncludeLogs() {
        return includeLogs;
    }

    public boolean isIncludeScreenshot() {
        return includeScreenshot;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setBitmapUri(Uri bitmapUri) {
        this.bitmapUri = bitmapUri;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setIncludeLogs(boolean includeLogs) {
        this.includeLogs = includeLogs;
    }

    public void setIncludeScreenshot(boolean includeScreenshot) {
        this.includeScreenshot = includeScreenshot;
    }

    public void setUserFeedbackActivity(Activity userFeedbackActivity) {
        this.userFeedbackActivity = userFeedbackActivity;
    }
}
