/*
 * Draws a pill-shaped tip label whose background colour and text depend on a mode flag.
 * onSizeChanged stores the view size and derives the end-cap radius, and onDraw uses those values
 * every frame, so nothing is visible until the first layout. The pill is two circles plus a
 * rectangle, and the white text is drawn over it. setMode switches both colour and text, then asks
 * for a new layout and a redraw.
 */
package com.ys7.mobilesensor.uibase

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.view.View

import com.ys7.mobilesensor.R
import com.ys7.mobilesensor.util.ScreenUtil

/**
 * 地图上提示框
 */
class MapTipsView(context: Context) : View(context) {

    private var mContext = context
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    // tips坐标、大小
    private var mWidth: Int = 0
    private var mHeight: Int = 0
    /**
     * Half the height, so each end cap is a full semicircle; it stays 0 until onSizeChanged runs.
     */
    private var mRadius: Float = 0f
    // 显示模式 0-移动范围内；1-移动范围外
    private var mMode: Int = 0
    /**
     * Assigning this directly does not redraw the view, and setMode overwrites it.
     */
    var tips: String = "设备移动安全范围"
    
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mWidth = w
        mHeight = h
        // Example: w=200, h=40 gives radius 20, so the caps are centred at x=20 and x=180 and the
        // rectangle spans 20..180.
        mRadius = mHeight.toFloat() / 2
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas != null) {
            // 依据不同模式，改变显示
            if (0 == mMode) {
                // Only mode 0 uses the "in" colour; any other value falls to the "out" colour.
                mPaint.color = ContextCompat.getColor(mContext, R.color.maptipsview_in_text_background)
            } else {
                mPaint.color = ContextCompat.getColor(mContext, R.color.maptipsview_out_text_background)
            }
            // 设置样式 填充
            mPaint.style = Paint.Style.FILL
            // 设置抗锯齿
            mPaint.isAntiAlias = true
            // 画背景 左半圆
            canvas.drawCircle(mRadius, mHeight.toFloat() / 2, mRadius, mPaint)
            // 右半圆
            canvas.drawCircle(mWidth.toFloat() - mRadius, mHeight.toFloat() / 2, mRadius, mPaint)
            // 矩形
            canvas.drawRect(mRadius, 0f, mWidth.toFloat() - mRadius, mHeight.toFloat(), mPaint)
            // 写文字
            // 文字颜色
            mPaint.color = ContextCompat.getColor(mContext, R.color.white)
            // 文字大小
            mPaint.textSize = ScreenUtil.sp2px(12f).toFloat()
            // 字符串宽度
            val rectText = Rect()
            mPaint.getTextBounds(tips, 0, tips.length, rectText)
            //获取画笔的一些其他属性
            val fm = mPaint.getFontMetricsInt()
            // 居中加上descent和ascent的差值
            val baseline = (measuredHeight - fm.bottom + fm.top) / 2 - fm.top
            // Text starts at x=mRadius, just right of the left cap, and is not centred
            // horizontally. For the baseline, with h=40, top=-30 and bottom=8: (40-8-30)/2 - (-30)
            // = 31, so the glyphs span y=1..39.
            canvas.drawText(tips, mRadius, baseline.toFloat(), mPaint)
        }
    }

    fun setMode(mode: Int) {
        mMode = mode
        if (0 == mMode) {
            tips = "设备移动安全范围"
        } else {
            tips = "设备超过安全范围"
        }
        // The layout request is followed by invalidate so the new colour and text are painted even
        // if the size is unchanged.
        requestLayout()
        invalidate()
    }

}
