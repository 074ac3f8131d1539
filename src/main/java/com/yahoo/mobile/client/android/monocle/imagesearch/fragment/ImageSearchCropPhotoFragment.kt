/*
 * Shows a captured bitmap in a crop view inside a full dialog and lets the user pick a model
 * category for the cropped region. Before the view is created, callers set cropBitmap, the
 * contents of cropImageMatrix, the two callbacks and, if wanted, the no-detect flag, because
 * onViewCreated reads all of them. Confirm swaps the crop controls for a category panel and passes
 * true to the crop view's requestDisallowTouchEvent; close reverses both. Picking a labelled
 * category hands the category and current crop rect to onCropCompleted, dismisses, and sends a
 * tracking event.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.fragment

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.DialogFragment

import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.withAlpha
import com.yahoo.mobile.client.android.libs.planeswalker.viewfinder.FragmentViewFinder
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.fragment.MNCDialogFragment
import com.yahoo.mobile.client.android.monocle.imagesearch.model.ModelCategory
import com.yahoo.mobile.client.android.monocle.imagesearch.view.CropImageView
import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventName
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.util.PreferenceUtils
import com.yahoo.mobile.client.android.monocle.util.inflate
import com.yahoo.mobile.client.android.monocle.view.utils.SnackbarFactory

import java.util.concurrent.TimeUnit

class ImageSearchCropPhotoFragment : MNCDialogFragment() {

    /**
     * Each view property looks its view up through viewFinder, so it only works while the
     * fragment's root view exists.
     */
    private val cropImageView: CropImageView by viewFinder(R.id.ymnc_imagesearch_crop_photo)
    private val cropSnackBarContainer: FrameLayout by viewFinder(R.id.ymnc_imagesearch_no_detect_info_container)
    private val confirmButton: TextView by viewFinder(R.id.ymnc_imagesearch_confirm_crop)
    private val categoryFlexbox: FlexboxLayout by viewFinder(R.id.ymnc_imagesearch_crop_categories)
    private val reCaptureButton: TextView by viewFinder(R.id.ymnc_imagesearch_re_capture)
    private val categoryBackground: View by viewFinder(R.id.ymnc_imagesearch_crop_category_background)
    private val closeButton: AppCompatImageButton by viewFinder(R.id.ymnc_imagesearch_crop_category_close)
    private val categoryTitle: TextView by viewFinder(R.id.ymnc_imagesearch_crop_category_title)
    private val categoryTip: TextView by viewFinder(R.id.ymnc_imagesearch_crop_category_tip)

    private val property: MNCAppProperty by lazy { MonocleEnvironment.config.appProperty }
    private val theme: MNCTheme by lazy { MNCThemeBuilder().build(requireContext(), property) }

    /**
     * Read once from preferences; with no stored model info the list is empty, so no labels are
     * added and the tip is formatted with 0.
     */
    private val supportedCategories: List<ModelCategory> by lazy {
        PreferenceUtils.imageSearchModelInfo?.categories ?: emptyList()
    }

    private val trackingParams = MNCTrackingParams.Builder.buildTrackingParams({
        setSpaceId(MNCSpaceId.ImageSearchDetect)
    })

    private val conditionData = MNCSearchConditionData()

    /**
     * Passed to the crop view in onViewCreated; it may still be null there.
     */
    var cropBitmap: Bitmap? = null

    /**
     * Shared by reference, so a caller can fill this matrix before the dialog's view is built.
     */
    val cropImageMatrix = Matrix()

    /**
     * Consumed and cleared in onViewCreated.
     */
    private var isShowNoDetectInfo = false

    /**
     * Both callbacks are lateinit: invoking one before the caller assigns it throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var onCropCancel: () -> Unit
    internal lateinit var onCropCompleted: (ModelCategory, Rect) -> Unit

    // Lazily looks up a view by id in the fragment's root view, failing if the view is gone.
    private fun <V : View> viewFinder(id: Int) = FragmentViewFinder(this) {
        val root = view ?: error("fragment root view is null, maybe calling this view after fragment got detached.")
        root.findViewById<V>(id)
    }

    /**
     * The category goes into the button's tag so the shared click handler can read it back;
     * compound drawables and padding from the layout are cleared.
     */
    private fun createCategoryLabel(category: ModelCategory): View {
        val button: Button = R.layout.ymnc_item_imagesearch_bounding_box_label.inflate(
                categoryFlexbox, false, requireContext()) as AppCompatButton
        button.text = category.title
        button.tag = category
        button.setOnClickListener(onCategoryClicked)
        (button.background as GradientDrawable).setColor(withAlpha(theme.linkColor, 153))
        button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        button.setPadding(0, 0, 0, 0)
        return button
    }

    /**
     * One listener serves every label; the crop rect is read at click time, so it reflects the
     * user's latest adjustment.
     */
    private val onCategoryClicked = View.OnClickListener { v ->
        val cropRect = cropImageView.getCropRect()
        val category = v.tag as? ModelCategory
        // A tag that is not a ModelCategory, or a category with a null id, makes the click do
        // nothing and the dialog stays open.
        if (category?.id != null) {
            onCropCompleted(category, cropRect)
            // Tracking after dismiss only reads fields, not views.
            dismiss()

            TrackEventName.ImageSearchDetectLabelClicked.createEvent(trackingParams, conditionData)
                    .withTargetType("select")
                    .withContentName(supportedCategories.joinToString { it.title })
                    .withNum(supportedCategories.size)
                    .withTargetName(category.title)
                    .send()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No title bar, using the module's own style.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Widget_MonocleStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ymnc_fragment_imagesearch_crop_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        reCaptureButton.setTextColor(theme.linkColor)
        reCaptureButton.setOnClickListener {
            // Dismisses before telling the caller, so the cancel callback runs with this dialog
            // already going away.
            dismiss()
            onCropCancel()
        }

        // Labels are added in the stored category order.
        supportedCategories.forEach {
            categoryFlexbox.addView(createCategoryLabel(it))
        }
        val supportedCategoryCount = supportedCategories.size
        // Only counts leaving remainder 2 when divided by 3 are centered: 2, 5 or 8 categories
        // give CENTER, while 3, 4 or 6 give FLEX_START.
        categoryFlexbox.justifyContent = if (supportedCategoryCount % 3 == 2) JustifyContent.CENTER else JustifyContent.FLEX_START
        categoryTip.text = getString(R.string.ymnc_imagesearch_crop_category_tip, supportedCategoryCount)

        // Hides the category panel, brings back confirm and re-capture, and passes false to
        // requestDisallowTouchEvent.
        closeButton.setOnClickListener {
            closeButton.visibility = View.GONE
            categoryBackground.visibility = View.GONE
            categoryTitle.visibility = View.GONE
            categoryFlexbox.visibility = View.GONE
            categoryTip.visibility = View.GONE
            confirmButton.visibility = View.VISIBLE
            reCaptureButton.visibility = View.VISIBLE
            cropImageView.requestDisallowTouchEvent(false)
        }

        confirmButton.setBackgroundColor(theme.linkColor)
        // The exact inverse of the close handler: shows the category panel, hides the crop
        // controls, and passes true to requestDisallowTouchEvent.
        confirmButton.setOnClickListener {
            closeButton.visibility = View.VISIBLE
            categoryBackground.visibility = View.VISIBLE
            categoryTitle.visibility = View.VISIBLE
            categoryFlexbox.visibility = View.VISIBLE
            categoryTip.visibility = View.VISIBLE
            confirmButton.visibility = View.GONE
            reCaptureButton.visibility = View.GONE
            cropImageView.requestDisallowTouchEvent(true)
        }

        // Gives the crop view the caller-prepared matrix and bitmap on every view creation.
        cropImageView.setCropData(cropImageMatrix, cropBitmap)

        if (isShowNoDetectInfo) {
            // The flag is cleared first, so the snackbar shows once and not again if the view is
            // later rebuilt.
            isShowNoDetectInfo = false
            SnackbarFactory(cropSnackBarContainer)
                    .showSnackbar(
                            string(R.string.ymnc_imagesearch_crop_no_detect_info),
                            TimeUnit.SECONDS.toMillis(10).toInt(),
                            SnackbarFactory.GradientType.Info
                    )
        }
    }

    /**
     * Only takes effect if called before onViewCreated runs; a later call waits for the next view
     * creation.
     */
    fun setShowNoDetectInfo(isShow: Boolean) {
        isShowNoDetectInfo = isShow
    }
}
