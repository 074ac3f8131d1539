/*
 * Request model carrying an app version, with platform defaulting to ANDROID.
 */
package com.yahoo.hkdeals.model.request;

public class UpdateVersionRequest extends BaseRequest {

    public String platform = "ANDROID";

    public String version;

}
