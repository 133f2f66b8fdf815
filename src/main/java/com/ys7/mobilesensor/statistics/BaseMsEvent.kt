package com.ys7.mobilesensor.statistics

import com.oblatix.ezvizlog.CommonEvent
import com.google.gson.annotations.SerializedName
import com.ys7.mobilesensor.MSLayer
import com.ys7.mobilesensor.datamng.LocalDataMng

/**
 * 通用基类
 */
open class BaseMsEvent(systemName: String) : CommonEvent(systemName) {
    /**
     * 设备序列号
     */
    @SerializedName("deviceId")
    var deviceId = LocalDataMng.getDeviceInfo()?.deviceId

    /**
     * 客户端类型 (3为安卓) ,内部文档
     */
    @SerializedName("clientType")
    var clientType = 3

    /**
     * uid
     */
    @SerializedName("uid")
    var uid = MSLayer.sUserId

    /**
     * 版本
     */
    @SerializedName("clientver")
    var clientver = "V1.0.6_build 20042702"

    /**
     * 运营渠道
     */
    @SerializedName("hc")
    var hc = LocalDataMng.getAppInfo()?.hc
}
