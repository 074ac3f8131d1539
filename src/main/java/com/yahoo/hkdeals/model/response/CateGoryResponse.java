/*
 * Category with id, parent id, name, numeric level and a list of subcategories.
 */
package com.yahoo.hkdeals.model.response;

import java.util.ArrayList;

public class CateGoryResponse extends BaseResponse {

    public String id;
    public String parentId;
    public String name;
    public int level;
    public ArrayList<SubCategory> subCategories;
}
