/*
 * Builds and shows Material snackbars whose background depends on the message type. showSnackbar
 * picks a drawable for the GradientType and hands it to createSnackbar. createSnackbar makes the
 * snackbar on the anchor view, sets the background and content description, and sends an
 * announcement. It then stretches the text view to screen width at a fixed height with white text.
 * Nothing is shown when there is no anchor or the snackbar cannot be made.
 */
package com.yahoo.mobile.client.android.monocle.view.utils

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.drawable
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelSize
import com.yahoo.mobile.client.android.monocle.R

class SnackbarFactory(private val anchorView: View?) {
    private fun createSnackbar(message: String, duration: Int, background: Drawable): Snackbar? {
        // A null anchor makes showSnackbar do nothing.
        anchorView ?: return null

        val snackbar: Snackbar? = try {
            Snackbar.make(anchorView, message, duration)?.apply {
                view.background = background
                view.contentDescription = message
                // The announcement lets accessibility services read the message aloud, using the
                // content description set above.
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT)
            }
        } catch (e: IllegalArgumentException) {
            null
        }

        // If resizing fails, the snackbar is still returned and shown with its default text
        // layout.
        try {
            snackbar?.view?.findViewById<TextView>(R.id.snackbar_text)?.let { snackbarTextView ->
                val (_, screenWidth) = anchorView.context.resources.displayMetrics.run { heightPixels to widthPixels }
                // The text view gets the full screen width and the fixed snackbar height from the
                // dimension resource.
                val layoutParams =
                    LinearLayout.LayoutParams(
                        screenWidth,
                        pixelSize(com.yahoo.mobile.client.android.fuji.R.dimen.fuji_snackbar_height)
                    )
                snackbarTextView.layoutParams = layoutParams
                snackbarTextView.setTextColor(Color.WHITE)
            }
        } catch (e: IllegalArgumentException) {
        }

        return snackbar
    }

    fun showSnackbar(message: String, duration: Int, type: GradientType) {
        createSnackbar(
            message = message,
            duration = duration,
            background = getBackgroundDrawable(type)
        )?.show()
    }

    private fun getBackgroundDrawable(type: GradientType): Drawable {
        // The when covers all three GradientType values, so adding a type requires a new branch
        // here.
        return when (type) {
            GradientType.Warning -> {
                drawable(R.drawable.ymnc_snackbar_warning_bg)
            }
            GradientType.Success -> {
                drawable(R.drawable.ymnc_snackbar_success_bg)
            }
            GradientType.Info -> {
                drawable(R.drawable.ymnc_snackbar_info_bg)
            }
        }
    }

    enum class GradientType {
        Warning, Success, Info
    }
}
