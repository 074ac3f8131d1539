/*
 * Orders lists of Variant so that lists are ranked by the update value of their first item after
 * MaxTimeComparator sorting, latest first.
 */
package com.yahoo.hkdeals.ui.home;

import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.Variant;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VariantListSort implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        List firstList = (List) o1;
        List secondList = (List) o2;
        // Each list is sorted in place as a side effect, and an empty list fails at get(0). The
        // reversed operands give descending order: values 100 and 200 put the second list first.
        Collections.sort(firstList, new MaxTimeComparator());
        Collections.sort(secondList, new MaxTimeComparator());
        BaseProduct firstNewest = (Variant) firstList.get(0);
        Variant secondNewest = (Variant) secondList.get(0);
        return secondNewest.cartItem.getUpdateLong().compareTo(firstNewest.cartItem.getUpdateLong());
    }
}
