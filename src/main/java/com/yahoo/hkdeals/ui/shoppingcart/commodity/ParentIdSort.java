/*
 * Orders variants by parentId in string order, and pushes any variant with an empty parentId or a
 * maximum purchase quantity of "0" after the rest.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.Variant;
import com.yahoo.hkdeals.utils.StringUtils;

import java.util.Comparator;

public class ParentIdSort implements Comparator {
    @Override
    public int compare(Object o, Object t1) {
        BaseProduct v1 = (Variant)o;
        BaseProduct v2 = (Variant)t1;
        // The first argument is checked before the second, so when both are such variants the
        // result is 1.
        if (StringUtils.isEmpty(v1.parentId) || "0".equals(v1.getMaxPurchaseQuantity())) {
            return 1;
        } else if (StringUtils.isEmpty(v2.parentId) || "0".equals(v2.getMaxPurchaseQuantity())) {
            return -1;
        }
        return v1.parentId.compareTo(v2.parentId);
    }
}
