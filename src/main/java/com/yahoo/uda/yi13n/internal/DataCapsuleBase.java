/*
 * Empty common supertype for the records that OnDataChangeObserver.onReceived delivers.
 */
package com.yahoo.uda.yi13n.internal;

public class DataCapsuleBase {
    public DataCapsuleBase() {
    }
}
