/*
 * Turns readings from LightAcq into a LOCAL_EVENT_LIGHT message when the level steps from at or
 * below mThreadhold to above it.
 */
package com.ys7.mobilesensor.sensoracq

import android.os.Message
import com.ys7.mobilesensor.actionmng.LOCAL_EVENT_TYPE
import com.ys7.mobilesensor.actionmng.LocalEventAction

object LightPrc:LightAcq.LightAcqListener {
    private var mLastLight = 0f
    private var mThreadhold = 0f

    private var mFirstSign = false
    private val TAG = "LIGHT_MONITOR"
    fun init() {
        LightAcq.setLightAcqListener(this)
        mFirstSign = false
    }

    override fun onLight(fLightNum: Float) {
        // mFirstSign stays false until a reading at or below the threshold arrives. A device that
        // starts out bright therefore sends nothing until it has been dark once.
        if (fLightNum <= mThreadhold) {
            mFirstSign = true
        }
        if (mFirstSign) {
            // Example with threshold 0: readings 0 then 12 send one message carrying 12, while 12
            // then 15 send none.
            if (mLastLight <= mThreadhold && fLightNum > mThreadhold) {
                val msg = Message.obtain()
                msg.what = LOCAL_EVENT_TYPE.LOCAL_EVENT_LIGHT.type
                msg.obj = fLightNum
                if (LocalEventAction.handler != null) {
                    LocalEventAction.handler!!.sendMessage(msg)
                }
            }
        }
        mLastLight = fLightNum
    }
}
