/*
 * Builds a UserProfile from a JSON response string, mapping snake_case keys and "sub" to guid. A
 * malformed string throws JSONException.
 */
package com.quatador.mobile.platform.phoenix.core

import org.json.JSONException
import org.json.JSONObject

/**
 * A User profile
 */
class UserProfile {
  var name: String? = null
  var familyName: String? = null
  var givenName: String? = null
  var nickname: String? = null
  var email: String? = null
  var brand: String? = null
  var guid: String? = null
  var profileImageUri: String? = null

  companion object {
    @Throws(JSONException::class)
    fun fromJson(response: String): UserProfile {
      val userProfile = UserProfile()
      val jsonObject = JSONObject(response)
      // For missing keys optString returns an empty string, not null, so these fields end up
      // empty.
      userProfile.name = jsonObject.optString("name")
      userProfile.familyName = jsonObject.optString("family_name")
      userProfile.givenName = jsonObject.optString("given_name")
      userProfile.nickname = jsonObject.optString("nickname")
      userProfile.email = jsonObject.optString("email")
      // Only brand passes a null fallback, so a missing brand stays null.
      userProfile.brand = jsonObject.optString("brand", null)
      userProfile.guid = jsonObject.optString("sub")

      // Without profile_images, profileImageUri stays null. If the key is present but not an
      // object, getJSONObject throws.
      if (jsonObject.has("profile_images")) {
        val images = jsonObject.getJSONObject("profile_images")
        userProfile.profileImageUri = images.optString("image192")
      }

      return userProfile
    }
  }
}
