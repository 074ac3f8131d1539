package com.yahoo.uda.yi13n.internal;

/**
 * Holds the file name and event of a vnode.
 */
public class VNodeData extends DataCapsuleBase {

    public final String mFileName;
    public final int mEvent;

    /**
     * Stores both values as given, with no null or range check.
     */
    public VNodeData(final String filename, final int event) {
        this.mFileName = filename;
        this.mEvent = event;
    }
}
