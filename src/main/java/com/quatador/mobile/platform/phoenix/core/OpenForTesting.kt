package com.quatador.mobile.platform.phoenix.core

/**
 * Marks classes to be opened for unit testing
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class OpenForTesting
