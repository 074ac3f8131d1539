/*
 * Appends map entries as query parameters, skipping any whose value is null or empty.
 */
@file:JvmName("QuickRegisterAccountActivityKt")

package com.quatador.mobile.platform.phoenix.core

import android.net.Uri

fun Uri.Builder.appendQueryParameters(map: Map<String, String?>) {
  for ((key, value) in map) {
    if (!value.isNullOrEmpty()) {
      appendQueryParameter(key, value)
    }
  }
}
