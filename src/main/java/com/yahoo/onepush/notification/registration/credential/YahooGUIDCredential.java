package com.yahoo.onepush.notification.registration.credential;

/**
 * A user known by account GUID, proven by the account's Y and T cookies.
 */
public class YahooGUIDCredential extends UserCredential {

    private final String ytCookie;

    public YahooGUIDCredential(String guid, String ytCookie) {
        super(new UserId(UserIdType.YAHOO_GUID, guid));
        this.ytCookie = ytCookie;
    }

    public String getYTCookie() {
        return ytCookie;
    }
}
