/*
 * Declares an empty singleton object with no members or behavior.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

object SortBar {

}
