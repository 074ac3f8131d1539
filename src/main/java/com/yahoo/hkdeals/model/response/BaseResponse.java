/*
 * Empty ServiceResponse subclass that several of these response models extend.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

public class BaseResponse extends ServiceResponse {
}
