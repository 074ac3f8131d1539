/*
 * Creates product item view holders and binds product data and overflow menus to them. Creating a
 * holder goes to a ViewHolderBuilder, and binding goes to an ItemSetter. Both are built once from
 * the same constructor theme, so holders created and bound by one instance share that theme.
 */
package com.yahoo.mobile.client.android.monocle.adapter

import android.content.Context
import android.view.ViewGroup

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCItemViewHolder
import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCSearchItemDecorator
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchUiSpec
import com.yahoo.mobile.client.android.monocle.view.listener.IMNCOverflowMenuEventListener

import kotlin.ReplaceWith
import kotlin.jvm.JvmOverloads

/**
 * Creates [MNCItemViewHolder]s and binds products and overflow menus to them.
 */
class MNCItemInflater(property: MNCAppProperty, private val theme: MNCTheme) {

    /**
     * Builds the theme from the context and property with MNCThemeBuilder, so callers without a
     * prebuilt theme can still create an inflater.
     */
    constructor(context: Context, property: MNCAppProperty): this(property, MNCThemeBuilder().build(context, property))

    //region -------------- members ------------------

    private val viewHolderBuilder: ViewHolderBuilder = ViewHolderBuilder(theme)

    private val itemSetter : ItemSetter = ItemSetter(property, theme)

    //endregion

    //region -------------- Public Methods ------------------

    @JvmOverloads
    fun bindProductItemViewHolder(holder: MNCItemViewHolder, product: MNCProduct, conditionData: MNCSearchConditionData, itemDecorator: IMNCSearchItemDecorator? = null) {
        // Binding is left entirely to ItemSetter; Java callers that omit itemDecorator pass null.
        return itemSetter.bindProduct(holder, product, conditionData, itemDecorator)
    }

    /**
     * Use bindProductOverflowMenu() instead
     */
    @Deprecated("Use bindProductOverflowMenu() instead", replaceWith = ReplaceWith("bindProductOverflowMenu(holder, product, conditionData, theme, displayMode, listener)"))
    fun bindProductOverflowMenu(holder: MNCItemViewHolder, product: MNCProduct, conditionData: MNCSearchConditionData, theme: MNCTheme, displayMode: MNCDisplayMode, uiSpec: MNCSearchUiSpec, listener: IMNCOverflowMenuEventListener) {
        // The uiSpec argument is dropped, and the remaining arguments go unchanged to the
        // six-argument overload.
        return bindProductOverflowMenu(holder, product, conditionData, theme, displayMode, listener)
    }

    /**
     * Menu binding uses the theme passed here, not the one given to the constructor.
     */
    fun bindProductOverflowMenu(holder: MNCItemViewHolder, product: MNCProduct, conditionData: MNCSearchConditionData, theme: MNCTheme, displayMode: MNCDisplayMode, listener: IMNCOverflowMenuEventListener) {
       itemSetter.bindOverflowMenu(holder, product, conditionData, theme, displayMode, listener)
    }

    /**
     * JvmOverloads generates Java overloads, so Java callers can leave out itemDecorator, or both
     * it and displayMode, which then default to null and Grid.
     */
    @JvmOverloads
    fun createProductItemViewHolder(parent: ViewGroup, displayMode: MNCDisplayMode = MNCDisplayMode.Grid, itemDecorator: IMNCSearchItemDecorator? = null): MNCItemViewHolder {
        return viewHolderBuilder.createProductViewHolder(parent, displayMode, itemDecorator)
    }

    //endregion
}
