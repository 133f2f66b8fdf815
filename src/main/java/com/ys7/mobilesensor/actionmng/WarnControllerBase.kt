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
         * Shared by all tasks. The timer task removes entries and forceStopAllRunningCtr stops and
         * clears them.
         */
        val mRunningCtrList: ArrayList<WarnControllerBase> = ArrayList<WarnControllerBase>()

        fun forceStopAllRunningCtr() {
            LogUtil.e(TAG, "forceStopAllRunningCtr, mChildList size " + mRunningCtrList.size)
            // Cancelling drops the pending stop task, so it cannot run later against an emptied
            // list.
            mTimer?.cancel()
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
                                   warnControllerList: ArrayList<WarnControllerBase>, warnDuration: Long) {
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
            // mTimer only ever holds the timer of the most recent task.
            mTimer = Timer()
            // Fires once after warnDuration ms, for example 10000 for the short default. It then
            // stops this task's controllers and removes them from the running list.
            mTimer?.schedule(object : TimerTask() {
                        override fun run() {
                            for(item in warnControllerList){
                                item.stop()
                                mRunningCtrList.remove(item)
                            }
                            mTimer = null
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
