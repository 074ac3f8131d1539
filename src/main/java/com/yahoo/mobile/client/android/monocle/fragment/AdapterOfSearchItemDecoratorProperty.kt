/*
 * Produces a reference to the adapter property of one specific search fragment.
 */
package com.yahoo.mobile.client.android.monocle.fragment

internal fun adapterOfSearchItemDecoratorProperty(target: MNCSearchFragment) = target::adapter
