package com.yahoo.hkdeals.model.request;

/**
 * Request model for get categories
 */
public class CategoryRequest extends BaseRequest {
}
