/*
 * Category entry with a product count kept as text, a list of subcategories and two UI selection
 * flags. isSelect marks this entry, and isSubSelect marks whether a second-level entry is chosen.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import java.util.List;

public class CategoriesBean extends ServiceResponse{

    public String id;
    public String parentId;
    public String name;
    public String productsCount;
    public boolean isSelect;
    public boolean isSubSelect;//是不是选中二级
    public List<SubCategoriesBean> subCategories;
}
