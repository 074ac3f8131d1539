package com.yahoo.hkdeals.model.request;

/**
 * Request model for order detail
 */
public class OrderDetailRequest extends BaseRequest {
}
