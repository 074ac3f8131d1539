/*
 * Builds one analytics event or screen view and sends it through the tracking delegate. A factory
 * in TrackEventName or TrackEventPattern creates the TrackEvent, and the caller chains with*
 * methods. Each with* method writes one key of args.paramMap and returns the same instance, so a
 * later write to the same key replaces the earlier one; send() then passes the map on. The
 * top-level lastSpaceId is shared by every instance: each screen view stores its space id there,
 * and every event sent afterwards reports it. Nothing is sent while the condition data's uiSpec
 * turns i13n logging off.
 */
package com.yahoo.mobile.client.android.monocle.tracking

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment.IMNCTrackingDelegate
import com.yahoo.mobile.client.android.monocle.fragment.MNCSimilarProductsSortType
import com.yahoo.mobile.client.android.monocle.model.MNCAd
import com.yahoo.mobile.client.android.monocle.model.MNCCampaign
import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCFilterType
import com.yahoo.mobile.client.android.monocle.model.MNCMetroLocation
import com.yahoo.mobile.client.android.monocle.model.MNCMoreButtonAction
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCPromotion
import com.yahoo.mobile.client.android.monocle.model.MNCQueryCountType
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.model.MNCSmartCollection
import com.yahoo.mobile.client.android.monocle.model.getI13nTags
import com.yahoo.mobile.client.android.monocle.model.getI13nThemeIds
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSuggestionItemData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.i13nSortName
import com.yahoo.mobile.client.android.monocle.uimodel.stringFilters
import java.util.Locale

/**
 * Starts at 0, so events sent before any screen view report space id 0. It is shared by all
 * TrackEvent instances, not tied to one screen.
 */
internal var lastSpaceId = 0L

/**
 * Returns false for null params or a null prefix. It returns true only when the prefix equals one
 * of the three booth listing prefixes; withScreenName(type) uses this to pick the booth no-result
 * name.
 */
fun MNCTrackingParams?.isInBooth(): Boolean {
    val eventPrefix = this?.eventPrefix ?: return false
    return eventPrefix == TrackEventPrefix.BoothSearchListing.value ||
            eventPrefix == TrackEventPrefix.BoothHashtagListing.value ||
            eventPrefix == TrackEventPrefix.BoothCategoryListing.value
}

/**
 * TrackEvent
 *
 * building event with params and send event
 */
class TrackEvent(
    private val type: MNCTrackEventType,
    private val eventName: String,
    private val conditionData: MNCSearchConditionData,
    private val trackingParams: MNCTrackingParams,
    private val args: MNCTrackEventArgs,
    private val appProperty: MNCAppProperty,
    private val trackingDelegate: IMNCTrackingDelegate
) {

    companion object {
        const val TAG = "MNCTracker"
    }
    private val gson: Gson by lazy {
        GsonBuilder().setPrettyPrinting().create()
    }

    /**
     * Both send paths pass true and two nulls to the delegate; only the name, the space id and
     * paramMap vary.
     */
    private fun sendEvent(delegate: IMNCTrackingDelegate) {
        // The second argument is lastSpaceId. After a ScreenView it holds
        // trackingParams.spaceId.
        delegate.logEvent(eventName, lastSpaceId, true, args.paramMap, null, null)
    }

    private fun sendScreenView(delegate: IMNCTrackingDelegate) {
        lastSpaceId = trackingParams.spaceId
        delegate.logScreenView(eventName, lastSpaceId, true, args.paramMap, null, null)
    }

    fun send() {

        // Checked before the type switch, so a disabled uiSpec drops screen views too and leaves
        // lastSpaceId unchanged.
        if (!conditionData.uiSpec.shouldLogI13n) {
            return
        }

        // Event types other than Event and ScreenView reach the empty branch and send nothing.
        when (type) {
            MNCTrackEventType.Event -> sendEvent(trackingDelegate)
            // A screen view goes out twice with the same paramMap: first as a screen view, then as
            // a plain event. lastSpaceId holds the space id before both calls.
            MNCTrackEventType.ScreenView -> {
                lastSpaceId = trackingParams.spaceId
                sendScreenView(trackingDelegate)
                sendEvent(trackingDelegate)
            }
            else -> {}
        }
    }

    // region common param

    fun withScreenName(): TrackEvent {
        args.paramMap["screen_name"] = trackingParams.screenName
        return this
    }

    fun withSpaceId(): TrackEvent {
        args.paramMap["space_id"] = trackingParams.spaceId.toString()
        return this
    }

    fun withProperty(): TrackEvent {
        // Writes the app property name, lowercased; withProperty(product) below writes the same
        // key from the product instead.
        args.paramMap["property"] = appProperty.name.lowercase(Locale.ENGLISH)
        return this
    }

    fun withContentType(): TrackEvent {
        // Cluster wins over category: with both hasCluster and hasCategory true the value is
        // "cluster", and with neither it is "all".
        args.paramMap["content_type"] = when {
            conditionData.hasCluster -> "cluster"
            conditionData.hasCategory -> "category"
            else -> "all"
        }
        return this
    }

    fun withContentType(value: String): TrackEvent {
        args.paramMap["content_type"] = value
        return this
    }

    fun withContentType(item: MNCSuggestionItemData): TrackEvent {
        // Uses only the secondary text, and null becomes "" rather than the "na" that most other
        // builders write.
        args.paramMap["content_type"] = item.displaySecondaryText.orEmpty()
        return this
    }

    fun withContentId(): TrackEvent {
        // Checked in the order seller, cluster, category. A seller flag with a null seller gives
        // "na", while a category flag with a null category or id gives "all"; no flag also gives
        // "all".
        args.paramMap["content_id"] = when {
            conditionData.hasSeller -> conditionData.seller?.id ?: "na"
            conditionData.hasCluster -> conditionData.cluster ?: "na"
            conditionData.hasCategory -> conditionData.category?.id ?: "all"
            else -> "all"
        }
        return this
    }

    /**
     * A shorthand of [withContentId]
     */
    fun withContentId(category: MNCCategory?): TrackEvent {
        // Both a null category and a category with a null id give "all".
        args.paramMap["content_id"] = when (category) {
            null -> "all"
            else -> category.id ?: "all"
        }
        return this
    }

    /**
     * A shorthand of [withContentId]
     */
    fun withContentId(smartCollection: MNCSmartCollection?): TrackEvent {
        // A null collection gives an empty string, not "na".
        args.paramMap["content_id"] = smartCollection?.getI13nThemeIds().orEmpty()
        return this
    }

    /**
     * A shorthand of [withContentId]
     */
    fun withContentId(product: MNCProduct): TrackEvent {
        args.paramMap["content_id"] = product.id
        return this
    }

    fun withContentIdByTaxonomy(product: MNCProduct): TrackEvent {
        // Sas uses taxonomy categories and other properties use category ids, joined by "_". For
        // example, ["12","34"] gives "12_34", an empty list gives "" and a null list gives "na".
        args.paramMap["content_id"] = when (appProperty) {
            MNCAppProperty.Sas -> product.taxonomyCategories?.joinToString(separator = "_") ?: "na"
            else -> product.categoryIds?.joinToString(separator = "_") ?: "na"
        }
        return this
    }

    /**
     * A shorthand of [withContentId]
     */
    fun withContentId(value: String): TrackEvent {
        args.paramMap["content_id"] = value
        return this
    }

    fun withContentName(): TrackEvent {
        // Follows the same seller, cluster, category order as withContentId(). For a category, the
        // extra display name is preferred over the category title; with no flag set, a fixed
        // default label is written.
        args.paramMap["content_name"] = when {
            conditionData.hasSeller -> conditionData.seller?.storeName ?: "na"
            conditionData.hasCluster -> conditionData.cluster ?: "na"
            conditionData.hasCategory -> {
                conditionData.categoryExtra?.displayName
                    ?: conditionData.category?.title
                    ?: "na"
            }
            else -> "全部分類"
        }
        return this
    }

    fun withContentName(category: MNCCategory?): TrackEvent {
        // Only null-ness matters: any non-null category gives the same label, whatever its title.
        args.paramMap["content_name"] = when (category) {
            null -> "全店"
            else -> "分類"
        }
        return this
    }

    /**
     * A shorthand of [withContentName]
     */
    fun withContentName(value: String): TrackEvent {
        args.paramMap["content_name"] = value
        return this
    }

    /**
     * A shorthand of [withContentName]
     */
    fun withContentName(item: MNCSuggestionItemData): TrackEvent {
        val primary = item.displayPrimaryText.orEmpty()
        val secondary = item.displaySecondaryText.orEmpty()
        // trim() drops the joining space when one side is missing: "shoes" with a null secondary
        // gives "shoes", and two nulls give "".
        args.paramMap["content_name"] = "$primary $secondary".trim()
        return this
    }

    fun withProperty(product: MNCProduct?): TrackEvent {
        // A null product or a null property gives "na".
        args.paramMap["property"] = product?.property?.value ?: "na"
        return this
    }

    fun withLinkType(value: String?): TrackEvent {
        args.paramMap["link_type"] = value ?: "na"
        return this
    }

    // endregion common param

    // region smart collection

    fun withTargetName(smartCollection: MNCSmartCollection?): TrackEvent {
        args.paramMap["target_name"] = smartCollection?.getI13nTags().orEmpty()
        return this
    }

    // endregion smart collection

    // region filter

    fun withFilters(): TrackEvent {
        args.paramMap["filter"] = conditionData.filterSet.stringFilters()
        return this
    }

    fun withPrice(): TrackEvent {
        args.paramMap["price"] = conditionData.filterSet.stringFilters(MNCUiFilter.Type.PriceRange)
        return this
    }

    fun withSortType(): TrackEvent {
        args.paramMap["sort_type"] = conditionData.i13nSortName
        return this
    }

    // endregion filter

    // region other

    fun withLocation(metroLocation: MNCMetroLocation?): TrackEvent {
        val city: String? = metroLocation?.city
        val district: String? = metroLocation?.district

        // With either part missing, loccity is not written at all, not even as "na". For example,
        // city "A" and district "B" give "A_B".
        if (city != null && district != null) {
            args.paramMap["loccity"] = "${city}_${district}"
        }
        return this
    }

    /**
     * Parse [hasCrossPropertyBackfill] and [hasMerchantBackfill] into string details
     * @return "0" for no backfill, otherwise "cross", "storedd", or "cross&dd"
     */
    fun withBackfill(hasCrossPropertyBackfill: Boolean, hasMerchantBackfill: Boolean): TrackEvent {
        args.paramMap["backfill"] = when {
            hasCrossPropertyBackfill && hasMerchantBackfill -> "cross&dd"
            hasCrossPropertyBackfill -> "cross"
            hasMerchantBackfill -> "storedd"
            else -> "0"
        }
        return this
    }

    fun withTargetStatus(status: MNCTrackTargetStatus): TrackEvent {
        args.paramMap["target_status"] = status.i13nValue
        return this
    }

    /**
     * A shorthand of [withTargetStatus]
     */
    fun withTargetStatus(status: String): TrackEvent {
        args.paramMap["target_status"] = status
        return this
    }

    fun withNum(code: String, itemCount: Int): TrackEvent {
        // Writes a comma-joined pair; for example, code "x" with 3 items gives "x,3".
        args.paramMap["num"] = "$code,$itemCount"
        return this
    }

    fun withNum(value: Int): TrackEvent {
        args.paramMap["num"] = value.toString()
        return this
    }

    fun withTargetId(merchant: MNCSeller): TrackEvent {
        args.paramMap["target_id"] = merchant.id
        return this
    }

    fun withTargetId(product: MNCProduct): TrackEvent {
        args.paramMap["target_id"] = product.id
        return this
    }

    fun withTargetId(category: MNCCategory?): TrackEvent {
        // A null category gives "all", matching withContentId(category).
        args.paramMap["target_id"] = category?.id ?: "all"
        return this
    }

    fun withTargetId(campaign: MNCCampaign): TrackEvent {
        args.paramMap["target_id"] = campaign.id
        return this
    }

    /**
     * A shorthand of [withTargetId]
     */
    fun withTargetId(promotion: MNCPromotion): TrackEvent {
        // The promotion's URL serves as target_id; a null URL gives "na".
        args.paramMap["target_id"] = promotion.url ?: "na"
        return this
    }

    /**
     * A shorthand of [withTargetId]
     */
    fun withTargetId(id: String): TrackEvent {
        args.paramMap["target_id"] = id
        return this
    }

    fun withTargetName(merchant: MNCSeller): TrackEvent {
        args.paramMap["target_name"] = merchant.storeName ?: "na"
        return this
    }

    fun withTargetName(product: MNCProduct): TrackEvent {
        args.paramMap["target_name"] = product.title ?: "na"
        return this
    }

    fun withTargetName(category: MNCCategory?): TrackEvent {
        // A null category or title gives the same fixed label that withContentName() writes when
        // no flag is set.
        args.paramMap["target_name"] = category?.title ?: "全部分類"
        return this
    }

    fun withTargetName(targetName: MNCTrackTargetName): TrackEvent {
        args.paramMap["target_name"] = targetName.i13nValue
        return this
    }

    fun withTargetName(campaign: MNCCampaign): TrackEvent {
        args.paramMap["target_name"] = campaign.title ?: "na"
        return this
    }

    fun withTargetName(promotion: MNCPromotion): TrackEvent {
        args.paramMap["target_name"] = promotion.title ?: "na"
        return this
    }

    fun withTargetName(value: String): TrackEvent {
        args.paramMap["target_name"] = value
        return this
    }

    /**
     * A shorthand of [withTargetType]
     */
    internal fun withTargetType(type: MNCTrackTargetType?): TrackEvent {
        // A null type gives "na".
        args.paramMap["target_type"] = type?.i13nValue ?: "na"
        return this
    }

    /**
     * A shorthand of [withTargetType]
     */
    fun withTargetType(type: String): TrackEvent {
        args.paramMap["target_type"] = type
        return this
    }

    fun withTargetType(): TrackEvent {
        // In-store or seller searches are split by whether a category or cluster is set; any other
        // search gets the site-wide label.
        args.paramMap["target_type"] = when {
            conditionData.isInStoreOrSeller -> {
                if (conditionData.isInCategoryOrCluster) "搜尋分類" else "搜尋全店"
            }
            else -> "搜尋全站"
        }
        return this
    }

    fun withTargetType(ads: MNCAd?): TrackEvent {
        // A null ad leaves target_type as it was, unlike withTargetType(type), which writes "na".
        if (ads == null) {
            return this
        }

        // Flags are appended in the fixed order top, ad, highlight, dynamic. For example, isTopAD
        // plus isHighlight gives "mpsf,mbf", and no flag set gives an empty string.
        val adTargetTypes = mutableListOf<String>()

        if (ads.isTopAD) {
            adTargetTypes += "mpsf"
        }
        if (ads.isAD) {
            adTargetTypes += "msrf"
        }
        if (ads.isHighlight) {
            adTargetTypes += "mbf"
        }
        if (ads.isDynamicAD) {
            adTargetTypes += "mds"
        }

        args.paramMap["target_type"] = adTargetTypes.joinToString(",")
        return this
    }

    fun withCcode(code: String?): TrackEvent {
        args.paramMap["ccode"] = code ?: "na"
        return this
    }

    /**
     * A shorthand of [withLinkName]
     */
    fun withLinkName(displayMode: MNCDisplayMode): TrackEvent {
        // Locale.ENGLISH keeps the lowercasing independent of the device locale; a Turkish locale,
        // for instance, would otherwise change how "I" is lowercased.
        args.paramMap["link_name"] = displayMode.name.lowercase(Locale.ENGLISH)
        return this
    }

    /**
     * A shorthand of [withLinkName]
     */
    fun withLinkName(type: MNCFilterType): TrackEvent {
        args.paramMap["link_name"] = type.i13nValue
        return this
    }

    fun withLinkName(action: MNCMoreButtonAction): TrackEvent {
        args.paramMap["link_name"] = action.name.lowercase(Locale.ENGLISH)
        return this
    }

    /**
     * A shorthand of [withLinkName]
     */
    fun withLinkName(value: String): TrackEvent {
        args.paramMap["link_name"] = value
        return this
    }

    /**
     * A shorthand of [withLinkName]
     */
    fun withLinkName(type: MNCSimilarProductsSortType): TrackEvent {
        // The when is exhaustive over both sort types, so adding a type to
        // MNCSimilarProductsSortType will not compile until it gets a label here.
        args.paramMap["link_name"] = when (type) {
            MNCSimilarProductsSortType.Relevant -> "排序_相關度"
            MNCSimilarProductsSortType.PriceAsc -> "排序_價格低到高"
        }
        return this
    }

    fun withSearchKeyword(): TrackEvent {
        args.paramMap["search_keyword"] = when {
            // A non-empty nddGroupId overrides the keyword with "dedup"; otherwise a null keyword
            // becomes "".
            !conditionData.nddGroupId.isNullOrEmpty() -> "dedup"
            else -> conditionData.keyword.orEmpty()
        }
        return this
    }

    /**
     * A shorthand of [withSearchKeyword]
     */
    fun withSearchKeyword(item: MNCSuggestionItemData): TrackEvent {
        // Uses only the primary text, whereas withContentName(item) joins both texts.
        args.paramMap["search_keyword"] = item.displayPrimaryText.orEmpty()
        return this
    }

    fun withSearchKeyword(value: String): TrackEvent {
        args.paramMap["search_keyword"] = value
        return this
    }

    fun withTime(value: Long): TrackEvent {
        args.paramMap["time"] = value.toString()
        return this
    }

    fun withLinkPosition(position: Int): TrackEvent {
        // Written as given, with no offset; the two-argument overload below adds one.
        args.paramMap["link_position"] = position.toString()
        return this
    }

    fun withLinkPosition(value: String): TrackEvent {
        args.paramMap["link_position"] = value
        return this
    }

    fun withLinkPosition(position: Int, total: Int): TrackEvent {
        // The position comes in 0-based and goes out 1-based: position 0 of 20 gives "1,20".
        args.paramMap["link_position"] = "${position + 1},$total"
        return this
    }

    fun withSeller(): TrackEvent {
        // Only the Sas property writes seller; for other properties the key stays unset. Under
        // Sas, with no seller flag, the value is "shopping".
        if (appProperty == MNCAppProperty.Sas) {
            args.paramMap["seller"] = when {
                conditionData.hasSeller -> conditionData.seller?.id ?: "na"
                else -> "shopping"
            }
        }
        return this
    }

    fun withSeller(seller: MNCSeller?): TrackEvent {
        // Unlike withSeller(), this always writes the key. It uses the seller's id, or for a null
        // seller "shopping" under Sas and "na" otherwise.
        args.paramMap["seller"] = seller?.id ?: when (appProperty) {
            MNCAppProperty.Sas -> "shopping"
            else -> "na"
        }
        return this
    }

    fun withBucketName(name: String): TrackEvent {
        // The bucket name is stored under the key "test".
        args.paramMap["test"] = name
        return this
    }

    fun withContentCatPath(value: String): TrackEvent {
        args.paramMap["content_catpath"] = value
        return this
    }

    // endregion other

    // region screen name

    fun withScreenName(type: MNCQueryCountType): TrackEvent {
        // Listing types append "query_count" to the params' event prefix. No-result picks the
        // booth name when isInBooth() holds, errors use one fixed name, and every other type gives
        // "none".
        args.paramMap["screen_name"] = when (type) {
            MNCQueryCountType.SearchListing,
            MNCQueryCountType.CategoryListing,
            MNCQueryCountType.HashtagListing -> "${trackingParams.eventPrefix}query_count"
            MNCQueryCountType.NoResult -> {
                if (trackingParams.isInBooth()) {
                    "ssdk_booth_searchnoresult_query_count"
                } else {
                    "ssdk_searchnoresult_query_count"
                }
            }
            MNCQueryCountType.Error -> "ssdk_searcherror_query_count"

            else -> "none"
        }
        return this
    }

    // endregion screen name

    // region backfill

    fun withBackfill(searchResult: MNCSearchResult?): TrackEvent {
        // Only the first backfill entry counts. A null result, a null or empty list, or a null
        // status gives "0"; otherwise the status enum name is written, lowercased.
        args.paramMap["backfill"] = searchResult?.backFill?.firstOrNull()?.status?.name?.lowercase(Locale.ENGLISH) ?: "0"
        return this
    }

    // endregion backfill
}
