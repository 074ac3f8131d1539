/*
 * Holds one Variant reference, null until setVariant stores one.
 */
package com.yahoo.android.yconfig.internal;

public class DefaultConfig {

    private Variant variant;

    public Variant getVariant() {
        return variant;
    }

    public void setVariant(Variant variant) {
        this.variant = variant;
    }

}
