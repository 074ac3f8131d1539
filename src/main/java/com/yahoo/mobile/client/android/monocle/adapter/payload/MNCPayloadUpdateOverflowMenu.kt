/*
 * An empty internal class with no members, state or behaviour.
 */
package com.yahoo.mobile.client.android.monocle.adapter.payload

internal class MNCPayloadUpdateOverflowMenu {
}
