/*
 * Keeps one-line text records of tracked events and batch params in one static list that all
 * callers share. addEventEntry formats the fields of an event, and addLogLine stores text as
 * given.
 */
package com.quatador.mobile.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class EventLog {

    private static List<String> entries = Collections.synchronizedList(new ArrayList<String>());

    static synchronized void addEventEntry(SnoopyEvent event){
        // A null params map is written as an empty string, so the record keeps the same layout
        // whether or not the event has params.
        String line = "Type: "+event.type+", Name: "+ event.name+", pp: "+(event.params != null ? event.params.toString(): "")+ ", usergenf:" + event.userGenerated +", SdkName: " + event.details;

        entries.add(line);
    }

    static void addLogLine(String line){
        entries.add(line);
    }
}
