/*
 * Two appearance choices for a search box: Light and Dark.
 */
package com.yahoo.mobile.client.android.monocle.model

enum class MNCSearchBoxStyle {
    Light, Dark
}
