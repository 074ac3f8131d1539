/*
 * Declares a memberless marker annotation that stays visible through reflection at runtime.
 */
package com.evnolin.mobile.acookieprovider.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.RUNTIME)
annotation class OpenForTesting
