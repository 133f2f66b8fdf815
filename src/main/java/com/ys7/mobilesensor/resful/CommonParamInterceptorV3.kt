/*
 * Adds a fixed set of client-identification headers to every request passing through OkHttp, then
 * forwards it.
 */
package com.ys7.mobilesensor.resful

import android.os.Build
import android.util.Log

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class CommonParamInterceptorV3 : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The timestamp is read before the request proceeds and is used only in the log line.
        val timeMillis: Long = System.currentTimeMillis()
        var builder = chain.request().newBuilder()
        // addHeader appends rather than replaces, so a request that already has one of these names
        // ends up carrying both values.
        builder.addHeader("clientType", "3")
                .addHeader("osVersion", Build.VERSION.RELEASE)
                .addHeader("clientVersion", "1.0.5")
                .addHeader("netType", "1")
                .addHeader("clientNo", "web_site")
        val request: Request = builder.build()
        // Hands the rebuilt request to the rest of the chain; its response is returned unchanged.
        val response = chain.proceed(request)
        if (null == response) {
            Log.i("http", "" + request.url() + response?.code() + timeMillis)
        }
        return response
    }

}
