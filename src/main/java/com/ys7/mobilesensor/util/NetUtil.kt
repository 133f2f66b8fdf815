/*
 * Looks up and caches the device's network details: local IPv4 address, public IP, MAC address,
 * and Wi-Fi SSID and signal strength. getLocalIp fills mLocalIp from the first non-loopback IPv4
 * interface address. getNetIp refuses to run until that is set, then tries lookup pages in order
 * and caches the first non-empty answer. clearNetInfo empties both caches so the next calls look
 * up again. The Wi-Fi methods read from CameraPreviewActivity.sMainContext, which must be set
 * first.
 */
package com.ys7.mobilesensor.util

import android.content.Context
import android.net.wifi.WifiManager
import android.text.TextUtils

import com.ys7.mobilesensor.CameraPreviewActivity

import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException

object NetUtil {
    var mLocalIp: String = ""
    var mNetIp: String = ""

    fun getLocalMacAddress(): String? {
        try {
            // Uses the interface holding the address from getLocalInetAddress; any exception along
            // the way yields null.
            val mac = NetworkInterface.getByInetAddress(getLocalInetAddress()).hardwareAddress
            val strBuilder = StringBuffer()
            for (b in mac) {
                // Masking turns signed bytes into 0..255, and padding keeps two digits per byte:
                // byte 10 becomes "a", then "0a", and finally "0A" after uppercasing.
                var hex = Integer.toHexString(b.toInt() and 0xFF)
                if (hex.length == 1) {
                    hex = "0" + hex
                }
                strBuilder.append(hex)
            }
            return strBuilder.toString().toUpperCase()

        } catch (ignored: Exception) {

        }

        return null
    }

    fun getLocalInetAddress(): InetAddress? {
        try {
            val networkInterfaces = NetworkInterface
                    .getNetworkInterfaces()
            while (networkInterfaces.hasMoreElements()) {
                val enumIpAddr = networkInterfaces.nextElement().inetAddresses
                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress = enumIpAddr.nextElement()
                    // A colon marks an IPv6 text form, so only IPv4 addresses qualify; the first
                    // match wins.
                    if (!inetAddress.isLoopbackAddress && -1 == inetAddress.hostAddress.indexOf(":")) {
                        return inetAddress
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }

        return null
    }

    // 将32位整型IP地址转换为点分字符串
    fun intIpToString(addr: Int): String {
        return ((addr and 0xFF).toString() + "." + (addr shr 8 and 0xFF) + "." + (addr shr 16 and 0xFF)
                + "." + (addr shr 24 and 0xFF))
    }

    // 获取本地局域网IP
    fun getLocalIp(): String {
        // Cached after the first success; if no address is found, the empty value is kept and
        // later calls look again.
        if (mLocalIp.length == 0) {
            val localIp = getLocalInetAddress()
            if (localIp != null) {
                mLocalIp = localIp.hostAddress
            }
        }

        return mLocalIp
    }

    fun getNetIp(): String {
        if (mNetIp.length > 0) {
            return mNetIp
        }
        // Call getLocalIp first, or this returns an empty string without trying any lookup.
        if (mLocalIp.length == 0) {
            // 获取网络参数时，本地IP应该是有效的
            return ""
        }

        var url = arrayListOf("http://ip.cn/", "http://www.cmyip.com/", "http://www.net.cn/static/customercare/yourip.asp")
        for (netStr in url) {
            // Each empty result moves on to the next page. If all three are empty, mNetIp stays
            // empty and later calls retry.
            mNetIp = NetworkUtil.getNetworkIp(netStr)
            if (TextUtils.isEmpty(mNetIp)) {
                continue
            } else {
                break
            }
        }
        return mNetIp
    }

    fun getWifiSSID(): String {
        val wifiManager = CameraPreviewActivity.sMainContext!!.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        if (null != wifiInfo) {
            val ssid = wifiInfo.ssid
            // Only a name wrapped in double quotes is returned, with the quotes stripped:
            // "\"home\"" gives "home". Anything else yields an empty string.
            if (ssid.length > 2 && '"' == ssid[0] && '"' == ssid[ssid.length-1]) {
                return ssid.substring(1, ssid.length-1)
            }
        }
        return ""
    }

    /**
     * 获取Wifi信号强度
     * @return 信号强度
     */
    fun getWifiRssi(): Int {
        val wifiManager = CameraPreviewActivity.sMainContext!!.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        var rssi = 0

        if (null != wifiInfo) {
            // Stays 0 when there is no connection info.
            rssi = wifiInfo.rssi
        }

        return rssi
    }

    fun clearNetInfo() {
        mLocalIp = ""
        mNetIp = ""
    }


}
