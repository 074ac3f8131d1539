/*
 * Maps category rows to the ORMLite table tb_category, with id, name and parentId as columns.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_category")
public class SubCategory extends ServiceResponse {

    @DatabaseField
    public String id = "";

    @DatabaseField
    public String name;

    @DatabaseField
    public String parentId;

    /**
     * ORMLite builds objects through the no-argument constructor when it reads rows.
     */
    public SubCategory() {
    }

    public SubCategory(String id, String name, String parentId) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
    }

    /**
     * Sets only id and name, so parentId stays null.
     */
    public SubCategory(CateGoryResponse cateGoryResponse, String id, String name) {
        this.id = id;
        this.name = name;
    }

}
