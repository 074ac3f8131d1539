package com.yahoo.mobile.client.android.monocle.model

/**
 * Indicates the page type for other items
 */
enum class MNCOtherPageType {
    MerchantDd,
    MerchantDdSeeMore,
    VoucherDd,
    CampaignDd,
    PromotionDd,
    IntentDd,
    RelatedStoreDd,
    SmartCollectionDd,
    /**
     * A new constant breaks exhaustive when expressions until they handle it.
     */
    EventDd
}
