/*
 * Converts between dp, sp and pixels and reads the screen size from one DisplayMetrics. The
 * metrics are filled once, in init, the first time the object is touched. That requires
 * CameraPreviewActivity.sMainContext to be set, and later display changes are not picked up.
 */
package com.ys7.mobilesensor.util

import android.content.Context
import android.graphics.Paint
import android.util.DisplayMetrics
import android.view.WindowManager

import com.ys7.mobilesensor.CameraPreviewActivity

object ScreenUtil {
    private val dm = DisplayMetrics()

    fun screenWidth(): Int {
        return dm.widthPixels
    }

    fun screenHeight(): Int {
        return dm.heightPixels
    }

    fun dip2px(dpValue: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 28.
        return (dpValue * dm.density + 0.5f).toInt()
    }

    fun sp2px(spValue: Float): Int {
        // 12 sp at scaledDensity 3 gives 36.5, which truncates to 36.
        return (spValue * dm.scaledDensity + 0.5f).toInt()
    }

    fun dx2dip(dxValue: Float): Float {
        return dxValue / dm.density
    }

    //得到字符串的真实长度
    fun getTextWidth(paint: Paint, str: String?): Int {
        var iRet = 0
        if (str != null && str.length > 0) {
            val len = str.length
            val widths = FloatArray(len)
            paint.getTextWidths(str, widths)
            for (j in 0 until len) {
                // Each character's width is rounded up separately, so two 5.2 px glyphs count as
                // 12, not 10.4.
                iRet += Math.ceil(widths[j].toDouble()).toInt()
            }
        }
        return iRet
    }

    init {
        val windowManager = CameraPreviewActivity.sMainContext!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(dm)
    }
}
