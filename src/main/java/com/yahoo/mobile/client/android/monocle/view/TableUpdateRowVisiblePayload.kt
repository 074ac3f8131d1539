/*
 * Carries one visibility flag for a row update.
 */
package com.yahoo.mobile.client.android.monocle.view

internal class TableUpdateRowVisiblePayload(val visible: Boolean)
