/*
 * Holds the device's local monitoring settings: map fence location and radius, and on/off switches
 * for noise, decibel, light-on and fall detection. The id defaults to 1, and copy() builds a new
 * record from the defaults.
 */
package com.ys7.mobilesensor.datamng

data class MSLocalCfgInfo (
        var id: Long = 1,
        var isMapLocation: Boolean = false,     // 地图定位
        var mapFenceLat: Double = 0.0,          // 围栏纬度
        var mapFenceLng: Double = 0.0,          // 围栏经度
        var mapFenceRadio: Double = 0.0,        // 半径范围
        var isVoiceNoiseEnable: Boolean = false,// 语音噪音
        var iVoiceNoiseThreadhold: Int = -1,    // 语音噪音阈值
        var isVoiceBcdEnable: Boolean = false,  // 声音分贝
        var isLightOnEnable: Boolean = false,   // 检测有人开灯
        var isFallOnEnable: Boolean = false     // 摔倒监测
) {
    // Copies every setting except the id, which keeps its default
    fun copy(): MSLocalCfgInfo {
        // Starts from the defaults, so id is 1. Any constructor field not assigned below also
        // keeps its default, such as -1 for the noise threshold.
        val cfgInfo = MSLocalCfgInfo()
        cfgInfo.isMapLocation = this.isMapLocation
        cfgInfo.mapFenceLat = this.mapFenceLat
        cfgInfo.mapFenceLng = this.mapFenceLng
        cfgInfo.mapFenceRadio = this.mapFenceRadio
        cfgInfo.isVoiceNoiseEnable = this.isVoiceNoiseEnable
        cfgInfo.iVoiceNoiseThreadhold = this.iVoiceNoiseThreadhold
        cfgInfo.isVoiceBcdEnable = this.isVoiceBcdEnable
        cfgInfo.isLightOnEnable = this.isLightOnEnable
        cfgInfo.isFallOnEnable = this.isFallOnEnable

        return cfgInfo
    }
}
