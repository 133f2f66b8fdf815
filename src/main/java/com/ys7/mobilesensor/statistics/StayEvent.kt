package com.ys7.mobilesensor.statistics

import com.google.gson.annotations.SerializedName

/**
 * 用法：
 *
 * 创建的时候获取进入时间 inTime
 * 结束的时候获取结束时间 outTime，同时传递结果值
 */
class StayEvent : BaseMsEvent("ms_user_stay") {
    /**
     * 结果 (0 停止感知后取消，1 停止感知后关闭，2 返回时取消，3 返回时关闭，4 强制关闭)
     */
    @SerializedName("r")
    var result: Int = 0

    /**
     * 进入 时间
     */
    @SerializedName("intime")
    var inTime: Long = System.currentTimeMillis()

    /**
     * 停止 时间
     */
    @SerializedName("outtime")
    var outTime = 0L

    /**
     * 设置结果，在finish之前设置
     * @param r 0 停止感知后取消，1 停止感知后关闭，2 返回时取消，3 返回时关闭，4 强制关闭
     */
    fun setR(r: Int) {
        // Call before finish(); values 0–4 as listed for result.
        result = r
    }

    /**
     * 埋点结束，刷入outTime
     */
    fun finish() {
        // Stay length is outTime minus inTime, e.g. 6000 − 1000 = 5000 ms.
        outTime = System.currentTimeMillis()
    }
}
