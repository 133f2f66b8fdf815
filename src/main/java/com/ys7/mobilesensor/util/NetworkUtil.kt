/*
 * Fetches a page over HTTP and returns the first IPv4 address found in its text.
 */
package com.ys7.mobilesensor.util

import java.net.HttpURLConnection
import java.net.URL

object NetworkUtil {
    private val IPV4_REGEX = Regex("\\b((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)\\b")

    /**
     * 访问查询网页，取页面中的第一个IPv4地址作为公网IP；失败返回""
     */
    fun getNetworkIp(url: String): String {
        var conn: HttpURLConnection? = null
        try {
            conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                return ""
            }
            val page = conn.inputStream.bufferedReader().use { it.readText() }
            return IPV4_REGEX.find(page)?.value ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, including either 5 s timeout, returns an empty string instead of
            // throwing.
            return ""
        } finally {
            conn?.disconnect()
        }
    }
}
