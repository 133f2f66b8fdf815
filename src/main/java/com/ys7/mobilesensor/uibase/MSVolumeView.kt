/*
 * Draws a scrolling sound-level chart. addVolumePoint caps each value at 150, keeps the newest 20
 * and asks for a redraw. onDraw turns the list into a smooth curve aligned to the right edge and
 * stretches a bitmap across the view. It then paints white over everything outside the area under
 * the curve, so the bitmap shows only beneath the line.
 */
package com.ys7.mobilesensor.uibase

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import com.ys7.mobilesensor.R

/**
 * 声音画图类
 */

class MSVolumeView (private val mContext: Context, attrs: AttributeSet) : View(mContext, attrs) {
    private var mWidth: Float = 0f
    private var mHeight: Float = 0f
    /**
     * Values in order from oldest to newest, at most MAX_POINT_COUNT of them, and none above
     * MAX_VALUME.
     */
    val mVolumeList: ArrayList<Int>
    private val mPaint: Paint
    var volume1: Int = 0
    var volume2 = 0

    private val dm = DisplayMetrics()

    val MAX_VALUME = 150//最大音量
    var bitmap: Bitmap? = null
    var srcRect: Rect?
    var destRect: Rect? = null

    /**
     * 总共多少个点
     */
    val MAX_POINT_COUNT = 20


    var lastI: Int
    /**
     * Start, end and control points of the current segment; after the loop, endp holds the oldest
     * drawn point.
     */
    val startp = Point()
    val endp = Point()
    val point3 = Point()
    val point4 = Point()
    val path = Path()
    val pathFill = Path()

    init {
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mVolumeList = ArrayList()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(dm)
        lastI = mVolumeList.size
        bitmap = (ContextCompat.getDrawable(mContext, R.drawable.ms_img_soundset_line) as BitmapDrawable).bitmap
        var width = bitmap!!.getWidth()
        var height = bitmap!!.getHeight()

        //将需要绘制的图片的大小保存起来
        srcRect = Rect(0, 0, width, height)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mWidth = w.toFloat()
        mHeight = h.toFloat()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (mVolumeList.size == 0) {
            return
        }
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.noisethsetting_curve_line))
        mPaint.setStrokeWidth(dip2px(3f))
        mPaint.setStyle(Paint.Style.STROKE)
        lastI = mVolumeList.size
        // The 20 slots span 19 gaps, so the newest point lands on the right edge; in a 300px-high
        // view gapY is 2, and volume 75 sits at y 150.
        var gapX: Float = mWidth / (MAX_POINT_COUNT - 1).toFloat()
        var gapY: Float = mHeight / MAX_VALUME

        path.reset()
        pathFill.reset()
        var point = Point()
        // 从最新的点往前连接各段曲线
        while (lastI > 1) {
            volume1 = mVolumeList.get(lastI - 1)
            volume2 = mVolumeList.get(lastI - 2)
            // Index i goes to slot i + 20 - size; with 5 values the newest is in slot 19 and the
            // oldest in slot 15.
            startp.x = ((lastI - 1 + MAX_POINT_COUNT - mVolumeList.size) * gapX).toInt()
            startp.y = (mHeight - volume1 * gapY).toInt()
            // Only the first pass starts both paths, at the newest point, which is saved in point
            // for closing the fill.
            if (lastI == mVolumeList.size) {
                point.x = startp.x
                point.y = startp.y
                path.moveTo(startp.x.toFloat(), startp.y.toFloat())
                pathFill.moveTo(startp.x.toFloat(), startp.y.toFloat())
            }
            endp.x = ((lastI - 2 + MAX_POINT_COUNT - mVolumeList.size) * gapX).toInt()
            endp.y = (mHeight - volume2 * gapY).toInt()

            // Both control points use the segment's middle x and the y of their own end, so the
            // curve is flat at every sample and segments join smoothly.
            val midX = (startp.x + endp.x) / 2
            point3.y = startp.y
            point3.x = midX
            point4.y = endp.y
            point4.x = midX

            path.cubicTo(point3.x.toFloat(), point3.y.toFloat(), point4.x.toFloat(), point4.y.toFloat(), endp.x.toFloat(), endp.y.toFloat())
            pathFill.cubicTo(point3.x.toFloat(), point3.y.toFloat(), point4.x.toFloat(), point4.y.toFloat(), endp.x.toFloat(), endp.y.toFloat())
            lastI--
        }

        if (mVolumeList.size > 1) {
            //画背景
            destRect = Rect(0, 0, mWidth.toInt(), mHeight.toInt())
            canvas?.drawBitmap(bitmap!!, srcRect, destRect, mPaint)
        }
        // If the list is not full, the oldest point is right of the left edge, so the fill drops
        // to the bottom there and runs to the bottom-left corner.
        if (endp.x > 0) {
            pathFill.lineTo(endp.x.toFloat(), mHeight)
            pathFill.lineTo(0f, mHeight)
        }
        // The fill goes up the left edge, across the top and down the right edge to the newest
        // point, where close joins it to the start of the curve.
        pathFill.lineTo(0f, 0f)
        pathFill.lineTo(mWidth, 0f)
        pathFill.lineTo(mWidth, point.y.toFloat())
        pathFill.close()
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.white))
        mPaint.setStyle(Paint.Style.FILL)
        canvas?.drawPath(pathFill, mPaint)

        mPaint.setColor(ContextCompat.getColor(mContext, R.color.noisethsetting_curve_line))
        mPaint.setStyle(Paint.Style.STROKE)

        canvas?.drawPath(path, mPaint)
    }

    /**
     * 添加播放声音分贝值
     */
    fun addVolumePoint(volume: Int) {
        var volume = volume
        if (volume > MAX_VALUME) {
            volume = MAX_VALUME
        }
        // Once 20 values are held, the oldest is dropped, so the chart shifts left one slot per
        // call.
        if (mVolumeList.size == MAX_POINT_COUNT) {
            mVolumeList.removeAt(0)
        }
        mVolumeList.add(volume)
        requestLayout()
        invalidate()
    }

    /**
     * At density 2, 3dp gives 6.5.
     */
    private fun dip2px(dpValue: Float): Float {
        return dpValue * dm.density + 0.5f
    }
}
