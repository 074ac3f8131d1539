/*
 * Carries the upgrade URL, message and upgrade status for a version check.
 */
package com.yahoo.hkdeals.model.response;

public class UpdateVersionResp extends BaseResponse {
    public String upgradeUrl;
    public String message;
    public String upgradeStatus;
}
