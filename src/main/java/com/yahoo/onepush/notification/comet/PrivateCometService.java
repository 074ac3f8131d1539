package com.yahoo.onepush.notification.comet;

import android.content.Context;

import com.yahoo.onepush.notification.R;
import com.yahoo.onepush.notification.comet.client.Client;

/**
 * The comet connection of one signed-in user, sent with the user's Y and T cookies, to the server
 * of R.string.onepush_comet_url.
 */
public class PrivateCometService extends CometService {

    public PrivateCometService(String ytCookie, Client.ClientIdStorage clientIdStorage, Context context) {
        super(context.getString(R.string.onepush_comet_url), clientIdStorage, context);
        client.updateYTCookie(ytCookie);
    }
}
