/*
 * Field-less marker sent with notifyItemChanged when a row's title has changed.
 */
package com.yahoo.mobile.client.android.monocle.view

internal class TableNotifyRowTitleChangedPayload
