/*
 * Shows a title-less dialog of image-search capture tips, styled with Widget_MonocleStyle. It adds
 * one chip per category title from the stored image-search model info to a flexbox, aligns the
 * chips by how many there are, and closes when the close button is tapped. Both views are looked
 * up lazily against the fragment's root view, so they only work while that view exists.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.DialogFragment

import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.yahoo.mobile.client.android.libs.planeswalker.viewfinder.FragmentViewFinder
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.fragment.MNCDialogFragment
import com.yahoo.mobile.client.android.monocle.util.PreferenceUtils

class ImageSearchCaptureTipsFragment : MNCDialogFragment() {

    /**
     * Looked up in the root view; reading it while view is null throws IllegalStateException
     * through error().
     */
    private val categoryFlexbox: FlexboxLayout by FragmentViewFinder<FlexboxLayout>(this,
            { (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
                    .findViewById(R.id.ymnc_imagesearch_capture_tips_categories) })
    private val closeButton: AppCompatImageButton by FragmentViewFinder<AppCompatImageButton>(this,
            { (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
                    .findViewById(R.id.ymnc_imagesearch_capture_tips_close) })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before the dialog is built, for the style to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Widget_MonocleStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ymnc_fragment_imagesearch_capture_tips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutInflater = LayoutInflater.from(requireContext())
        // If the model info or its categories are null, the list is empty, so no chips are added
        // and the flexbox stays empty.
        val imageSearchCategories = PreferenceUtils.imageSearchModelInfo?.categories?.map { it.title } ?: emptyList()
        for (category in imageSearchCategories) {
            // Inflated with attachToRoot false so the flexbox supplies layout params; the chip is
            // added explicitly below.
            val categoryView = layoutInflater.inflate(R.layout.ymnc_listitem_imagesearch_capture_tips_category, categoryFlexbox, false)
            val categoryText = categoryView.findViewById<TextView>(R.id.ymnc_imagesearch_capture_tips_category)
            categoryText.text = category
            categoryFlexbox.addView(categoryView)
        }

        // Centering is used only when the count mod 3 is 2: 5 or 8 titles are centered, while 0,
        // 3, 4 or 6 titles start-align.
        if (imageSearchCategories.size % 3 == 2) {
            categoryFlexbox.justifyContent = JustifyContent.CENTER
        } else {
            categoryFlexbox.justifyContent = JustifyContent.FLEX_START
        }

        closeButton.setOnClickListener {
            dismiss()
        }
    }
}
