/*
 * Request model that adds one likes string to the base cookie and wssid.
 */
package com.yahoo.hkdeals.model.request;

public class LikesResquest extends BaseRequest {

    public String likes;
}
