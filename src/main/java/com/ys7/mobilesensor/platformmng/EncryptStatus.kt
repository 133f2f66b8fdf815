package com.ys7.mobilesensor.platformmng

/**
 * OnGetEncryptStatus hands this to native code.
 */
class EncryptStatus
{
    var encryptKey: String = ""                           // 数据流加密密钥
    var status: Int = 1                                   // 是否加密视频流
}
