/*
 * Receives each fix from LbsAcq and republishes it as MyLocationData to an optional
 * LbsPrcListener. While the fence is enabled, it also checks whether the fix lies outside a circle
 * whose centre and radius come from LocalDataMng. init must run first to register this object with
 * LbsAcq, which holds only one listener. Leaving the circle posts one LOCAL_EVENT_FENCE message to
 * LocalEventAction.handler. mIsAlarm suppresses repeats until a fix falls back inside the radius,
 * which re-arms the alarm.
 */
package com.ys7.mobilesensor.sensoracq

import android.os.Message
import com.baidu.location.BDLocation
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.ys7.mobilesensor.actionmng.LOCAL_EVENT_TYPE
import com.ys7.mobilesensor.actionmng.LocalEventAction
import com.ys7.mobilesensor.app.util.LogUtil
import com.ys7.mobilesensor.datamng.LocalDataMng

object LbsPrc:LbsAcq.LbsAcqListener {
    var mListener: LbsPrcListener? = null
    var mEnableFence =false
    /**
     * Latest raw fix, updated on every callback even when the fence is off.
     */
    var mLastLocation:BDLocation? = null
    private var mIsAlarm = false
    private var TAG = "MobileSensor"

    fun init() {
        LbsAcq.setLbsAcqListener(this)
    }

    fun enableFence(enable: Boolean) {
        mEnableFence = enable
    }



    override fun onLocation(location: BDLocation) {
        mLastLocation = location
        // Accuracy comes from the fix's radius, and direction is always 0.
        val locData = MyLocationData.Builder()
            .accuracy(location.getRadius()).direction(0f)
            .latitude(location.latitude).longitude(location.longitude).build()
        if (mListener != null) {
            mListener!!.onLbsValue(locData)
        }
        if (mEnableFence) {
            //当栅栏坐标已经设置，比较距离
            if (LocalDataMng.getLocalCfgDataInfo().mapFenceRadio > 1e-8) {
                // The distance is truncated toward zero before the comparison. For example, 150.9
                // becomes 150, which is not outside a radius of 150.
                val distance = DistanceUtil.getDistance(
                    LatLng(location.latitude, location.longitude),
                    LatLng(
                        LocalDataMng.getLocalCfgDataInfo().mapFenceLat,
                        LocalDataMng.getLocalCfgDataInfo().mapFenceLng
                    )
                ).toInt()
                if (distance > LocalDataMng.getLocalCfgDataInfo().mapFenceRadio) {
                    //发出提醒
                    if (!mIsAlarm) {
                        LogUtil.d(
                            TAG,
                            "distance " + distance + ", fence " + LocalDataMng.getLocalCfgDataInfo().mapFenceRadio +
                                    ", mapFenceLat " + LocalDataMng.getLocalCfgDataInfo().mapFenceLat + ", mapFenceLng " +
                                    LocalDataMng.getLocalCfgDataInfo().mapFenceLng
                        )
                        LogUtil.d(
                            TAG,
                            "distance lat " + location.latitude + ", long " + location.longitude
                        )
                        // Latched before sending, so later fixes that are still outside send
                        // nothing more.
                        mIsAlarm = true
                        val msg = Message.obtain()
                        msg.what = LOCAL_EVENT_TYPE.LOCAL_EVENT_FENCE.type
                        // With no handler attached, the alarm is still latched, so this exit never
                        // raises an event.
                        if (LocalEventAction.handler != null) {
                            LocalEventAction.handler!!.sendMessage(msg)
                        }
                    }
                } else {
                    // A fix inside or exactly on the radius re-arms the alarm for the next exit.
                    mIsAlarm = false
                }
            }
        }
    }

    interface LbsPrcListener {
        fun onLbsValue(lbsValue: MyLocationData)
    }

    fun setLbsPrcListener(listener: LbsPrcListener) {
        mListener = listener
    }
}
