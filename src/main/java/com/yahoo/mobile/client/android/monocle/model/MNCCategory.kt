/*
 * Models one node of a catalog taxonomy as a parcelable data class, built with a Builder or the
 * buildCategory helpers, which require an id. Its CID path is a comma-separated list of level_id
 * entries. buildCategoryPath rebuilds this path from a level-keyed map by calling addCategoryPath
 * for each entry, and setOriginalCategoryPath copies another category's path, cut short before
 * this category's level.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

/**
 * POJO class for MNC catalog taxonomy.
 *
 */
@Suppress("unused")
data class MNCCategory(
        val id: String,
        var title: String,
        val level: Int?,
        val productCount: Int,
        val isFake: Boolean,
        var isSellerDefined: Boolean,
        var cidPath: String
) : Parcelable {

    class Builder {
        internal var id: String? = null
        internal var title: String? = null
        internal var level: Int? = null
        internal var productCount = 0
        private var isFake = false
        private var isSellerDefined = false
        private var cidPath: String? = null

        /**
         * Throws IllegalStateException when no id was set. A null title or CID path becomes an
         * empty string, and the level stays null if it was never set.
         */
        @Throws(IllegalStateException::class)
        fun build(): MNCCategory {
            return id?.let {
                MNCCategory(
                        id = it,
                        title = title ?: "",
                        level = level,
                        productCount = productCount,
                        isFake = isFake,
                        isSellerDefined = isSellerDefined,
                        cidPath = cidPath ?: ""
                )
            } ?: throw IllegalStateException("id is missing")
        }

        fun setId(id: String) = apply { this.id = id }
        fun setTitle(title: String?) = apply { this.title = title }
        fun setLevel(level: Int) = apply { this.level = level }
        fun setProductCount(count: Int) = apply { this.productCount = count }
        fun setIsFake(isFake: Boolean) = apply { this.isFake = isFake }
        fun setIsSellerDefined(isSellerDefined: Boolean) = apply { this.isSellerDefined = isSellerDefined }
        fun setCidPath(cidPath: String?) = apply { this.cidPath = cidPath }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MNCCategory> = object : Parcelable.Creator<MNCCategory> {
            override fun createFromParcel(parcel: Parcel): MNCCategory {
                return MNCCategory(parcel)
            }

            override fun newArray(size: Int): Array<MNCCategory?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Sentinel category with id "#none" and a null level, so isValidCategory counts it as
         * valid.
         */
        val none =
                buildCategory {
                    setId("#none")
                }

        /**
         * Builds [MNCCategory] with the given [init] block.
         *
         * Internally creates a builder object, initializes it with the passed [init] block and
         * then calls [Builder.build] to create the [MNCCategory] object.
         */
        fun buildCategory(init: Builder.() -> Unit) =
                Builder().apply { init() }.build()

        /**
         * Builds [MNCCategory] with the given category ID and [init] block.
         */
        fun buildCategory(id: String, init: Builder.() -> Unit = {}) =
                Builder().setId(id).apply { init() }.build()
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them. A null string read back
     * becomes empty, and the level goes through readValue so that a null level is kept.
     */
    constructor(parcel: Parcel): this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readString() ?: "")

    fun addCategoryPath(category: MNCCategory) {
        // This checks this category's level, not the level of the category being appended.
        if (level == null) {
            return
        }
        // A category with level 2 and id 123 gives "2_123", so the path "1_10" becomes
        // "1_10,2_123". An entry already in the path is not added again.
        val appendCidPath = "${category.level}_${category.id}"
        if (cidPath.isEmpty()) {
            cidPath = appendCidPath
        } else if (!cidPath.contains(appendCidPath)) {
            // Append it to the end of the CID path
            cidPath += ",$appendCidPath"
        }
    }

    fun buildCategoryPath(catTree: Map<Int, MNCCategory>?) {
        if (catTree != null) {
            // Clears the old path, then appends one entry per map value in the map's iteration
            // order. A null map leaves the path unchanged.
            cidPath = ""
            for(category in catTree.values) {
                addCategoryPath(category)
            }
        }
    }

    /**
     * A [MNCCategory] is valid if it has a valid [id] and [level];
     * However, level 0 category is considered invalid.
     *
     */
    val isValidCategory: Boolean get() {
        return id.isNotEmpty() && (level == null || level > 0)
    }

    fun setOriginalCategoryPath(originalCategory: MNCCategory?) {
        originalCategory?.let { category ->
            val levelPattern = "${level}_"

            category.cidPath.also { path ->
                var index = path.indexOf(levelPattern)

                cidPath = path
                // With level 2 and an original path of "1_10,2_123,3_7", the pattern "2_" is found
                // at index 5, and the path becomes "1_10", dropping the comma as well. If the
                // pattern is absent or at the start, the whole path is copied.
                if (index > 0) {
                    cidPath = path.substring(0, index-1)
                }
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(id)
            writeString(title)
            writeValue(level)
            writeInt(productCount)
            writeByte(if (isFake) 1 else 0)
            writeByte(if (isSellerDefined) 1 else 0)
            writeString(cidPath)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
