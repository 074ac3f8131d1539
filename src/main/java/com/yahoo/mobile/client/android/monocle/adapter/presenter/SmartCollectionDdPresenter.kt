/*
 * Binds smart-collection cells of one, two, three or four panels from the theme sets in
 * spec.style. Each public bindTo overload picks theme sets by index and, for each panel, runs
 * bindPhotos, applyHintColor and bindHeader on that panel's views in that order. The multi-panel
 * overloads bind nothing unless every needed index exists, while the single-panel one uses only
 * the first theme set. Hint color and header can come from different themes: the color reads the
 * first theme, the header reads whatever selectRandomTheme returns.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.graphics.Color
import android.widget.TextView
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SmartCollectionDd1xViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SmartCollectionDd2xViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SmartCollectionDd3xViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SmartCollectionDd4xViewHolder
import com.yahoo.mobile.client.android.monocle.model.MNCSmartCollectionThemeSet
import com.yahoo.mobile.client.android.monocle.view.MNCScaleType
import com.yahoo.mobile.client.android.monocle.view.MNCUriImageView
import com.yahoo.mobile.client.android.monocle.view.PhotoBlock

class SmartCollectionDdPresenter(private val spec: SmartCollectionDdPresentSpec) {

    /**
     * Tag text is the theme set's tag followed directly by the chosen theme's tagTitle with no
     * separator, so tag "A" and tagTitle "B" give "AB".
     */
    private fun bindHeader(
            themeSet: MNCSmartCollectionThemeSet,
            tagTxt: TextView,
            bg: MNCUriImageView) {
        val theme = themeSet.selectRandomTheme()
        tagTxt.text = themeSet.tag + theme.tagTitle
        bg.setScaleType(MNCScaleType.FocusCrop(0.5f, 1f))
        bg.loadImage(theme.imgCell)
    }

    fun bindTo(vh: SmartCollectionDd1xViewHolder) {
        // Nothing is bound when style or themeSets is null or the list is empty, and theme sets
        // after the first are ignored; this panel shows up to four photos with hasAcceptedCoupon
        // true.
        spec.style?.themeSets?.firstOrNull()?.let { themeSet ->
            bindPhotos(themeSet, vh.photoBlockView, 4, hasAcceptedCoupon = true)
            applyHintColor(themeSet, vh.hintTextView)
            bindHeader(themeSet, vh.titleTextView, vh.background)
        }
    }

    // Binds up to maxPhotos product images
    private fun bindPhotos(themeSet: MNCSmartCollectionThemeSet,
                           photoBlockView: PhotoBlock,
                           maxPhotos: Int,
                           hasAcceptedCoupon: Boolean) {
        // take returns the whole list when it is shorter than maxPhotos, so three images with a
        // limit of four shows three, and six images with a limit of two shows the first two.
        val imagesToDisplay = themeSet.productImages.take(maxPhotos)
        photoBlockView.setPhotoUrls(imagesToDisplay, hasAcceptedCoupon)
    }

    private fun applyHintColor(themeSet: MNCSmartCollectionThemeSet,
                               hintTextView: TextView) {
        // Color.parseColor throws IllegalArgumentException for a colorText it cannot parse; when
        // themes is empty the text keeps whatever color it already had.
        themeSet.themes.firstOrNull()?.let { theme ->
            hintTextView.setTextColor(Color.parseColor(theme.colorText))
        }
    }

    fun bindTo(vh: SmartCollectionDd2xViewHolder) {
        spec.style?.themeSets?.let { themeSets ->
            val themeSet1 = themeSets.getOrNull(0) ?: return
            val themeSet2 = themeSets.getOrNull(1) ?: return

            bindPhotos(themeSet1, vh.photoBlockView1, 2, false)
            applyHintColor(themeSet1, vh.hintTextView1)
            bindHeader(themeSet1, vh.titleTextView1, vh.background1)

            bindPhotos(themeSet2, vh.photoBlockView2, 2, false)
            applyHintColor(themeSet2, vh.hintTextView2)
            bindHeader(themeSet2, vh.titleTextView2, vh.background2)
        }
    }

    fun bindTo(vh: SmartCollectionDd3xViewHolder) {
        spec.style?.themeSets?.let { themeSets ->
            val themeSet1 = themeSets.getOrNull(0) ?: return
            val themeSet2 = themeSets.getOrNull(1) ?: return
            val themeSet3 = themeSets.getOrNull(2) ?: return

            bindPhotos(themeSet1, vh.photoBlockView1, 1, true)
            applyHintColor(themeSet1, vh.hintTextView1)
            bindHeader(themeSet1, vh.titleTextView1, vh.background1)

            bindPhotos(themeSet2, vh.photoBlockView2, 1, true)
            applyHintColor(themeSet2, vh.hintTextView2)
            bindHeader(themeSet2, vh.titleTextView2, vh.background2)

            bindPhotos(themeSet3, vh.photoBlockView3, 1, true)
            applyHintColor(themeSet3, vh.hintTextView3)
            bindHeader(themeSet3, vh.titleTextView3, vh.background3)
        }
    }

    fun bindTo(vh: SmartCollectionDd4xViewHolder) {
        spec.style?.themeSets?.let { themeSets ->
            val themeSet1 = themeSets.getOrNull(0) ?: return
            val themeSet2 = themeSets.getOrNull(1) ?: return
            val themeSet3 = themeSets.getOrNull(2) ?: return
            val themeSet4 = themeSets.getOrNull(3) ?: return

            bindPhotos(themeSet1, vh.photoBlockView1, 1, true)
            applyHintColor(themeSet1, vh.hintTextView1)
            bindHeader(themeSet1, vh.titleTextView1, vh.background1)

            bindPhotos(themeSet2, vh.photoBlockView2, 1, true)
            applyHintColor(themeSet2, vh.hintTextView2)
            bindHeader(themeSet2, vh.titleTextView2, vh.background2)

            bindPhotos(themeSet3, vh.photoBlockView3, 1, true)
            applyHintColor(themeSet3, vh.hintTextView3)
            bindHeader(themeSet3, vh.titleTextView3, vh.background3)

            bindPhotos(themeSet4, vh.photoBlockView4, 1, true)
            applyHintColor(themeSet4, vh.hintTextView4)
            bindHeader(themeSet4, vh.titleTextView4, vh.background4)
        }
    }
}
