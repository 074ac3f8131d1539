package com.yahoo.mobile.client.android.monocle.criteria

/**
 * Each entry's value is the token sent in the search request, and toString returns it so an entry
 * can go straight into a query string.
 */
enum class ExtraFilter(override val value: String) : StringValue {

    // --- Feature filter ---
    ExtVideo("ext_video"),
    ExtImage("ext_image"),
    HasImage("has_image"),
    CampaignRedeemable("camp_redeemable"),
    HasGift("has_gift"),

    // --- Auction seller ---
    ExtSuperior("ext_superior"),
    ExtEaseSeller("ext_ease"),
    ExtStore("ext_store"),

    // --- Condition ---
    CondNew("con_new"),
    CondUsed("con_used"),

    // --- Auction selling type ---
    NonBidding("non_bidding"),
    Biddable("bidding"),

    // -- Auction price --
    HasBargain("has_bargain"),

    // --- Promotion ---
    PromoGroup("promo_group"),
    PromoBid("promo_bid"),
    PromoNew("promo_new"),
    PromoCloseSoon("promo_cls"),

    // --- Shipping ---
    InStock("ship_instk"),
    ShipPreOrder("ship_preorder"),
    /**
     * Uses the same token as Shipment.Free.
     */
    ShipFree("ship_free"),

    // --- Auction advanced option ---
    AuctionHasStock("has_stock"),
    AuctionHasCoupon("has_coupon"),

    // --- HK source ---
    // All stores in Hong Kong
    HkSourceAll(""),
    // Specific brands put up by auction sellers
    HkSourceStore("-prop_2"),
    // Auction sellers selling daily deals
    HkSourceDeals("-prop_3"),
    ;

    /**
     * Gives the raw token instead of the entry name.
     */
    override fun toString(): String = value
}
