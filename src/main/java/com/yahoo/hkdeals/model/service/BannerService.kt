/*
 * Fetches the ad-banner payload through the base Service request and turns it into a
 * ServiceResponse. The raw text is split on the "resCode:" marker: the part before it is parsed as
 * AdBannerResponse JSON, and the part after it, if any, becomes resCode.
 */
package com.yahoo.hkdeals.model.service

import cn.pelsanex.core.enums.RequestType
import cn.pelsanex.core.net.http.Service
import cn.pelsanex.core.net.http.ServiceRequest
import cn.pelsanex.core.net.http.ServiceResponse
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.yahoo.hkdeals.model.UrlMgr
import com.yahoo.hkdeals.model.response.AdBannerResponse
import java.lang.reflect.Type

class BannerService(type: RequestType?) : Service(type) {
    override fun execute(request: ServiceRequest): ServiceResponse {
        val responseStr = super.request(mType, UrlMgr.URL_AD_BANNER, request)
        var response: ServiceResponse = ServiceResponse()
        // split always yields at least one element, so parts[0] is safe. It is the body, and parts[1],
        // if present, is the code.
        val parts: Array<String> = responseStr.split("resCode:").toTypedArray()
        // A blank body or JSON that fails to parse leaves the empty ServiceResponse in place, and
        // that empty response still gets the code below.
        if (!parts[0].isBlank()) {
            try {
                val type: Type =
                    object : TypeToken<AdBannerResponse>() {}.getType()
                response = gson.fromJson(
                    parts[0],
                    type
                )
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
        }
        if (parts.size > 1){
            response.resCode = parts[1]
        }
        return response
    }
}
