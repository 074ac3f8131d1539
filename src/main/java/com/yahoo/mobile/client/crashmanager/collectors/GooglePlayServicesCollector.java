package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Whether Google Play services can be used, as the availability result's name.
 */
public final class GooglePlayServicesCollector {

    public static String collectAvailability(Context context) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        return availability.getErrorString(availability.isGooglePlayServicesAvailable(context));
    }

    private GooglePlayServicesCollector() {
    }
}
