package com.ys7.mobilesensor.statistics

import com.google.gson.annotations.SerializedName

/**
 * 电子围栏设置
 */
class MapFenceEvent : BaseMsEvent("ms_map_fence") {
    /**
     * 围栏中心经度
     */
    @SerializedName("lng")
    var longitude = 0.0

    /**
     * 围栏中心纬度
     */
    @SerializedName("lat")
    var latitude = 0.0

    /**
     * 围栏半径 (m)
     */
    @SerializedName("radius")
    var radius = 0.0
}
