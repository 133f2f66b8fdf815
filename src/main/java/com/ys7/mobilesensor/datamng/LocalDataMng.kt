/*
 * Keeps in-memory copies of the app's stored records (device identity, local configuration,
 * function-entered flags and app info) over MSDatabase. The first access to the object loads the
 * device, configuration and app records on the calling thread. Saves write through the matching
 * DAO and then refresh or replace the cached copy. Saving the configuration also sends the whole
 * configuration to the platform as a JSON status report, built on a background thread.
 */
package com.ys7.mobilesensor.datamng

import android.content.SharedPreferences
import com.google.gson.Gson
import com.ys7.mobilesensor.MSLayer
import com.ys7.mobilesensor.app.util.LogUtil
import com.ys7.mobilesensor.platformmng.PlatformMng
import kotlin.concurrent.thread

object LocalDataMng {
    private var TAG = "DataMng"

    private val PREFERENCES_TYPE_STR = "local_cfg"
    private val PREFERENCES_TYPE_DEVICE = "device_cfg"
    private val PREFERENCES_TYPE_LICENSE = "license_cfg"
    /**
     * Every DAO call below uses safe calls, so when this is null, reads leave the caches null and
     * writes do nothing.
     */
    private var datebase = MSDatabase.getInstance()
    private var mSPLocalCfg: SharedPreferences? = null
    private var mDeviceInfo: MSDeviceInfo? = null

    private var mLocalDataInfo: MSLocalCfgInfo? = null

    private var mFunctionEnteredStatus: MSFunctionEnteredStatus? = null

    private var mAppInfo: MSAppInfo? = null

    // runs after the fields above so the database is available
    init {
        loadDeviceInfo();
        loadCfgData();
        loadAppInfo();
    }

    /**
     * Throws if loadCfgData left no configuration cached.
     */
    public fun getLocalCfgDataInfo(): MSLocalCfgInfo {
        return mLocalDataInfo!!
    }

    public fun getDeviceInfo(): MSDeviceInfo? {
        return mDeviceInfo;
    }

    /**
     * On first run no row exists, so a default MSLocalCfgInfo is inserted and read back, leaving
     * the cache equal to the stored row.
     */
    private fun loadCfgData() {
        mLocalDataInfo = datebase?.localCfgInfoDao()?.getLocalCfgInfo()
        if (mLocalDataInfo == null) {
            mLocalDataInfo = MSLocalCfgInfo()
            datebase?.localCfgInfoDao()?.insertLocalCfgInfo(mLocalDataInfo!!)
            mLocalDataInfo = datebase?.localCfgInfoDao()?.getLocalCfgInfo()
        }
    }

    public fun loadDeviceInfo() {
        mDeviceInfo = datebase?.deviceInfoDao()?.getDeviceInfo()

        LogUtil.d(
            TAG,
            "device info: ${mDeviceInfo?.license}\n" +
                    "${mDeviceInfo?.deviceId}\n" +
                    "${mDeviceInfo?.deviceSerial}\n" +
                    "${mDeviceInfo?.productKey}"
        )
    }

    /**
     * Same uuid as the cached device: the row is updated. Different uuid: the old row is deleted
     * and the cache cleared, so the new record falls through to the insert below. No cached
     * device: insert directly. Either way the cache is re-read from the database at the end.
     */
    public fun saveDeviceInfo(deviceInfo: MSDeviceInfo) {
        if (mDeviceInfo != null && mDeviceInfo!!.uuid.equals(deviceInfo.uuid)) {
            datebase?.deviceInfoDao()?.updateDeviceInfo(deviceInfo)
        } else if (mDeviceInfo != null && !mDeviceInfo!!.uuid.equals(deviceInfo.uuid)) {
            datebase?.deviceInfoDao()?.deleteDeviceInfo(mDeviceInfo!!)
            mDeviceInfo = null
        }

        if (mDeviceInfo == null) {
            // A new device record takes its uuid from MSLayer.sUuid, which must be set by now or
            // this throws. Its identify code and encrypt key both come from MSLayer.sIdentifyCode.
            deviceInfo.uuid = MSLayer.sUuid!!
            deviceInfo.identifyCode = MSLayer.sIdentifyCode
            deviceInfo.encryptKey = MSLayer.sIdentifyCode
            deviceInfo.encryptStatus = 1
            datebase?.deviceInfoDao()?.insertDeviceInfo(deviceInfo)
        }
        mDeviceInfo = datebase?.deviceInfoDao()?.getDeviceInfo()

    }

    /**
     * Cache and database are updated before the report is started, so the report thread reads the
     * new values.
     */
    public fun saveLocalCfgDataInfo(localDataInfo: MSLocalCfgInfo) {
        mLocalDataInfo = localDataInfo
        datebase?.localCfgInfoDao()?.updateLocalCfgInfo(localDataInfo)

        localConfigReport();
    }

    /**
     * Always re-queries and replaces the cache. saveFunctionEnteredInfo uses that cached value to
     * choose between insert and update.
     */
    public fun getFunctionEnteredStatus(): MSFunctionEnteredStatus? {
        mFunctionEnteredStatus = datebase?.functionEnteredInfoDao()?.getByUserId()

        return mFunctionEnteredStatus
    }

    /**
     * After an update the cache is cleared, so a second save with no get in between takes the
     * insert path.
     */
    public fun saveFunctionEnteredInfo(functionEnteredStatus: MSFunctionEnteredStatus) {
        if (mFunctionEnteredStatus == null) {
            datebase?.functionEnteredInfoDao()?.insert(functionEnteredStatus)
        } else {
            datebase?.functionEnteredInfoDao()?.update(functionEnteredStatus)
            mFunctionEnteredStatus = null
        }
    }


    /**
     * app info
     */

    private fun loadAppInfo() {
        mAppInfo = datebase?.appInfoDao()?.getAppInfo()
    }

    /**
     * With nothing stored, a default record with a fixed version string is saved first, so later
     * calls find it.
     */
    public fun getAppInfo(): MSAppInfo? {
        if (mAppInfo == null) {
            saveAppInfo(MSAppInfo("V1.0.6_build 20042702"))
        }
        return mAppInfo
    }

    /**
     * The first save inserts and re-reads the row. Later saves update it and cache the argument as
     * given.
     */
    public fun saveAppInfo(appInfo: MSAppInfo) {
        if(mAppInfo == null) {
            datebase?.appInfoDao()?.insertAppInfo(appInfo)
            mAppInfo = datebase?.appInfoDao()?.getAppInfo()
        }else{
            datebase?.appInfoDao()?.updateAppInfo(appInfo)
            mAppInfo = appInfo
        }
    }


    /**
     * local cfg report
     */
    public fun localConfigReport() {
        // Each call starts its own thread. The thread reads mLocalDataInfo when it runs, not when
        // it was called.
        thread {
            val statusReportInfo = StatusReportInfo()
            val value = StatusReportInfo.ChannelConfig()

            val mapLocationInfo = StatusReportInfo.ConfigInfo()
            mapLocationInfo.type = "MAPLOCATION"
            // Each status is 1 when enabled and 0 when not. The fence values are joined in
            // brackets, e.g. mapFenceRadio 500, mapFenceLat 30, mapFenceLng 120 gives
            // "[500,30,120]".
            mapLocationInfo.status = if (mLocalDataInfo!!.isMapLocation) 1 else 0
            mapLocationInfo.value =
                "[${mLocalDataInfo!!.mapFenceRadio},${mLocalDataInfo!!.mapFenceLat},${mLocalDataInfo!!.mapFenceLng}]"
            value.config.add(mapLocationInfo)

            val noiseInfo = StatusReportInfo.ConfigInfo()
            noiseInfo.type = "NOISE"
            noiseInfo.status = if (mLocalDataInfo!!.isVoiceNoiseEnable) 1 else 0
            noiseInfo.value = mLocalDataInfo!!.iVoiceNoiseThreadhold.toString()
            value.config.add(noiseInfo)

            // BCD, LIGHT and FALL report a status only, with no value.
            val bcdInfo = StatusReportInfo.ConfigInfo()
            bcdInfo.type = "BCD"
            bcdInfo.status = if (mLocalDataInfo!!.isVoiceBcdEnable) 1 else 0
            value.config.add(bcdInfo)

            val lightInfo = StatusReportInfo.ConfigInfo()
            lightInfo.type = "LIGHT"
            lightInfo.status = if (mLocalDataInfo!!.isLightOnEnable) 1 else 0
            value.config.add(lightInfo)

            val fallInfo = StatusReportInfo.ConfigInfo()
            fallInfo.type = "FALL"
            fallInfo.status = if (mLocalDataInfo!!.isFallOnEnable) 1 else 0
            value.config.add(fallInfo)

            // All five entries go into one channel config, which Gson serialises and
            // PlatformMng.statusReport sends.
            statusReportInfo.Value.add(value)
            val reportJson = Gson().toJson(statusReportInfo)
            PlatformMng.statusReport(reportJson)
        }
    }

}
