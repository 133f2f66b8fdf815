/*
 * Holds the sensor layer's process-wide settings and identifiers, and turns sensor monitoring on
 * and off from stored configuration. initMSLayer fills the device identifiers in the shared
 * fields, and initOblatixLog reads sUuid, so initMSLayer has to run first or the log SDK receives
 * null. getRunningProcess supplies the process name that initOblatixLog turns into a database
 * prefix. monitorOn checks runtime permissions for each enabled sensor group, starts the monitors
 * whose permissions are granted and asks for the missing location and storage permissions.
 * monitorOff stops every monitor at once.
 */
package com.ys7.mobilesensor

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.PermissionChecker

import com.oblatix.ezvizlog.OblatixLog
import com.ys7.mobilesensor.actionmng.LocalEventAction
import com.ys7.mobilesensor.actionmng.RemoteEventAction
import com.ys7.mobilesensor.datamng.LocalDataMng
import com.ys7.mobilesensor.sensoracq.MonitorType
import com.ys7.mobilesensor.sensoracq.SensorMonitor
import com.ys7.mobilesensor.statistics.StayEvent
import com.ys7.mobilesensor.uibase.GlobeAlertDialogWrapper
import com.ys7.mobilesensor.util.UuidUtil

/**
 * A singleton, so every field below is shared by all callers in the process and is not guarded for
 * concurrent writes.
 */
object MSLayer {
    private const val TAG = "@@MSLayer"
    const val IS_DEBUGGING = false
    const val sFullVersion = "V1.0.6_build 20042702"
    const val sVersion = "V1.0.6"
    const val sVersionSmall = "build 20042702"
    var sRoot: String = "https://api.sensorhub.example"
    var sServerName: String = "license.sensorhub.example"
    var sServerPort = 8666
    var sUserAgreementUrl: String = "https://terms.sensorhub.example/mobileSensor/serviceTerms.html"
    /**
     * Stays null until initMSLayer runs; the three signatures are set only when no device info is
     * stored yet, and are left untouched otherwise.
     */
    var sUuid: String? = null
    var sSignature1: String? = null
    var sSignature2: String? = null
    var sSignature3: String? = null
    var sIdentifyCode: String? = null
    var sStayInfo: StayEvent? = null
    var sUserId: String? = null
    var sIsFirstOn = true
    /**
     * Only this object can change it, and nothing here reassigns it, so the log call below always
     * receives true.
     */
    var sLogging = true
        private set

    fun initMSLayer() {
        // A null result means no stored device info, so fresh identifiers are made: three
        // signatures are generated first because the UUID is derived from them.
        if (LocalDataMng.getDeviceInfo() == null) {
            val uuidUtil = UuidUtil()
            sSignature1 = UuidUtil.GenerateSignature()
            sSignature2 = UuidUtil.GenerateSignature()
            sSignature3 = UuidUtil.GenerateSignature()
            sUuid = UuidUtil.GenerateUuid(sSignature1, sSignature2, sSignature3)
            sIdentifyCode = uuidUtil.GenerateIdentifyCode()
        } else {
            // getDeviceInfo is called once per field, and the non-null assertion depends on it
            // still returning the same non-null record as in the check above.
            sUuid = LocalDataMng.getDeviceInfo()!!.uuid
            sIdentifyCode = LocalDataMng.getDeviceInfo()!!.identifyCode
        }
        LocalEventAction.init()
        RemoteEventAction.init()
        sStayInfo = StayEvent()
    }

    fun initOblatixLog(application: Application, runningProcessName: String) {
        // A secondary process named "com.app:remote" gives the prefix "remote_", and "a:b:c" gives
        // "c_" because only the text after the last colon is kept; the main process gets
        // "mobileSensor" with no underscore.
        val dbNamePrefix: String = if (runningProcessName.contains(":")) {
            val prefix = runningProcessName.substring(runningProcessName.lastIndexOf(":") + 1)
            "${prefix}_"
        } else {
            "mobileSensor"
        }
        OblatixLog.enable(true)
        OblatixLog.setLogServer("http://log.sensorhub.example")
        OblatixLog.log(sLogging, false)

        // 配置sdk启动参数option
        OblatixLog.onCreate(
            application, sUuid, OblatixLog.optionsBuilder() // DB文件名前缀
                // 多进程各自的前缀不一样，进程名区分
                .dbNamePrefix(dbNamePrefix)
                // 设置客户端类型为3
                .clientType(3, false)
                .build()
        )
    }

    fun getRunningProcess(context: Context): String {
        val currentPid = android.os.Process.myPid()
        val manager: ActivityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The running processes are matched against this process's pid to find its name.
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == currentPid) {
                return processInfo.processName
            }
        }
        // This fallback is returned only when no entry matches the current pid.
        return "mobilesensor"
    }

    fun monitorOn(context: Context) {
        //检查标记位
        val monitorInfo = LocalDataMng.getLocalCfgDataInfo()
        //权限
        val permission = ArrayList<String>()
        // The GPS fence needs both coarse location and external storage write; below Android M
        // both count as granted because they are given at install time.
        if (monitorInfo.isMapLocation) {
            var isPermissionReady = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val locPermission = PermissionChecker.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                if (locPermission != PackageManager.PERMISSION_GRANTED) {
                    permission.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                    isPermissionReady = false
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val wStoragePermission = PermissionChecker.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                if (wStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    isPermissionReady = false
                }
            }
            // When a permission is missing, the fence is not started in this call; the permission
            // is queued for the request at the end, and a later monitorOn call is needed to start
            // it.
            if (isPermissionReady) {
                SensorMonitor.startMonitor(MonitorType.MONITOR_GPS_FENCE)
            }
        }
        //噪音
        if (monitorInfo.isVoiceNoiseEnable || monitorInfo.isVoiceBcdEnable) {
            var isPermissionReady = true
            // RECORD_AUDIO is only checked, never added to the request list, so without it the
            // voice monitors are silently skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val audioPermission = PermissionChecker.checkSelfPermission(
                    context,
                    Manifest.permission.RECORD_AUDIO
                )
                if (audioPermission != PackageManager.PERMISSION_GRANTED) {
                    isPermissionReady = false
                }
            }
            if (isPermissionReady) {
                // With both flags set, only MONITOR_VOICE_NOISE is started, and its failure dialog
                // names both noise and crying detection. The non-short-circuit "and" gives the
                // same result as && here.
                if (monitorInfo.isVoiceNoiseEnable and monitorInfo.isVoiceBcdEnable) {
                    val isReady =
                        SensorMonitor.startMonitor(MonitorType.MONITOR_VOICE_NOISE)
                    if (!isReady) GlobeAlertDialogWrapper(context).setTitle("噪音检测和哭声检测开启失败")
                        .setMessage("请检查是否有其他应用正在进行录音操作或者关闭了应用的录音权限").setOnlyLeftButton()
                        .setLeftButtonOnClickListener("我知道了") { dialog -> dialog.dismiss() }.create()
                        .show()
                } else if (monitorInfo.isVoiceNoiseEnable) {
                    val isReady =
                        SensorMonitor.startMonitor(MonitorType.MONITOR_VOICE_NOISE)
                    if (!isReady) GlobeAlertDialogWrapper(context).setTitle("噪音检测开启失败")
                        .setMessage("请检查是否有其他应用正在进行录音操作或者关闭了应用的录音权限").setOnlyLeftButton()
                        .setLeftButtonOnClickListener("我知道了") { dialog -> dialog.dismiss() }.create()
                        .show()
                } else if (monitorInfo.isVoiceBcdEnable) {
                    val isReady =
                        SensorMonitor.startMonitor(MonitorType.MONITOR_VOICE_BABYCRYING)
                    if (!isReady) GlobeAlertDialogWrapper(context).setTitle("哭声检测开启失败")
                        .setMessage("请检查是否有其他应用正在进行录音操作或者关闭了应用的录音权限").setOnlyLeftButton()
                        .setLeftButtonOnClickListener("我知道了") { dialog -> dialog.dismiss() }.create()
                        .show()
                }
            }
        }
        //光线
        if (monitorInfo.isLightOnEnable) {
            // The light and fall monitors start with no permission check, and their start results
            // are ignored.
            SensorMonitor.startMonitor(MonitorType.MONITOR_LIGHT_OPENBOX)
        }
        //跌倒
        if (monitorInfo.isFallOnEnable) {
            SensorMonitor.startMonitor(MonitorType.MONITOR_FALL_DETECTOR)
        }
        //权限请求
        if (permission.size > 0) {
            // The context must be an Activity whenever a permission is missing, otherwise the cast
            // throws. The grant result comes back to that activity under request code 201.
            ActivityCompat.requestPermissions(
                context as Activity,
                permission.toTypedArray(),
                201
            )
        }
    }

    /**
     * Stops every monitor type together, whatever monitorOn actually started.
     */
    fun monitorOff() {
        //关闭所有的检测项
        SensorMonitor.stopAllMonitor()
    }
}
