/*
 * Shows one product in a styled dialog with a header title, a close button, the product's image,
 * title, price and mask text, an optional compare toggle and an embedded product detail web page.
 * The nested Builder packs the product and the compare flag into the arguments Bundle; onCreate
 * reads them and builds the app property and theme that onViewCreated later hands to the
 * presenters. The compare toggle adds the product to or removes it from the shared
 * MNCProductsComparisonManager, and a warning snackbar appears instead of an add when that manager
 * reports its limit is reached. Each view is found lazily from the fragment's root view, and the
 * lookup throws if that root view is null.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.DialogFragment
import com.google.android.material.snackbar.Snackbar
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.libs.planeswalker.viewfinder.FragmentViewFinder
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.ProductMaskPresentSpecBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.ProductMaskPresenter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.ProductPricePresentSpecBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.ProductPricePresenter
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.view.MNCProductsComparisonManager
import com.yahoo.mobile.client.android.monocle.view.MNCUriImageView
import com.yahoo.mobile.client.android.monocle.view.utils.SnackbarFactory

class MNCProductFeatureFragment : DialogFragment() {
    companion object {
        /**
         * Bundle keys written by Builder and read back in onCreate, so both sides must use these
         * same constants.
         */
        private const val ARGUMENT_PRODUCT = "product"
        private const val ENABLE_COMPARE_BUTTON = "enable_compare_button"
    }

    // arguments
    private lateinit var product: MNCProduct
    /**
     * Stays false unless the arguments carry a true value for ENABLE_COMPARE_BUTTON.
     */
    private var isEnableCompareButton = false

    private lateinit var theme: MNCTheme
    private lateinit var property: MNCAppProperty
    /**
     * Assigned only when the compare button is shown, which is also the only time its click
     * listener is attached, so the listener never reaches it uninitialized.
     */
    private lateinit var compareButtonPresenter: CompareButtonPresenter

    // view
    private val titleView: TextView by FragmentViewFinder(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
                .findViewById<TextView>(R.id.ymnc_product_feature_title)
    }
    private val closeButton: AppCompatImageButton by FragmentViewFinder(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
                .findViewById<AppCompatImageButton>(R.id.ymnc_product_feature_close)
    }
    private val compareButton: AppCompatButton by FragmentViewFinder(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
                .findViewById<AppCompatButton>(R.id.ymnc_product_feature_compare_button)
    }
    private val productImageView: MNCUriImageView by FragmentViewFinder(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
                .findViewById<MNCUriImageView>(R.id.ymnc_product_info_image)
    }
    private val productTitleView: TextView by FragmentViewFinder(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
                .findViewById<TextView>(R.id.ymnc_product_info_title)
    }
    private val productPriceView: TextView by FragmentViewFinder(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
                .findViewById<TextView>(R.id.ymnc_product_info_price)
    }
    private val productMaskTextView: TextView by FragmentViewFinder(this) {
        (view ?: error("fragment root view is null, maybe calling this view after fragment got detached."))
                .findViewById<TextView>(R.id.ymnc_product_info_mask)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ymnc_fragment_product_feature, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Set here rather than in onCreate because the dialog and its window exist by this point;
        // if there is no dialog, the safe calls skip it.
        val animationStyleId = R.style.WindowAnimation_MonocleStyle_SlideUp
        dialog?.window?.attributes?.windowAnimations = animationStyleId
    }

    /**
     * The order depends on onCreate having already set product, property and theme, which
     * showProductInfo and showCompareButtonIfRequired both read.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        titleView.text = string(R.string.ymnc_overflow_item_feature)
        closeButton.setOnClickListener {
            dismiss()
        }
        showProductInfo()
        showCompareButtonIfRequired()
        setWebViewFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run in onCreate, before the dialog is created, or the style is not
        // applied to it.
        setStyle(STYLE_NO_TITLE, R.style.Widget_MonocleStyle)

        val product: MNCProduct? = arguments?.getParcelable(ARGUMENT_PRODUCT)
        if (product != null) {
            this.product = product
        } else {
            // A fragment built without Builder.setProduct fails here, since nothing else can
            // supply the product.
            throw IllegalStateException("product is missing")
        }

        // getBoolean gives false when the key is absent, so a missing flag hides the button.
        isEnableCompareButton = arguments?.getBoolean(ENABLE_COMPARE_BUTTON) ?: false

        property = MonocleEnvironment.config.appProperty
        theme = MNCThemeBuilder().build(requireActivity(), property)
    }

    private fun setWebViewFragment() {
        val webFragmentFactory = MonocleEnvironment.getInstance().config.webFragmentFactory
        // With no factory configured, the web view container stays empty and the rest of the
        // dialog still shows.
        webFragmentFactory?.let {
            val fm = childFragmentManager
            fm.beginTransaction().let {
                val fragment = webFragmentFactory.createProductDetailWebPageFragment(product)
                // replace, not add, so recreating the view puts one fragment in the container
                // rather than stacking a second one.
                it.replace(R.id.ymnc_product_feature_web_view, fragment)
                it.commit()
            }
        }
    }

    private fun showCompareButtonIfRequired() {
        // Combo packs never get the button, even when the flag is on.
        if (isEnableCompareButton && !product.isComboPack()) {
            compareButton.visibility = View.VISIBLE
            compareButton.setOnClickListener(onCompareButtonClicked)
            compareButtonPresenter = CompareButtonPresenter(compareButton, theme)
            // The initial selected state mirrors the shared manager, so a product already added
            // elsewhere shows as selected on open.
            compareButtonPresenter.applySelectedState(MNCProductsComparisonManager.isProductContains(product))
        }
    }

    private fun showProductInfo() {
        productImageView.loadImage(product.defaultImageUrl)
        productTitleView.text = product.title
        val priceSpec = ProductPricePresentSpecBuilder(property).build(product)
        ProductPricePresenter(priceSpec).bindTo(productPriceView, null, null)
        // The mask text comes from its own spec built from the same property and product as the
        // price.
        val maskSpec = ProductMaskPresentSpecBuilder(property).build(product)
        ProductMaskPresenter(maskSpec).bindTo(productMaskTextView)
    }

    private val onCompareButtonClicked = View.OnClickListener {
        // The click is ignored if the root view is gone, and that view also anchors the snackbar.
        view?.let {
            if (MNCProductsComparisonManager.isProductContains(product)) {
                MNCProductsComparisonManager.removeProduct(product)
                compareButtonPresenter.applySelectedState(false)
            } else {
                // Checked only on the add path; removal is always allowed, even at the limit.
                if (MNCProductsComparisonManager.isReachLimitedSize()) {
                    SnackbarFactory(it).showSnackbar(string(R.string.ymnc_products_comparison_maximum_reached),
                            Snackbar.LENGTH_SHORT, SnackbarFactory.GradientType.Warning)
                    // Leaves the manager and the button state unchanged, so the button still shows
                    // unselected.
                    return@let
                }
                MNCProductsComparisonManager.addProduct(product)
                compareButtonPresenter.applySelectedState(true)
            }
        }
    }

    class Builder {
        /**
         * Every build() call attaches this same Bundle instance, and later setter calls write into
         * it.
         */
        private val arguments = Bundle()

        fun setProduct(product: MNCProduct): Builder {
            arguments.putParcelable(ARGUMENT_PRODUCT, product)
            return this
        }

        fun setEnableCompareButton(isEnable: Boolean): Builder {
            arguments.putBoolean(ENABLE_COMPARE_BUTTON, isEnable)
            return this
        }

        fun build(): MNCProductFeatureFragment {
            val fragment = MNCProductFeatureFragment()
            // The product must be set before build(), because onCreate throws when it is missing.
            fragment.arguments = arguments
            return fragment
        }
    }
}
