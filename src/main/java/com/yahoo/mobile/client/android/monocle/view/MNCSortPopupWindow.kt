/*
 * Shows a full-screen drop-down popup that lists sort options under a small arrow and reports the
 * tapped option to a listener. The constructor inflates the layout once and keeps its container,
 * and setData rebuilds the option rows inside it on each call. While the popup is shown through
 * showAsDropDown, it is registered with BackEventDispatcher so that a back press dismisses it.
 * dismiss unregisters the same weak reference.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.dpInt
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.util.BackEventDispatcher
import java.lang.ref.WeakReference

@SuppressLint("InflateParams")
class MNCSortPopupWindow constructor(private val context: Context) : MNCPopupWindow(context) {

    private val appProperty: MNCAppProperty = MonocleEnvironment.config.appProperty
    /**
     * The theme supplies linkColor, which marks the selected option.
     */
    private val theme: MNCTheme = MNCThemeBuilder().build(context, appProperty)
    private val container: FrameLayout
    private var onSortClickListener: OnSortClickListener? = null
    /**
     * Returns true so the back press is consumed after dismissing.
     */
    private val onBackPressedListener = object : BackEventDispatcher.OnBackPressedListener {
        override fun onBackPressed(): Boolean {
            dismiss()
            return true
        }
    }
    /**
     * Only a WeakReference is handed to the dispatcher, so the strong field above keeps the
     * listener alive as long as the popup exists. The same reference object is used for both
     * register and unregister.
     */
    private val backPressedListenerRef: WeakReference<BackEventDispatcher.OnBackPressedListener> = WeakReference(onBackPressedListener)

    init {
        val view: View = LayoutInflater.from(context).inflate(R.layout.ymnc_filter_popupwindow_sort_section, null, false)
        val root = view.findViewById<FrameLayout>(R.id.ymnc_filters_popup_window)
        // Children stay unclipped so the arrow, placed above the options, can be drawn outside its
        // parent.
        root.clipChildren = false
        // The root fills the screen, so a tap on the transparent area around the options lands
        // here and dismisses the popup.
        root.setOnClickListener { dismiss() }

        container = view.findViewById(R.id.ymnc_filters_container)
        container.clipChildren = false
        animationStyle = 0
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setIsDismissByTouchOutside(true)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView = view
    }

    /**
     * optionIds and optionNames are parallel lists, and optionNames must be at least as long as
     * optionIds. selectedItem is a position in these lists, not an id, and arrowLocationX is in
     * pixels.
     */
    fun setData(optionIds: List<Int>, optionNames: List<String>, selectedItem: Int, arrowLocationX: Int) {
        container.removeAllViews()

        val sortWidth = dpInt(12)
        val sortMargin = dpInt(8)

        val sortItemContainer = FrameLayout(context)
        sortItemContainer.clipChildren = false

        val lyOptions = LinearLayout(context)
        lyOptions.orientation = LinearLayout.VERTICAL
        val pStart = 0
        val pTop = sortMargin
        val pEnd = 0
        val pBottom = sortMargin
        lyOptions.setPadding(pStart, pTop, pEnd, pBottom)

        val arrowView = ArrowView(context)
        arrowView.setSize(sortWidth, sortMargin)
        arrowView.x = arrowLocationX.toFloat()
        // The arrow sits sortMargin above the options' top edge and is sortMargin tall, so it
        // rests just above the list.
        arrowView.y = -sortMargin.toFloat()

        val lenOfSortOption = optionIds.size
        for (sortOption in 0 until lenOfSortOption) {
            val sortId = optionIds[sortOption]
            val sortName = optionNames[sortOption]

            val txtOption = TextView(context)
            val txtPadding = sortWidth
            // Uses sortWidth padding on the start, top and bottom, with none on the end.
            txtOption.setPadding(txtPadding, txtPadding, 0, txtPadding)
            txtOption.text = optionNames[sortOption]
            if (sortOption == selectedItem) {
                txtOption.setTextColor(theme.linkColor)
            } else {
                txtOption.setTextColor(Color.BLACK)
            }
            txtOption.textSize = 16F
            txtOption.tag = optionIds[sortOption]
            // Reports the captured id and name, then closes the popup; nothing is reported if no
            // listener is set.
            txtOption.setOnClickListener { v ->
                onSortClickListener?.onSortClicked(v, sortId, sortName)
                dismiss()
            }
            lyOptions.addView(txtOption)
        }

        sortItemContainer.addView(arrowView)
        sortItemContainer.addView(lyOptions)

        container.addView(sortItemContainer)
        // Applies the new content to a popup that may already be showing.
        update()
    }

    fun setSortClickListener(listener: OnSortClickListener) {
        onSortClickListener = listener
    }

    override fun dismiss() {
        BackEventDispatcher.unregisterListener(backPressedListenerRef)
        super.dismiss()
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {
        super.showAsDropDown(anchor, xoff, yoff)
        BackEventDispatcher.registerListener(backPressedListenerRef)
    }

    interface OnSortClickListener {
        fun onSortClicked(view: View, optionId: Int, optionName: String)
    }
}
