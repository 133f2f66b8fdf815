/*
 * Pairs each error case with a numeric code from 10001 up.
 */
package com.ys7.mobilesensor

/**
 * 错误码
 */
enum class ErrorDef constructor(val code: Int) {
    MS_ERROR_LOCAL_OFF   (10001),// 未开启地图定位
    MS_ERROR_LOCAL_NODATA(10002);// 暂无定位数据
}
