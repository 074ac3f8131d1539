package com.yahoo.uda.yi13n.internal;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Events held in memory until they are written out as one batch.
 */
public class I13NEventBuffer {

    private final List<Event> events = new ArrayList<>();

    public void add(Event event) {
        events.add(event);
    }

    public int length() {
        return events.size();
    }

    public JSONArray getEventArray() {
        JSONArray array = new JSONArray();
        for (Event event : events) {
            array.put(event.toJSONObject());
        }
        return array;
    }
}
