/*
 * Keeps the latest device location as this provider's data and notifies observers on each change.
 * updateData does nothing while logging is off. When logging is on, it reads the passive
 * provider's last fix and replaces the data only if one comes back. forceOverride sets the data
 * from a location the caller supplies, whatever the flag says, and reports the outcome through its
 * callback. The flag and the data are changed inside runAsync tasks, and the flag is read back
 * through runSync.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.LocationData;

import org.json.JSONArray;

import java.util.Properties;

/**
 * The device location attached to events. While location logging is on (property
 * {@link YI13N#ENABLE_LOCATION_LOGGING}), a refresh reads the last location the system knows, if
 * the app may read it; a location the app logs itself replaces it.
 */
public class LocationDataProvider extends ProviderBase {

    public static final String TAG = "LocationDataProvider";

    private boolean locationLoggingEnabled;

    public LocationDataProvider(String name, QueueBase queue, Properties properties, Context context) {
        super(name, queue, properties, context);
        // Null properties or a missing key give false. parseBoolean is true only for "true" in any
        // letter case, so "1" or "yes" also leave logging off.
        locationLoggingEnabled = properties != null
                && Boolean.parseBoolean(properties.getProperty(YI13N.ENABLE_LOCATION_LOGGING, "false"));
    }

    public void enableLocationTracking(final boolean enable) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                locationLoggingEnabled = enable;
            }
        });
    }

    public boolean isLocationLoggingEnabled() {
        // A one-element array lets the anonymous Runnable hand back a value, because a captured
        // local must be effectively final; the element is read only after runSync has returned.
        final boolean[] result = new boolean[1];
        runSync(new Runnable() {
            @Override
            public void run() {
                result[0] = locationLoggingEnabled;
            }
        });
        return result[0];
    }

    /**
     * Makes the given location the current one, with the given fields added to it.
     */
    public void forceOverride(final Location location, final PageParams additionalFields,
                              final Callback.LocationDataForceOverrideCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // A null location leaves the data untouched and notifies no one, but the callback
                // still runs with -1 and whatever data was held before, which may be null; a real
                // location gives 0 and the new data.
                if (location != null) {
                    mData = toLocationData(location, additionalFields);
                    notifyObservers();
                }
                if (callback != null) {
                    callback.onCompleted(location != null ? 0 : -1, (LocationData) mData);
                }
            }
        });
    }

    @Override
    protected void updateData() {
        if (!locationLoggingEnabled) {
            return;
        }
        Location lastKnown = lastKnownLocation();
        // With no fix available the previous data stays, so a location set by forceOverride
        // remains until a readable fix replaces it.
        if (lastKnown != null) {
            mData = toLocationData(lastKnown, null);
            notifyObservers();
        }
    }

    private Location lastKnownLocation() {
        // Either permission is enough; the lookup is skipped only when both are denied.
        if (mContext.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && mContext.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        try {
            // The passive provider returns a fix that other requests already obtained and starts
            // no new one. An exception from the lookup is logged and treated as no fix.
            return locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            Logger.e(TAG, "Last known location not readable", e);
            return null;
        }
    }

    private static LocationData toLocationData(Location location, PageParams additionalFields) {
        // getTime is in milliseconds and integer division drops the remainder, so 12,345 ms
        // becomes 12 s.
        return new LocationData(location.getLatitude(), location.getLongitude(), location.getAltitude(),
                location.getAccuracy(), location.getSpeed(), location.getBearing(),
                location.getTime() / 1000, new JSONArray(), additionalFields);
    }
}
