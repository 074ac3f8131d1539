/*
 * Models an autocomplete reply: a query wrapper with language, count and creation text, whose
 * results hold untyped category and cluster lists plus keyword suggestions as strings.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteResponse extends BaseResponse {

    public AutoComplete query;

    public class AutoComplete extends ServiceResponse {
        public String lang;
        public int count;
        public String created;
        public AutoResult results;
    }

    public class AutoResult extends ServiceResponse {
        public List<Object> category;
        public List<Object> cluster;
        public ArrayList<String> keyword;
    }
}
