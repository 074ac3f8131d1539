/*
 * Lists the two supported model kinds, Image and ViewAlsoView.
 */
package com.yahoo.mobile.client.android.monocle.model.prism

enum class PrismModelType {
    Image,
    ViewAlsoView
}
