/*
 * Application subclass that runs the app's one-time setup in onCreate. It stores the application
 * context in a static field and turns on native and media logging. It also initializes MSLayer for
 * the running process and initializes the map SDK with BD09LL coordinates.
 */
package com.ys7.mobilesensor

import android.app.Application
import android.content.Context

import com.baidu.mapapi.CoordType
import com.baidu.mapapi.SDKInitializer
import com.oblatix.mediarecoder.utils.LogUtil
import com.ys7.mobilesensor.platformmng.NativeApi

class DemoApp :Application() {
    companion object {
        /**
         * Stays null until onCreate runs, so any reader that runs earlier sees null.
         */
        var sApplication: Context? = null
    }

    override fun onCreate() {
        super.onCreate()
        sApplication = applicationContext
        NativeApi.enableLog(true)
        MSLayer.initMSLayer()
        MSLayer.initOblatixLog(this, MSLayer.getRunningProcess(this))
        SDKInitializer.initialize(applicationContext)
        // The coordinate type is set only after the SDK has been initialized.
        SDKInitializer.setCoordType(CoordType.BD09LL)
        LogUtil.setLogPrintEnable(true)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }
}
