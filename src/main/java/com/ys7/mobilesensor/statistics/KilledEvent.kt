package com.ys7.mobilesensor.statistics

import com.google.gson.annotations.SerializedName

/**
 * 应用运行时长
 */
class KilledEvent : BaseMsEvent("ms_app_killed") {

    /**
     * 设备系统版本
     */
    @SerializedName("os")
    var mOsVersion: Int = 0

    /**
     * 系统机型
     */
    @SerializedName("phone")
    lateinit var mPhoneModel: String

    /**
     * 启动应用到被系统回收之间的时长 (ms)
     */
    @SerializedName("runDurationMs")
    var mRunDuration: Long = 0

}
