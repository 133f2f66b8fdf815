package com.ys7.mobilesensor

import android.content.pm.PackageManager
import android.os.Looper
import com.ys7.mobilesensor.datamng.LocalDataMng
import com.ys7.mobilesensor.datamng.MSDeviceInfo
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.security.Permission

/** What the tests share: the host's part of starting the app, and waiting for its threads. */
object AppTest {
    /** Thrown instead of ending the JVM when the app ends its process. */
    class ExitTrapped(val status: Int) : SecurityException("System.exit($status)")

    /** Runs the main looper's due tasks until the condition holds (the app's own threads post to it). */
    fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    /** Stores a device as the licence answer of an earlier start would have (see initLicense). */
    fun storeDevice(): MSDeviceInfo {
        LocalDataMng.saveDeviceInfo(MSDeviceInfo(license = "LICENSE-0001", deviceSerial = "SN0001",
            productKey = "PK01", deviceId = "PK01:SN0001"))
        return LocalDataMng.getDeviceInfo()!!
    }

    /** Launches the launcher activity and answers its permission prompt. */
    fun startMain(grantCamera: Boolean = true, grantMicrophone: Boolean = true): ActivityController<CameraPreviewActivity> {
        val controller = Robolectric.buildActivity(CameraPreviewActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(activity).lastRequestedPermission?.let { request ->
            val results = request.requestedPermissions.map {
                val granted = when (it) {
                    android.Manifest.permission.CAMERA -> grantCamera
                    android.Manifest.permission.RECORD_AUDIO -> grantMicrophone
                    else -> true
                }
                if (granted) shadowOf(activity.application).grantPermissions(it)
                if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results.toIntArray())
        }
        return controller
    }

    /** Keeps the test JVM alive when the app calls System.exit; the call throws ExitTrapped. */
    fun trapExit() {
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw ExitTrapped(status)
        })
    }
}
