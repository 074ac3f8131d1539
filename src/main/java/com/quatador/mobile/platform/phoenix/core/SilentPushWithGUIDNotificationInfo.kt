package com.quatador.mobile.platform.phoenix.core

import org.json.JSONException
import org.json.JSONObject

/**
 * Small class to extract useful info from a silent push with guid payload
 */
internal class SilentPushWithGUIDNotificationInfo {
  var guid: String? = null
    private set

  companion object {
    @JvmStatic
    @Throws(JSONException::class)
    fun fromJsonObject(obj: JSONObject): SilentPushWithGUIDNotificationInfo {
      return SilentPushWithGUIDNotificationInfo().apply {
        // Throws JSONException when auth_info or its guid is missing, instead of returning an
        // object with a null guid.
        guid = obj.getJSONObject("auth_info").getString("guid")
      }
    }
  }
}
