/*
 * Builds a search-suggestion query from user text, with the response format defaulting to json.
 */
package com.yahoo.hkdeals.model.request;

/**
 * Request model for search
 */
public class AutoCompleteRequest extends BaseRequest {

    public String q;

    public String format = "json";

    private final String property = "hkbrandstore";

    public AutoCompleteRequest(String query) {
        this.q = String.format("SELECT * FROM ecsearch.sdk.suggestion  WHERE query=\"%s\" AND property=\"%s\"", escapeLiteral(query), property);
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the added backslashes are not doubled
     * again; for example a"b\ becomes a\"b\\. Null stays null, and String.format then writes the
     * text null.
     */
    private static String escapeLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
