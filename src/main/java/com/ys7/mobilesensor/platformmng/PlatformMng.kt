/*
 * Connects the app to the native layer. init prepares a per-device folder holding dev_path, dev_id
 * and dev_masterkey, registers itself and PreviewMng as callbacks, and then starts the native side
 * with those paths. deleteDevPath clears the files so that the next init regenerates dev_path.
 * Native events become Message posts to RemoteEventAction or LocalEventAction handlers, or an
 * online-listener call. Native queries are answered from LocalDataMng, LbsPrc and NetUtil.
 */
package com.ys7.mobilesensor.platformmng

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Message
import android.util.Log

import com.google.gson.Gson
import com.ys7.mobilesensor.CameraPreviewActivity
import com.ys7.mobilesensor.DemoApp
import com.ys7.mobilesensor.ErrorDef
import com.ys7.mobilesensor.MSLayer
import com.ys7.mobilesensor.actionmng.LOCAL_EVENT_TYPE
import com.ys7.mobilesensor.actionmng.LocalEventAction
import com.ys7.mobilesensor.actionmng.REMOTE_EVENT_TYPE
import com.ys7.mobilesensor.actionmng.RemoteEventAction
import com.ys7.mobilesensor.app.util.LogUtil
import com.ys7.mobilesensor.datamng.LocalDataMng
import com.ys7.mobilesensor.sensoracq.LbsPrc
import com.ys7.mobilesensor.util.NetUtil

import java.io.File

object PlatformMng : EzNativeCallback
{
    private var TAG: String = PlatformMng::class.java.simpleName

    // Evaluated on first access to PlatformMng, so DemoApp.sApplication must already be set or the
    // !! throws.
    val dev_info_folder_def = DemoApp.sApplication!!.filesDir.parent + "/devInfo/"

    // Returns -1 if the folder or dev_path cannot be created, and otherwise returns the
    // startNative result. dev_id and dev_masterkey are only created empty when absent.
    fun init(): Int
    {
        NativeApi.enableLog(true)
        NativeApi.setCallback(this, PreviewMng)
        val devDir = dev_info_folder_def + LocalDataMng.getDeviceInfo()!!.deviceSerial + "/"
        var file = File(devDir)
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return -1
            }
        }

        var devPath = devDir + "dev_path"
        file = File(devPath)
        // dev_path gets content only when it is first created. An existing file is kept, so device
        // info changes reach it only after deleteDevPath.
        if (!file.exists()) {
            if (!file.createNewFile()) {
                return -1
            }

            val devPathInfo: DevPathInfo = loadDevInfo()
            LogUtil.d(TAG, "devPathInfo " + devPathInfo)
            val strDevPath: String = Gson().toJson(devPathInfo)
            file.writeText(strDevPath)
        }

        var devId = devDir + "dev_id"
        file = File(devId)
        if (!file.exists()) {
            file.createNewFile()
        }

        var devMasterKey = devDir + "dev_masterkey"
        file = File(devMasterKey)
        if (!file.exists()) {
            file.createNewFile()
        }

        LogUtil.d(TAG, "devPath " + devPath + ", devId " + devId + ", devMasterKey " + devMasterKey)
        // Throws NullPointerException if device info, the server name or the identify code is
        // unset.
        return NativeApi.startNative(devPath, devId, devMasterKey, MSLayer.sServerName!!, MSLayer.sServerPort, LocalDataMng.getDeviceInfo()!!.identifyCode!!)
    }

    fun unit()
    {
        NativeApi.stopNative()
    }

    // Removes the three files but keeps the folder, so the next init rewrites dev_path from
    // current device info.
    fun deleteDevPath()
    {
        val devDir = dev_info_folder_def + LocalDataMng.getDeviceInfo()!!.deviceSerial + "/"
        var file = File(devDir)
        file.mkdirs()
        var devPath = devDir + "dev_path"
        file = File(devPath)
        if (file.exists()) {
            file.delete()
        }

        var devId = devDir + "dev_id"
        file = File(devId)
        if (file.exists()) {
            file.delete()
        }

        var devMasterKey = devDir + "dev_masterkey"
        file = File(devMasterKey)
        if (file.exists()) {
            file.delete()
        }
    }

    // Throws if device info or its productKey, deviceSerial or license is null. A null MAC falls
    // back to twelve zeros.
    private fun loadDevInfo(): DevPathInfo
    {
        val deviceInfo = LocalDataMng.getDeviceInfo()!!

        var devPathInfo = DevPathInfo()
        devPathInfo.dev_auth_mode = 1
        devPathInfo.dev_productKey = deviceInfo.productKey!!
        devPathInfo.dev_deviceName = deviceInfo.deviceSerial!!
        devPathInfo.dev_deviceLicense = deviceInfo.license!!

        var mac_address = NetUtil.getLocalMacAddress()
        devPathInfo.dev_mac = mac_address?:"000000000000"
        devPathInfo.dev_nickname = Build.MODEL
        devPathInfo.dev_firmwareversion = "V1.0.6 build 20042702"

        return devPathInfo
    }

    fun pushAlarm(alarmPushInfo: AlarmPushInfo)
    {
        Log.d("push", "type " + alarmPushInfo.alarmType)
        // The length passed counts UTF-16 characters of the JSON string, not encoded bytes.
        NativeApi.pushAlarm(alarmPushInfo.jsonString(), alarmPushInfo.jsonString().length)
    }

    fun statusReport(status: String)
    {
        NativeApi.statusReport(status)
    }

    override fun OnFindMe()
    {
        // If RemoteEventAction has no handler yet, the event is dropped.
        val msg = Message()
        msg.what = REMOTE_EVENT_TYPE.REMOTE_EVENT_FINDME.value
        RemoteEventAction.handler?.sendMessage(msg)
    }

    // bcdAlarm is not forwarded, so every call posts the same baby-crying event.
    override fun OnBcdDetectionCB(bcdAlarm: Int)
    {
        val msg = Message.obtain()
        msg.what = LOCAL_EVENT_TYPE.LOCAL_EVENT_BABYCRYING.type
        LocalEventAction.handler?.sendMessage(msg)
    }

    // Returns an error code as text when map location is off or no fix exists. Otherwise it
    // returns "lat;lon", for example 30.5;120.1.
    override fun OnGetMyLocation(): String
    {
        if (false == LocalDataMng.getLocalCfgDataInfo().isMapLocation)
            return "" + ErrorDef.MS_ERROR_LOCAL_OFF.code

        if (null == LbsPrc.mLastLocation)
            return "" + ErrorDef.MS_ERROR_LOCAL_NODATA.code

        return "" + LbsPrc.mLastLocation!!.latitude + ";" + LbsPrc.mLastLocation!!.longitude
    }

    interface OnlineListener
    {
        fun online()
    }

    // Holds one listener, which setOnlineListener replaces; while it is null, online events are
    // ignored.
    var mOnlineListener: OnlineListener? = null

    override fun OnDeviceOnline()
    {
        if (null != mOnlineListener) {
            mOnlineListener!!.online()
        }
    }

    override fun OnDeviceOffline()
    {
        val msg = Message()
        msg.what = REMOTE_EVENT_TYPE.REMOTE_EVENT_OFFLINE.value
        RemoteEventAction.handler?.sendMessage(msg)
    }

    override fun OnSetUserId(userId: String)
    {
        val msg = Message()
        msg.what = REMOTE_EVENT_TYPE.REMOTE_EVENT_SETUSERID.value
        msg.obj = userId
        RemoteEventAction.handler?.sendMessage(msg)
    }

    override fun OnGetEncryptStatus(): EncryptStatus
    {
        val encryptStatus = EncryptStatus()
        encryptStatus.encryptKey = LocalDataMng.getDeviceInfo()!!.encryptKey!!
        encryptStatus.status = LocalDataMng.getDeviceInfo()!!.encryptStatus
        return encryptStatus
    }

    override fun OnGetLocalIp(): String
    {
        return NetUtil.getLocalIp()?:""
    }

    override fun OnGetNetIp(): String
    {
        return NetUtil.getNetIp()
    }

    // ifname is unused. The gateway comes from Wi-Fi DHCP info and needs
    // CameraPreviewActivity.sMainContext to be set.
    override fun OnGetGatewayIp(ifname: String): String
    {
        val wifiManager = CameraPreviewActivity.sMainContext!!.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return NetUtil.intIpToString(wifiManager.dhcpInfo.gateway)
    }

    override fun OnGetWifiName(): String
    {
        return NetUtil.getWifiSSID()
    }

    override fun OnGetWifiRssi(): Int
    {
        return NetUtil.getWifiRssi()
    }

    fun setOnlineListener(onlineListener: OnlineListener?)
    {
        mOnlineListener = onlineListener
    }

    // Only logs the received URLs; nothing here consumes them.
    override fun OnGetImgUploadUrls(urls: String)
    {
        Log.e("@@OnGetImgUploadUrls", urls)
    }
}
