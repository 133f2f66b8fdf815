/*
 * Callbacks the native layer calls once they are registered through NativeApi.setCallback.
 * PlatformMng implements them to forward events or answer location, network and encryption
 * queries.
 */
package com.ys7.mobilesensor.platformmng

interface EzNativeCallback
{

    fun OnFindMe()

    fun OnBcdDetectionCB(bcdAlarm: Int)

    fun OnGetMyLocation(): String

    fun OnDeviceOnline()

    fun OnDeviceOffline()

    fun OnSetUserId(userId: String)

    fun OnGetEncryptStatus(): EncryptStatus

    fun OnGetLocalIp(): String

    fun OnGetNetIp(): String

    fun OnGetGatewayIp(ifname: String): String

    fun OnGetWifiName(): String

    fun OnGetWifiRssi(): Int

    fun OnGetImgUploadUrls(urls: String)
}
