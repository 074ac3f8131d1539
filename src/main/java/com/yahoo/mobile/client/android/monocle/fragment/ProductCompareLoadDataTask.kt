package com.yahoo.mobile.client.android.monocle.fragment

import android.os.AsyncTask
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.view.TableData
import com.yahoo.mobile.client.android.monocle.view.TableUiSpec

/**
 * Loads the compared products off the main thread and builds the table from them. The callback
 * gets null when the products could not be loaded.
 */
internal class ProductCompareLoadDataTask(
    private val property: MNCAppProperty,
    private val theme: MNCTheme,
    private val tableUiSpec: TableUiSpec,
    private val productLoader: MNCProductCompareDataLoader,
    private val onCompleted: (data: TableData?) -> Unit
) : AsyncTask<Void, Void, TableData?>() {

    override fun doInBackground(vararg params: Void?): TableData? {
        val products = productLoader.loadProducts() ?: return null
        return ProductCompareDataBuilder(property, theme, tableUiSpec).build(products)
    }

    override fun onPostExecute(result: TableData?) {
        onCompleted(result)
    }

    override fun onCancelled() {
        productLoader.cancel()
    }
}
