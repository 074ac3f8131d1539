/*
 * Search condition for the store search bar that holds a keyword and a store name, with the hint
 * text built from the store name.
 */
package com.yahoo.hkdeals.ui.store;

import com.yahoo.mobile.client.android.monocle.uimodel.MNCConditionData;

public class StoreSearchConditionData extends MNCConditionData {
    private String keyword;
    private String storeName;

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public String getHintText() {
        // A null store name makes the hint the prefix followed by "null".
        return "搜尋" + storeName;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    @Override
    public MNCConditionData clone() {
        // The copy is built as a new StoreSearchConditionData with the same keyword and store
        // name, so its type stays the store type.
        StoreSearchConditionData cloneData = new StoreSearchConditionData();
        cloneData.setKeyword(this.keyword);
        cloneData.setStoreName(this.storeName);
        return cloneData;
    }

}
