/*
 * Reads the arguments of an "other page" screen out of one Bundle. The outer helper turns the int
 * stored under "other_page_type" into an MNCOtherPageType and hands the same bundle to one of
 * eight typed reader classes. Every reader looks under "other_page_data". Campaign, event and
 * promotion readers treat that entry as a nested Bundle whose entries are keyed by each model
 * class's simple name. The other five read a single Parcelable from it directly. Every getter
 * throws IllegalStateException when its value is absent, so the caller must pick the reader that
 * matches the page type.
 */
package com.yahoo.mobile.client.android.monocle.view.utils

import android.os.Bundle
import com.yahoo.mobile.client.android.monocle.model.MNCCampaign
import com.yahoo.mobile.client.android.monocle.model.MNCEvent
import com.yahoo.mobile.client.android.monocle.model.MNCOtherPageType
import com.yahoo.mobile.client.android.monocle.model.MNCPromotion
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.model.MNCSmartCollectionPageData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCIntentNativeAds
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

class MNCOtherPageBundleHelper(
    private val bundle: Bundle
) {

    companion object

    fun getPageType(): MNCOtherPageType {
        // The stored int is used as an enum ordinal, so reordering MNCOtherPageType constants
        // changes what saved values mean. A missing key reads as 0, which gives the first
        // constant. A value past the last constant throws an index exception.
        return MNCOtherPageType.values()[bundle.getInt("other_page_type")]
    }

    /**
     * Each getter builds a new reader. The nested-bundle readers (campaign, event, promotion)
     * throw at this call if "other_page_data" is missing, not later in their getters.
     */
    fun getCampaignDd(): CampaignDdArgs {
        return CampaignDdArgs(bundle)
    }

    fun getMerchantDd(): MerchantDdArgs {
        return MerchantDdArgs(bundle)
    }

    fun getMerchantDdSeeMore(): MerchantDdSeeMoreArgs {
        return MerchantDdSeeMoreArgs(bundle)
    }

    fun getRelatedStoreDd(): RelatedStoreDdArgs {
        return RelatedStoreDdArgs(bundle)
    }

    fun getEventDd(): EventDdArgs {
        return EventDdArgs(bundle)
    }

    fun getSmartCollectionDd(): SmartCollectionDdArgs {
        return SmartCollectionDdArgs(bundle)
    }

    fun getPromotionDd(): PromotionDdArgs {
        return PromotionDdArgs(bundle)
    }

    fun getIntentDd(): IntentDdArgs {
        return IntentDdArgs(bundle)
    }

    class CampaignDdArgs(bundle: Bundle) {
        /**
         * Unpacked eagerly in the constructor and shadows the constructor parameter, so the
         * getters below see only the nested bundle.
         */
        private val bundle = bundle.getParcelable<Bundle>("other_page_data")
            ?: throw IllegalStateException("missing data")

        fun getConditionData(): MNCSearchConditionData {
            // The key is the class's simple name, such as "MNCSearchConditionData", so writer and
            // reader must agree on it and renaming the class changes the key.
            return bundle.getParcelable(MNCSearchConditionData::class.java.simpleName)
                ?: throw IllegalStateException("missing conditionData")
        }

        fun getCampaignList(): ArrayList<MNCCampaign> {
            // Only a missing list throws; an empty list is returned as is.
            return bundle.getParcelableArrayList(MNCCampaign::class.java.simpleName)
                ?: throw IllegalStateException("missing campaign list")
        }
    }

    class MerchantDdArgs(bundle: Bundle) {
        /**
         * Keeps the outer bundle, so nothing is checked until getSeller reads the seller stored
         * directly under "other_page_data".
         */
        private val bundle = bundle

        fun getSeller(): MNCSeller {
            return bundle.getParcelable("other_page_data")
                ?: throw IllegalStateException("missing seller")
        }
    }

    class MerchantDdSeeMoreArgs(bundle: Bundle) {
        private val bundle = bundle

        fun getConditionData(): MNCSearchConditionData {
            // Here the condition data sits directly under "other_page_data", not in a nested
            // bundle as in the campaign, event and promotion readers.
            return bundle.getParcelable("other_page_data")
                ?: throw IllegalStateException("missing conditionData")
        }
    }

    class RelatedStoreDdArgs(bundle: Bundle) {
        private val bundle = bundle

        fun getSeller(): MNCSeller {
            // Same layout as MerchantDdArgs: the seller is the whole "other_page_data" value.
            return bundle.getParcelable("other_page_data")
                ?: throw IllegalStateException("missing seller")
        }
    }

    class EventDdArgs(bundle: Bundle) {
        /**
         * Same nested layout as CampaignDdArgs; a missing nested bundle fails when the reader is
         * built.
         */
        private val bundle = bundle.getParcelable<Bundle>("other_page_data")
            ?: throw IllegalStateException("missing data")

        fun getConditionData(): MNCSearchConditionData {
            return bundle.getParcelable(MNCSearchConditionData::class.java.simpleName)
                ?: throw IllegalStateException("missing conditionData")
        }

        fun getEvent(): MNCEvent {
            return bundle.getParcelable(MNCEvent::class.java.simpleName)
                ?: throw IllegalStateException("missing event")
        }
    }

    class SmartCollectionDdArgs(bundle: Bundle) {
        private val bundle = bundle

        fun getPageData(): MNCSmartCollectionPageData {
            // The page data object is read directly from "other_page_data".
            return bundle.getParcelable("other_page_data")
                ?: throw IllegalStateException("missing page data")
        }
    }

    class PromotionDdArgs(bundle: Bundle) {
        /**
         * Nested bundle holding both the promotion and the condition data, each keyed by its
         * class's simple name.
         */
        private val bundle = bundle.getParcelable<Bundle>("other_page_data")
            ?: throw IllegalStateException("missing data")

        fun getPromotion(): MNCPromotion {
            return bundle.getParcelable(MNCPromotion::class.java.simpleName)
                ?: throw IllegalStateException("missing promotion")
        }

        fun getConditionData(): MNCSearchConditionData {
            return bundle.getParcelable(MNCSearchConditionData::class.java.simpleName)
                ?: throw IllegalStateException("missing conditionData")
        }
    }

    class IntentDdArgs(bundle: Bundle) {
        private val bundle = bundle

        fun getAds(): MNCIntentNativeAds {
            // The ads object is the whole "other_page_data" value; absence throws only when this
            // getter runs.
            return bundle.getParcelable("other_page_data")
                ?: throw IllegalStateException("missing ads")
        }
    }
}
