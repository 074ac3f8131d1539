package com.yahoo.hkdeals.ui.deals.comp;

import com.yahoo.hkdeals.model.response.Location;

import java.util.Comparator;

/**
 * Orders by region when both have one, puts those with a region before those without,
 * and orders those without a region by id, which must then be non-null.
 */
public class LocationSort implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        Location l1 = (Location) o1;
        Location l2 = (Location) o2;

        if (l1.region != null && l2.region != null) {
            return l1.region.compareTo(l2.region);
        } else if (l1.region != null) {
            return -1;
        } else if (l2.region != null) {
            return 1;
        } else {
            return l1.id.compareTo(l2.id);
        }

    }
}
