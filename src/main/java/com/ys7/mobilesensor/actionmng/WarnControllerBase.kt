package com.ys7.mobilesensor.actionmng

import android.content.Context
import com.ys7.mobilesensor.app.util.LogUtil
import java.util.Timer
import java.util.TimerTask

/**
 * 报警子动作的父类
 */
abstract class WarnControllerBase {
    protected lateinit var mCtrThread: Thread
    protected var isRun = false
    protected lateinit var mContext: Context
    var isInit = false

    /**
     * Runs only once. Later calls are ignored, even with a different context.
     */
    fun init(context: Context){
        if(isInit) return
        mContext=context
        initMore()
        isInit=true
    }


    /**
     * 子类可重写的额外初始化
     */
    protected open fun initMore(){}

    companion object {
        const val DEFAULT_WARN_DURATION_SHORT = 10000
        const val DEFAULT_WARN_DURATION_MEDIUM = 30000
        const val DEFAULT_WARN_DURATION_LONG = 60000
        private const val TAG = "@@WarnControllerBase"
        var mTimer: Timer? = null
        /**
         * Shared by all tasks, one entry per task that started a controller, and guarded by itself.
         * The timer tasks remove entries and forceStopAllRunningCtr stops and clears them.
         */
        val mRunningCtrList: ArrayList<WarnControllerBase> = ArrayList<WarnControllerBase>()

        fun forceStopAllRunningCtr() = synchronized(mRunningCtrList) {
            LogUtil.e(TAG, "forceStopAllRunningCtr, mChildList size " + mRunningCtrList.size)
            // Cancelling drops every pending stop task, so none can run later against an emptied
            // list.
            mTimer?.cancel()
            mTimer = null
            val iterator = mRunningCtrList.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                item.stop()
                iterator.remove()
            }
        }

        /**
         * 创建一个短时任务
         *
         * @param warnControllerList 要启动的报警子动作
         * @param warnDuration 报警持续时长（ms）
         */
        fun newWarningTask(context: Context,
                                   warnControllerList: ArrayList<WarnControllerBase>, warnDuration: Long) = synchronized<Unit>(mRunningCtrList) {
            for(item in warnControllerList){
                if(!item.isInit){
                    item.init(context)
                }
                // A controller whose init did not finish is skipped. It is neither started nor
                // tracked.
                if(item.isInit) {
                    item.start()
                    mRunningCtrList.add(item)
                }
            }
            // All pending tasks share one timer, so forceStopAllRunningCtr cancels every one.
            if (mTimer == null) {
                mTimer = Timer()
            }
            // Fires once after warnDuration ms, for example 10000 for the short default. It then
            // removes this task's entries and stops each controller that no later task still runs.
            mTimer?.schedule(object : TimerTask() {
                        override fun run() {
                            synchronized(mRunningCtrList) {
                                for(item in warnControllerList){
                                    mRunningCtrList.remove(item)
                                    if (!mRunningCtrList.contains(item)) {
                                        item.stop()
                                    }
                                }
                                // The last running task ends the timer and its thread.
                                if (mRunningCtrList.isEmpty()) {
                                    mTimer?.cancel()
                                    mTimer = null
                                }
                            }
                        }
                    }, warnDuration)
        }
    }

    /**
     * 开启功能，非阻塞
     */
    abstract fun start()

    /**
     * 停止功能，非阻塞
     */
    abstract fun stop()
}
