/*
 * Gives callers a property reference bound to the given fragment's adapter.
 */
package com.yahoo.mobile.client.android.monocle.fragment

internal fun adapterOfRecyclerViewProperty(target: MNCSearchFragment) = target::adapter
