package com.yahoo.android.yconfig.internal.transport;

import android.content.Context;

import com.yahoo.android.yconfig.internal.transport.cookie.SharedPreferencesCookieJar;

/**
 * Makes the transport for a location: an http(s) URL is fetched from its server, any other name
 * is read from the app's assets.
 */
public class TransportFactory {

    private final Context context;

    public TransportFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public Transport createTransport(String location, ParameterProvider parameters) {
        if (location.startsWith("http://") || location.startsWith("https://")) {
            return new HttpTransport(location, parameters, new SharedPreferencesCookieJar(context));
        }
        return new AssetTransport(context, location);
    }
}
