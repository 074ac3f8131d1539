package com.yahoo.uda.yi13n;

import com.yahoo.uda.yi13n.internal.KeyValueContainer;
import com.yahoo.uda.yi13n.internal.Utils;

import java.util.Iterator;
import java.util.Map;

/**
 * Key/value parameters sent with an event.
 */
public class PageParams extends KeyValueContainer {

    public PageParams() {
    }

    /**
     * Drops every pair whose key or value is not valid in a beacon.
     */
    public void validate() {
        Iterator<Map.Entry<String, String>> iterator = getMap().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (!Utils.isValidULTKey(entry.getKey()) || !Utils.isValidULTValue(entry.getValue())) {
                iterator.remove();
            }
        }
    }
}
