/*
 * Connects native preview requests to an app-supplied PreviewInterface listener. NativeApi does
 * the preview bookkeeping, while this object drives the camera and the AV coder around it: when a
 * start returns 1 it opens the camera and starts the coder, and when a stop leaves zero preview
 * lines it closes both. mPreviewListener is shared state that must be set through
 * setPreviewListener before a start returning 1 can succeed; without it that start reports -1.
 * Video and audio parameters are fresh default objects, and the encryption key comes from
 * LocalDataMng.
 */
package com.ys7.mobilesensor.platformmng

import com.ys7.mobilesensor.app.util.LogUtil
import com.ys7.mobilesensor.datamng.LocalDataMng

object PreviewMng : EzPreviewCallback {
    private var TAG = "Parsley"
    var mPreviewListener: PreviewInterface? = null

    /**
     * Negative native results become -1, and 1 hands control to the listener and the AV coder. Any
     * other non-negative result, for example 2, is returned unchanged without touching the camera.
     */
    override fun onStartPreview(sid: Int): Int {
        LogUtil.d(TAG, "onStartPreview $sid")
        val retStart = NativeApi.startPreview(sid)
        LogUtil.d(TAG, "Native start preview ret $retStart")
        if (retStart < 0) {
            return -1
        } else if (retStart == 1) {
            return if (mPreviewListener != null) {
                mPreviewListener!!.onStartCamera()
                // The return value becomes the result of the whole call, so a coder failure
                // reaches the caller even though the camera has already been started.
                val retCode = NativeApi.startAVCoder("")
                LogUtil.d(TAG, "start AVCoder $retCode")
                retCode
            } else -1
        }
        return retStart
    }

    override fun onStopPreview(sid: Int) {
        LogUtil.d(TAG, "onStopPreview $sid")
        NativeApi.stopPreview(sid)
        val remainPreviewLines = NativeApi.getPreviewLines()
        LogUtil.d(TAG, "Native stop preview. remain lines $remainPreviewLines")
        // The camera and coder are shared by all preview lines, so they stop only when the last
        // line ends; with 2 lines open, one stop leaves 1 and nothing shuts down.
        if (remainPreviewLines == 0) {
            if (mPreviewListener != null)
                mPreviewListener!!.onStopCamera()
            // This runs even when no listener is set, so the coder stops although the camera
            // callback is skipped.
            NativeApi.stopAVCoder()
            LogUtil.d(TAG, "stop AVCoder")
        }
    }

    override fun onForceIFrame(): Int {
        // The listener's result is only logged; the callback always returns 0.
        val result: Boolean = if (mPreviewListener != null) mPreviewListener!!.onForceIFrame() else false
        LogUtil.d(TAG, "onForceIFrame $result")
        return 0
    }

    override fun onGetVideoParam(): VideoParam {
        return VideoParam()
    }

    override fun onGetAudioParam(): AudioParam {
        return AudioParam()
    }

    override fun onGetEncryptKey(): String {
        // Both !! assertions throw if device info or its key is missing.
        return LocalDataMng.getDeviceInfo()!!.encryptKey!!
    }

    override fun onFlipCamera() {
        LogUtil.d(TAG, "onFlipCamera")
        if (mPreviewListener != null)
            mPreviewListener!!.onFlipCamera()
    }

    /**
     * Unlike onStopPreview, this does not notify the listener's onStopCamera.
     */
    fun stopAllPreview() {
        NativeApi.stopAllPreview()
        NativeApi.stopAVCoder()
    }

    fun setPreviewListener(previewInterface: PreviewInterface) {
        mPreviewListener = previewInterface
    }

    interface PreviewInterface {
        fun onFlipCamera()

        fun onStartCamera(): Int

        fun onStopCamera()

        fun onForceIFrame(): Boolean
    }

    override fun onGetExternalIp(): String {
        return ""
    }

}
