/*
 * Fetches landing collections, parses the part before "resCode:" as a LandingCollectionResponse,
 * and inserts a locally built restaurant collection into the parsed list. The text after the
 * marker is copied into resCode. A null raw result returns an empty ServiceResponse straight away.
 */
package com.yahoo.hkdeals.model.service

import cn.pelsanex.core.enums.RequestType
import cn.pelsanex.core.net.http.Service
import cn.pelsanex.core.net.http.ServiceRequest
import cn.pelsanex.core.net.http.ServiceResponse
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.yahoo.hkdeals.constans.CategoryConstants
import com.yahoo.hkdeals.model.UrlMgr
import com.yahoo.hkdeals.model.response.LandingCollectionResponse
import java.lang.reflect.Type

class LandingCollectionService(type: RequestType?) : Service(type) {
    override fun execute(request: ServiceRequest): ServiceResponse {
        var response: ServiceResponse = ServiceResponse()
        // When the request yields null, the empty response comes back without any resCode.
        val responseStr = super.request(mType, UrlMgr.URL_LAND_COLLECTION, request) ?: return response
        val parts: Array<String> = responseStr.split("resCode:").toTypedArray()
        // If the body is blank or the JSON is malformed, no restaurant entry is added, and the
        // response keeps only its code.
        if (!parts[0].isBlank()) {
            try {
                val type: Type =
                    object : TypeToken<LandingCollectionResponse>() {}.getType()
                response = gson.fromJson(
                    parts[0],
                    type
                )
                // The cast matches the type handed to gson. The list is changed in place, so the
                // inserted entry appears in the returned response.
                val landingCollections: MutableList<LandingCollectionResponse.LandingCollection> =
                    (response as LandingCollectionResponse).landingCollections
                // the restaurant entry is always shown as the third collection
                val restaurantCollection =
                    LandingCollectionResponse.LandingCollection()
                restaurantCollection.categoryIds =
                    arrayOf(CategoryConstants.RESTAURANT_CATEGORY_ID)
                restaurantCollection.name = CategoryConstants.RESTAURANT_NAME
                restaurantCollection.categoryLevel = CategoryConstants.RESTAURANT_CATEGORY_LEVEL
                restaurantCollection.defaultIcon =
                    "https://cdn.example/zq/hkshopping/hkdeals/restaurant.png"
                restaurantCollection.highlightIcon =
                    "https://cdn.example/zq/hkshopping/hkdeals/restaurant2.png"
                // Index 2 puts it after the first two server collections, shifting the rest back
                // by one; a shorter list gets it at the end.
                landingCollections.add(minOf(2, landingCollections.size), restaurantCollection)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
        }
        response.resCode = parts[1]
        return response
    }


}
