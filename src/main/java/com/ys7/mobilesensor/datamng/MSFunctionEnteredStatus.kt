package com.ys7.mobilesensor.datamng

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * 当前用户是否入驻各场景的表
 */
@Entity
data class MSFunctionEnteredStatus(
        @PrimaryKey(autoGenerate = false)
        var id: Long = 1, // 默认id为1，唯一
        var noiseAlarmEntered: Int = 0,     // 噪音场景是否已经入驻
        var mapsAlarmEntered: Int = 0,      // 厕所、消防通道和走廊的地图场景是否已经入驻
        var lightAlarmEntered: Int = 0,     // 空间占用场景是否已经入驻
        var bcdAlarmEntered: Int = 0,       // 分贝仪场景是否已经入驻
        var fallAlarmEntered: Int = 0      // 跌倒信息是否已经入驻

) {
    /**
     * 使用默认id 1 构造
     */
    constructor(noiseAlarmEntered: Int, mapsAlarmEntered: Int, lightAlarmEntered: Int, bcdAlarmEntered: Int, fallAlarmEntered: Int) :
            this(1, noiseAlarmEntered,mapsAlarmEntered,lightAlarmEntered, bcdAlarmEntered, fallAlarmEntered)
}
