/*
 * Builds the data for a product comparison table: one header per product, then rows grouped under
 * two section markers. Every row holds one item per product, in the order of the input list, and
 * all items in a row share one height. Text heights come from a StaticLayout that uses a shared
 * TextPaint and line spacing. Padding is then added on both sides and the result is capped at a
 * maxLines-high limit, except for the tags row, which measures an off-screen FlexboxLayout
 * instead. Spec rows come from filter tags, each split into a name and a value, with names merged
 * across all products.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View

import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat

import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.yahoo.mobile.client.android.libs.mango.Tag
import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.integer
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelSize
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.ProductMaskPresentSpecBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.ProductMaskPresenter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.ProductPricePresentSpecBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.ProductPricePresenter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.ProductShippingInfoPresentSpecBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.ProductTagPresenter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.ProductTagSpecBuilder
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.uther.UtherAttributeValueSorter
import com.yahoo.mobile.client.android.monocle.view.TableData
import com.yahoo.mobile.client.android.monocle.view.TableRowData
import com.yahoo.mobile.client.android.monocle.view.TableUiSpec

import java.text.Collator
import java.util.Locale
import kotlin.math.min

/**
 * property is passed to every presenter spec builder, theme supplies the list item theme for tags,
 * and tableUiSpec gives the widths that text is measured against.
 */
class ProductCompareDataBuilder(
    private val property: MNCAppProperty,
    private val theme: MNCTheme,
    private val tableUiSpec: TableUiSpec
) {

    private val valueSorter = UtherAttributeValueSorter()
    /**
     * Used only for measuring, so measured heights follow the spec text size dimension.
     */
    private val textPaint = TextPaint().apply {
        textSize =
            pixelSize(R.dimen.ymnc_product_compare_spec_text_size).toFloat()
    }
    private val padding = pixelSize(R.dimen.ymnc_product_compare_spec_padding)
    private val lineExtra =
        pixelSize(R.dimen.ymnc_product_compare_spec_line_extra).toFloat()
    private val maxLines = integer(R.integer.ymnc_product_compare_spec_max_lines)
    /**
     * One line's height is the font's recommended line spacing plus lineExtra; e.g. spacing 40,
     * lineExtra 4, maxLines 3 and padding 8 give (40 + 4) * 3 + 16 = 148. It is a Float because
     * lineExtra is one.
     */
    private val maxHeight =
        (textPaint.getFontMetricsInt(null) + lineExtra) * maxLines + padding * 2

    /**
     * Text is wrapped at the cell width minus padding on both sides.
     */
    private val titleTextWidth = tableUiSpec.rowTitleWidth - padding * 2
    private val valueTextWidth = tableUiSpec.columnWidth - padding * 2

    /**
     * Wraps text at the given width with spacing multiplier 1 plus lineExtra, and returns the full
     * height with no line limit; clampHeight applies the cap.
     */
    private fun measureTextHeight(text: String, width: Int): Int {
        return StaticLayout(
            text,
            textPaint,
            width,
            Layout.Alignment.ALIGN_NORMAL,
            1f,
            lineExtra, true
        ).height
    }

    /**
     * Headers and rows come from the same list, so header i and item i of every row describe the
     * same product.
     */
    fun build(products: List<MNCProduct>): TableData {
        return TableData(
            headerTitleData = ProductCompareHeaderTitle(),
            headers = createHeaders(products),
            rows = createRows(products),
            uiSpec = tableUiSpec,
        )
    }

    @VisibleForTesting
    internal fun createHeaders(products: List<MNCProduct>): List<ProductCompareHeader> {
        // Each product gets its own price and mask spec builders, and selected starts false.
        return ArrayList<ProductCompareHeader>(products.size)
            .also { headers ->
                for (product in products) {
                    headers.add(
                        ProductCompareHeader(
                            product = product,
                            pricePresenter = ProductPricePresenter(
                                ProductPricePresentSpecBuilder(property).build(product)
                            ),
                            maskPresenter = ProductMaskPresenter(
                                ProductMaskPresentSpecBuilder(property).build(product)
                            )
                        )
                    )
                }
            }
    }

    @VisibleForTesting
    fun createRows(products: List<MNCProduct>): List<Any> {
        return ArrayList<Any>().also { rows ->
            rows.add(ProductCompareSection(string(R.string.ymnc_spec_section_product)))
            rows.add(createSellerRow(products))
            rows.add(createShippingRow(products))
            rows.add(createTagsRow(products))

            rows.add(ProductCompareSection(string(R.string.ymnc_spec_section_basic)))
            rows.addAll(createUnionSpecRows(products))
        }
    }

    @VisibleForTesting
    fun createSellerRow(products: List<MNCProduct>): TableRowData {
        // Tracks the tallest value so that every cell in the row can share its height.
        var maxTextHeight = 0
        return ArrayList<String>(products.size)
            .also { list ->
                for (product in products) {
                    // A missing extra, seller or store name gives an empty string, which is still
                    // added so the row keeps one item per product.
                    val text = product.extra?.seller?.storeName ?: ""
                    val textHeight = measureTextHeight(text, valueTextWidth)
                    if (textHeight > maxTextHeight) {
                        maxTextHeight = textHeight
                    }
                    list.add(text)
                }
            }
            .let { values -> clampHeight(maxTextHeight) to values }
            .let { (height, values) ->
                TableRowData(
                    rowTitleData = ProductCompareRowTitle(string(R.string.ymnc_spec_name_seller)),
                    rowItems = ArrayList<ProductCompareRowItem>(values.size).also {
                        for (value in values) {
                            it.add(ProductCompareRowItem(value, height))
                        }
                    }
                )
            }
    }

    @VisibleForTesting
    fun createShippingRow(products: List<MNCProduct>): TableRowData {
        // One builder is reused for all products.
        val builder = ProductShippingInfoPresentSpecBuilder(property)
        var maxTextHeight = 0

        return ArrayList<String>(products.size)
            .also { list ->
                for (product in products) {
                    val text = builder.build(product).text
                    // A null shipping text becomes an empty string, keeping one item per product.
                    val finalText = text ?: ""
                    val textHeight = measureTextHeight(finalText, valueTextWidth)
                    if (textHeight > maxTextHeight) {
                        maxTextHeight = textHeight
                    }
                    list.add(finalText)
                }
            }
            .let { values -> clampHeight(maxTextHeight) to values }
            .let { (height, values) ->
                TableRowData(
                    rowTitleData = ProductCompareRowTitle(string(R.string.ymnc_spec_name_shipping)),
                    rowItems = ArrayList<ProductCompareRowItem>(values.size).also {
                        for (value in values) {
                            it.add(ProductCompareRowItem(value, height))
                        }
                    }
                )
            }
    }

    @VisibleForTesting
    fun createTagsRow(products: List<MNCProduct>): TableRowData {
        // Each product maps to its own list of tag presenters, in the spec's order.
        return products.map { product ->
            ProductTagSpecBuilder().build(property, theme.listItemTheme, product)
                .let { spec ->
                    ArrayList<ProductTagPresenter>()
                        .also { presenters ->
                            for (presentSpec in spec) {
                                presenters.add(ProductTagPresenter(presentSpec))
                            }
                        }
                }
        }
            .let { values ->
                val contentWidth = pixelSize(R.dimen.ymnc_product_compare_spec_padding)
                    .let { padding ->
                        tableUiSpec.columnWidth - padding * 2
                    }

                val context = ContextRegistry.getApplicationContext()

                // The layout is never attached to a window; it is used only to measure wrapped
                // tags with middle dividers.
                val tagsLayout = FlexboxLayout(context).apply {
                    flexWrap = FlexWrap.WRAP
                    setShowDivider(FlexboxLayout.SHOW_DIVIDER_MIDDLE)
                    setDividerDrawable(ContextCompat.getDrawable(
                        context,
                        R.drawable.ymnc_product_tags_divider
                    ))
                }

                // Lay out the longest tag list to find the row height
                values.maxByOrNull {
                    // The list is chosen by tag count, not by tag width, and the first one wins
                    // ties. With no products the result is null, nothing is added, and the
                    // measured height comes from an empty layout.
                    it.size
                }
                    ?.forEach { tag ->
                        Tag(context)
                            .apply {
                                // Each tag presenter fills a fresh Tag view before the view is
                                // added.
                                tag.bindTo(this)
                            }
                            .also {
                                tagsLayout.addView(it)
                            }
                    }

                // AT_MOST width makes the flexbox wrap at the content width, and UNSPECIFIED
                // height lets it grow to hold every wrapped line.
                tagsLayout.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        contentWidth,
                        View.MeasureSpec.AT_MOST
                    ),
                    View.MeasureSpec.makeMeasureSpec(
                        0,
                        View.MeasureSpec.UNSPECIFIED
                    )
                )
                // Padding is added here but clampHeight is not applied, so this row is not capped
                // at maxHeight.
                val height = tagsLayout.measuredHeight + padding * 2

                ArrayList<ProductCompareRowItem>(values.size)
                    .also { list ->
                        for (tags in values) {
                            // Every product's tag cell gets the same measured height, even when it
                            // has fewer tags.
                            list.add(ProductCompareRowItemTags(tags, height))
                        }
                    }
            }
            .let { values ->
                TableRowData(
                    rowTitleData = ProductCompareRowTitle(string(R.string.ymnc_spec_name_promotion)),
                    rowItems = values
                )
            }
    }

    /**
     * Builds one row per spec name found in any product, in the order given by getUnionSpecNames.
     */
    internal fun createUnionSpecRows(products: List<MNCProduct>): List<TableRowData> {
        val specList = ArrayList<HashMap<String, ArrayList<String>>>(products.size)
            .also { list ->
                for (product in products) {
                    // Index i of specList matches index i of products, which the value loop below
                    // relies on.
                    list.add(getSpec(product.filterTags))
                }
            }
        val names = getUnionSpecNames(specList)

        return ArrayList<TableRowData>(names.size)
            .also { output ->
                for (specName in names) {
                    // Compare row title
                    val titleHeight = measureTextHeight(specName, titleTextWidth)
                    // Starting from the title height lets a long title make the row taller than
                    // any of its values.
                    var height = titleHeight
                    val values = ArrayList<String>(products.size)

                    for (i in products.indices) {
                        // A product without this spec name yields null, which formatSpecValues
                        // turns into "-".
                        val specValues = specList[i][specName]
                        val value = formatSpecValues(specName, specValues)
                        val valueHeight = measureTextHeight(value, valueTextWidth)
                        if (valueHeight > height) {
                            height = valueHeight
                        }
                        values.add(value)
                    }

                    // Adds padding on both sides and caps the height at maxHeight.
                    val rowHeight = clampHeight(height)
                    val rowItems =
                        ArrayList<ProductCompareRowItem>(values.size)
                            .also { list ->
                                for (value in values) {
                                    list.add(ProductCompareRowItem(value, rowHeight))
                                }
                            }

                    output.add(
                        TableRowData(
                            rowTitleData = ProductCompareRowTitle(specName),
                            rowItems = rowItems
                        )
                    )
                }
            }
    }

    /**
     * Only names the sorter supports are reordered; other values keep their tag order. For
     * example, ["B", "A"] unsorted becomes "B, A".
     */
    internal fun formatSpecValues(specName: String, specValues: ArrayList<String>?): String {
        return if (specValues == null) {
            "-"
        } else {
            if (valueSorter.isSupported(specName)) {
                valueSorter.sorted(specValues)
            } else {
                specValues
            }.joinToString(", ")
        }
    }

    /**
     * Each tag must contain an underscore: split gives parts, and parts[1] throws on a tag without
     * one. Only the first two parts are used, so "a_b_c" gives name "a" and value "b". For
     * example, ["size_L", "size_M", "color_red"] gives {size: [L, M], color: [red]}. Repeated
     * values are kept.
     */
    internal fun getSpec(filterTags: List<String>): HashMap<String, ArrayList<String>> {
        val result = HashMap<String, ArrayList<String>>()

        for (tag in filterTags) {
            val parts = tag.split("_")
            val specName = parts[0]
            val specValue = parts[1]

            // The list is created on the first sight of a name, so every stored list is non-empty.
            if (!result.containsKey(specName)) {
                result.put(specName, ArrayList())
            }

            val specValues = result[specName]
            specValues?.add(specValue)
        }

        return result
    }

    /**
     * Names are sorted with a Traditional Chinese collator within each product only; names first
     * seen in later products go after earlier ones. For example, {B} then {A} gives [B, A], and
     * duplicates keep their first position.
     */
    internal fun getUnionSpecNames(specList: List<HashMap<String, ArrayList<String>>>): List<String> {
        val distinctSpecNames = mutableSetOf<String>()
        val output = ArrayList<String>()
        val collator = Collator.getInstance(Locale.TRADITIONAL_CHINESE)

        for (map in specList) {
            val names = map.keys.sortedWith(collator)
            for (name in names) {
                if (!distinctSpecNames.contains(name)) {
                    distinctSpecNames.add(name)
                    output.add(name)
                }
            }
        }

        return output
    }

    /**
     * Adds padding on both sides, then caps at maxHeight truncated to Int. For example, with
     * padding 8 and a cap of 148, a height of 100 becomes 116 and a height of 200 becomes 148.
     */
    private fun clampHeight(height: Int): Int {
        return min(height + padding * 2, maxHeight.toInt())
    }
}
