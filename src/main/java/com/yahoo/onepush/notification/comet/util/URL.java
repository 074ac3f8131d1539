/*
 * Wraps java.net.URL for the comet server address. openConnection casts its result to
 * HttpURLConnection, so an address that does not open an HTTP connection fails with a
 * ClassCastException there.
 */
package com.yahoo.onepush.notification.comet.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

/**
 * The comet server's address, opening HTTP connections to it.
 */
public class URL {

    private final java.net.URL url;

    public URL(String spec) throws MalformedURLException {
        // A malformed spec throws MalformedURLException here, when the object is built, not when
        // it connects.
        url = new java.net.URL(spec);
    }

    public HttpURLConnection openConnection() throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
