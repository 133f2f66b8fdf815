/*
 * Holds one alarm record that callers fill field by field and that PlatformMng.pushAlarm sends to
 * the native layer as Gson JSON. The JSON keys are these property names unchanged. Fields that
 * default to values, such as status 1, are sent even when never set. Null String fields are left
 * out, because a default Gson skips nulls.
 */
package com.ys7.mobilesensor.platformmng

import com.google.gson.Gson

class AlarmPushInfo
{
    /**
     * 厂商报警唯一标识
     */
    var alarmId: String? = null

    /**
     * 关联报警唯一标识
     */
    var relationId: String? = null

    /**
     * 序列号
     */
    var devSerial: String? = null

    /**
     * 报警通道
     */
    var channel: Int = 0

    /**
     * 设备通道是否在线,不在线视为无效报警 取值: 1:在线 2:不在线
     */
    var channelType: Int = 0

    /**
     * 客户设备自定义的报警类别，可以不填
     */
    var customType: String? = null

    /**
     *  报警类型
     */
    var alarmType: String? = null

    /**
     *  厂商上报此条报警的时间，精确到毫秒，格式为"1475472375123"
     */
    var timestamp: String? = null

    /**
     *  报警状态 1:待处理   2:已经处理
     */
    var status: Int = 1

    /**
     *  地理位置信息
     */
    var location: String = ""

    /**
     *  报警附加描述，无格式，不超过50字节，选填
     */
    var describe: String = ""

    /**
     *  厂商存储该条报警对应的报警录像地址，如果由EZLoCloud存储，用空字符串
     */
    var recordUrl: String = ""

    /**
     *  自定义信息，用空字符串
     */
    var customInfo: String = ""

    /**
     *  厂商存储该条报警对应的报警图片地址，如果由EZLoCloud存储，用空字符串
     */
    var sampleName: String = ""

    /**
     *  云端录像运行状态，云端支持云存储时，单次报警是否要进行云端录像,0:运行状态 1:待命状态
     */
    var recordState: Int = 0

    // A new Gson is built on each call, so each call serializes the fields as they are at that
    // moment.
    fun jsonString(): String {
        return Gson().toJson(this)
    }
}
