/*
 * A plain holder, not a ServiceResponse, that wraps one MNCConditionData for a store search.
 */
package com.yahoo.hkdeals.model.response;

import com.yahoo.mobile.client.android.monocle.uimodel.MNCConditionData;

public class SearchStoreData {

    public MNCConditionData searchConditionData;

}
