/*
 * A result total, kept as a string, with the list of variants.
 */
package com.yahoo.hkdeals.model.response;

import java.util.ArrayList;

public class VariantsResponse extends BaseResponse {
    public String resultsTotal;

    public ArrayList<Variant> variants;
}
