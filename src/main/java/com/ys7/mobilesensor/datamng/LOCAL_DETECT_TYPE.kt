package com.ys7.mobilesensor.datamng

/**
 * 本地检测功能类型
 */
enum class LOCAL_DETECT_TYPE constructor(val type: Int) {
    LOCAL_DETECT_LIGHTON(1),// 开灯检测
    LOCAL_DETECT_NOISE  (2),// 噪音检测
    LOCAL_DETECT_BCD    (3),// 婴儿哭声检测
    LOCAL_DETECT_FALL   (4);// 跌落检测
}
