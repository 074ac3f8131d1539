/*
 * Carries a plain list of keyword strings on top of BaseResponse.
 */
package com.yahoo.hkdeals.model.response;

import java.util.ArrayList;

public class HotKeyResponse extends BaseResponse {
    public ArrayList<String> keywords;
}
