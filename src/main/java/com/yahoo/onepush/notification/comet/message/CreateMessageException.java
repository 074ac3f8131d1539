/*
 * CometException subtype that createMessage throws when building its JSON fails, with the
 * JSONException as cause.
 */
package com.yahoo.onepush.notification.comet.message;

import com.yahoo.onepush.notification.comet.CometException;

public class CreateMessageException extends CometException {

    public CreateMessageException(String message, Throwable exception) {
        super(message, exception);
    }

}
