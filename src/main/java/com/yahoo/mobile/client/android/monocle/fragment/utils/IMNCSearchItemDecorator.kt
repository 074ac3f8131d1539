package com.yahoo.mobile.client.android.monocle.fragment.utils

/**
 * Lets the host app put its own views on the search result cards: one in the image's top-right
 * corner and one in the card's bottom-right slot (in place of the like button). A null factory
 * leaves that slot as the SDK draws it. [customTagFactory] adds the app's own tag to a card.
 */
interface IMNCSearchItemDecorator {

    val imageTopRightViewFactory: IMNCExtraViewFactory?

    val bottomRightViewFactory: IMNCExtraViewFactory?

    val customTagFactory: IMNCCustomTagFactory?
}
