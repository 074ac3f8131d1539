/*
 * Category node with a level kept as text and a list of SubCategoriesBean children.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import java.util.List;

public class ClassifyRes extends ServiceResponse {

    public String id;
    public String parentId;
    public String name;
    public String level;
    public List<SubCategoriesBean> subCategories;
}
