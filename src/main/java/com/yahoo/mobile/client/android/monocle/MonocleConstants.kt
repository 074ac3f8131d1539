package com.yahoo.mobile.client.android.monocle

import androidx.annotation.IntDef

object MonocleConstants {

    const val ACTION_REQUEST_COMPARSION_PRODUCTS = "action_request_comparsion_products"
    const val ACTION_REQUEST_SCROLL_TO_TOP = "action_request_scroll_to_top"
    const val ARG_SAVED_STATE = "saved_state"
    const val ARG_SEARCH_RESULT = "search_result"
    const val ARG_DEFAULT_FILTER_SET = "default_filter_set"
    const val ARG_EXTRA_FILTERS = "extra_filters"
    const val ARG_TRACKING_PARAMETER = "tracking_parameter"
    const val ARG_PRODUCT = "product"
    const val ARG_ENABLE_COMPARE_BUTTON = "enable_compare_button"
    const val ARG_TARGET_OPEN = "target_open"
    const val ARG_OPEN_PICKER_FROM_SECTION = "open_picker_from_section"
    const val ARG_CONDITION_DATA = "condition_data"

    /**
     * Custom filter related params
     *
     * @constant MAX_FILTER_SIZE the max filter size
     * @constant MAX_CUSTOM_FILTER_OPTIONS limit user to select options per section
     */
    const val MAX_FILTER_SIZE = 50
    /**
     * MONOCLE_CROSS_PROPERTY_BACKFILL_OFFSET below equals this page size (both 20).
     */
    const val MAX_CUSTOM_FILTER_OPTIONS = 20

    /**
     * Transition duration when user opens the filter section
     * @constant FILTER_SECTION_EXTEND_TRANSITION_DURATION
     */
    const val FILTER_SECTION_EXTEND_TRANSITION_DURATION = 150

    /**
     * Page size for product search request
     * @constant SRP_PRODUCT_PAGE_SIZE
     */
    const val SRP_PRODUCT_PAGE_SIZE = 20

    /**
     * Offset used during the cross-property merchant backfill
     * @constant MONOCLE_CROSS_PROPERTY_BACKFILL_OFFSET
     */
    const val MONOCLE_CROSS_PROPERTY_BACKFILL_OFFSET = 20

    const val STORE_VOUCHER_ROOT_CATEGORY_ID = "152984510"
    const val CATEGORY_ID_PREDICTED_CLOTHES = "predicted_category_clothes"

    const val RESULT_KEY_MERCHANT_BACKFILL = "merchant_backfill"
    /**
     * Merchant backfill pages are half the product page size: 10 versus 20.
     */
    const val SRP_MERCHANT_BACKFILL_PAGE_SIZE = 10

    /*
     * Error code
     */

    // Unknown error
    const val ERROR_UNKNOWN = 0

    // No network connectivity
    const val ERROR_NO_NETWORK_CONNECTION = -1

    // Can't find server
    const val ERROR_UNKNOWN_HOST = -2

    /**
     * The request timed out.
     */
    const val ERROR_SOCKET_TIMEOUT = -3

    // Error returned due to cancellation of request
    const val ERROR_CANCELED = -11

    /*
     * Result code
     */
    @IntDef(
        STATUS_NO_CONTENT_GENERAL,
        STATUS_NO_CONTENT_GENERAL_FILTERS,
        STATUS_NO_CONTENT_INSTORE,
        STATUS_NO_CONTENT_INSTORE_FILTERS,
        STATUS_NO_CONTENT_INSTORE_CATEGORY,
        STATUS_NO_CONTENT_SIMILAR_PRODUCTS,
        STATUS_NO_CONTENT_INCATEGORY,
        ERROR_NO_NETWORK_CONNECTION,
        ERROR_UNKNOWN_HOST,
        ERROR_SOCKET_TIMEOUT,
        ERROR_UNKNOWN,
        ERROR_CANCELED
    )
    /**
     * SOURCE retention: lint checks the annotation and it is not kept at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ResultStatus

    /**
     * Status codes fill -4 to -10, between ERROR_SOCKET_TIMEOUT (-3) and ERROR_CANCELED (-11), so
     * every ResultStatus value from 0 to -11 is distinct.
     */
    const val STATUS_NO_CONTENT_GENERAL = -4
    const val STATUS_NO_CONTENT_GENERAL_FILTERS = -5
    const val STATUS_NO_CONTENT_INSTORE = -6
    const val STATUS_NO_CONTENT_INSTORE_CATEGORY = -7
    const val STATUS_NO_CONTENT_INSTORE_FILTERS = -8
    const val STATUS_NO_CONTENT_SIMILAR_PRODUCTS = -9
    const val STATUS_NO_CONTENT_INCATEGORY = -10

    /*
     * API
     */

    const val API_TIMEOUT_IN_SECOND = 10L
    const val MONOCLE_SP_PREFIX_NO_LOGIN = "NOGUID"

    /*
     * UI settings
     */
    const val MONOCLE_SRP_GRID_SPAN_COUNT = 2

    /*
     * Permission
     */
    const val REQUEST_CODE_OPEN_APP_SETTING_PAGE = 1
    /**
     * Shares value 1 with REQUEST_CODE_OPEN_APP_SETTING_PAGE, so code 1 alone does not tell the
     * two requests apart.
     */
    const val REQUEST_PERMISSION_IMAGE_SEARCH = 1
}
