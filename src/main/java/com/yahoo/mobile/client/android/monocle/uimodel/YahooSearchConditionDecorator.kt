/*
 * Keeps all DefaultSearchConditionDecorator behavior, overriding no hook at all.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

internal object YahooSearchConditionDecorator : DefaultSearchConditionDecorator()
