/*
 * Singleton that inherits all behaviour from DefaultSearchConditionDecorator, adding nothing.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

internal object HkAuctionSearchConditionDecorator : DefaultSearchConditionDecorator()
