package com.yahoo.mobile.client.android.monocle.model

/**
 * State of the search box: showing the current query as a title, or being edited.
 */
enum class MNCSearchViewStatus {
    Editing,
    Title
}
