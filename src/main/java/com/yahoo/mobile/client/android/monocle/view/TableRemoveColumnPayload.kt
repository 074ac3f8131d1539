/*
 * notifyItemChanged payload telling a row holder which column index was removed from its items.
 */
package com.yahoo.mobile.client.android.monocle.view

internal class TableRemoveColumnPayload(val columnIndex: Int)
