/*
 * Wraps one shared Baidu LocationClient that asks for a high-accuracy fix every two seconds and
 * forwards each fix to a single LbsAcqListener. start and stop are reference-counted. The first
 * start builds and starts the client, and later calls only raise the count. stop shuts the client
 * down only when the count drops to zero. MyBDocationListener reads mLbsAcqListener on every
 * callback, so a listener set after start still receives later fixes.
 */
package com.ys7.mobilesensor.sensoracq

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.ys7.mobilesensor.CameraPreviewActivity

object LbsAcq {
    val TAG = "LBS_MONITOR"
    private var mLocClient: LocationClient? = null
    var mLbsAcqListener: LbsAcqListener? = null
    private var mMyBDocationListener: MyBDocationListener? = null
    private var mRefCount = 0
    fun start() {
        // A client that already exists means another caller is using it. Counting this extra start
        // lets stop keep the client alive until every caller has stopped.
        if (mLocClient != null) {
            mRefCount++
            return
        }


        mLocClient = LocationClient(
            CameraPreviewActivity.sMainContext
        )
        val option = LocationClientOption()
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy) //设置定位模式：高精度
        option.setCoorType("bd09ll") //设置返回的定位结果坐标系
        // Request a new fix every 2000 ms.
        //设置发起定位请求的间隔（毫秒）
        option.setScanSpan(2000)
        mLocClient!!.setLocOption(option)
        mMyBDocationListener = MyBDocationListener()
        mLocClient!!.registerLocationListener(mMyBDocationListener)
        mLocClient!!.start()
        mRefCount = 1
    }


    class MyBDocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            if (mLbsAcqListener != null) {
                mLbsAcqListener!!.onLocation(location)
            }
        }
    }



     interface LbsAcqListener {
        fun onLocation(location: BDLocation)
    }

    fun stop() {
        // Example: two starts give a count of 2. The first stop leaves 1 and returns, and the
        // second reaches 0 and stops the client.
        mRefCount--
        if (mRefCount > 0) {
            return
        }
        if (mLocClient != null) {
            mLocClient!!.stop()
            // Clearing the reference makes the next start build a fresh client, option and
            // listener.
            mLocClient = null
        }
    }

    fun setLbsAcqListener(lbsAcqListener: LbsAcqListener) {
        mLbsAcqListener = lbsAcqListener
    }




}
