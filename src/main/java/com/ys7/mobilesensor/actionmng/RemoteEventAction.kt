/*
 * Handles remote events on its own background looper thread. init starts the thread, which
 * prepares its looper and only then creates the handler, so handler stays null until that happens
 * and senders must check it. Messages are dispatched by what: online and offline are only logged,
 * find-me starts a short sound-and-light warning, and set-userId stores the id and posts the
 * activity's bind or unbind runnable. Unknown codes are ignored.
 */
package com.ys7.mobilesensor.actionmng

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.ys7.mobilesensor.CameraPreviewActivity
import com.ys7.mobilesensor.MSLayer
import com.ys7.mobilesensor.app.util.LogUtil
import java.util.ArrayList

/**
 * 远程事件动作处理类
 */
object RemoteEventAction {

    private var TAG = "@@RemoteEventAction"
    private var mRemoteEventHandler: RemoteEventHandler? = null
    private var mLooperThread: LooperThread? = null

    class LooperThread : Thread() {
        override fun run() {
            Looper.prepare()
            // Handler() with no looper attaches to the current thread's looper, so it must be
            // built here, after Looper.prepare, to receive messages on this thread.
            mRemoteEventHandler = RemoteEventHandler()
            Looper.loop()
        }
    }

    class RemoteEventHandler : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                REMOTE_EVENT_TYPE.REMOTE_EVENT_ONLINE.value -> LogUtil.i(TAG, "设备上线")
                REMOTE_EVENT_TYPE.REMOTE_EVENT_OFFLINE.value -> LogUtil.i(TAG, "设备下线")
                REMOTE_EVENT_TYPE.REMOTE_EVENT_FINDME.value -> onFindMe()
                // obj must be a String; an empty one means no user is bound.
                REMOTE_EVENT_TYPE.REMOTE_EVENT_SETUSERID.value -> onSetUserId(msg.obj as String)
            }
        }
    }

    fun init() {
        mLooperThread = LooperThread()
        mLooperThread!!.start()
    }

    /**
     * Null until the looper thread has created the handler.
     */
    val handler : Handler?
        get() = mRemoteEventHandler

    /**
     * 找手机：外放、闪光灯报警 10秒
     */
    private fun onFindMe() {
        LogUtil.i(TAG, "找手机")
        var warnPushList : ArrayList<WarnControllerBase> = ArrayList<WarnControllerBase>()
        warnPushList.add(WarnSoundController)
        warnPushList.add(WarnLightController)
        // sMainContext must already be set, or the !! throws on this looper thread.
        WarnControllerBase.newWarningTask(CameraPreviewActivity.sMainContext!!, warnPushList, WarnControllerBase.DEFAULT_WARN_DURATION_SHORT.toLong())
    }

    /**
     * 设置userId：非空为已绑定用户，空为未绑定
     */
    private fun onSetUserId(userId: String) {
        LogUtil.i(TAG, "set userId " + userId)
        MSLayer.sUserId = userId
        val runnable = if (userId.isEmpty()) CameraPreviewActivity.sRunnableUnBind else CameraPreviewActivity.sRunnableBind
        runnable?.let { CameraPreviewActivity.sHandler?.post(it) }
    }
}
