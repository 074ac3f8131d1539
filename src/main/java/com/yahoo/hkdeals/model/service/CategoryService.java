/*
 * Fetches a category by GET from URL_CATEGORY plus the id set through setId, parses it as a
 * CateGoryResponse and then appends one extra restaurant SubCategory to its list. setId must run
 * before execute, because the id is concatenated as is and an unset id adds the text null to the
 * URL.
 */
package com.yahoo.hkdeals.model.service;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yahoo.hkdeals.constans.CategoryConstants;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.response.CateGoryResponse;
import com.yahoo.hkdeals.model.response.SubCategory;
import com.yahoo.hkdeals.utils.StringUtils;

import java.lang.reflect.Type;

public class CategoryService extends Service {
    private String id;

    @Override
    protected ServiceResponse execute(ServiceRequest request) {
        String json = null;
        json = request(RequestType.GET, UrlMgr.URL_CATEGORY + id, request);
        ServiceResponse response = new ServiceResponse();
        if (json != null) {
            // The limit of -1 keeps trailing empty pieces, so a body ending in "resCode:" yields
            // an empty string instead of no second element.
            String[] strArr = json.split("resCode:", -1);
            if (!StringUtils.isEmpty(strArr[0])) {
                try {
                    Type jsonType = new TypeToken<CateGoryResponse>() {
                    }.getType();
                    response = gson.fromJson(strArr[0], jsonType);
                    CateGoryResponse categoryResponse = (CateGoryResponse) response;
                    // Added only after a successful parse, and built from the restaurant id and
                    // name in CategoryConstants.
                    categoryResponse.subCategories.add(new SubCategory(CategoryConstants.Companion.getRESTAURANT_CATEGORY_ID(),
                            CategoryConstants.Companion.getRESTAURANT_NAME(), "19011156"));

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            if (strArr.length > 1) {
                response.resCode = strArr[1];
            }
        }
        return response;
    }

    public void setId(String id) {
        this.id = id;
    }
}
