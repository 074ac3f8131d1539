/*
 * Pairs a suggestion keyword with its kind (history, item or store key) and turns plain keyword
 * lists into lists of these pairs.
 */
package com.yahoo.hkdeals.ui.category;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionItem {

    public enum ItemType{
        HISTORY_KEY, ITEM_KEY, STORE_KEY
    }

    public SearchSuggestionItem(String key, ItemType type){
        this.key = key;
        this.itemType = type;
    }

    /**
     * Every key gets the same type and list order is kept.
     */
    public static List<SearchSuggestionItem> makeList(List<String> keyList, ItemType type){
        List<SearchSuggestionItem> list = new ArrayList<>();
        for (String key:keyList) {
            list.add(new SearchSuggestionItem(key, type));
        }
        return list;
    }

    /**
     * Calls equals on the argument, so a null type throws.
     */
    public boolean checkType(ItemType type){
        return type.equals(itemType);
    }

    private ItemType itemType;
    private String key;

    public String getKey() {
        return key;
    }
}
