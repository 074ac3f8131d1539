/*
 * Wraps a SecurityException raised around AccountManager use and appends diagnostic text built
 * from the authenticators registered on the device. getMessage adds the output of
 * getAuthenticatorPrompt, which scans the registered authenticator types. If a type starts with
 * either of the two account-type prefixes, it returns advice about mismatched signing certificates
 * that names that authenticator's package. Otherwise it reports that neither prefix was found and
 * lists every type it saw.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;

public class AuthenticatorSecurityException extends SecurityException {
    private static final String ACCOUNT_TYPE_YAHOO_PREFIX = "com.yahoo.mobile.client.share.account";
    private static final String ACCOUNT_TYPE_NON_YAHOO_PREFIX = "com.quatador.mobile.phoenix";
    private final AccountManager mAccountManager;

    /**
     * Keeps the original exception as the cause, and keeps the AccountManager so it can be queried
     * only when the message is read.
     */
    AuthenticatorSecurityException(SecurityException e, AccountManager accountManager) {
        super(e);
        mAccountManager = accountManager;
    }

    String getAuthenticatorPrompt() {
        AuthenticatorDescription[] types = mAccountManager.getAuthenticatorTypes();
        final StringBuilder otherAuthenticators = new StringBuilder();
        otherAuthenticators.append("Other authenticators registered with AccountManager are: \n");
        // Returns on the first matching type, so the list collected so far is thrown away; the
        // list is used only when no type matches, and an empty array gives the not-found text with
        // no entries.
        for (AuthenticatorDescription type : types) {
            if (type.type.startsWith(ACCOUNT_TYPE_YAHOO_PREFIX) || type.type.startsWith(ACCOUNT_TYPE_NON_YAHOO_PREFIX)) {
                return "If seeing error message \\'caller uid is different than the authenticator\\'s uid\\',\\n\n" +
                        "        compare current application\\'s signing certificate against " + type.packageName + "\\'s signing certificate\\n\n" +
                        "        If they are different, try uninstalling " + type.packageName + " and running your application again.\\n\n" +
                        "        You cannot have two apps on the device signed with different certificates.\\n" +
                        " See \nhttps://git.example/mobile/auth-sdk#securityexception-on-debug-builds \nfor more information";
            }
            otherAuthenticators.append("\t").append(type.type).append("\n");
        }
        return "Authenticator for account type '" + ACCOUNT_TYPE_YAHOO_PREFIX + "' or '" + ACCOUNT_TYPE_NON_YAHOO_PREFIX + "' not found.\n" + otherAuthenticators.toString();
    }

    @Override
    public String getMessage() {
        // Each call queries AccountManager again, so the text shows the authenticators registered
        // at the moment the message is read.
        return super.getMessage() + "\n" + getAuthenticatorPrompt();
    }
}
