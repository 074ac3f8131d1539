/*
 * Wraps two callback-based network calls as RxJava Singles subscribed on the io scheduler: a
 * monocle search-results load and a wssid renewal. In both, the callback's outcome becomes the
 * Single's success or error. The wssid path also stores the new token and its expiry in
 * SharedPrefManager before emitting.
 */
package com.yahoo.hkdeals.model

import android.content.Context

import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.network.IMNCSrpDataLoadedListener
import com.yahoo.mobile.client.android.monocle.network.MNCDefaultSrpDataSource
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import cn.pelsanex.core.enums.CacheType
import cn.pelsanex.core.net.BasicAsyncTask
import cn.pelsanex.core.net.IBasicAsyncTask
import cn.pelsanex.core.net.http.ServiceResponse

import com.yahoo.hkdeals.app.SharedPrefManager
import com.yahoo.hkdeals.model.request.BaseRequest
import com.yahoo.hkdeals.model.response.WssidResponse
import com.yahoo.hkdeals.model.service.WssidServiece

object ApiClient {
  private val TAG = ApiClient::class.java.simpleName

  @JvmStatic
  fun getSearchResultFromMonocle(searchCondition: MNCSearchConditionData): Single<MNCSearchResult> {
    return Single
      .create<MNCSearchResult> { emitter ->
        MNCDefaultSrpDataSource().load(searchCondition, object : IMNCSrpDataLoadedListener {
          override fun onFailure(statusCode: Int, errorMsg: String?) {
            emitter.onError(Throwable(errorMsg))
          }

          override fun onSuccess(data: MNCSearchResult?) {
            // A null payload becomes an error, so subscribers never wait without a value.
            data?.let { emitter.onSuccess(it) }
              ?: emitter.onError(Throwable("result null"))
          }
        })
      }
      .subscribeOn(Schedulers.io())
  }

  fun renewAccountWssid(context: Context): Single<String> {
    return Single
      .create<String> { emitter ->
        BasicAsyncTask.executeParallel(BasicAsyncTask(
          BaseRequest(), WssidServiece(), CacheType.DEFAULT_NET, IBasicAsyncTask { response ->
          if (response is WssidResponse) {
            // Keys are the package name plus a suffix. For example, com.yahoo.hkdeals gives
            // com.yahoo.hkdealswssid and com.yahoo.hkdealswssid_time.
            SharedPrefManager.putString(context.packageName + "wssid", response.wssid)
            SharedPrefManager.putString(context.packageName + "wssid_time", response.expireDate)
            emitter.onSuccess(response.wssid)
          } else {
            // Because of the safe cast, a response that is neither WssidResponse nor
            // ServiceResponse gets the generic server message. A resCode of "401", compared as a
            // string, gets the re-login message.
            if ("401" == (response as? ServiceResponse)?.resCode)
              emitter.onError(Throwable("認證過期，請重新登入"))
            else
              emitter.onError(Throwable("server有問題"))
          }
        }
        ))
      }
      .subscribeOn(Schedulers.io())
  }
}
