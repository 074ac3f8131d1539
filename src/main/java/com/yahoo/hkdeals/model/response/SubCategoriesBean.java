/*
 * A subcategory with its product count as a string, its parent id and a selection flag.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

public class SubCategoriesBean extends ServiceResponse {

    public String id;
    public String name;
    public String productsCount;
    public String parentId;
    public boolean isSelect;


}
