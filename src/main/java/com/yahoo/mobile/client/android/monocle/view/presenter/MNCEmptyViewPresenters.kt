/*
 * Offers three ways to fill an MNCEmptyView when there is no content: a message with an action
 * button, a message that ends in a tappable report link, or a plain message. Each presenter sets
 * icon visibility, text and action-button visibility itself, so the presenter that runs last
 * decides all three. WithReportForm implements the interface directly instead of extending the
 * sealed class.
 */
package com.yahoo.mobile.client.android.monocle.view.presenter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.view.MNCEmptyView

sealed class MNCEmptyViewPresenters : IMNCEmptyViewPresenter {
    class WithAction(
        private val message: String,
        private val actionText: String,
        private val clickCallback: View.OnClickListener
    ) : MNCEmptyViewPresenters() {
        override fun showEmptyView(view: MNCEmptyView) {
            view.setIconVisibility(View.VISIBLE)
            view.setText(message)
            view.setAction(clickCallback)
            view.setActionText(actionText)
            view.setActionButtonVisibility(View.VISIBLE)
        }
    }

    class WithReportForm(
        private val theme: MNCTheme,
        private val onReportClicked: View.OnClickListener
    ) : IMNCEmptyViewPresenter {
        companion object {
            /**
             * Builds "message report" with one space between the two parts. Both spans start at
             * message.length + 1, just past that space, and end at the full length, so only the
             * report text is clickable and coloured. For example, a 10-character message and a
             * 6-character label give a 17-character string with spans over 11 to 17.
             */
            fun buildReportMessage(theme: MNCTheme, onReportClicked: View.OnClickListener): CharSequence {
                val message = string(R.string.ymnc_search_no_content_with_report_button)
                val reportButton = string(R.string.ymnc_report_button)

                return SpannableStringBuilder("$message $reportButton").apply {
                    setSpan(
                        object : ClickableSpan() {
                            override fun onClick(v: View) {
                                onReportClicked.onClick(v)
                            }

                            // Removes the default underline, so the link stands out by colour
                            // alone.
                            override fun updateDrawState(ds: TextPaint) {
                                ds.isUnderlineText = false
                            }
                        },
                        message.length + 1,
                        length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    setSpan(
                        ForegroundColorSpan(theme.linkColor),
                        message.length + 1,
                        length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }

        override fun showEmptyView(view: MNCEmptyView) {
            view.setIconVisibility(View.GONE)
            view.setText(buildReportMessage(theme, onReportClicked))
            // LinkMovementMethod passes taps on the ClickableSpan through to onReportClicked;
            // without it, the link text does not respond.
            view.setTextMovementMethod(LinkMovementMethod())
            view.setActionButtonVisibility(View.GONE)
        }
    }

    class Default(private val message: String) : MNCEmptyViewPresenters() {
        override fun showEmptyView(view: MNCEmptyView) {
            view.setIconVisibility(View.VISIBLE)
            view.setText(message)
            view.setActionButtonVisibility(View.GONE)
        }
    }
}
