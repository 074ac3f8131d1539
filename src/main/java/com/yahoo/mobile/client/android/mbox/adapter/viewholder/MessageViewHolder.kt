/*
 * Renders one message row: it inflates the item layout, looks up its views once and registers the
 * container as clickable through eventHub. bindTo fills in the title, description and relative
 * time, and picks the main icon and card corner radius from the thumbnail fields. It then shows a
 * source icon taken from the avatar or, when enabled for the message's app id, the app icon, and
 * finally sets the status background and line limits. bindBackgroundColor can also be called on
 * its own for status-only updates.
 */
package com.yahoo.mobile.client.android.mbox.adapter.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelSize
import com.yahoo.mobile.client.android.mbox.MboxConstants
import com.yahoo.mobile.client.android.mbox.MboxEnvironment
import com.yahoo.mobile.client.android.mbox.model.MboxMessage
import com.yahoo.mobile.client.android.mbox.model.MboxMessageStatus
import com.yahoo.mobile.client.android.mbox.model.MboxThumbnailStyle
import com.yahoo.mobile.client.android.mbox.util.AppIdUtils
import com.yahoo.mobile.client.android.mbox.util.DateTimeUtils
import com.yahoo.platform.mobile.messaging.mbox.R

/**
 * [androidx.recyclerview.widget.RecyclerView.ViewHolder] for messages
 */
internal class MessageViewHolder(parent: ViewGroup) : androidx.recyclerview.widget.RecyclerView.ViewHolder(
    parent.inflateItemView(R.layout.mbox_item_message)) {

    private val messageContainer: View = itemView.findViewById(R.id.mbox_message_container)
    private val icon: ImageView = itemView.findViewById(R.id.mbox_message_icon)
    private val iconCard : CardView = itemView.findViewById(R.id.mbox_message_icon_card)
    private val sourceIcon: ImageView = itemView.findViewById(R.id.mbox_message_source_icon)
    private val titleView: TextView = itemView.findViewById(R.id.mbox_message_title)
    private val descriptionView: TextView = itemView.findViewById(R.id.mbox_message_desc)
    private val timeView: TextView = itemView.findViewById(R.id.mbox_message_time)

    init {
        eventHub {
            setClickableViews(messageContainer)
        }
    }

    /**
     * Bind background color for clicked message
     * @param message [MboxMessage] object
     */
    internal fun bindBackgroundColor(message: MboxMessage) {
        // Only a status equal to the Clicked value gets the acted border; any other status gets
        // the seen border.
        if (message.status == MboxMessageStatus.Clicked.value) {
            messageContainer.setBackgroundResource(R.drawable.mbox_item_border_acted)
        } else {
            messageContainer.setBackgroundResource(R.drawable.mbox_item_border_seen)
        }
    }

    /**
     * Bind [MboxMessage]
     * @param message [MboxMessage] object
     */
    internal fun bindTo(message: MboxMessage, showPropertyIcon: Boolean, showPropertyIconAppIds: Set<String>) {
        // A missing app id falls back to an empty string and a missing timestamp to 0L, so the
        // helper calls below always receive a value. A missing data object leaves the title and
        // description null, which empties those text views.
        val appId = message.appId ?: ""
        val createdAt = message.createdAt ?: 0L
        val avatarUrl = message.data?.avatarUrl
        val thumbnailUrl = message.data?.thumbnailUrl
        val thumbnailStyle = message.data?.thumbnailStyle

        titleView.text = message.data?.title
        descriptionView.text = message.data?.description
        timeView.text = DateTimeUtils.convertToRelativeTime(createdAt)

        val imageLoader = MboxEnvironment.getInstance().imageLoader
        val appIconUri = AppIdUtils.getIconUri(appId)
        var showCircleTint: Boolean

        // Load thumbnail image
        if (thumbnailUrl.isNullOrEmpty()) {
            icon.setImageURI(appIconUri)
            showCircleTint = true
        } else if (thumbnailStyle == MboxThumbnailStyle.Circle.value) {
            imageLoader.loadRoundedImage(thumbnailUrl, icon)
            showCircleTint = false
        } else {
            imageLoader.loadImage(thumbnailUrl, icon)
            showCircleTint = true
        }

        // Round icon card corners unless the thumbnail is already circular
        iconCard.radius = if (showCircleTint) {
            pixelSize(R.dimen.mbox_message_icon_corner_radius).toFloat()
        } else {
            0f
        }

        // The source icon is hidden first because holders are recycled. A row that earlier showed
        // a source icon must hide it when neither branch below applies.
        sourceIcon.visibility = View.GONE

        // Load source icon
        if (!avatarUrl.isNullOrEmpty()) {
            imageLoader.loadRoundedImage(avatarUrl, sourceIcon)
            sourceIcon.visibility = View.VISIBLE
        } else if (showPropertyIcon && showPropertyIconAppIds.contains(message.appId)) {
            imageLoader.loadRoundedImage(appIconUri.toString(), sourceIcon)
            sourceIcon.visibility = View.VISIBLE
        }

        // Bind message status
        bindBackgroundColor(message)

        val messageStyle = AppIdUtils.getMessageStyle(appId)

        // Update title & message description max lines
        if (messageStyle == MboxConstants.MessageStyle.Default) {
            titleView.maxLines = 1
            descriptionView.maxLines = 2
        } else if (messageStyle == MboxConstants.MessageStyle.LongTitle) {
            titleView.maxLines = 2
            descriptionView.maxLines = 1
        }
    }
}
