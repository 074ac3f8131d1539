/*
 * Inflates its own questionnaire row from the parent and shows a questionnaire config's title and
 * subtitle. The close button and text views are found lazily. The init block reads closeButton at
 * construction, so that lookup happens at once, while the text views wait for the first bindTo.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.mobile.client.android.libs.planeswalker.listing.eventHub
import com.yahoo.mobile.client.android.libs.planeswalker.listing.inflateItemView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCQuestionnaireConfig

internal class QuestionnaireViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(parent.inflateItemView(R.layout.ymnc_listitem_srp_questionnaire)) {
    private val closeButton: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.ymnc_questionnaire_close)
    }

    private val titleView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.ymnc_questionnaire_title)
    }

    private val subTitleView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.ymnc_questionnaire_subtitle)
    }

    init {
        eventHub {
            // The whole row and the close button are both given to setClickableViews, so each is
            // passed on its own.
            setClickableViews(itemView, closeButton)
        }
    }

    /**
     * A null config leaves both text views unchanged, so a recycled holder keeps whatever text it
     * last showed.
     */
    fun bindTo(config: MNCQuestionnaireConfig?) {
        config?.let {
            titleView.text = it.title
            subTitleView.text = it.subTitle
        }
    }
}
