/*
 * Holds shared app-wide data (cart count, subcategory list and update-version response) in one
 * lazily created instance whose public fields callers read and write directly.
 */
package com.yahoo.hkdeals.app;

import com.yahoo.hkdeals.model.response.SubCategory;
import com.yahoo.hkdeals.model.response.UpdateVersionResp;

import java.util.List;

public class AppModel {

    public String shopCartNum;
    public List<SubCategory> subCategories;
    public UpdateVersionResp updateResp;
    private static AppModel appModel;

    private AppModel() {
    }

    public static AppModel getInstance() {
        if (appModel == null) {
            appModel = new AppModel();
        }
        return appModel;
    }

    public List<SubCategory> getCategory() {
        return subCategories;
    }

}
