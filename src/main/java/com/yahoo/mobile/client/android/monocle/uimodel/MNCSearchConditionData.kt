/*
 * Holds the state of one product search (keyword, barcode, cluster, category, seller, filters,
 * paging) and derives from it the query string and the search hint. The derived getters build on
 * each other: keyword prefers barCode, cluster falls back to the filter set's cluster, and
 * isInCategoryOrCluster decides what categoryOrClusterName and hintText show. The class is
 * Parcelable, so writeToParcel and the Parcel constructor must keep the same fields in the same
 * order, and clone depends on that round trip. applyAvailableSort and applyDefaultFilterSet change
 * the contents of filterSet, whose instance is fixed because it is a val.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

import android.location.Location
import android.os.Parcel
import android.os.Parcelable

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleConstants
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.criteria.MNCExtraCriteria
import com.yahoo.mobile.client.android.monocle.model.MNCCampaign
import com.yahoo.mobile.client.android.monocle.model.MNCCategory
import com.yahoo.mobile.client.android.monocle.model.MNCMetroLocation
import com.yahoo.mobile.client.android.monocle.model.MNCPromotion
import com.yahoo.mobile.client.android.monocle.model.MNCSeller

import kotlin.jvm.JvmField

/**
 * Because this is a data class, equals, hashCode and copy cover every constructor parameter,
 * including the private backing fields. copy passes the same filterSet reference to the new
 * object, so a copy and its source share one filter set; clone builds a separate instance through
 * a Parcel.
 */
data class MNCSearchConditionData @JvmOverloads constructor(
    private var _keyword: String? = "",
    private var _cluster: String? = null,
    var productIds: List<String>? = null,
    var category: MNCCategory? = null,
    var categoryExtra: MNCCategoryExtra? = null,
    val filterSet: MNCUiFilterSet = MNCUiFilterSet(),
    var srpEntry: SrpEntry = SrpEntry.None,
    var nddGroupId: String? = null,
    var barCode: String? = null,
    var seller: MNCSeller? = null,
    var gname: String? = null,
    var campaign: MNCCampaign? = null,
    var promotion: MNCPromotion? = null,
    var uiSpec: MNCSearchUiSpec = MNCSearchUiSpec(),
    var customDefaultFilterSet: MNCCustomDefaultFilterSet? = null,
    var extraCriteria: MNCExtraCriteria? = null,
    var gpsLocation: Location? = null,
    var metroLocation: MNCMetroLocation? = null,
    private var _offset: Int = 0,
    private var _limit: Int = MonocleConstants.SRP_PRODUCT_PAGE_SIZE,
    var backfill: Int = BACKFILL_TYPE_DEFAULT,
    var searchTarget: SearchTarget = SearchTarget.Product,
    var spaceId: String? = null
) : MNCConditionData(), Parcelable {

    /**
     * A non-empty barCode hides the stored keyword. For example, after keyword = "shoes" with
     * barCode "123", reading keyword gives "123". Setting keyword never clears barCode, and a null
     * value is stored as "".
     */
    override var keyword: String?
        get() = if (barCode.isNullOrEmpty()) _keyword else barCode
        set(keyword) {
            this._keyword = if (keyword == null) "" else keyword
        }

    /**
     * A campaign takes priority over everything else. The seller name is used only when the search
     * is not also inside a category or cluster. A null or empty name gives "" instead of a
     * formatted hint.
     */
    override val hintText: String?
        get() {
            val categoryName: String? = when {
                campaign != null -> string(R.string.ymnc_campaign_srp_header)
                isInStoreOrSeller && !isInCategoryOrCluster -> sellerName
                else -> categoryOrClusterName
            }
            return if (categoryName.isNullOrEmpty()) ""
            else string(R.string.ymnc_search_category_hint, categoryName)
        }


    val hasKeyword: Boolean
        get() = !keyword.isNullOrEmpty()

    val hasCategory: Boolean
        get() = category != null

    /**
     * && binds tighter than ||, so a categoryExtra alone is enough; a category counts only when
     * its isValidCategory is true.
     */
    val hasValidCategory: Boolean
        get() = categoryExtra != null || category != null && category!!.isValidCategory

    val hasSeller: Boolean
        get() = seller != null

    /**
     * Tried in order: the global-search text when outside any category or cluster, a non-empty
     * categoryExtra displayName, the category title, and finally the derived cluster.
     */
    val categoryOrClusterName: String?
        get() {
            return when {
                !isInCategoryOrCluster -> string(R.string.ymnc_search_global)

                categoryExtra != null
                    && !(categoryExtra?.displayName?.isEmpty() ?: true) -> categoryExtra?.displayName

                category != null -> category!!.title

                else -> cluster
            }
        }

    /**
     * An explicit _cluster wins. If it is null or empty, the filter set's cluster name is used,
     * except when that name equals CLUSTER_ALL_TEXT, which counts as no cluster.
     */
    var cluster: String?
        get() {
            var cluster = _cluster
            val filterCluster = filterSet.cluster
            if (cluster.isNullOrEmpty()) {
                cluster = if (filterCluster != null && "全部" != filterCluster.name) filterCluster.name else null
            }
            return cluster
        }
        set(value) {
            // Only the explicit value changes. Setting null or "" therefore lets the filter set's
            // cluster show through again.
            _cluster = value
        }


    /**
     * Returns the storeName when it is non-empty, otherwise the seller id, otherwise "" when there
     * is no seller or no id.
     */
    val sellerName: String
        get() {
            return if (seller?.storeName.isNullOrEmpty()) seller?.id ?: ""
            else seller!!.storeName!!
        }

    val isInStoreOrSeller: Boolean
        get() = hasSeller

    /**
     * At least one of category, cluster or categoryExtra must be present, and any category present
     * must be valid. For example, an invalid category plus a categoryExtra gives false, so
     * categoryOrClusterName falls back to the global text.
     */
    val isInCategoryOrCluster: Boolean
        get() = (hasCategory || hasCluster || categoryExtra != null)
            && (!hasCategory || category == null || category!!.isValidCategory)

    val hasCluster: Boolean
        get() = !cluster.isNullOrEmpty()

    var offset: Int
        get() = _offset
        /**
         * The internal setter keeps paging changes inside this module, while any caller can still
         * read the value.
         */
        internal set(value) {
            _offset = value
        }

    var limit: Int
        get() = _limit
        internal set(limit) {
            this._limit = limit
        }

    /**
     * nddGroupId overrides every other input. A non-empty barCode yields an empty string.
     * Otherwise the result is the keyword and the categoryExtra keyword joined by one space, e.g.
     * "bag" and "red" give "bag red", and "red" alone gives "red".
     */
    val searchableKeyword: String
        get() {
            if (!nddGroupId.isNullOrEmpty()) {
                return nddGroupId!!
            }

            if (!barCode.isNullOrEmpty()) {
                return ""
            }

            val searchString = StringBuilder()

            // barCode is already known to be empty at this point, so keyword here is the stored
            // _keyword.
            if (!keyword.isNullOrEmpty()) {
                searchString.append(keyword!!)
            }
            categoryExtra?.let {
                if (!categoryExtra?.keyword.isNullOrEmpty()) {
                    if (searchString.isNotEmpty()) {
                        searchString.append(" ")
                    }
                    searchString.append(categoryExtra!!.keyword)
                }
            }
            return searchString.toString()

        }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Enums are restored by ordinal,
     * so reordering SrpEntry or SearchTarget constants would break existing parcels. A null
     * filterSet or uiSpec is replaced with a fresh default.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readParcelable(MNCCategory::class.java.classLoader),
        parcel.readParcelable(MNCCategoryExtra::class.java.classLoader),
        parcel.readParcelable(MNCUiFilterSet::class.java.classLoader) ?: MNCUiFilterSet(),
        SrpEntry.values()[parcel.readInt()],
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(MNCSeller::class.java.classLoader),
        parcel.readString(),
        parcel.readParcelable(MNCCampaign::class.java.classLoader),
        parcel.readParcelable(MNCPromotion::class.java.classLoader),
        parcel.readParcelable(MNCSearchUiSpec::class.java.classLoader)
            ?: MNCSearchUiSpec(),
        parcel.readParcelable(MNCCustomDefaultFilterSet::class.java.classLoader),
        parcel.readParcelable(MNCExtraCriteria::class.java.classLoader),
        parcel.readParcelable(Location::class.java.classLoader),
        parcel.readParcelable(MNCMetroLocation::class.java.classLoader),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        SearchTarget.values()[parcel.readInt()],
        parcel.readString()
    )

    /**
     * writeValue records the class before the Parcelable data, so readValue can locate CREATOR and
     * rebuild the object. The position must be reset to 0 before reading, and the parcel is
     * recycled only after the new object exists.
     */
    public override fun clone(): MNCSearchConditionData {
        val parcel = Parcel.obtain()
        parcel.writeValue(this)
        parcel.setDataPosition(0)
        val newItem = parcel.readValue(MNCSearchConditionData::class.java.classLoader) as MNCSearchConditionData
        parcel.recycle()
        return newItem
    }

    
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the backing field rather than keyword, so a barcode is not saved into the keyword
        // slot.
        parcel.writeString(_keyword)
        parcel.writeString(_cluster)
        parcel.writeStringList(productIds)
        parcel.writeParcelable(category, flags)
        parcel.writeParcelable(categoryExtra, flags)
        parcel.writeParcelable(filterSet, flags)
        parcel.writeInt(srpEntry.ordinal)
        parcel.writeString(nddGroupId)
        parcel.writeString(barCode)
        parcel.writeParcelable(seller, flags)
        parcel.writeString(gname)
        parcel.writeParcelable(campaign, flags)
        parcel.writeParcelable(promotion, flags)
        parcel.writeParcelable(uiSpec, flags)
        parcel.writeParcelable(customDefaultFilterSet, flags)
        parcel.writeParcelable(extraCriteria, flags)
        parcel.writeParcelable(gpsLocation, flags)
        parcel.writeParcelable(metroLocation, flags)
        parcel.writeInt(_offset)
        parcel.writeInt(_limit)
        parcel.writeInt(backfill)
        parcel.writeInt(searchTarget.ordinal)
        parcel.writeString(spaceId)
    }

    
    override fun describeContents(): Int {
        return 0
    }

    /**
     * 將可用的排序方式重置 sort
     */
    fun applyAvailableSort(property: MNCAppProperty) {
        // The sort is reset only when the filter set's current sort matches none of the left,
        // price or right sort ids. The left ids depend on this condition.
        var needResetSort = false

        val filterBarConfig = property.filterBarConfig

        val leftSortIds = filterBarConfig.getLeftSortIds(this)
        val priceSortIds = filterBarConfig.priceSortIds
        val rightSortIds = filterBarConfig.rightSortIds

        val curLeftSort = leftSortIds.find { filterSet.hasSort(it) }

        if (curLeftSort == null) {
            val curPriceSort = priceSortIds.find { filterSet.hasSort(it) }
            if (curPriceSort == null) {
                val curLastSort = rightSortIds.find { filterSet.hasSort(it) }
                if (curLastSort == null) {
                    needResetSort = true
                }
            }
        }
        if (needResetSort) {
            val dialogInitializer = property.filterManager.dialogInitializer
            // The default sort comes from the dialog initializer and is computed for this
            // condition.
            val newSort = dialogInitializer.getDefaultSort(this)
            filterSet.setSort(newSort)
        }
    }

    /**
     * Passes this condition along, so the filter set can base its defaults on the current category
     * and seller.
     */
    fun applyDefaultFilterSet() = filterSet.resetToDefault(this)

    /**
     * Stored in parcels by ordinal.
     */
    enum class SrpEntry {
        None,
        CategoryNarrowDown,
        CategoryNarrowDownFromDialog
    }

    /**
     * Stored in parcels by ordinal.
     */
    enum class SearchTarget {
        Product,
        Merchant
    }

    companion object {
        /**
         * -1 is the constructor default for backfill. The other two values explicitly turn
         * backfill on or off.
         */
        const val BACKFILL_TYPE_DEFAULT = -1
        const val BACKFILL_TYPE_ENABLE = 1
        const val BACKFILL_TYPE_DISABLE = 0

        @JvmField
        val CREATOR = object : Parcelable.Creator<MNCSearchConditionData> {
            override fun createFromParcel(parcel: Parcel): MNCSearchConditionData {
                return MNCSearchConditionData(parcel)
            }

            override fun newArray(size: Int): Array<MNCSearchConditionData?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * 其實灌字串就相當於沒有指定
         */
        const val CLUSTER_ALL_TEXT = "全部"
    }
}
