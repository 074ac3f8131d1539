/*
 * Holds one user feedback report: a product key, plus an optional description, email, tags,
 * screenshot, custom fields and a flag for attaching logs. The constructor is private, so
 * instances come only from the nested FeedbackBuilder. Its constructors reject an empty key and
 * set the log flag to true before the setters fill in the rest. The builder writes straight into
 * one Feedback object, and build() hands out that same object, which the request code then reads
 * through the getters.
 */
package com.yahoo.mobile.client.android.libs.feedback.data;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Map;

public class Feedback {
    private String flurryKey;
    private String emailId;
    private String description;
    /**
     * Starts as true in both builder constructors, so logs are attached unless includeLogs(false)
     * is called.
     */
    private boolean includeLogs;
    private Bitmap screenshot;
    /**
     * Kept as the caller's map; the request code turns it into a JSON attachment only when it has
     * entries.
     */
    private Map<String, Object> customFields;
    private String tags;

    public Map<String, Object> getCustomFields() {
        return customFields;
    }

    public String getEmailId() {
        return this.emailId;
    }

    /**
     * Returns the description text, which stays null when neither the two-argument constructor nor
     * setDescription sets it.
     */
    public String getFeedback() {
        return this.description;
    }

    /**
     * Holds because both builder constructors throw on a null or empty key.
     */
    @NonNull
    public String getFlurryKey() {
        return flurryKey;
    }

    public Bitmap getScreenshot() {
        return this.screenshot;
    }

    public String getTags() {
        return tags;
    }

    public boolean hasIncludedLogs() {
        return this.includeLogs;
    }

    @Override
    public String toString() {
        // Null email, description or tags print as "null"; the screenshot appears only as true or
        // false, and missing custom fields as an empty value.
        return new StringBuffer().append("\n")
                .append("From").append(" : ").append(getEmailId()).append("\n")
                .append("Comments").append(" : ").append(getFeedback()).append("\n")
                .append("Include Logs").append(" : ").append(hasIncludedLogs()).append("\n")
                .append("Include Screenshot").append(" : ").append((getScreenshot() != null)).append("\n")
                .append("Custom Fileds").append(" : ").append((getCustomFields() != null ? getCustomFields().toString() : "")).append("\n")
                .append("Tags").append(" : ").append(getTags()).toString();
    }

    private Feedback() {}

    public static class FeedbackBuilder {
       /**
        * The single object that build() returns; setter calls made after build() still change that
        * returned object.
        */
       private Feedback feedback;

       @Deprecated
       public FeedbackBuilder(@NonNull String flurryKey, @NonNull String description) {
          // TextUtils.isEmpty is true for both null and "", so either is refused.
          if(TextUtils.isEmpty(flurryKey)) {
             throw new IllegalStateException("Cannot create Feedback object. Flurry key cannot be null.");
          }
          this.feedback = new Feedback();
          this.feedback.flurryKey = flurryKey;
          this.feedback.includeLogs = true;
          this.feedback.description = description;
       }

       public FeedbackBuilder(@NonNull String flurryKey) {
          if(TextUtils.isEmpty(flurryKey)) {
             throw new IllegalStateException("Cannot create Feedback object. Flurry key cannot be null.");
          }
          this.feedback = new Feedback();
          this.feedback.flurryKey = flurryKey;
          this.feedback.includeLogs = true;
       }

       /**
        * No copy is made, so calling build() twice gives the same instance.
        */
       public Feedback build() {
          return this.feedback;
       }

       public FeedbackBuilder includeLogs(boolean includeLogs) {
          this.feedback.includeLogs = includeLogs;
          return this;
       }

       public FeedbackBuilder setCustomFields(Map<String, Object> customFields) {
          this.feedback.customFields = customFields;
          return this;
       }

       public FeedbackBuilder setDescription(String description) {
          this.feedback.description = description;
          return this;
       }

       public FeedbackBuilder setEmail(String email) {
          this.feedback.emailId = email;
          return this;
       }

       /**
        * Only the reference is kept; PNG compression happens when the request body is built.
        */
       public FeedbackBuilder setScreenshot(Bitmap bitmap) {
          this.feedback.screenshot = bitmap;
          return this;
       }

       public FeedbackBuilder setTags(String tags) {
          this.feedback.tags = tags;
          return this;
       }
    }
}
