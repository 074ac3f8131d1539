/*
 * Returns a property reference to the search fragment's adapter, bound to that fragment instance.
 */
package com.yahoo.mobile.client.android.monocle.fragment

internal fun adapterOfIntentDdPresenterProperty(target: MNCSearchFragment) = target::adapter
