package com.yahoo.mobile.client.android.libs.auction.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reusable utility for Parcelable.
 */
public class ParcelableUtils {

    private ParcelableUtils() throws InstantiationException {
        throw new InstantiationException("Instantiation of utility class is forbidden");
    }

    /**
     * Make a deep copy of a parcelable object. The clone is obtained by writing parcelable to
     * a temporary parcel object and immediately create new parcelable from this parcel.
     *
     * @param parcelable the parcelable to copy
     * @param <T>        derived parcelable
     * @return same type of parcelable, whose content is same as the input parcelable
     */
    public static <T extends Parcelable> T immediateDeepCopy(T parcelable) {
        // Uses the loader of the object's own class so its creator can be found; a null parcelable
        // throws here.
        return immediateDeepCopy(parcelable, parcelable.getClass().getClassLoader());
    }

    /**
     * Make a deep copy of a parcelable object. The clone is obtained by writing parcelable to
     * a temporary parcel object and immediately create new parcelable from this parcel.
     *
     * @param parcelable  the parcelable to copy
     * @param classLoader the class loader for the parcelable object
     * @param <T>         derived parcelable
     * @return same type of parcelable, whose content is same as the input parcelable
     */
    public static <T extends Parcelable> T immediateDeepCopy(T parcelable, ClassLoader classLoader) {
        Parcel parcel = null;
        T ret;

        try {
            parcel = Parcel.obtain();
            // Written together with its class name, which readParcelable needs to find the
            // creator.
            parcel.writeParcelable(parcelable, 0);
            // Rewinds so the read starts at what was just written.
            parcel.setDataPosition(0);
            ret = parcel.readParcelable(classLoader);
        } finally {
            // Recycled even when writing or reading throws, so the pooled parcel is always
            // returned.
            if (parcel != null) {
                parcel.recycle();
            }
        }

        return ret;
    }
}
