/*
 * Runtime contract: feed named float inputs with their dimensions, run named outputs, fetch
 * results into caller arrays, then close.
 */
package com.yahoo.mobile.client.android.monocle.plugin

import androidx.annotation.Keep

@Keep
interface IMNCTensorflowRuntime {
    fun feed(inputName: String, buffer: FloatArray, vararg dims: Long)
    fun run(outputNames: Array<out String>)
    fun fetch(outputName: String, dst: FloatArray)
    fun close()
}
