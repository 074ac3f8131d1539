/*
 * Names the tracked screen types; Tracker passes MessageList to getSpaceId.
 */
package com.yahoo.mobile.client.android.mbox.tracking

enum class MboxSpaceType(val id: String) {
    MessageList("messagelist"),
}
