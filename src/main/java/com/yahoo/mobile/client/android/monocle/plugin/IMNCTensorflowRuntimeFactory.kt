/*
 * Builds a runtime from assets and a model name; kept so that service discovery can find it.
 */
package com.yahoo.mobile.client.android.monocle.plugin

import android.content.res.AssetManager
import androidx.annotation.Keep

@Keep
fun interface IMNCTensorflowRuntimeFactory {
    fun createTensorflow(assets: AssetManager, model: String): IMNCTensorflowRuntime
}
