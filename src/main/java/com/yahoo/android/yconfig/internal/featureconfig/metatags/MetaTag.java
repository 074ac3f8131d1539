/*
 * Common shape of the selectors that pick one config branch for the current device.
 */
package com.yahoo.android.yconfig.internal.featureconfig.metatags;

import com.yahoo.android.yconfig.internal.featureconfig.MetaTagType;

public interface MetaTag {
    MetaTagType getMetaTagType();
    Object resolve(Object inputObj);
}
