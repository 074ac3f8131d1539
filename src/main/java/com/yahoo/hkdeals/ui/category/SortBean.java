/*
 * Holds one sort option as three public strings: a display name, a sort value and a type.
 */
package com.yahoo.hkdeals.ui.category;

public class SortBean {

    public String name;
    public String sort;
    public String type;

    public SortBean(String name, String sort, String type){
        this.name = name;
        this.sort = sort;
        this.type = type;
    }

}
