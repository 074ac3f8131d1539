/*
 * notifyItemChanged payload naming which item in the row changed, plus that item's own payload.
 */
package com.yahoo.mobile.client.android.monocle.view

internal class TableNotifyRowItemChangedPayload(val itemPosition: Int, val payload: Any?)
