/*
 * Holds the app's shared constants as fields of an interface, so each one is implicitly public,
 * static and final and any class can read it by name or by implementing the interface. There are
 * no methods and no mutable state: the values are numeric analytics space ids, key strings, server
 * field and sort tokens, status, payment and response codes, and analytics event, parameter and
 * screen names. Every field is a compile-time constant, so javac copies its value into each class
 * that reads it. Changing a value here therefore takes effect only after those reading classes are
 * recompiled too.
 */
package com.yahoo.hkdeals.constans;

/**
 * Being an interface, this cannot be instantiated, and a class that implements it inherits every
 * name unqualified. Equal values in different groups below are legal, so code that receives one of
 * these strings must know from context which group it belongs to.
 */
public interface Constants {

    /**
     * Numeric space ids typed long by the L suffix. Each id except NOTIFICATION_MESSAGELIST has a
     * screen-name string with the same suffix further down. The last two ids are lower than
     * several declared above them, so position in this list says nothing about numeric order.
     */
    long FLURRY_SPACE_ID_SHOPPINGCART = 964445206L;
    long FLURRY_SPACE_ID_DISCOVER = 964445225L;
    long FLURRY_SPACE_ID_CATEGORY_HOME = 964445226L;
    long FLURRY_SPACE_ID_CATEGORY_LISTING = 964445227L;
    long FLURRY_SPACE_ID_SEARCH_START = 964445228L;
    long FLURRY_SPACE_ID_ITEM_DEALS_SELLER = 964445230L;
    long FLURRY_SPACE_ID_ITEM_PICTURES = 964445231L;
    long FLURRY_SPACE_ID_ITEM_DEALS_MAP = 964445232L;
    long FLURRY_SPACE_ID_ITEM_STORE = 964445233L;
    long FLURRY_SPACE_ID_ITEM_DEALS = 964445234L;
    long FLURRY_SPACE_ID_DEALS_EDIT_INFO = 964445237L;
    long FLURRY_SPACE_ID_DEALS_PAYMENT = 964445238L;
    long FLURRY_SPACE_ID_DEALS_PAYOK = 964445239L;
    long FLURRY_SPACE_ID_DEALS_PAYFAIL = 964445240L;
    long FLURRY_SPACE_ID_STORE_PAYLIST = 964445241L;
    long FLURRY_SPACE_ID_STORE_EDIT_INFO = 964445242L;
    long FLURRY_SPACE_ID_STORE_PAYOK = 964445243L;
    long FLURRY_SPACE_ID_STORE_PAYMENT = 964445319L;
    long FLURRY_SPACE_ID_STORE_PAYFAIL = 964445320L;
    long FLURRY_SPACE_ID_ORDER_ALL = 964445322L;
    long FLURRY_SPACE_ID_ORDER_COUPON = 964445323L;
    long FLURRY_SPACE_ID_ORDER_DETAILS_STORE = 964445324L;
    long FLURRY_SPACE_ID_ORDER_DETAILS_DEALS = 964445325L;
    long FLURRY_SPACE_ID_COUPON_DETAILS = 964445326L;
    long FLURRY_SPACE_ID_MY_ACCOUNT = 964445327L;
    long FLURRY_SPACE_ID_STORE_MAIN = 964445330L;
    long FLURRY_SPACE_ID_STORE_INFO = 964445331L;
    long FLURRY_SPACE_ID_STORE_CATEGORY = 964445332L;
    long FLURRY_SPACE_ID_STORE_CONTACT = 964445333L;
    long FLURRY_SPACE_ID_SEARCH_START_STORE = 964445334L;
    long FLURRY_SPACE_ID_SEARCH_LISTING_STORE = 964445335L;
    long FLURRY_SPACE_ID_FAVORIATE_STORE = 964445336L;
    long FLURRY_SPACE_ID_FAVORIATE_ITEM = 964445337L;
    long FLURRY_SPACE_ID_EDIT_LOCATE = 964445308L;
    long FLURRY_SPACE_ID_NOTIFICATION_MESSAGELIST = 964445313L;

    /**
     * A plain field name, unlike the plus-prefixed token lists that follow it.
     */
    String FIELDS_RESULT_TOTAL = "resultsTotal";
    /**
     * Comma-separated tokens, each with a leading plus. This value is exactly FIELDS_LOCATION,
     * FIELDS_VARIANTS and FIELDS_SHIPPINGINFO joined by commas in that order, and
     * FIELDS_EXPECT_VARINTS is the same list with +VARIANTS left out. The joined strings are
     * spelled out literally, so editing a single-token constant does not update them.
     */
    String FIELDS_ALL = "+LOCATIONS,+VARIANTS,+SHIPPINGINFO";
    String FIELDS_STORE = "+PROMOTIONS,+CATEGORIES,+BANNERS";
    String FIELDS_EXPECT_VARINTS = "+LOCATIONS,+SHIPPINGINFO";
    String FIELDS_SHIPPINGINFO = "+SHIPPINGINFO";
    String FIELDS_LOCATION = "+LOCATIONS";
    /**
     * Unlike the other FIELDS lists, the tokens here carry no plus sign.
     */
    String FIELDS_ID_NAME = "id,name";
    String FIELDS_VARIANTS = "+VARIANTS";

    String PRODUCT_ID = "product_id";
    String VARIANT_ID = "variant_id";
    /**
     * Key and values are all upper case, unlike most keys in this file. String comparison is
     * case-sensitive, so a rule arriving as "cod" would not equal CHARGE_RULE_COD.
     */
    String CHARGE_RULE = "CHARGE_RULE";
    String CHARGE_RULE_COD = "COD";
    String CHARGE_RULE_FREE = "FREE";
    String CHARGE_RULE_SINGLE = "SINGLE";
    String CHARGE_RULE_ADVANCED = "ADVANCED";
    /**
     * Payment method codes compared by exact string. PAY_METHOD_Master is mixed case ("Master")
     * while the rest are upper case, so matching it needs that exact spelling.
     */
    String PAY_METHOD_VISA = "VISA";
    String PAY_METHOD_Master = "Master";
    String PAY_METHOD_AMEX = "AMEX";
    String PAY_METHOD_GOOGLE_PAY = "GOOGLEPAY";
    String PAY_METHOD_APPLE_PAY = "APPLEPAY";
    String PAY_METHOD_OCTOPUS = "OCTOPUS";
    String PAY_METHOD_PPS = "PPS";
    String PAY_METHOD_UPAY = "UPAY";
    /**
     * Coupon status codes. PENDING, REFUNDED, PARTIAL_REFUNDED and FAILED hold the same strings as
     * the ORDER_STATUS values below, so such a string alone cannot show which set it came from.
     * ALL has no order counterpart.
     */
    String COUPON_STATUS_ALL = "ALL";
    String COUPON_STATUS_VALID="VALID";
    String COUPON_STATUS_REDEEMED="REDEEMED";
    String COUPON_STATUS_PARTIAL_REFUNDED="PARTIAL_REFUNDED";
    String COUPON_STATUS_EXPIRED="EXPIRED";
    String COUPON_STATUS_PENDING = "PENDING";
    String COUPON_STATUS_REFUNDED = "REFUNDED";
    String COUPON_STATUS_SUCCESS = "SUCCESS";
    String COUPON_STATUS_FAILED = "FAILED";
    /**
     * Order status codes. OK and REFUND_PROCESSING appear only in this set.
     */
    String ORDER_STATUS_PENDING = "PENDING";
    String ORDER_STATUS_OK = "OK";
    String ORDER_STATUS_REFUND_PROCESSING = "REFUND_PROCESSING";
    String ORDER_STATUS_PARTIAL_REFUNDED = "PARTIAL_REFUNDED";
    String ORDER_STATUS_REFUNDED = "REFUNDED";
    String ORDER_STATUS_FAILED = "FAILED";
    /**
     * Keys for the payment flow's URLs and methods. PAY_METHOD is the key "pay_methods", distinct
     * from the PAY_METHOD_ code values above.
     */
    String PAY_SUCCESS_URL = "pay_success_url";
    String PAY_FAILED_URL = "pay_failed_url";
    String PAY_METHOD = "pay_methods";
    String PAY_URL = "pay_url";
    String PAY_CANCEL_URL = "pay_cancel_url";
    String PROPERTY_NAME_STORE_LOWERCASE = "store";
    String PROPERTY_NAME_DEALS_LOWERCASE = "deals";
    String PLATFORM_ANDROID = "ANDROID";
    /**
     * Int codes, unlike the string GOODS_TYPE values below. They are distinct, so a switch can
     * tell them apart.
     */
    int TREASURE_DEALS = 1;
    int TREASURE_STORE = 2;
    String IS_FROM_CART = "IS_FROM_CART";
    String GOODS_TYPE = "TYPE";
    String GOODS_TYPE_STORE = "STORE";
    String GOODS_TYPE_DEALS = "DEALS";
    String ORDER_NUMBER = " order_number";
    /**
     * Response codes are held as strings, so they must be compared with equals against a string
     * code. An int 20003 or a boxed Integer never equals "20003".
     */
    String NET_ERROR_LIMIT_CODE = "20003";
    /**
     * Held as a string. Arithmetic needs parsing first, e.g. Integer.parseInt("1") gives 1.
     */
    String presupposeQuantity="1";
    /**
     * Share channel names, all upper case and compared by exact string.
     */
    String FACEBOOK="FACEBOOK";
    String WHATSAPP="WHATSAPP";
    String EMAIL="EMAIL";
    String WEIXIN="WEIXIN";
    String LINE="LINE";
    String SMS="SMS";

    String DELIVERY_STYLE = "delivery_style";
    String IS_HIDE_SOLD_QUANTITY = "ishidesoldquantity";
    /**
     * Another string response code, compared with equals like NET_ERROR_LIMIT_CODE.
     */
    String ORDER_CREATE_OK = "20100";
    String PICK_UP_SELF_STYLE = "pick_up_self_style";
    String DELIVERY_SHIP_ID = "delivery_ship_id";
    String CART_ITEM_NUM = "cart_item_num";
    String CART_VARIANTS_ITEM = "variants_item";
    String DELIVERY_TYPE = "delivery_type";
    String MERCHANT_CUSTCID = "merchant_custCid";
    String SELECT_ITEM_ID = "select_item_id";
    String PRODUCT_ITEM = "product_item";
    String FROM_PICK_UP = "from_pick_up";
    String FROM_TAG = "from_tag";
    String IS_DEALS_PURCHASE_FLOW = "is_deals_purchase_flow";
    String FROM_CHOSE_AREA = "from_chose_area";
    String CART_PRODUCT_ITEM_ID = "cart_variants_item_id";
    String CART_VARIANTS_ITEM_SHOP_ID = "cart_variants_item_shop_id";
    String CART_VARIANTS_ITEM_MERNAME ="cart_variants_item_mername";
    String DISCOUNT_TYPE_ECODE = "ECODE";

    String DELIVERY_TYPE_NAME = "delivery_type_name";
    String DELIVERY_TOTAL_FEE = "delivery_total_fee";
    String DELIVERY_TOTAL_PRICE = "delivery_total_price";

    /**
     * The leading zeros are part of the value. Integer.parseInt("007") gives 7, and
     * "7".equals("007") is false, so this must stay a string comparison.
     */
    String CATEGORY_SLID_ID_SELECT = "007";

    String LOCATION_ARRAY = "location_array";
    String LOCATION_ITEM = "location_item";
    String MERCHANT_CONTACTPHONE = "merchant_contactPhone";

    String MERCHANT_EMAIL = "merchant_email";
    String MERCHANT_CONTACTEXTRAINFO = "merchant_contactExtraInfo";

    String DISCOUNT_LIST = "discount_list";
    String DISCOUNT_PRICE = "discount_price";
    /**
     * Both limits are strings: the default is "10" and the other is "30". Integer.parseInt("30")
     * gives 30 for any numeric check, and comparing the strings themselves orders "10" and "30" by
     * characters, not numbers.
     */
    String  DEFAULT_CART_ITEM_LIMIT = "10";
    String  CART_ITEM_LIMIT = "30";
    /**
     * String response code, compared with equals; it differs from ORDER_CREATE_OK only in the
     * digits after "20".
     */
    String CODE_USE_COUPON_OK = "20000";

    /**
     * ABOUT_ID is the key and the constants after it are candidate values. Each value ends in
     * "_tv".
     */
    String ABOUT_ID = "about_id";
    String ABOUT_YAHOO_SERVICE = "yahoo_service_provision_tv";
    String ABOUT_SHOP_PRIVACY = "shop_privacy_tv";
    String ABOUT_PRIVACY = "privacy_tv";
    String ABOUT_SERVICE = "service_provision_tv";
    String ABOUT_HELP = "help_center_tv";
    String ABOUT_EVALUATE = "evaluate_tv";
    String ABOUT_CLEAR = "clear_setting_tv";
    String ABOUT_COPYRIGHT = "copyright_description_tv";

    /**
     * Event parameter values in lower snake case. Go by the values:
     * FLURRY_EVENT_PARAM_EDIT_SHOPPING holds "edit_shipping".
     */
    String FLURRY_EVENT_PARAM_BUY_THIS_TIME = "buy_this_time";
    String FLURRY_EVENT_PARAM_BUY_NEXT_TIME = "buy_next_time";
    String FLURRY_EVENT_PARAM_EDIT_SHOPPING = "edit_shipping";
    String FLURRY_EVENT_PARAM_SHIPPING_FEE_COUNTING = "shipping_fee_counting";
    String FLURRY_EVENT_PARAM_DISCOVER = "discover";

    /**
     * Event names follow a pattern of screen, then element, then action, ending in
     * "_view_classic", "_click", "_display", "_swipe" or "_loadmore".
     */
    String FLURRY_EVENT_SHOPPINGCART_VIEW_CLASSIC = "shoppingcart_view_classic";
    String FLURRY_EVENT_SHOPPINGCART_CARTS_CLICK = "shoppingcart_carts_click";

    String FLURRY_EVENT_DISCOVER_SORT_CLICK = "discover_sort_click";
    String  FLURRY_EVENT_DISCOVER_CATEFILTER_CLICK = "discover_catefilter_click";
    String FLURRY_EVENT_DISCOVER_ITEM_CLICK = "discover_item_click";
    String  FLURRY_EVENT_DISCOVER_ITEM_LOADMORE = "discover_item_loadmore";
    String  FLURRY_EVENT_DISCOVER_CATEGORY_CLICK = "discover_category_click";
    String FLURRY_EVENT_DISCOVER_VIEW_CLASSIC = "discover_view_classic";
    String FLURRY_EVENT_CATEGORYHOME_VIEW_CLASSIC = "categoryhome_view_classic";
    String FLURRY_EVENT_SEARCHSTART_VIEW_CLASSIC = "searchstart_view_classic";
    String FLURRY_EVENT_CATEGORYLISTING_VIEW_CLASSIC = "categorylisting_view_classic";

    String FLURRY_EVENT_MYACCOUNT_VIEW_CLASSIC = "myaccount_view_classic";
    String FLURRY_EVENT_ORDERALL_VIEW_CLASSIC = "orderall_view_classic";
    String FLURRY_EVENT_ORDERCOUPON_VIEW_CLASSIC = "ordercoupon_view_classic";
    String FLURRY_EVENT_FAVSTORE_VIEW_CLASSIC = "favstore_view_classic";
    String FLURRY_EVENT_FAVITEM_VIEW_CLASSIC = "favitem_view_classic";
    String FLURRY_EVENT_EDITLOCATE_VIEW_CLASSIC = "editlocate_view_classic";

    String FLURRY_EVENT_PAYFAILSTORE_VIEW_CLASSIC = "payfailstore_view_classic";
    String FLURRY_EVENT_PAYOKSTORE_VIEW_CLASSIC = "payokstore_view_classic";
    String FLURRY_EVENT_PAYFAILDEALS_VIEW_CLASSIC = "payfaildeals_view_classic";
    String FLURRY_EVENT_PAYOKDEALS_VIEW_CLASSIC = "payokdeals_view_classic";
    String FLURRY_EVENT_SEARCHSTARTSTORE_VIEW_CLASSIC = "searchstartstore_view_classic";
    String FLURRY_EVENT_SEARCHLISTINGSTORE_VIEW_CLASSIC = "searchlistingstore_view_classic";
    String FLURRY_EVENT_COUPON_VIEW_CLASSIC = "coupon_view_classic";
    String FLURRY_EVENT_STORECATE_VIEW_CLASSIC = "storecate_view_classic";
    String FLURRY_EVENT_STORECONTACT_VIEW_CLASSIC = "storecontact_view_classic";
    String FLURRY_EVENT_STOREINFO_VIEW_CLASSIC = "storeinfo_view_classic";
    String FLURRY_EVENT_STOREPAYMENT_VIEW_CLASSIC = "storepayment_view_classic";
    String FLURRY_EVENT_STOREPAYLIST_VIEW_CLASSIC = "storepaylist_view_classic";
    String FLURRY_EVENT_STOREEDITINFO_VIEW_CLASSIC = "storeeditinfo_view_classic";
    String FLURRY_EVENT_DEALSPAYMENT_VIEW_CLASSIC = "dealspayment_view_classic";
    String FLURRY_EVENT_DEALSEDITINFO_VIEW_CLASSIC = "dealseditinfo_view_classic";
    String FLURRY_EVENT_DEALSMAP_VIEW_CLASSIC = "dealsmap_view_classic";
    String FLURRY_EVENT_DEALSSELLER_VIEW_CLASSIC = "dealsseller_view_classic";
    String FLURRY_EVENT_DEALS_VIEW_CLASSIC = "deals_view_classic";
    String FLURRY_EVENT_ITEMPICS_VIEW_CLASSIC = "itempics_view_classic";
    String FLURRY_EVENT_ITEM_VIEW_CLASSIC = "item_view_classic";
    String FLURRY_EVENT_STOREORDER_VIEW_CLASSIC = "storeorder_view_classic";
    String FLURRY_EVENT_STORE_VIEW_CLASSIC = "store_view_classic";
    String FLURRY_EVENT_DEALSORDER_VIEW_CLASSIC = "dealsorder_view_classic";


    /**
     * Every event in this group starts with "common_" and ends with "_click". The extra spaces
     * before the equals sign do not affect the values.
     */
    String FLURRY_EVENT_COMMON_MBOX_CLICK  = "common_mbox_click";
    String FLURRY_EVENT_COMMON_SHOPPINGCART_CLICK  = "common_shoppingcart_click";
    String FLURRY_EVENT_COMMON_DISCOVER_CLICK  = "common_discover_click";
    String FLURRY_EVENT_COMMON_CATEGORY_CLICK  = "common_category_click";
    String FLURRY_EVENT_COMMON_MYACCOUNT_CLICK  = "common_myaccount_click";
    String FLURRY_EVENT_COMMON_SEARCH_CLICK  = "common_search_click";
    String FLURRY_EVENT_COMMON_FAVORITE_CLICK  = "common_favorite_click";

    String  FLURRY_EVENT_DISCOVER_CATEGORY_DISPLAY = "discover_category_display";
    String  FLURRY_EVENT_DISCOVER_CMS_CLICK = "discover_cms_click";
    String FLURRY_EVENT_DISCOVER_CMS_DISPLAY = "discover_cms_display";

    /**
     * The constant name is camel case, but its value is all lower case.
     */
    String isAddToCart = "isaddtocart";
    String  SHOW_HOME_FRAGMENT = "show_home_fragment";

    /**
     * ITEM_ and STATUS_ hold the same four strings. "SOLDOUT".equals(ITEM_SOLDOUT) and
     * "SOLDOUT".equals(STATUS_SOLDOUT) are both true, so either set matches the same data.
     */
    String ITEM_PREANNOUNCE = "PREANNOUNCE";
    String ITEM_SOLDOUT = "SOLDOUT";
    String ITEM_CLOSED = "CLOSED";
    String ITEM_SELLING = "SELLING";

    String STATUS_PREANNOUNCE = "PREANNOUNCE";
    String STATUS_SELLING = "SELLING";
    String STATUS_SOLDOUT = "SOLDOUT";
    String STATUS_CLOSED = "CLOSED";

    String MERCHANT_ID = "merchant_id";
    String MERCHANT_NAME = "merchant_name";
    String MERCHANT_DESCRIPTION = "description";
    String MERCHANT_CATEGORIED = "merchant_categories";
    String MERCHANT_CATEGORIED_ID = "merchant_categoried_id";
    String MERCHANT_CATEGORIED_NAME = "merchant_categoried_name";
    String MERCHANT_CATEGORIED_PARENTID = "merchant_categoried_parentid";
    String MERCHANT_PRODUCTS_COUNTS = "merchant_products_counts";
    String MERCHANT_DATA = "MERCHANT_DATA";
    /**
     * Sort direction and sort-by tokens. SORT_BY_SALES and SORT_BY_WEIGHT both hold "weight", so
     * both match the same key, and a string switch using both as case labels fails to compile as a
     * duplicate label.
     */
    String SORT_DESC = "desc";
    String SORT_ASC = "asc";
    String SORT_BY_PTIME = "ptime";
    String SORT_BY_WEIGHT = "weight";

    String SORT_BY_CURP = "curp";

    String SORT_BY_REL = "rel";

    String SORT_BY_SALES = "weight";
    /**
     * Both values begin with a minus sign, which is part of the token and must be kept when the
     * token is passed on.
     */
    String SORT_BY_DEALS = "-prop_3";
    String SORT_BY_STORE = "-prop_2";

    /**
     * Keys for sort state, separate from the sort token values above.
     */
    String SORT_SORT = "sort_sort";
    String SORT_SOURCE = "sort_source";
    String SORT_PRICE = "sort_price";

    String PRODUCER_ID = "hkdeals";

    /**
     * Shipping types are split between this constant and SHIP_TYPE_SELF_PICKUP further down, both
     * upper case.
     */
    String SHIP_TYPE_DELIVERY = "DELIVERY";
    /**
     * Lower-case category names: the product value is plural, the merchant value singular.
     */
    String LIKES_PRODUCT="products";
    String LIKES_MERCHANT="merchant";


    /**
     * Keys for passing a location's latitude, longitude and name together.
     */
    String MAP_LATITUDE="map_latitude";
    String MAP_LONGITUDE="map_longitude";
    String MAP_NAME="map_name";
    String SHIP_TYPE_SELF_PICKUP = "SELF_PICKUP";
    String  FLURRY_EVENT_DEALS_INFO_CLICK = "deals_info_click";
    String FLURRY_EVENT_STORE_PAYOK_INFO_CLICK = "storepayok_info_click";
    String FLURRY_EVENT_STORE_PAYFAIL_INFO_CLICK = "storepayfail_info_click";
    String FLURRY_EVENT_DEALS_PAYOK_INFO_CLICK = "dealspayok_info_click";
    String FLURRY_EVENT_STORE_PAYLIST_INFO_CLICK = "storepaylist_info_click";
    String FLURRY_EVENT_DEALS_PAYFAIL_INFO_CLICK = "dealspayfail_info_click";
    /**
     * The name says BLOCK_EU, but the value follows the view pattern: "blocker_view_classic".
     */
    String FLURRY_EVENT_NAME_BLOCK_EU = "blocker_view_classic";
    String FLURRY_EVENT_STORE_PAYLIST_NEXT_CLICK = "storepaylist_next_click";
    String  FLURRY_EVENT_DEALS_EDIT_INFO_CLICK = "dealseditinfo_info_click";
    String FLURRY_EVENT_DEALS_EDIT_INFO_NEXT = "dealseditinfo_next_click";
    String FLURRY_EVENT_DEALS_BUYNOW_CLICK = "deals_buynow_click";
    String FLURRY_EVENT_DEALS_ADDTOCART_CLICK = "deals_addtocart_click";
    String FLURRY_EVENT_DEALS_RECOMMEND_DISPLAY = "deals_recommend_display";
    String FLURRY_EVENT_DEALS_RECOMMEND_CLICK = "deals_recommend_click";
    String FLURRY_EVENT_DEALS_FOLLOW_CLICK = "deals_follow_click";
    String FLURRY_EVENT_DEALS_SHARE_CLICK = "deals_share_click";
    String FLURRY_EVENT_DEALS_SHOPPINGCART_CLICK = "deals_shoppingcart_click";
    String FLURRY_EVENT_DEALS_PICTURES_SWIPE = "deals_pictures_swipe";
    String FLURRY_EVENT_DEALS_PICTURES_CLICK = "deals_pictures_click";
    String  FLURRY_EVENT_DEALS_INFO_DISPLAY = "deals_info_display";
    String FLURRY_EVENT_DEALS_SELLER_CLICK = "deals_seller_click";

    String FLURRY_EVENT_ITEM_PICTURES_SWIPE = "item_pictures_swipe";
    String FLURRY_EVENT_ITEM_PICTURES_CLICK = "item_pictures_click";
    String FLURRY_EVENT_ITEM_INFO_DISPLAY = "item_info_display";
    String FLURRY_EVENT_ITEM_INFO_CLICK = "item_info_click";
    String FLURRY_EVENT_ITEM_BUYNOW_CLICK = "item_buynow_click";
    String FLURRY_EVENT_ITEM_ADDTOCART_CLICK = "item_addtocart_click";
    String FLURRY_EVENT_ITEM_RECOMMEND_DISPLAY = "item_recommend_display";
    String FLURRY_EVENT_ITEM_RECOMMEND_CLICK = "item_recommend_click";
    String FLURRY_EVENT_ITEM_FOLLOW_CLICK = "item_follow_click";
    String FLURRY_EVENT_ITEM_SHARE_CLICK = "item_share_click";
    String FLURRY_EVENT_ITEM_SHOPPINGCART_CLICK = "item_shoppingcart_click";
    String FLURRY_EVENT_ITEMPICS_CLOSE_CLICK = "itempics_close_click";
    String FLURRY_EVENT_ITEM_SELLER_CLICK = "item_seller_click";
    String  FLURRY_EVENT_ITEMPICS_PICTURES_SWIPE = "itempics_pictures_swipe";

    String FLURRY_EVENT_PARAM_SAVE_INFO = "save_info";
    String FLURRY_EVENT_PARAM_UNSAVE_INFO = "unsave_info";
    String FLURRY_EVENT_PARAM_USE_COUPON = "use_coupon";
    String FLURRY_EVENT_PARAM_UNUSE_COUPON = "unuse_coupon";
    String FLURRY_EVENT_PARAM_ADD_AMOUNT = "add_amount";
    String FLURRY_EVENT_PARAM_REDUCE_AMOUNT = "reduce_amount";
    /**
     * The only parameter value here with a hyphen instead of an underscore.
     */
    String FLURRY_EVENT_PARAM_REPAY = "re-pay";
    /**
     * These two values are non-ASCII. The source must be compiled with a UTF-8 encoding setting,
     * or the compiled strings differ from these characters and will not match.
     */
    String FLURRY_EVENT_PARAM_SELF_PICKUP_CHINESE = "自行換領";
    String FLURRY_EVENT_PARAM_DELIVERY_CHINESE = "送貨";
    String  FLURRY_EVENT_PARAM_DELETE = "delete";
    String  FLURRY_EVENT_PARAM_ORDER_INQUIRY = "order_inquiry";

    // Flurry screen names
    String FLURRY_SCREEN_NAME_SHOPPINGCART = "shoppingcart";
    String FLURRY_SCREEN_NAME_DISCOVER = "discover";
    String FLURRY_SCREEN_NAME_CATEGORY_HOME = "category_home";
    String FLURRY_SCREEN_NAME_CATEGORY_LISTING = "category_listing";
    String FLURRY_SCREEN_NAME_SEARCH_START = "search_start";
    String FLURRY_SCREEN_NAME_ITEM_DEALS_SELLER = "item_deals_seller";
    String FLURRY_SCREEN_NAME_ITEM_PICTURES = "item_pictures";
    String FLURRY_SCREEN_NAME_ITEM_DEALS_MAP = "item_deals_map";
    String FLURRY_SCREEN_NAME_ITEM_STORE = "item_store";
    String FLURRY_SCREEN_NAME_ITEM_DEALS = "item_deals";
    String FLURRY_SCREEN_NAME_DEALS_EDIT_INFO = "deals_edit_info";
    String FLURRY_SCREEN_NAME_DEALS_PAYMENT = "deals_payment";
    String FLURRY_SCREEN_NAME_DEALS_PAYOK = "deals_payok";
    String FLURRY_SCREEN_NAME_DEALS_PAYFAIL = "deals_payfail";
    String FLURRY_SCREEN_NAME_STORE_PAYLIST = "store_paylist";
    String FLURRY_SCREEN_NAME_STORE_EDIT_INFO = "store_edit_info";
    String FLURRY_SCREEN_NAME_STORE_PAYOK = "store_payok";
    String FLURRY_SCREEN_NAME_STORE_PAYMENT = "store_payment";
    String FLURRY_SCREEN_NAME_STORE_PAYFAIL = "store_payfail";
    String FLURRY_SCREEN_NAME_ORDER_ALL = "order_all";
    String FLURRY_SCREEN_NAME_ORDER_COUPON = "order_coupon";
    String FLURRY_SCREEN_NAME_ORDER_DETAILS_STORE = "order_details_store";
    String FLURRY_SCREEN_NAME_ORDER_DETAILS_DEALS = "order_details_deals";
    String FLURRY_SCREEN_NAME_COUPON_DETAILS = "coupon_details";
    String FLURRY_SCREEN_NAME_MY_ACCOUNT = "my_account";
    String FLURRY_SCREEN_NAME_STORE_MAIN = "store_main";
    String FLURRY_SCREEN_NAME_STORE_INFO = "store_info";
    String FLURRY_SCREEN_NAME_STORE_CATEGORY = "store_category";
    String FLURRY_SCREEN_NAME_STORE_CONTACT = "store_contact";
    String FLURRY_SCREEN_NAME_SEARCH_START_STORE = "search_start_store";
    String FLURRY_SCREEN_NAME_SEARCH_LISTING_STORE = "search_listing_store";
    /**
     * The constant names spell FAVORIATE, but the values are "favorite_store" and "favorite_item",
     * and the values are what get sent.
     */
    String FLURRY_SCREEN_NAME_FAVORIATE_STORE = "favorite_store";
    String FLURRY_SCREEN_NAME_FAVORIATE_ITEM = "favorite_item";
    String FLURRY_SCREEN_NAME_EDIT_LOCATE = "edit_locate";

    /**
     * Keys for search state: the query text, condition, category and filter.
     */
    String SEARCH_KEY = "search_key";
    String SEARCH_CONDITION = "search_condition";
    String SEARCH_CATEGORY = "search_category";
    String SEARCH_FILTER = "search_filter";

    /**
     * Keys for category navigation and results, all lower snake case, including PRODUCT_Field
     * despite its mixed-case name.
     */
    String LINE_DIRECTION_CATEGORY = "line_direction_category";
    String CATEGORY_DIRECT_LINE = "category_direct_line";
    String HOT_KEY = "hot_key";
    String  CATEGORY_RESULT = "category_result";
    String PRODUCT_Field = "product_field";
    String PLACEHOLDER_PRODUCT_ITEM = "placeholder_product_item";

    /**
     * The only key here that begins with a dot and uses camel case. The dot is part of the value,
     * so any lookup must include it.
     */
    String CURR_FRAGMENT_ID = ".currentFragmentID";



}
