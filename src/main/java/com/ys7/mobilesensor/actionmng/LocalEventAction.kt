/*
 * Turns local sensor events into alarm pushes on a dedicated looper thread. init starts
 * LooperThread, which prepares a Looper and creates LocalEventHandler on it, so handler stays null
 * until that thread has run. Callers send messages whose what is a LOCAL_EVENT_TYPE code and whose
 * obj carries the reading. Each handler branch builds an AlarmPushInfo with the device id, a
 * random alarm id, an alarm type string and a local timestamp, and passes it to
 * PlatformMng.pushAlarm. Light, noise, crying and fence alarms are throttled per type by a
 * last-push time, and a light alarm also starts sound and flashlight warnings.
 */
package com.ys7.mobilesensor.actionmng

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.ys7.mobilesensor.CameraPreviewActivity
import com.ys7.mobilesensor.app.util.LogUtil
import com.ys7.mobilesensor.datamng.LocalDataMng
import com.ys7.mobilesensor.platformmng.AlarmPushInfo
import com.ys7.mobilesensor.platformmng.PlatformMng
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * 本地事件动作处理类
 */
object LocalEventAction {

    /**
     * The throttle window is 1000 * 60 * 5 = 300000 ms, so five minutes per alarm type.
     */
    private val ALARM_PUSH_INTERVAL = (1000 * 60 * 5).toLong() // 同类型的报警消息，最小间隔时间（ms）
    private var TAG = "@@ActionMng"
    /**
     * Written on the looper thread and read through handler from other threads; it is null until
     * the looper thread has created it.
     */
    private var mLocalEventHandler: LocalEventHandler? = null
    private var mLooperThread: LooperThread? = null

    /**
     * Zero means no push yet, so the first event of each type always passes the interval check.
     */
    var mLastPushTimeLight: Long = 0
    var mLastPushTimeNoise: Long = 0
    var mLastPushTimeBCD: Long = 0
    var mLastPushTimeLbsFence: Long = 0
    var mLastPushTimeFall: Long = 0
    class LooperThread : Thread() {
        override fun run() {
            Looper.prepare()
            // Created after Looper.prepare, so the no-argument Handler binds to this thread's
            // looper and every handleMessage call runs on this thread.
            mLocalEventHandler = LocalEventHandler()
            Looper.loop()
        }
    }

    class LocalEventHandler : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                // obj must be a Float for light and an Int for noise; any other type throws
                // ClassCastException on the looper thread.
                LOCAL_EVENT_TYPE.LOCAL_EVENT_LIGHT.getType() -> onLightOn(msg.obj as Float)
                LOCAL_EVENT_TYPE.LOCAL_EVENT_NOISE.getType() -> onNoise(msg.obj as Int)
                LOCAL_EVENT_TYPE.LOCAL_EVENT_BABYCRYING.getType() -> onBabyCrying()
                LOCAL_EVENT_TYPE.LOCAL_EVENT_FENCE.getType() -> onLbsFence()
                LOCAL_EVENT_TYPE.LOCAL_EVENT_FALL.getType() -> onFall()
            }
        }

    }

    fun init() {
        mLooperThread = LooperThread()
        // Each call starts a new thread, whose handler then replaces the one held before.
        mLooperThread!!.start()
    }

    val handler : Handler?
        get() = mLocalEventHandler

    /**
     * 监测到灯光
     * @param light 当前的光照强度
     */
    fun onLightOn(light : Float) {
        LogUtil.v(TAG,"light on. current light "+light)
        val timeNow = System.currentTimeMillis()
        // Example: last push at 1000000 and now 1200000 gives 1300000 > 1200000, so the event is
        // dropped; at 1300000 the sum is no longer greater and the alarm goes out.
        if (mLastPushTimeLight > 0 && mLastPushTimeLight + ALARM_PUSH_INTERVAL > timeNow) {
            return
        }
        // Recorded before the push is sent, so the window counts from this attempt.
        mLastPushTimeLight = timeNow
        var pushInfo = AlarmPushInfo()
        pushInfo.devSerial = LocalDataMng.getDeviceInfo()?.deviceId
        pushInfo.alarmId = UUID.randomUUID().toString()
        pushInfo.relationId = ""
        pushInfo.alarmType = "mobile_lightChanging"
        pushInfo.channel = 0
        val date : Date = Date()
        // Local time with second precision and no zone offset in the text.
        val simpleDateFormat : SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        pushInfo.timestamp = simpleDateFormat.format(date)
        pushInfo.customInfo = ""
        PlatformMng.pushAlarm(pushInfo)
        // 推送一个报警消息，并开启 外放、闪光灯两个形式的报警 10秒
        var warnPushList : ArrayList<WarnControllerBase> = ArrayList<WarnControllerBase>()
        warnPushList.add(WarnSoundController)
        warnPushList.add(WarnLightController)
        // Throws a NullPointerException if sMainContext is not set; the warning lasts
        // DEFAULT_WARN_DURATION_SHORT, which is 10000 ms.
        WarnControllerBase.newWarningTask(CameraPreviewActivity.sMainContext!!, warnPushList, WarnControllerBase.DEFAULT_WARN_DURATION_SHORT.toLong())
    }

    /**
     * Same throttled push as onLightOn, with its own timestamp field, but without sound or light
     * warnings.
     */
    private fun onNoise(noise : Int) {
        val timeNow = System.currentTimeMillis()
        if (mLastPushTimeNoise > 0 && mLastPushTimeNoise + ALARM_PUSH_INTERVAL > timeNow) {
            return
        }
        mLastPushTimeNoise = timeNow
        var pushInfo = AlarmPushInfo()
        pushInfo.devSerial = LocalDataMng.getDeviceInfo()?.deviceId
        pushInfo.alarmId = UUID.randomUUID().toString()
        pushInfo.relationId = ""
        pushInfo.alarmType = "mobile_overNoiseThreshold"
        pushInfo.channel = 0
        val date : Date = Date()
        val simpleDateFormat : SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        pushInfo.timestamp = simpleDateFormat.format(date)
        pushInfo.customInfo = ""
        PlatformMng.pushAlarm(pushInfo)
    }

    fun onBabyCrying() {
        LogUtil.d(TAG,"你家宝宝哭了")
        val timeNow = System.currentTimeMillis()
        if (mLastPushTimeBCD > 0 && mLastPushTimeBCD + ALARM_PUSH_INTERVAL > timeNow) {
            return
        }
        mLastPushTimeBCD = timeNow
        var pushInfo = AlarmPushInfo()
        pushInfo.devSerial = LocalDataMng.getDeviceInfo()?.deviceId
        pushInfo.alarmId = UUID.randomUUID().toString()
        pushInfo.relationId = ""
        pushInfo.alarmType = "mobile_babycry"
        pushInfo.channel = 0
        val date : Date = Date()
        val simpleDateFormat : SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        pushInfo.timestamp = simpleDateFormat.format(date)
        pushInfo.customInfo = ""
        PlatformMng.pushAlarm(pushInfo)
    }

    fun onLbsFence() {
        val timeNow = System.currentTimeMillis()
        if (mLastPushTimeLbsFence > 0 && mLastPushTimeLbsFence + ALARM_PUSH_INTERVAL > timeNow) {
            return
        }
        mLastPushTimeLbsFence = timeNow
        var pushInfo = AlarmPushInfo()
        pushInfo.devSerial = LocalDataMng.getDeviceInfo()?.deviceId
        pushInfo.alarmId = UUID.randomUUID().toString()
        pushInfo.relationId = ""
        pushInfo.alarmType = "mobile_overElectricFence"
        pushInfo.channel = 0
        val date : Date = Date()
        val simpleDateFormat : SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        pushInfo.timestamp = simpleDateFormat.format(date)
        pushInfo.customInfo = ""
        PlatformMng.pushAlarm(pushInfo)
    }

    /**
     * Pushes on every call, because no interval check applies to fall alarms.
     */
    fun onFall() {
        var pushInfo = AlarmPushInfo()
        pushInfo.devSerial = LocalDataMng.getDeviceInfo()?.deviceId
        pushInfo.alarmId = UUID.randomUUID().toString()
        pushInfo.relationId = ""
        pushInfo.alarmType = "mobile_overElectricFall"
        pushInfo.channel = 0
        val date : Date = Date()
        val simpleDateFormat : SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        pushInfo.timestamp = simpleDateFormat.format(date)
        pushInfo.customInfo = ""
        PlatformMng.pushAlarm(pushInfo)
        LogUtil.i(TAG,"推送一条报警消息：跌落报警")
    }
}
