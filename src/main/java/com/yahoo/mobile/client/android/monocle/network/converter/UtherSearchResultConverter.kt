/*
 * Converts a full raw search response into one MNCSearchResult. toSearchResult first builds the
 * shared helpers: an event converter seeded with the search conditions, a cross-store promotion
 * converter, and a product converter keyed by predicted category ids. Products pass through all
 * three helpers, and every other section is filled by its own private converter. Each converter
 * reads searchResult.result directly, returns null when its section is absent, and drops items
 * that lack required fields. The top-level property and promotion helpers are internal, so other
 * converters in this package share them.
 */
package com.yahoo.mobile.client.android.monocle.network.converter

import com.yahoo.mobile.client.android.monocle.criteria.MNCProperty
import com.yahoo.mobile.client.android.monocle.model.MNCPromotion
import com.yahoo.mobile.client.android.monocle.model.uther.UtherProduct
import com.yahoo.mobile.client.android.monocle.model.uther.UtherPromotionItem
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCBackfill
import com.yahoo.mobile.client.android.monocle.model.MNCBackfillStatus
import com.yahoo.mobile.client.android.monocle.model.MNCCampaign
import com.yahoo.mobile.client.android.monocle.model.MNCCampaignDiscountRule
import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.model.MNCDefaultShipment
import com.yahoo.mobile.client.android.monocle.model.MNCImage
import com.yahoo.mobile.client.android.monocle.model.MNCProductTag
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.model.MNCSndFilter
import com.yahoo.mobile.client.android.monocle.model.MNCSndFilterItem
import com.yahoo.mobile.client.android.monocle.model.uther.UtherAttributeValueSorter
import com.yahoo.mobile.client.android.monocle.model.uther.UtherCrossStorePromotion
import com.yahoo.mobile.client.android.monocle.model.uther.UtherEcSearch
import com.yahoo.mobile.client.android.monocle.model.uther.UtherEvent
import com.yahoo.mobile.client.android.monocle.model.uther.UtherResult
import com.yahoo.mobile.client.android.monocle.model.uther.UtherSearchResult
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.util.StringUtils

// Parses a "<width>x<height>" fragment; missing or invalid parts become 0.
private fun String?.parseImageDimension(): Pair<Int, Int> = this.orEmpty().let {
    // find takes the first "<digits>x<digits>" match anywhere in the string, so "img_300x200.jpg"
    // gives (300, 200). Only a lowercase x matches, so "300X200" gives (0, 0). A side too large
    // for Int becomes 0.
    val regex = "(\\d+)x(\\d+)".toRegex()
    val result = regex.find(it)
    if (result != null) {
        val x = result.groupValues[1].toIntOrNull() ?: 0
        val y = result.groupValues[2].toIntOrNull() ?: 0
        Pair(x, y)
    } else {
        Pair(0, 0)
    }
}

/**
 * Only the codes "3", "4", "5" and "12" map to a property. Any other code, or null, gives null.
 */
internal fun String?.toProperty(): MNCProperty? = this?.let {
    when (it) {
        "3" -> MNCProperty.Store
        "4" -> MNCProperty.Auction
        "5" -> MNCProperty.Shopping
        "12" -> MNCProperty.Sas
        else -> null
    }
}

/**
 * Unknown or null codes become the empty string instead of null.
 */
internal fun String?.convertProductProperty(): String = toProperty()?.value.orEmpty()

/**
 * Item-level promotional entries take precedence. When the list is present, the cross-store
 * promotion is ignored, even if the list converts to nothing.
 */
internal fun UtherProduct.convertPromotionList(
    crossStorePromotionConverter: UtherCrossStorePromotionConverter
): List<MNCPromotion>? {
    val promotionItem = promotionalItem
    if (promotionItem != null) {
        return promotionItem.convertPromotionItems()
    }

    return crossStorePromotionConverter.convertPromotion(promotion)?.let { listOf(it) }
}

/**
 * Items without activity rules are dropped, and a missing rule description becomes "".
 */
private fun List<UtherPromotionItem>.convertPromotionItems(): List<MNCPromotion> =
    mapNotNull {
        it.activityRules?.let { rules ->
            MNCPromotion.buildPromotion {
                activityRules {
                    setShortDescription(rules.shortDescription ?: "")
                    setType(rules.type)
                }
                setActivityType(it.activityType)
                setBannerUrl(it.imageUrl)
                setEndTime(it.endTime)
                setId(it.id.toString())
                setStartTime(it.startTime)
                setTitle(it.title)
                setPrice(it.promoPrice.toFloat())
                setUrl(it.url)
            }
        }
    }

class UtherSearchResultConverter(
    private val searchResult: UtherSearchResult,
    private val offset: Int = 0,
    private val conditionData: MNCSearchConditionData = MNCSearchConditionData()
) {
    /**
     * Predicted categories are computed once and given both to the product converter and to the
     * result, so both see the same ids. The final convertEvents call on the event converter runs
     * after that converter is constructed. That call therefore marks only the default event as
     * activated.
     */
    fun toSearchResult(): MNCSearchResult {
        val result: UtherResult? = searchResult.result
        val search: UtherEcSearch? = result?.search
        val events: List<UtherEvent>? = search?.events
        // A missing event list becomes empty, so the event converter always gets a non-null list.
        val eventConverter = UtherEventConverter(conditionData, events ?: emptyList())
        val utherCrossStorePromotions: List<UtherCrossStorePromotion>? = search?.crossStorePromotions
        val crossStorePromotionConverter = UtherCrossStorePromotionConverter(utherCrossStorePromotions ?: emptyList())
        val predictedCategoryIds = detectPredictedCategories()
        val converter = UtherProductConverter(predictedCategoryIds)
        val utherProducts: List<UtherProduct>? = search?.hits
        return MNCSearchResult.Builder()
            .setTotal(searchResult.totalHitCount)
            .setProducts(converter.convertProducts(utherProducts ?: emptyList(), offset, crossStorePromotionConverter, eventConverter))
            .setBackFill(convertBackfill())
            .setCampaigns(convertCampaigns())
            .setCategories(convertCategories())
            .setCatTree(convertCatTree())
            .setCategoryInfo(convertCategoryInfo())
            .setCategorySuggestions(convertCategorySuggestions())
            .setCustomCategories(convertCustomCategories())
            .setStoreDds(convertSellersWithFallback())
            .setStoreDdTotal(findStoreDdTotalHitCount())
            .setSellers(convertSellers())
            .setSndFilters(convertAttrFilters())
            .setRelatedKeywords(convertRelatedKeywords())
            .setDefaultShipments(convertDefaultShipments())
            .setCrossStorePromotionWeighZero(crossStorePromotionConverter.weightZeroTagName)
            .setProductTags(convertProductTags())
            .setPromotions(convertPromotions())
            .setEvents(eventConverter.convertEvents(events))
            .setPredictedCategoryIds(predictedCategoryIds)
            .build()
    }

    /**
     * The output holds an optional cluster filter first, then one filter for each attribute that
     * has both a name and tags. Attribute entries missing either of these are skipped.
     */
    private fun convertAttrFilters(): List<MNCSndFilter> {
        val sndFilters = mutableListOf<MNCSndFilter>()
        val search = searchResult.result?.search
        // A filter is added whenever clusterFilter exists, even if no cluster has a name. Its
        // value is the cluster names joined by commas, e.g. clusters "A" and "B" give "A,B", and
        // no names give "".
        search?.clusterFilter?.also { clusterFilter ->
            val filterItems: List<MNCSndFilterItem> = clusterFilter.mapNotNull { clusterItem ->
                clusterItem.cluster?.let { clusterName ->
                    MNCSndFilterItem(clusterName, clusterItem.count)
                }
            }

            sndFilters.add(
                MNCSndFilter.buildSndFilter {
                    isClusterAttribute = true
                    title = MNCSndFilter.getClusterTitle()
                    value = filterItems.joinToString(",") { it.name }
                    setClusters(filterItems)
                }
            )
        }

        val sorter = UtherAttributeValueSorter()
        // The resolved brand label is compared with raw attribute names, so it must match the text
        // that the response uses.
        val brand = string(R.string.ymnc_attribute_name_brand)
        sndFilters.addAll(
            search
                ?.attributeFilter
                ?.mapNotNull { attributeItem ->
                    val attribute = attributeItem.attribute ?: return@mapNotNull null
                    val values = attributeItem.tags ?: return@mapNotNull null
                    // An attribute whose name equals the cluster title is shown under the
                    // category-layer title instead.
                    val title = when (attribute) {
                        MNCSndFilter.getClusterTitle() -> {
                            string(R.string.ymnc_category_layer_title2)
                        }
                        else -> {
                            attributeItem.attribute
                        }
                    }
                    // Brand keeps every tag, and all other attributes are cut to the first 50.
                    // Cutting happens before sorting, so a supported attribute with 80 tags sorts
                    // only the first 50 it received.
                    val sortResult = when {
                        attribute == brand -> values
                        else -> {
                            values.take(50)
                        }
                    }.let { if (sorter.isSupported(attributeItem.attribute)) sorter.sorted(it) else it }
                    MNCSndFilter.buildSndFilter {
                        this.title = title
                        value = sortResult.joinToString(",")
                        setAttributesFromValue()
                    }
                } ?: emptyList()
        )
        return sndFilters
    }

    /**
     * ArrayList(10) is only an initial capacity. Every backfill entry is mapped and none are
     * dropped.
     */
    private fun convertBackfill(): List<MNCBackfill>? {
        return searchResult.result?.backfill?.run {
            mapTo(ArrayList(10)) { backfill ->
                MNCBackfill.Builder()
                    .setStatus(MNCBackfillStatus.fromValue(backfill.status))
                    .setIsAllSiteSearch(backfill.isAllWebsiteSearch)
                    .build()
            }
        }
    }

    private fun convertCampaigns(): List<MNCCampaign>? {
        return searchResult.result?.search?.campaigns?.mapNotNull { utherCampaign ->
            val campaignId = utherCampaign.id ?: return@mapNotNull null
            val campaignTitle = utherCampaign.title ?: return@mapNotNull null
            val utherDiscountRule = utherCampaign.discountRule ?: return@mapNotNull null
            // Campaigns lacking an id, title or discount rule are skipped, as are campaigns whose
            // rule type fromValue does not recognise. Counts and amounts that are not numeric
            // become 0.
            val discountType = MNCCampaignDiscountRule.Type.fromValue(utherDiscountRule.type) ?: return@mapNotNull null
            MNCCampaign.buildCampaign {
                id = campaignId
                title = campaignTitle
                startTime = utherCampaign.redeemStartTs
                endTime = utherCampaign.redeemEndTs
                count = utherCampaign.count?.toIntOrNull() ?: 0
                discountRule = MNCCampaignDiscountRule.buildCampaignDiscountRule {
                    type = discountType
                    fixed = utherDiscountRule.fixed?.toFloatOrNull() ?: 0F
                    percentage = utherDiscountRule.percentage?.toFloatOrNull() ?: 0F
                }
                // A campaign without images gets null here, not an empty list. Each image's size
                // comes from its "<w>x<h>" field.
                setImages(
                        utherCampaign
                            .images
                            ?.run {
                                mapTo(ArrayList(10)) {
                                    val (width, height) = it.xy.parseImageDimension()
                                    MNCImage.Builder()
                                        .setUrl(it.url)
                                        .setWidth(width)
                                        .setHeight(height)
                                        .build()
                                }
                            })
            }
        }
    }

    /**
     * Row 0 supplies the ids and row 1 the names for up to six levels, paired by position. get(0)
     * and get(1) throw IndexOutOfBoundsException when catTree has fewer than two rows.
     */
    private fun convertCatTree(): HashMap<Int, MNCCategory>? {
        return searchResult.result?.search?.catTree?.run {
            val catTree0 = get(0)
            val catTree1 = get(1)
            val cats = listOf(
                catTree0.value0 to catTree1.value0,
                catTree0.value1 to catTree1.value1,
                catTree0.value2 to catTree1.value2,
                catTree0.value3 to catTree1.value3,
                catTree0.value4 to catTree1.value4,
                catTree0.value5 to catTree1.value5
            )
            val result = HashMap<Int, MNCCategory>()
            cats.forEachIndexed { index, pair ->
                val (categoryId, categoryName) = pair
                // A skipped level leaves a gap in the keys; for example, only levels 0 and 2 being
                // filled gives keys {0, 2}. Quotes are stripped, so "\"123\"" becomes "123".
                if (categoryId == null || categoryName == null || categoryName.isBlank()) {
                    return@forEachIndexed
                }
                result[index] = MNCCategory.buildCategory {
                    title = categoryName.replace("\"", "")
                    id = categoryId.replace("\"", "")
                    level = index
                }
            }
            result
        }
    }

    /**
     * Only the shallowest present level is returned. The first non-null list among cat0 to cat6 is
     * converted with level index+1, and return@run exits at once. So if cat0 is null and cat1 is
     * present, the result is level-2 categories. A non-null empty list returns an empty list, and
     * all levels being null gives null.
     */
    private fun convertCategories(): List<MNCCategory>? {
        return searchResult.result?.search?.run {
            listOf(cat0, cat1, cat2, cat3, cat4, cat5, cat6).forEachIndexed { level, utherCategories ->
                if (utherCategories == null) return@forEachIndexed
                return@run utherCategories.mapNotNull { categoryItem ->
                    val categoryId = categoryItem.id ?: return@mapNotNull null
                    MNCCategory.buildCategory {
                        title = categoryItem.catName
                        id = categoryId
                        this.level = level + 1
                        productCount = categoryItem.count?.toIntOrNull() ?: 0
                    }
                }
            }
            null
        }
    }

    /**
     * Store category info wins whenever it is non-null, even if it is empty. A missing or
     * non-numeric level becomes 0.
     */
    private fun convertCategoryInfo(): List<MNCCategory>? {
        return (searchResult.result?.search?.storeCategoryInfo
            ?: searchResult.result?.search?.catInfo)
            ?.mapNotNull { categoryInfo ->
                val categoryId = categoryInfo.id ?: return@mapNotNull null
                MNCCategory.buildCategory {
                    title = categoryInfo.name
                    id = categoryId
                    level = categoryInfo.level?.toIntOrNull() ?: 0
                }
            }
    }

    /**
     * Suggestions carry no level data, so each one is fixed at level 1.
     */
    private fun convertCategorySuggestions(): List<MNCCategory>? {
        return searchResult.result?.search?.catSuggestion?.mapNotNull { categoryInfo ->
            val categoryId = categoryInfo.id ?: return@mapNotNull null
            MNCCategory.buildCategory {
                title = categoryInfo.name
                id = categoryId
                level = 1
            }
        }
    }

    private fun convertCustomCategories(): List<MNCCategory>? {
        return searchResult.result?.search?.storeCategory?.mapNotNull { customCategory ->
            val categoryId = customCategory.storeCategoryId ?: return@mapNotNull null
            MNCCategory.buildCategory {
                title = customCategory.name
                id = categoryId
                // Falls back to level 1 when the level is missing or not a number.
                level = customCategory.level?.toIntOrNull() ?: 1
                productCount = customCategory.count?.toIntOrNull() ?: 0
            }
        }
    }

    /**
     * Shipments without a name are dropped, and the count is passed on as a string.
     */
    private fun convertDefaultShipments(): List<MNCDefaultShipment>? {
        return searchResult.result?.search?.defaultShipments?.mapNotNull { defaultShipment ->
            val shipmentName = defaultShipment.name ?: return@mapNotNull null
            val shipmentCount = defaultShipment.count.toString()
            MNCDefaultShipment.Builder()
                .setName(shipmentName)
                .setCount(shipmentCount)
                .build()
        }
    }

    /**
     * The merchant id is parsed from the store URL. Entries whose URL yields no id are dropped, as
     * are entries missing a URL or name.
     */
    private fun convertFlagshipSellers(): List<MNCSeller>? {
        return searchResult.result?.search?.flagshipDd?.mapNotNull {
            val storeUrl = it.storeUrl
            val storeName = it.storeName
            val merchantId = storeUrl?.let { url -> StringUtils.getMerchantIdFromUrl(url) }
            if (storeUrl == null || storeName == null || merchantId == null) {
                null
            } else {
                MNCSeller.buildSeller {
                    id = merchantId
                    name = storeName
                    productCount = it.productCount?.toIntOrNull() ?: 0
                    storeLikeCount = it.storeLikeCount?.toIntOrNull() ?: 0
                    logoUrl = it.storeLogo
                    url = storeUrl
                    promotionTitle = it.promotionTitle
                }
            }
        }
    }

    /**
     * The flagship list wins whenever flagshipDd exists, even if it converts to nothing. Store
     * sellers are used only when flagshipDd is absent.
     */
    private fun convertSellersWithFallback(): List<MNCSeller>? {
        return convertFlagshipSellers() ?: convertStoreDdSellers()
    }

    /**
     * The sequence stops at the first entry with a positive totalHitCount. The result is 0 when no
     * entry is positive or when storeDd is absent.
     */
    private fun findStoreDdTotalHitCount(): Int {
        return searchResult.result?.search?.storeDd
            ?.asSequence()
            ?.mapNotNull { it.totalHitCount.takeIf { totalHitCount -> totalHitCount > 0 } }
            ?.firstOrNull() ?: 0
    }

    /**
     * Tags missing images or a name are dropped.
     */
    private fun convertProductTags(): List<MNCProductTag>? {
        return searchResult.result?.search?.productTags?.mapNotNull { productTag ->
            val image = productTag.images ?: return@mapNotNull null
            val name = productTag.name ?: return@mapNotNull null
            MNCProductTag(image, name, productTag.count)
        }
    }

    /**
     * A promotion needs an id, title, short description, URL and property, but its start and end
     * times may be null.
     */
    private fun convertPromotions(): List<MNCPromotion>? {
        return searchResult.result?.search?.promotions?.mapNotNull { promotion ->
            if (
                promotion.id == null ||
                    promotion.title == null ||
                    promotion.shortDescription == null ||
                    promotion.url == null ||
                    promotion.property == null
            ) {
                null
            } else {
                MNCPromotion.buildPromotion {
                    id = promotion.id
                    title = promotion.title
                    shortDescription = promotion.shortDescription
                    startTime = promotion.startTime
                    endTime = promotion.endTime
                    url = promotion.url
                    activityType = promotion.activityType

                    // Unknown property codes become "".
                    property = promotion.property.convertProductProperty()
                }
            }
        }
    }

    /**
     * Related terms come from result.relatedSearch, not from search. Entries without a term are
     * dropped.
     */
    private fun convertRelatedKeywords(): List<String>? {
        return searchResult.result?.relatedSearch?.mapNotNull { it.term }
    }

    /**
     * A seller needs an id, name and URL. Product images without a URL are left out of the image
     * list.
     */
    private fun convertSellers(): List<MNCSeller>? {
        return searchResult.result?.search?.seller?.mapNotNull { seller ->
            val merchantId = seller.id
            val merchantName = seller.name
            if (merchantId == null || merchantName == null || seller.url == null) return@mapNotNull null
            MNCSeller.buildSeller {
                id = merchantId
                name = merchantName
                url = seller.url
                productCount = seller.count?.toIntOrNull() ?: 0
                logoUrl = seller.logoUrl
                property = seller.property.toProperty()
                setStoreTags(seller.storeTag ?: emptyList())
                setProductImageUrls(seller.productImages?.mapNotNull { it.url } ?: emptyList())
            }
        }
    }

    private fun convertStoreDdSellers(): List<MNCSeller>? {
        return searchResult.result?.search?.storeDd?.mapNotNull { seller ->
            val storeUrl = seller.storeUrl
            val storeName = seller.name
            val merchantId = seller.id ?: storeUrl?.let { url -> StringUtils.getMerchantIdFromUrl(url) }
            // Entries with a positive totalHitCount are the ones findStoreDdTotalHitCount reads,
            // and they never become sellers. An explicit id is preferred over one parsed from the
            // URL.
            if (seller.totalHitCount > 0 || storeUrl == null || storeName == null || merchantId == null) return@mapNotNull null
            MNCSeller.buildSeller {
                id = merchantId
                name = storeName
                url = storeUrl
                productCount = seller.productCount?.toIntOrNull() ?: 0
                storeLikeCount = seller.likeCount?.toIntOrNull() ?: 0
                logoUrl = seller.logoImageUrl
                ratingAvg = seller.avgRating?.toFloatOrNull() ?: 0F
                property = seller.property.toProperty()
                setStoreTags(seller.storeTag ?: emptyList())
            }
        }
    }

    private fun detectPredictedCategories(): List<String> {
        // Detect categories based on search filters
        val clothingFilterAttributes =
            listOf(
                "尺寸",
                "款式",
                "版型",
                "主材質",
            )
        val filterAttributes =
            searchResult.result?.search?.attributeFilter?.map {
                it.attribute
            } ?: emptyList()
        // Clothing is predicted only when the attribute filters include all four listed names.
        // Extra attributes do not matter, and missing any one of the four gives an empty list.
        val isClothes = filterAttributes.containsAll(clothingFilterAttributes)
        return if (isClothes) listOf("predicted_category_clothes") else emptyList()
    }
}
