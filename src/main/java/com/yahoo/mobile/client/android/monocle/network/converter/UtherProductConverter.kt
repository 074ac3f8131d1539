/*
 * Turns UtherProduct records into MNCProduct models. convertProducts maps each record with its
 * list position into convertProduct. convertProduct fills one product builder by parsing string
 * fields into numbers, using zero when a value is missing or malformed. It hands nested parts
 * (images, status, seller, shipping, campaigns, ad flags and extra data) to private helpers, and
 * promotions and events to the converters passed in on each call. The predicted category ids given
 * to the constructor are attached unchanged to every product this instance builds.
 */
package com.yahoo.mobile.client.android.monocle.network.converter

import com.yahoo.mobile.client.android.monocle.MonocleConstants
import com.yahoo.mobile.client.android.monocle.model.MNCAd
import com.yahoo.mobile.client.android.monocle.model.MNCCampaign
import com.yahoo.mobile.client.android.monocle.model.MNCExtra
import com.yahoo.mobile.client.android.monocle.model.MNCImage
import com.yahoo.mobile.client.android.monocle.model.MNCImageDimensions
import com.yahoo.mobile.client.android.monocle.model.MNCMultiImage
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCProductStatus
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.model.MNCShippingInfo
import com.yahoo.mobile.client.android.monocle.model.MNCShippingInfoFee
import com.yahoo.mobile.client.android.monocle.model.uther.UtherCommonItem
import com.yahoo.mobile.client.android.monocle.model.uther.UtherProduct

@Suppress("LongParameterList")
internal class UtherProductConverter constructor(
    private val predictedCategoryIds: List<String> = listOf()
) {

    @Suppress("LongMethod")
    private fun convertProduct(
        product: UtherProduct,
        index: Int,
        offset: Int,
        crossStorePromotionConverter: UtherCrossStorePromotionConverter,
        eventConverter: UtherEventConverter
    ): MNCProduct {

        // Computed once so that multiImages and setImages below receive the same converted image
        // set.
        val images = convertMultiImages(product)

        return MNCProduct.buildProduct {
            id = product.productId
            title = product.title
            shortDesc = product.hotSaleTitle
            setCategoryIds(convertCategoryIds(product))
            // Null or unparseable price strings become 0.0, so a zero price here cannot be told
            // apart from a missing one.
            buyPrice = product.buyPrice?.toDoubleOrNull() ?: 0.0
            listPrice = product.listPrice?.toDoubleOrNull() ?: 0.0
            currentPrice = product.price?.toDoubleOrNull() ?: 0.0
            discountPercent = product.discountPercent ?: 0
            setOptions(convertItemStrings(product.options))
            setDeliveryTypes(convertItemStrings(product.deliverType))
            shippingInfo = convertShippingInfo(product)
            setCityCodes(convertItemStrings(product.cityCode))
            setZipCodes(convertItemStrings(product.zipCode))
            setStatus(convertStatus(product))
            isVoucher = product.cat0 == MonocleConstants.STORE_VOUCHER_ROOT_CATEGORY_ID
            multiImages = images
            setImages(images.images)
            imageUrl = product.image
            imgUri = product.imgUri
            setCampaigns(convertCampaigns(product))
            startTime = product.startTime?.toLongOrNull() ?: 0L
            endTime = product.endTime?.toLongOrNull() ?: 0L
            isDuplicateItem = product.isDuplicateItem
            duplicateGroupId = product.groupId
            likeCount = product.likeCount
            bidCount = product.numBids?.toIntOrNull() ?: 0
            buyCount = product.buyCount?.toIntOrNull() ?: 0
            // Reads the buyCount assigned on the line above, so moving this call before that
            // assignment would pass whatever value the builder held before.
            setSalesVolume(buyCount)
            itemUrl = product.itemUrl
            ad = convertAd(product)
            extra = convertExtra(product)
            property = product.property.toProperty()
            midasRating = product.midasRating?.toFloatOrNull() ?: 0f
            midasRatingCount = product.midasRatingCount?.toIntOrNull() ?: 0
            isVoucher = product.cat0 == MonocleConstants.STORE_VOUCHER_ROOT_CATEGORY_ID
            setFilterTags(product.filterTags?.mapNotNull { it.item })
            // Gives an absolute position across pages: offset 20 with index 3 yields 23.
            indexOfProducts = offset + index
            setPromotions(product.convertPromotionList(crossStorePromotionConverter))
            setCrossStorePromotions(crossStorePromotionConverter.convertCrossStorePromotions(product.crossPromoActIds))
            setTaxonomyCategories(convertTaxonomyCategories(product))
            metroExpressCity = product.metroExpressCity
            metroExpressDistrict = product.metroExpressDistrict
            setEvents(eventConverter.convertEvents(product.events))
            // The qualified this selects the converter's constructor list rather than any
            // same-named member of the builder receiver.
            setPredictedCategoryIds(this@UtherProductConverter.predictedCategoryIds)
            customFields = product.customFields
        }
    }

    /**
     * A null campaign list stays null, and campaigns whose id is null are dropped rather than
     * built without an id.
     */
    private fun convertCampaigns(product: UtherProduct): List<MNCCampaign>? = product.redeemableCampaigns?.mapNotNull {
        it.id?.let { campaignId ->
            MNCCampaign.buildCampaign {
                id = campaignId
            }
        }
    }

    /**
     * Keeps cat0 through cat6 in order and skips null levels, so a missing middle level shifts
     * later ids down one position.
     */
    private fun convertCategoryIds(product: UtherProduct) =
        listOfNotNull(product.cat0, product.cat1, product.cat2, product.cat3, product.cat4, product.cat5, product.cat6)

    /**
     * Public entry point; an empty input gives an empty list, and offset defaults to 0 for the
     * first page.
     */
    fun convertProducts(
        products: List<UtherProduct>,
        offset: Int = 0,
        crossStorePromotionConverter: UtherCrossStorePromotionConverter,
        eventConverter: UtherEventConverter
    ): List<MNCProduct> = products.mapIndexed { index, product ->
        convertProduct(product, index, offset, crossStorePromotionConverter, eventConverter)
    }

    /**
     * Bid count is parsed again here, independently of bidCount on the product; a non-numeric
     * gdTypeNew becomes type 0.
     */
    private fun convertExtra(product: UtherProduct) = MNCExtra.Builder()
        .setBidCount(product.numBids?.toIntOrNull() ?: 0)
        .setLocation(product.location)
        .setType(product.gdTypeNew?.toIntOrNull() ?: 0)
        .setSeller(convertSeller(product))
        .setShippingFee(product.shipPrice?.toFloatOrNull() ?: 0f)
        .build()

    @Suppress("NestedBlockDepth")
    private fun convertMultiImages(product: UtherProduct): MNCMultiImage {
        // Only images whose large and small sizes both parse as positive width and height pairs
        // are kept; other entries are silently skipped.
        val images = mutableListOf<MNCImageDimensions>()
        // Sizes are "WxH" strings, so "800x600" gives 800 and 600. "800x" parses to 800 and 0 and
        // fails the positive check, "800" has a single part and fails takeIf, and for "1x2x3" only
        // the first two parts, 1 and 2, are used.
        product.multiImages?.forEach { image ->
            image.xyLarge?.split("x")?.map { it.toIntOrNull() ?: 0 }?.takeIf { it.size >= 2 }?.let { (xLarge, yLarge) ->
                if (xLarge > 0 && yLarge > 0) {
                    image.xySmall?.split("x")?.map { it.toIntOrNull() ?: 0 }?.takeIf { it.size >= 2 }?.let { (xSmall, ySmall) ->
                        if (xSmall > 0 && ySmall > 0) {
                            // Each entry holds the large image first and the small one second.
                            images.add(
                                MNCImageDimensions.Builder()
                                    .addImageDimension(MNCImage.buildImage {
                                        url = image.urlLarge
                                        width = xLarge
                                        height = yLarge
                                    })
                                    .addImageDimension(MNCImage.buildImage {
                                        url = image.urlSmall
                                        width = xSmall
                                        height = ySmall
                                    })
                                    .build()
                            )
                        }
                    }
                }
            }
        }
        // Returns an MNCMultiImage even when no entry qualifies, with an empty image list.
        return MNCMultiImage.Builder().setImages(images).build()
    }

    private fun convertStatus(product: UtherProduct): MNCProductStatus {
        // A product without a property is always reported as Online.
        val property = product.property ?: return MNCProductStatus.Online

        return when (property) {
            "3", "12" -> {
                when (product.status) {
                    "1", "2" -> MNCProductStatus.Online
                    else -> MNCProductStatus.OnlineNoStock
                }
            }
            "4" -> {
                // For property "4", only stockStatus "0" means no stock; null or any other value
                // stays Online.
                when (product.stockStatus) {
                    "0" -> MNCProductStatus.OnlineNoStock
                    else -> MNCProductStatus.Online
                }
            }
            "5" -> {
                // For property "5", the three listed exposure codes map to their own statuses and
                // every other value, including null, falls back to Online.
                when (product.exposureStatus) {
                    "60" -> MNCProductStatus.OnlineNoSell
                    "70" -> MNCProductStatus.OnlineNoStock
                    "80" -> MNCProductStatus.Discontinued
                    else -> MNCProductStatus.Online
                }
            }
            else -> MNCProductStatus.Online
        }
    }

    /**
     * The seller id prefers auid and falls back to seller; no seller is built unless both an id
     * and storeName are present.
     */
    private fun convertSeller(product: UtherProduct): MNCSeller? =
        (product.auid ?: product.seller)?.let { storeId ->
            product.storeName?.let { storeName ->
                MNCSeller.buildSeller {
                    id = storeId
                    name = storeName
                    ratingAvg = product.newRatingAvg?.toFloatOrNull() ?: 0f
                    ratingCount = product.ratingPeople?.toIntOrNull() ?: 0
                    url = product.sellerUrl
                }
            }
        }

    /**
     * Returns null when the product has no shipping info; the fee is null when the source gives no
     * fee object.
     */
    private fun convertShippingInfo(product: UtherProduct): MNCShippingInfo? {
        return product.shippingInfo?.let {
            val fee = it.fee?.let { fee ->
                MNCShippingInfoFee(amount = fee.amount, condition = fee.condition)
            }
            MNCShippingInfo(name = it.name, fee = fee, feeType = it.feeType)
        }
    }

    private fun convertTaxonomyCategories(product: UtherProduct): List<String> {
        return listOfNotNull(product.taxonomyCat0, product.taxonomyCat1, product.taxonomyCat2)
    }

    private fun convertAd(product: UtherProduct) = MNCAd.Builder()
        .setIsHighlight(product.mobileHighlight == "1")
        .setIsTopAd(product.isMobileHighAd)
        .setIsAd(product.isMobileAd)
        .setIsDynamicAD(product.isDynamicAd)
        .build()

    /**
     * A null list stays null rather than becoming empty; entries whose item is null are dropped.
     */
    private fun convertItemStrings(list: List<UtherCommonItem>?) = list?.mapNotNull { it.item }
}
