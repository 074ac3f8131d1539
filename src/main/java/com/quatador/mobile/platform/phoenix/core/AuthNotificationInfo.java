package com.quatador.mobile.platform.phoenix.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the payload of an auth push notification.
 */
class AuthNotificationInfo {
    /**
     * Holds the string most recently passed to parse; it is shared by all instances, not kept per
     * instance.
     */
    private static String rawJson;

    private boolean silent;

    /**
     * the path used to do auth-login
     */
    private String path;

    /**
     * the alert message of the notification
     */
    private String alert;

    /**
     * Call this endpoint to accept login request
     */
    private String yesV3Path;

    /**
     * Call this endpoint to reject login request
     */
    private String noV3Path;

    /**
     * the display type of the request
     **/
    private String displayType;

    /**
     * expiry time of the request, parsed as UTC
     */
    private Date expiryTime;

    private String ack;
    /**
     * guid of this user
     */
    private String guid;

    /**
     * path used to check whether this auth is done
     */
    private String statusPath;

    /**
     * parse json string to get the payload information
     * @param json Payload string
     * @return AuthNotificationInfo Object
     * @throws JSONException
     */
    public static AuthNotificationInfo parse(String json) throws JSONException {
        // The required keys throw JSONException when absent, so an incomplete payload yields no
        // object. alert is read at top level; path, yesv3, nov3, alias, guid, statusPath and
        // expiry_time are read under auth_info.
        rawJson = json;
        AuthNotificationInfo info = new AuthNotificationInfo();
        JSONObject jsonObject = new JSONObject(json);
        JSONObject authInfo = jsonObject.getJSONObject("auth_info");
        info.path = authInfo.getString("path");
        info.alert = jsonObject.getString("alert");
        info.yesV3Path = authInfo.getString("yesv3");
        info.noV3Path = authInfo.getString("nov3");
        String alias = authInfo.getString("alias");
        info.guid = authInfo.getString("guid");
        info.statusPath = authInfo.getString("statusPath");
        // These keys are optional. silent defaults to false, and displayType and ack default to an
        // empty string.
        info.silent = authInfo.optBoolean("silent");
        info.displayType = authInfo.optString("displayType");
        String request_id = authInfo.optString("request_id");
        info.ack = authInfo.optString("ack");

        try {
            // Locale.US keeps the digits independent of the device locale. The literal Z means the
            // text carries no offset, hence the explicit UTC zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String expiryTime = authInfo.getString("expiry_time");
            info.expiryTime = format.parse(expiryTime);
        } catch (ParseException ex) {
            // Only a malformed timestamp is tolerated here. expiryTime then stays null, so callers
            // of getExpiryTime must handle null.
            PhoenixUtils.PhoenixLogger.logInfo("AuthNotificationInfo", "Parse time error " +
                                                                  ex.getLocalizedMessage());
        }

        return info;
    }

    public String getAlert() {
        return alert;
    }

    /**
     * get the path to do actual login
     * @return a string of the path
     */
    public String getPath() {
        return path;
    }

    public String getDisplayType() {
        return displayType;
    }

    /**
     * @see AuthNotificationInfo#expiryTime
     * @return expiry time of the request
     */
    public Date getExpiryTime() {
        return expiryTime;
    }

    /**
     * User's guid
     * @return User's guid
     */
    public String getGuid() {
        return guid;
    }

    public String getNoV3Path() {
        return noV3Path;
    }

    public String getStatusPath() {
        return statusPath;
    }

    public String getYesV3Path() {
        return yesV3Path;
    }

    public boolean isSilent() {
        return silent;
    }

    @Override
    public String toString() {
        return rawJson;
    }

    public String getAck() {
        return ack;
    }
}
