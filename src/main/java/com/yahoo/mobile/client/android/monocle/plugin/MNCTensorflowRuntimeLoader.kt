/*
 * Creates a tensorflow runtime from the first factory that ServiceLoader finds for
 * IMNCTensorflowRuntimeFactory. If there is no provider, or if creation throws, it returns
 * MissingTensorflowRuntime, so the failure shows only when the runtime is used.
 */
package com.yahoo.mobile.client.android.monocle.plugin

import android.content.res.AssetManager
import java.util.ServiceLoader

internal object MNCTensorflowRuntimeLoader {
    fun createTensorflow(assets: AssetManager, model: String): IMNCTensorflowRuntime {
        val classOfFactory = IMNCTensorflowRuntimeFactory::class.java
        val factories = ServiceLoader.load(classOfFactory, classOfFactory.classLoader).toList()
        return try {
            factories
                .firstOrNull()
                ?.createTensorflow(assets, model)
                ?: MissingTensorflowRuntime(null)
        } catch (t: Throwable) {
            MissingTensorflowRuntime(null)
        }
    }
}
