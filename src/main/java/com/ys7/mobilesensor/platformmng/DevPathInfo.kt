/*
 * Holds the device identity that PlatformMng.init writes as Gson JSON into the dev_path file.
 * Renaming a property changes the JSON key that file holds.
 */
package com.ys7.mobilesensor.platformmng

class DevPathInfo
{
    var dev_auth_mode: Int = 1                            // 认证类型
    var dev_productKey: String = ""                       // ProductKey
    var dev_deviceName: String = ""                       // DeviceName
    var dev_deviceLicense: String = ""                    // DeviceName 对应密钥
    var dev_mac: String = ""                              // 设备 MAC 地址
    var dev_nickname: String = ""                         // 设备名称
    var dev_firmwareversion: String = ""                   // 设备固件版本

}
