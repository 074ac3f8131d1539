/*
 * Builds the EventDdPresentSpec that styles an event card: images, tag title, description and
 * their colors. The outer builder picks a strategy by app property, and the inner SasSpecBuilder
 * reads the outer theme, which is why it is an inner class.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.graphics.Color
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCEvent

class EventDdPresentSpecBuilder(private val property: MNCAppProperty, private val theme: MNCTheme) {

  fun build(event: MNCEvent, displayMode: MNCDisplayMode): EventDdPresentSpec {
    // Only MNCAppProperty.Sas produces a styled spec; every other property gets an
    // EventDdPresentSpec built purely from its constructor defaults.
    return when (property) {
      MNCAppProperty.Sas -> SasSpecBuilder(event, displayMode).build()
      else -> EventDdPresentSpec()
    }
  }

  inner class SasSpecBuilder(private val event: MNCEvent, private val displayMode: MNCDisplayMode) {
    fun build(): EventDdPresentSpec {
      // Grid draws white description text on a campaignColor card, while every other mode uses a
      // white title on a tinted tag background, campaignColor text and a campaignColor2 card.
      return when (displayMode) {
        MNCDisplayMode.Grid -> EventDdPresentSpec(
          images = event.images,
          title = event.tag,
          titleColor = theme.gridItemTheme.campaignColor,
          titleBgResId = R.drawable.ymnc_tag_bg,
          description = event.shortDescription,
          descriptionColor = Color.WHITE,
          cardBgColor = theme.gridItemTheme.campaignColor,
          event = event
        )
        else -> EventDdPresentSpec(
          images = event.images,
          title = event.tag,
          titleColor = Color.WHITE,
          titleBgResId = R.drawable.ymnc_tag_bg,
          titleBgTint = theme.listItemTheme.campaignColor,
          description = event.shortDescription,
          descriptionColor = theme.listItemTheme.campaignColor,
          cardBgColor = theme.listItemTheme.campaignColor2,
          event = event
        )
      }
    }
  }
}
