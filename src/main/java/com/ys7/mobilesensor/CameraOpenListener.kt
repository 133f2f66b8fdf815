/*
 * Camera callback bound to one CameraPreviewActivity. It logs each event under the activity's TAG,
 * and on an open failure it hands the permission handling to CameraOpenFailRunnable.
 */
package com.ys7.mobilesensor

import com.oblatix.mediarecoder.camera.CameraListener
import com.ys7.mobilesensor.app.util.LogUtil

class CameraOpenListener(
    val activity: CameraPreviewActivity
) : CameraListener {
    override fun onOpenSuccess() {
        LogUtil.d(activity.TAG, "onOpenSuccess")
    }

    override fun onOpenFail(error: Int) {
        LogUtil.d(activity.TAG, "onOpenFail")
        activity.runOnUiThread(CameraOpenFailRunnable(this))
    }

    override fun onCameraChange() {
        LogUtil.d(activity.TAG, "onCameraChange")
    }
}
