/*
 * Checked exception for failures while shrinking a local image to Base64, carrying one of three
 * message constants together with a caller tag and the image path.
 */
package com.yahoo.mobile.client.android.libs.auction.exceptions;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ShrinkLocalImageToBase64Exception extends Exception {

    /**
     * Lint uses this StringDef to limit the message argument of both constructors to the three
     * constants below.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @StringDef(value = {
            NO_WIDTH_OR_HEIGHT,
            ENCODE_EXCEPTION,
            TOO_LARGE_SIZE
    })
    public @interface ShrinkLocalImageToBase64ExceptionMessage { }

    /**
     * Same allowed values as ShrinkLocalImageToBase64ExceptionMessage; neither constructor here
     * uses it.
     */
    @Deprecated
    @Retention(RetentionPolicy.RUNTIME)
    @StringDef(value = {
            NO_WIDTH_OR_HEIGHT,
            ENCODE_EXCEPTION,
            TOO_LARGE_SIZE
    })
    public @interface SHRINK_LOCAL_IMAGE_TO_BASE64_EXCEPTION_MESSAGE { }

    /**
     * BitmapUtils throws this when a bounds-only decode reports -1 for width or height,
     * ENCODE_EXCEPTION for wrapped IOExceptions, and TOO_LARGE_SIZE when the Base64 text reaches
     * its length limit.
     */
    public final static String NO_WIDTH_OR_HEIGHT = "error_no_width_or_height";
    public final static String ENCODE_EXCEPTION = "encode_exception";
    public final static String TOO_LARGE_SIZE = "too_large_size";

    /**
     * Caller tag; the three-argument shrink helper fills it with "BitmapUtils".
     */
    private String mFrom;

    private String mLocalPath;

    public String getFrom() {
        return mFrom;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setFrom(String from) {
        this.mFrom = from;
    }

    public void setLocalPath(String localPath) {
        this.mLocalPath = localPath;
    }

    public ShrinkLocalImageToBase64Exception(@ShrinkLocalImageToBase64ExceptionMessage String message,
                                             @NonNull String from, @NonNull String localPath) {
        super(message);

        mFrom = from;
        mLocalPath = localPath;
    }

    public ShrinkLocalImageToBase64Exception(@ShrinkLocalImageToBase64ExceptionMessage String message,
                                             @NonNull String from, @NonNull String localPath, Throwable cause) {
        super(message, cause);

        mFrom = from;
        mLocalPath = localPath;
    }

}
