package com.yahoo.mobile.client.android.monocle.filters

/**
 * The configuration for creating a filter dialog.
 */
class FilterDialogConfig {
    private var formTypes: Array<String>? = null
    private var types: Array<String>? = null

    /**
     * Throws IllegalStateException with this message until setFormTypes has been called.
     */
    private val requireFormTypes: Array<String>
        get() = checkNotNull(formTypes) {
            "formTypes is missing"
        }

    /**
     * Throws IllegalStateException with this message until setTypes has been called.
     */
    private val requireTypes: Array<String>
        get() = checkNotNull(types) {
            "types is missing"
        }

    /**
     * Gets type of form by index.
     */
    fun getFormType(index: Int) = requireFormTypes[index]

    /**
     * Gets type by index.
     */
    fun getType(index: Int) = requireTypes[index]

    /**
     * Indexes passed to getType must be below this count, or the array access throws.
     */
    fun getTypeCount() = requireTypes.size

    /**
     * It is a safe call to this method several times.
     */
    fun setFormTypes(formTypes: Array<String>) {
        this.formTypes = formTypes
    }

    /**
     * It is a safe call to this method several times.
     */
    fun setTypes(types: Array<String>) {
        this.types = types
    }
}
