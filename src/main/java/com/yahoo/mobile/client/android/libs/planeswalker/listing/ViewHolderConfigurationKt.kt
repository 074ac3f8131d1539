/*
 * Sets the Java class name for these top-level helpers, which keep one ViewHolderConfiguration per
 * holder in its item view's tag and offer both Kotlin extensions and Java statics onto it.
 */
@file:JvmName("ViewHolderConfigurationKt")

package com.yahoo.mobile.client.android.libs.planeswalker.listing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * View.setTag with a key needs an app resource id, hence an id resource rather than a plain
 * constant.
 */
private val configurationTagKey = R.id.listing_configurationData

/**
 * The holder's configuration, made on first use and kept in its item view's tag.
 */
fun getConfiguration(holder: RecyclerView.ViewHolder): ViewHolderConfiguration =
        (holder.itemView.getTag(configurationTagKey) as? ViewHolderConfiguration)
                ?: ViewHolderConfiguration(holder).also { holder.itemView.setTag(configurationTagKey, it) }

/**
 * The extension and the top-level function would both compile to getConfiguration(ViewHolder), so
 * this JVM name keeps them apart; the other renamed pairs below avoid the same clash.
 */
@JvmName("getHolderConfiguration")
fun RecyclerView.ViewHolder.getConfiguration(): ViewHolderConfiguration = getConfiguration(this)

val RecyclerView.ViewHolder.configuration: ViewHolderConfiguration
    @JvmName("holderConfiguration") get() = getConfiguration(this)

fun RecyclerView.ViewHolder.config(init: ViewHolderConfiguration.() -> Unit) = init(getConfiguration(this))

fun <T> RecyclerView.ViewHolder.eventHub(init: ViewHolderEventHub.() -> T): T = init(getConfiguration(this).eventHub)

@JvmName("holderEventHub")
fun <T> eventHub(holder: RecyclerView.ViewHolder, init: ViewHolderEventHub.() -> T): T = holder.eventHub(init)

@JvmName("adapterEventHub")
fun eventHub(adapter: ConfigurableAdapter, init: AdapterEventHub.() -> Unit) = adapter.eventHub(init)

/**
 * Records what [holder] shows at [position]; click listeners read it back with [getConfiguration].
 */
fun setData(holder: RecyclerView.ViewHolder, position: Int, data: Any?) {
    // Both values go into the same configuration that getConfiguration later returns for this
    // holder.
    getConfiguration(holder).apply {
        this.position = position
        this.data = data
    }
}

@JvmName("setHolderData")
fun RecyclerView.ViewHolder.setData(position: Int, data: Any?) = setData(this, position, data)

/**
 * attachToRoot is false so the RecyclerView adds the view itself, while parent still supplies the
 * layout params.
 */
fun inflateItemView(parent: ViewGroup, @LayoutRes layoutResId: Int): View =
        LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)

@JvmName("inflateParentItemView")
fun ViewGroup.inflateItemView(@LayoutRes layoutResId: Int): View = inflateItemView(this, layoutResId)
