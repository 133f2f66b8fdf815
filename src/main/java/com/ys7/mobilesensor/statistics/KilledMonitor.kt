/*
 * Records how long the app keeps running after it goes to the background, so a later launch can
 * report a run that ended without stop(). init() uploads any record left on disk and then listens
 * for home and recent-apps broadcasts. Once the app is no longer in the foreground, start() saves
 * the device details and a start time and launches TimerThread, which keeps stamping a stop time.
 * stop() ends the thread, and the thread then wipes the record.
 */
package com.ys7.mobilesensor.statistics

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import com.google.gson.Gson
import com.oblatix.ezvizlog.OblatixLog

/**
 * app被系统杀死，埋点
 */
object KilledMonitor {
    private const val TAG = "@@KilledMonitor"

    private const val DEFAULT = 0
    private const val mSpName = "sp_run_info"
    private const val KEY_START_TIME = "start_time_ms"
    private const val KEY_STOP_TIME = "stop_time_ms"
    private const val KEY_PHONE_MODEL = "phone_model"
    private const val KEY_OS_VERSION = "os_version"

    /**
     * In-memory copy of the sp_run_info record, changed both by lock-holding callers and by
     * TimerThread.
     */
    private lateinit var mRunInfo: RunInfo

    private lateinit var mContext: Context
    private var isInit = false
    private var isRun = false
    /**
     * Once TimerThread sets this, appIsSwitchingToBackground() returns false, so later broadcasts
     * do not call start() again until stop() resets it.
     */
    private var appSwitchedToBackground = false

    private var mTimerThread: TimerThread? = null

    /**
     * HOME键，任务键 监听
     */
    private val mHomePressedReceiver = object : BroadcastReceiver() {
        private val mSync = Any()

        override fun onReceive(context: Context, intent: Intent) {
            // Other reasons, or a missing reason extra, are ignored.
            when (intent.getStringExtra("reason")) {
                // 按下HOME键
                "homekey" -> {
                    resolveSwitchToBackgroundEvent()
                }
                // 显示最近应用列表
                "recentapps" -> {
                    resolveSwitchToBackgroundEvent()
                }
            }
        }

        /**
         * 处理切入后台事件
         */
        private fun resolveSwitchToBackgroundEvent() {
            synchronized(mSync) {
                // Acts only when the app is not already marked as backgrounded and its process is
                // not in the foreground.
                if (appIsSwitchingToBackground()) {
                    start()
                }
            }
        }
    }

    /**
     * 应用被杀监听初始化
     * @param context 上下文
     */
    @Synchronized
    fun init(context: Context) {
        // Starts empty so that readFromSp() inside hasKilledLog() fills it from disk.
        mRunInfo = RunInfo(DEFAULT.toString(), DEFAULT, 0, 0)

        mContext = context
        // 1. 获取上次意外退出信息
        if (hasKilledLog()) {
            // A record left by the last run means stop() never cleared it, so it is reported and
            // then wiped from disk.
            uploadKilledLog()
        }

        // 注册广播监听 home键
        mContext.registerReceiver(
            mHomePressedReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        )

        isInit = true
    }

    /**
     * 开启监控
     */
    @Synchronized
    private fun start() {
        if (!isInit) {
            throw RuntimeException("before start, please call KilledMonitor.init() at first!!!")
        }
        val curPhoneModel =
            Build.MANUFACTURER + "-" + Build.MODEL
        val curOsVer = Build.VERSION.SDK_INT
        val curTime = System.currentTimeMillis()

        mRunInfo.mPhoneModel = curPhoneModel
        mRunInfo.mOsVer = curOsVer
        mRunInfo.mStartTimeMs = curTime
        // The stop time stays 0 until TimerThread stamps it after its first 30 s sleep.
        mRunInfo.mStopTimeMs = 0

        // Saved at once, so a kill before the first stamp still leaves a start time on disk.
        writeToSp()

        isRun = true
        mTimerThread = TimerThread()
        mTimerThread?.start()
    }

    /**
     * 关闭监控
     */
    @Synchronized
    fun stop() {
        if (!isRun) {
            return
        }
        appSwitchedToBackground = false
        // The interrupt wakes the thread from sleep, and join() waits until it has cleared the
        // saved record, so a normal stop leaves nothing for the next init() to upload.
        mTimerThread?.quitSafely()
        mTimerThread?.join()

        isRun = false
    }

    private fun uploadKilledLog() {
        val event = KilledEvent()
        event.mOsVersion = mRunInfo.mOsVer
        event.mPhoneModel = mRunInfo.mPhoneModel
        // Example: a start of 1000 and a last stamp of 61000 give 60000 ms.
        event.mRunDuration = mRunInfo.mStopTimeMs - mRunInfo.mStartTimeMs
        OblatixLog.log(event)

        // 已上报，清除记录
        mRunInfo.clearAll()
        writeToSp()
    }


    /**
     *如果App运行终止，存在记录，猜测是意外退出，返回true
     *@return 是否意外退出
     */
    private fun hasKilledLog(): Boolean {
        readFromSp()
        // Returns false only when both times are 0, which is the state clearAll() writes.
        if (mRunInfo.mStartTimeMs == 0L) {
            if (mRunInfo.mStopTimeMs == 0L) {
                return false
            }
        }
        return true
    }

    /**
     * 将记录写入磁盘
     */
    private fun writeToSp() {
        synchronized(mReadAndWriteSync) {
            val sp = mContext.getSharedPreferences(mSpName, Context.MODE_PRIVATE)
            val edit = sp.edit()
            edit.putString(KEY_PHONE_MODEL, mRunInfo.mPhoneModel)
            edit.putInt(KEY_OS_VERSION, mRunInfo.mOsVer)
            edit.putLong(KEY_START_TIME, mRunInfo.mStartTimeMs)
            edit.putLong(KEY_STOP_TIME, mRunInfo.mStopTimeMs)
            edit.commit()
        }
    }

    private val mReadAndWriteSync = Any()

    /**
     * 从磁盘读出意外退出记录
     */
    private fun readFromSp() {
        synchronized(mReadAndWriteSync) {
            val sp = mContext.getSharedPreferences(mSpName, Context.MODE_PRIVATE)
            mRunInfo.mPhoneModel = sp.getString(
                KEY_PHONE_MODEL, DEFAULT.toString()
            ) ?: DEFAULT.toString()
            mRunInfo.mOsVer = sp.getInt(KEY_OS_VERSION, DEFAULT)
            mRunInfo.mStartTimeMs = sp.getLong(KEY_START_TIME, 0)
            mRunInfo.mStopTimeMs = sp.getLong(KEY_STOP_TIME, 0)
        }
    }

    /**
     * 判断 后台的根App是否在切入后台
     * @return true 根App判定为切入后台，记录时间
     */
    private fun appIsSwitchingToBackground(): Boolean {
        val notSwitched = !appSwitchedToBackground
        val notForeground = !isRunInForeground()
        return notSwitched && notForeground
    }

    /**
     * 判断 根App是否运行在前台
     * @return true 根App运行在前台
     */
    private fun isRunInForeground(): Boolean {
        val activityManager = mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processInfos = activityManager.runningAppProcesses
        if (processInfos != null) {
            for (processInfo in processInfos) {
                // Foreground means this package's process has IMPORTANCE_FOREGROUND, and a null
                // process list counts as background.
                if (processInfo.processName == mContext.packageName
                    && processInfo.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                ) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * TimerThread
     */
    private class TimerThread : Thread() {
        private var isRun = false

        override fun start() {
            isRun = true
            super.start()
        }

        fun quitSafely() {
            isRun = false
            interrupt()
        }

        override fun run() {
            while (isRun) {
                try {
                    // Taken on the first pass after start() while the app is still in the
                    // background; because it sets appSwitchedToBackground, every later pass goes
                    // to the else branch.
                    if (appIsSwitchingToBackground()) {
                        //切入后台状态
                        appSwitchedToBackground = true
                        //已经记录，清除运行时记录
                        val tempStartTime = mRunInfo.mStartTimeMs

                        // Both times are zeroed on disk during the 30 s wait, so a kill in that
                        // window leaves no record to upload.
                        mRunInfo.clearRunTimeInfo()
                        writeToSp()

                        sleep(30000)
                        // 继续记录
                        mRunInfo.mStartTimeMs = tempStartTime
                        // Writes the restored start time, while the stop time on disk stays 0
                        // until the next pass stamps it.
                        writeToSp()
                    } else {
                        //记录状态
                        mRunInfo.mStopTimeMs = System.currentTimeMillis()
                        // Each pass saves the current time as the stop time, so after a kill the
                        // saved duration can fall short by up to 10 s.
                        writeToSp()
                        sleep(10000)
                    }
                } catch (e: Exception) {
                }
            }

            // After quitSafely() the saved record is cleared, which marks a normal stop.
            if (!isRun) {
                //清除所有记录
                mRunInfo.clearAll()
                writeToSp()
            }
        }
    }

    private data class RunInfo(
        var mPhoneModel: String, var mOsVer: Int, var mStartTimeMs: Long, var mStopTimeMs: Long
    ) {

        fun clearAll() {
            mPhoneModel = DEFAULT.toString()
            mOsVer = DEFAULT
            clearRunTimeInfo()
        }

        /**
         * Keeps the model and OS version and zeroes only the two times that hasKilledLog() checks.
         */
        fun clearRunTimeInfo() {
            mStartTimeMs = 0
            mStopTimeMs = 0
        }

        /**
         * 转json String
         */
        fun toJson(): String {
            return Gson().toJson(this)
        }
    }
}
