package com.ys7.mobilesensor.datamng

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * The fixed default id 1 keeps one row; inserting a second row with id 1 conflicts on the primary
 * key.
 */
@Entity
data class MSDeviceInfo(
        @PrimaryKey(autoGenerate = false)
        var id: Long = 1, // 默认id为1，唯一
        var uuid: String = "",
        var license: String? = null,
        var deviceId: String? = null,       // 设备id
        var deviceSerial: String? = null,   // 设备序列号
        var productKey: String? = null,     // 设备产品key
        var identifyCode: String? = null,   // 设备验证码
        var encryptKey: String? = null,     // 数据流加密密钥
        var encryptStatus: Int = 1  // 初始时默认视频流加密
)
