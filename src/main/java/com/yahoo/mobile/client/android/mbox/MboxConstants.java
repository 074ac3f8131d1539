/*
 * Holds shared constant values: log tags, argument keys for passing app, user and tab settings, a
 * default message limit, HTTP timeout and retry values, broadcast action names, request codes and
 * the message layout styles. Code that uses these names picks up any change to a value here.
 */
package com.yahoo.mobile.client.android.mbox;

public class MboxConstants {

    public static final String API_LOG_TAG = "Mbox_API";
    public static final String NOTIFICATION_CENTER_LOG_TAG = "Mbox_NC";

    public static final String ARG_APP_ID = "appId";
    public static final String ARG_SPACE_ID_CONFIG = "spaceIdConfig";
    public static final String ARG_USER_INFO = "userInfo";

    public static final String ARG_TAB_CONFIG = "tabConfig";
    public static final String ARG_TAB_HOST_CONFIG = "tabHostConfig";
    public static final String ARG_POSITION = "position";

    public static final int    MESSAGE_LIMIT_DEFAULT = 20;

    public static final int    HTTP_CONN_TIMEOUT = 3000;
    public static final int    HTTP_READ_TIMEOUT = 3000;
    public static final int    HTTP_NUM_RETRY    = 3;

    public static final String ACTION_NEW_MESSAGE = "mbox_event_new_message";
    public static final String ACTION_SHOW_REDDOT = "mbox_event_show_reddot";

    public static final int    REQUEST_CODE_FOR_AUTH = 1;
    public static final int    REQUEST_CODE_FOR_MANAGE_ACCOUNTS = 2;

    public enum MessageStyle {
        Default,
        LongTitle,
    }
}
