package com.yahoo.mobile.client.android.monocle.model.uther

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * One search hit. Prices, counts and times come as strings and are parsed by the converter; every
 * key may be absent except the product id.
 */
data class UtherProduct(
    @SerializedName("ec_productid")
    val productId: String,
    @SerializedName("ec_title")
    val title: String? = null,
    @SerializedName("ec_hotsale_title")
    val hotSaleTitle: String? = null,
    @SerializedName("ec_property")
    val property: String? = null,
    @SerializedName("ec_price")
    val price: String? = null,
    @SerializedName("ec_listprice")
    val listPrice: String? = null,
    @SerializedName("ec_buyprice")
    val buyPrice: String? = null,
    @SerializedName("ec_discount_percent")
    val discountPercent: Int? = null,
    @SerializedName("ec_image")
    val image: String? = null,
    @SerializedName("ec_img_uri")
    val imgUri: String? = null,
    @SerializedName("ec_multi_images")
    val multiImages: List<UtherMultiImage>? = null,
    @SerializedName("ec_item_url")
    val itemUrl: String? = null,
    @SerializedName("ec_cat0")
    val cat0: String? = null,
    @SerializedName("ec_cat1")
    val cat1: String? = null,
    @SerializedName("ec_cat2")
    val cat2: String? = null,
    @SerializedName("ec_cat3")
    val cat3: String? = null,
    @SerializedName("ec_cat4")
    val cat4: String? = null,
    @SerializedName("ec_cat5")
    val cat5: String? = null,
    @SerializedName("ec_cat6")
    val cat6: String? = null,
    @SerializedName("ec_taxonomy_cat0")
    val taxonomyCat0: String? = null,
    @SerializedName("ec_taxonomy_cat1")
    val taxonomyCat1: String? = null,
    @SerializedName("ec_taxonomy_cat2")
    val taxonomyCat2: String? = null,
    @SerializedName("ec_options")
    val options: List<UtherCommonItem>? = null,
    @SerializedName("ec_deliver_type")
    val deliverType: List<UtherCommonItem>? = null,
    @SerializedName("ec_shipping_info")
    val shippingInfo: UtherShippingInfo? = null,
    @SerializedName("ec_ship_price")
    val shipPrice: String? = null,
    @SerializedName("ec_city_code")
    val cityCode: List<UtherCommonItem>? = null,
    @SerializedName("ec_zip_code")
    val zipCode: List<UtherCommonItem>? = null,
    @SerializedName("ec_location")
    val location: String? = null,
    @SerializedName("ec_status")
    val status: String? = null,
    @SerializedName("ec_stock_status")
    val stockStatus: String? = null,
    @SerializedName("ec_exposure_status")
    val exposureStatus: String? = null,
    @SerializedName("ec_starttime")
    val startTime: String? = null,
    @SerializedName("ec_endtime")
    val endTime: String? = null,
    @SerializedName("ec_is_duplicate_item")
    val isDuplicateItem: Boolean = false,
    @SerializedName("ec_group_id")
    val groupId: String? = null,
    @SerializedName("ec_like_count")
    val likeCount: Int = 0,
    @SerializedName("ec_numbids")
    val numBids: String? = null,
    @SerializedName("ec_buy_count")
    val buyCount: String? = null,
    @SerializedName("ec_gd_type_new")
    val gdTypeNew: String? = null,
    @SerializedName("ec_midas_rating")
    val midasRating: String? = null,
    @SerializedName("ec_midas_rating_count")
    val midasRatingCount: String? = null,
    @SerializedName("ec_filter_tags")
    val filterTags: List<UtherCommonItem>? = null,
    @SerializedName("ec_auid")
    val auid: String? = null,
    @SerializedName("ec_seller")
    val seller: String? = null,
    @SerializedName("ec_store_name")
    val storeName: String? = null,
    @SerializedName("ec_seller_url")
    val sellerUrl: String? = null,
    @SerializedName("ec_new_rating_avg")
    val newRatingAvg: String? = null,
    @SerializedName("ec_rating_people")
    val ratingPeople: String? = null,
    @SerializedName("ec_mobile_highlight")
    val mobileHighlight: String? = null,
    @SerializedName("ec_is_mobile_high_ad")
    val isMobileHighAd: Boolean = false,
    @SerializedName("ec_is_mobile_ad")
    val isMobileAd: Boolean = false,
    @SerializedName("ec_is_dynamic_ad")
    val isDynamicAd: Boolean = false,
    @SerializedName("ec_promotional_item")
    val promotionalItem: List<UtherPromotionItem>? = null,
    @SerializedName("ec_promotion")
    val promotion: UtherProductPromotion? = null,
    @SerializedName("ec_cross_promo_act_ids")
    val crossPromoActIds: List<String>? = null,
    @SerializedName("ec_redeemable_campaigns")
    val redeemableCampaigns: List<UtherCampaigns>? = null,
    @SerializedName("ec_events")
    val events: List<UtherEvent>? = null,
    @SerializedName("ec_metro_express_city")
    val metroExpressCity: String? = null,
    @SerializedName("ec_metro_express_district")
    val metroExpressDistrict: String? = null,
    @SerializedName("ec_custom_fields")
    val customFields: JsonObject? = null
)
