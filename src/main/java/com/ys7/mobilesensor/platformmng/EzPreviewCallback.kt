/*
 * Preview callbacks, registered as the second argument of NativeApi.setCallback, that handle start
 * and stop requests and supply stream parameters.
 */
package com.ys7.mobilesensor.platformmng

interface EzPreviewCallback
{
    fun onStartPreview(sid: Int): Int

    fun onStopPreview(sid: Int)

    fun onGetExternalIp(): String

    fun onGetAudioParam(): AudioParam

    fun onGetVideoParam(): VideoParam

    fun onGetEncryptKey(): String

    fun onForceIFrame(): Int

    fun onFlipCamera()
}
