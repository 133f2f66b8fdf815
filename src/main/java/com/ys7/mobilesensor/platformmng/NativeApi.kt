/*
 * Kotlin bindings to native functions, loaded through this object's initializer. PlatformMng calls
 * setCallback before startNative and passes file paths it has prepared. After that it pushes alarm
 * JSON and status text through the same object. The preview, encoder and crying-detection calls
 * use ids and keys that move between Kotlin and native code.
 */
package com.ys7.mobilesensor.platformmng

object NativeApi
{
    // The initializer runs once, on first access to NativeApi, so any call loads both libraries
    // first. A missing library makes loadLibrary throw UnsatisfiedLinkError.
    init {
        System.loadLibrary("native-lib")
        System.loadLibrary("gnustl_shared")
    }

    // 开启native日志. @param enable: true:开启,false:关闭
    external fun enableLog(enable: Boolean)
    // 设置debug文件
    external fun setDebugFile(debugPath: String)
    // 设置回调
    external fun setCallback(nativeCB: EzNativeCallback, previewCB: EzPreviewCallback)
    // 启动NATIVE
    external fun startNative(dev_path: String, dev_id: String, dev_masterkey: String, server_name: String, server_port: Int, identifyCode: String): Int
    // 关闭NATIVE
    external fun stopNative()
    // 启动本地预览, previewId:预览用户Id
    external fun startPreview(previewId: Int): Int
    // 停止本地预览, previewId:已经启动预览的用户ID
    external fun stopPreview(previewId: Int): Int
    // 关闭所有预览
    external fun stopAllPreview()
    // 状态上报
    external fun statusReport(status: String): Int
    // 告警推送
    external fun pushAlarm(alarmPushJson: String, jsonLen: Int)
    // 发送视频或者音频数据
    external fun sendAVData(data: ByteArray, len: Int, type: Int, timeStamp: Long)
    // 设置媒体加密密钥
    external fun setEncrypt(key: String)
    // 获取启动的视频预览线程个数
    external fun getPreviewLines(): Int
    // 开启音视频编码
    external fun startAVCoder(encryptKey: String): Int
    // 关闭音视频编码
    external fun stopAVCoder()
    // 获取上传图片url
    external fun getImgUploadUrls(requestInfo: String)
    // 创建哭声识别
    external fun createBcdDetect(): Long
    // 销毁哭声识别
    external fun destroyBcdDetect(bcdID: Long)
}
