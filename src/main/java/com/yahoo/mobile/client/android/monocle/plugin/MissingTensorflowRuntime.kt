/*
 * Used when no runtime could be created. Every method, close included, throws
 * IllegalStateException. When a cause is given, the exception wraps it; otherwise the message asks
 * for a dependency that provides the runtime. throwMissingError returns Nothing, so each override
 * type-checks as a one-line expression.
 */
package com.yahoo.mobile.client.android.monocle.plugin

internal class MissingTensorflowRuntime(private val cause: Throwable?) : IMNCTensorflowRuntime {
    private fun throwMissingError(): Nothing {
        cause
            ?.let { throw IllegalStateException("Module with the tensorflow runtime had failed to initialize", it) }
            ?: error("Module with the tensorflow runtime is missing. Add dependency providing the tensorflow runtime, e.g. 'monocle:image-search'")
    }

    override fun feed(inputName: String, buffer: FloatArray, vararg dims: Long) = throwMissingError()

    override fun run(outputNames: Array<out String>) = throwMissingError()

    override fun fetch(outputName: String, dst: FloatArray) = throwMissingError()

    override fun close() = throwMissingError()
}
