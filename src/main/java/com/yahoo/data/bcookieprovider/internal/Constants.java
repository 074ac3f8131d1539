package com.yahoo.data.bcookieprovider.internal;

/**
 * Values shared by the cookie provider.
 */
public final class Constants {

    /**
     * The 32 symbols a B cookie's device id is written in, five bits each.
     */
    public static final char[] ENCODE_ARRAY = "0123456789abcdefghijklmnopqrstuv".toCharArray();

    public static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    public static final long ONE_YR_SECONDS = 365L * 24 * 60 * 60;

    private Constants() {
    }
}
