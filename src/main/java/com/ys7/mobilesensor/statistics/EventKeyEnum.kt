package com.ys7.mobilesensor.statistics

/**
 * EnableEvent reports these codes as strings, so each value must stay unique.
 */
enum class EventKeyEnum(val value: Int) {
    /**
     * 功能启用 地图
     */
    MS_FUNC_ENABLE_MAPS(340001),

    /**
     * 功能启用 光感
     */
    MS_FUNC_ENABLE_LIGHT(340002),

    /**
     * 功能启用 噪感
     */
    MS_FUNC_ENABLE_NOISE(340003),

    /**
     * 功能启用 碰撞
     */
    MS_FUNC_ENABLE_BCD(340004),

    /**
     * 功能启用 跌倒
     */
    MS_FUNC_ENABLE_FALL(340005),
}
