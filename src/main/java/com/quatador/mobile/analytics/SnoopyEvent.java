package com.quatador.mobile.analytics;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Spy event class to hold all the event details
 */
class SnoopyEvent {
    final YSNSnoopy.YSNEventType type;
    final String name;
    final long timestamp;
    /**
     * params is the only non-final field, so it can be replaced after construction. The
     * constructor stores every map and list by reference without copying.
     */
    Map<String, Object> params;
    final List<String> tags;
    final boolean userGenerated;
    final List<Map<String, String>> groups;
    final String group;
    final String subject;
    final String details;
    final long sequenceNumber;
    final YSNSnoopy.YSNEventTrigger trigger;
    final Map<String, Object> extras;

    SnoopyEvent(YSNSnoopy.YSNEventType type, String name, long timestamp, Map<String, Object> params,
                List<Map<String, String>> groups, boolean userGenerated, String group, String subject,
                String details, long sequenceNumber, YSNSnoopy.YSNEventTrigger trigger, List<String> tags,
                Map<String, Object> extras) {
        this.type = type;
        this.name = name;
        this.timestamp = timestamp;
        this.params = params;
        this.tags = tags;
        this.userGenerated = userGenerated;

        this.groups = groups;
        this.group = group;
        this.subject = subject;
        this.details = details;
        this.sequenceNumber = sequenceNumber;
        this.trigger = trigger;
        this.extras = extras;
    }

    /*
        Return a string representation of ourselves (mainly for debugging)
     */
    @Override
    public String toString() {
        String s = name+" "+trigger+" ";
        if (params != null) {
            s += params.toString();
        }
        // userGenerated is printed as 1 or 0, directly after the params text.
        s += "usergenf="+(userGenerated?1:0);

        return(s);
    }

    /*
        Make a copy of the YSNEvent

        The params map and the tags list are copied; all other fields, including the groups list
        and the extras map, are shared by reference.
     */
    SnoopyEvent(@NonNull SnoopyEvent other) {
        if (other == null) {
            // A null source throws UnsupportedOperationException rather than a
            // NullPointerException.
            throw new UnsupportedOperationException("Cannot create YSNEvent with a null object");
        }

        type = other.type;
        name = other.name;
        timestamp = other.timestamp;
        // other.params must be non-null. Unlike tags it has no null check, so a null params map
        // throws here.
        params = new HashMap<>(other.params);
        tags = other.tags!=null ? new ArrayList<>(other.tags) : null;
        userGenerated = other.userGenerated;
        groups = other.groups;
        group = other.group;
        subject = other.subject;
        details = other.details;
        sequenceNumber = other.sequenceNumber;
        trigger = other.trigger;
        extras = other.extras;
    }
}
