/*
 * Runs after the camera fails to open. If checkVideoTalkPermissions returns false, it shows the
 * no-permission overlay and makes a tap on it open the app's detail settings. If the check passes,
 * it does nothing.
 */
package com.ys7.mobilesensor

import android.view.View
import android.widget.FrameLayout

class CameraOpenFailRunnable(private val cameraOpenListener : CameraOpenListener): Runnable {
    override fun run() {
        // The view lookup and listener setup touch the UI, which is why CameraOpenListener posts
        // this runnable with runOnUiThread.
        if (!cameraOpenListener.activity.checkVideoTalkPermissions()) {
            cameraOpenListener.activity.findViewById<FrameLayout>(R.id.preview_camera_nopermission_btn).visibility = View.VISIBLE
            cameraOpenListener.activity.findViewById<FrameLayout>(R.id.preview_camera_nopermission_btn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    cameraOpenListener.activity.jumpToAppDetailSettingIntent()
                }
            })
        }
    }
}
