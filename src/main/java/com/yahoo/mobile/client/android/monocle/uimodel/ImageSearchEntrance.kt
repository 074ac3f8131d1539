/*
 * Holds only the display mode given at construction and has no behaviour.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode

class ImageSearchEntrance(val displayMode: MNCDisplayMode)
