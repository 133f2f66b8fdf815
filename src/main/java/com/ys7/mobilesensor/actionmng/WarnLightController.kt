/*
 * Flashes the torch as one of the warning controllers driven by WarnControllerBase.newWarningTask.
 * start checks init, run state and camera permission, then launches FlashlightThread, which
 * toggles the light every 500 ms until stop interrupts it. When CameraPreviewActivity is the top
 * activity, the thread toggles through its preview view's switchTorch. Otherwise it opens the
 * camera for each on step and releases it on each off step. The thread turns the light off and
 * clears isRun on the way out, so a later start can run again.
 */
package com.ys7.mobilesensor.actionmng

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.Camera.Parameters
import android.support.v4.content.ContextCompat
import com.oblatix.mediarecoder.ui.CameraLivingView
import com.ys7.mobilesensor.BaseActivity
import com.ys7.mobilesensor.CameraPreviewActivity
import com.ys7.mobilesensor.app.util.LogUtil

object WarnLightController :  WarnControllerBase() {
    private val TAG = "@@WarnLightController"

    /**
     * Half of one flash: the light is on for 500 ms and off for 500 ms, so a 10000 ms warning
     * gives about ten flashes.
     */
    private val DEFAULT_FLASHLIGHT_INTERVAL: Long = 500 //ms


    override fun start() {
        // Does nothing before init or while a thread is still running. The thread itself clears
        // isRun when it exits, so isRun is set before the thread starts.
        if (!isInit || isRun) {
            return
        }
        if (!hasCameraPermission()) {
            LogUtil.w(TAG, "can not start warn light function, because you do not give app camera permission")
            return
        }
        mCtrThread = FlashlightThread()
        isRun = true
        mCtrThread.start()
        LogUtil.i(TAG, "started")
    }

    override fun stop() {
        if (isRun) {
            // Only signals the thread and returns; the light goes off later, when the thread
            // finishes its cleanup.
            mCtrThread.interrupt()
        }
    }

    //未获取权限就去尝试调用摄像头肯定会发生奔过的，所以这里添加这个检查
    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    private class FlashlightThread : Thread() {
        private var isRequestStop: Boolean = false

        override fun interrupt() {
            // The flag also ends the loop when the interrupt lands between sleeps, where no
            // InterruptedException is thrown.
            isRequestStop = true
            super.interrupt()
        }

        override fun run() {
            var previewCameraView:CameraLivingView? = null
            // Compared by reference and decided once per thread, so the mode does not change while
            // flashing.
            if (BaseActivity.getTopActivity() == CameraPreviewActivity.sMainContext) {
                previewCameraView = (BaseActivity.getTopActivity() as CameraPreviewActivity).mCameraView
            }

            var camera : Camera? = null
            var bIsFlashLightOpen = false// 闪光灯是否打开
            try {
                while (!isRequestStop) {
                    if(bIsFlashLightOpen){
                        if (previewCameraView != null) {
                            // switchTorch toggles, so this path depends on bIsFlashLightOpen
                            // staying in step with the view's torch.
                            previewCameraView.switchTorch()
                        } else {
                            if (camera == null) {
                                LogUtil.e(TAG, "failed to open flashlight")
                                break
                            }
                            val parameters : Parameters = camera.getParameters()
                            parameters.setFlashMode(Parameters.FLASH_MODE_OFF)
                            camera.setParameters(parameters)
                            camera.stopPreview()
                            camera.release()
                            camera = null
                        }
                        LogUtil.d(TAG, "close flashlight")
                    }
                    else{
                        if (previewCameraView != null) {
                            previewCameraView.switchTorch()
                        } else {
                            // The camera is opened fresh on every on step, and the off step
                            // releases it again.
                            camera = Camera.open()
                            if (camera == null) {
                                LogUtil.e(TAG, "failed to open camera, force to stop showing flash flight ")
                                break
                            }
                            // startPreview needs a target, so a SurfaceTexture is attached first.
                            camera.setPreviewTexture(SurfaceTexture(0))
                            val parameters : Parameters = camera.getParameters()
                            parameters.setFlashMode(Parameters.FLASH_MODE_TORCH)
                            camera.setParameters(parameters)
                            camera.startPreview()
                        }
                        LogUtil.d(TAG, "open flashlight")
                    }
                    // Flipped only after a step finishes, so after an exception the flag shows the
                    // last completed state and the cleanup below follows it.
                    bIsFlashLightOpen = !bIsFlashLightOpen

                    sleep(DEFAULT_FLASHLIGHT_INTERVAL)
                }
            } catch (e: Exception) {
                // Interruption is the normal way to stop, so only other errors are logged.
                if (e !is InterruptedException) {
                    LogUtil.e(TAG, "flashlight error: $e")
                }
                isRequestStop = true
            }

            //停止
            if(bIsFlashLightOpen){
                if (previewCameraView != null) {
                    previewCameraView.switchTorch()
                } else {
                    if(camera!=null) {
                        val parameters : Parameters = camera.getParameters()
                        parameters.setFlashMode(Parameters.FLASH_MODE_OFF)
                        camera.setParameters(parameters)
                        camera.stopPreview()
                        camera.release()
                    }
                }
            } else {
                // An on step that failed after opening leaves the camera open with the light off.
                camera?.release()
            }
            // Cleared here rather than in stop, so start refuses to launch a second thread until
            // this one has finished.
            isRun = false
            isRequestStop = false
            LogUtil.i(TAG, "stopped")
        }
    }
}
