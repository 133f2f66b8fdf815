/*
 * Draws a selection frame around a circle over a map and lets the user move or resize it by touch.
 * onSizeChanged derives the circle radius from the view's smaller side and asks the listener to
 * turn it into a metre label. onDraw paints dashed edges, four corner handles, the circle, its
 * centre dot and a dashed radius line carrying the label. onTouchEvent decides on ACTION_DOWN
 * between moving (finger inside the circle) and resizing from a corner, calls layout() on each
 * ACTION_MOVE, and on ACTION_UP trims the bounds to a near square and reports them. Because
 * layout() changes the view size, onSizeChanged reruns during a resize, so radius and label follow
 * the frame.
 */
package com.ys7.mobilesensor.uibase

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.view.MotionEvent
import android.view.View

import com.ys7.mobilesensor.R
import com.ys7.mobilesensor.util.ScreenUtil

class MapCircleView(context: Context) : View(context) {

    /**
     * Host callbacks: onChangeViewLayout receives the final bounds after each finger release, and
     * onPxToMeter converts the pixel radius for the label text.
     */
    interface MapCircleViewListener {
        fun onChangeViewLayout(width: Int, height: Int, center: Point, radius: Int)
        fun onPxToMeter(px: Int): Int //像素与米之间的换算
    }

    // 单段虚线长度，单位px
    private val SINGLE_DASHED_WIDTH = 10
    // 虚线间的空隙，单位px
    private val SINGLE_DASHED_SPACE = 10
    // 角上方框的边线宽度，单位dp
    private val RECT_LINE_DP = 3f
    // 矩形宽度，单位dp
    private val RECT_WIDTH = 14f
    // 虚线宽度，单位dp
    private val RECT_DASHEDLINE_WIDTH = 2f
    // 圆形边线宽度，单位dp
    private val CIRCLE_LINE_DP = 2f

    /**
     * Smallest side length in pixels a corner drag may leave; the init block replaces the
     * placeholder 10 with 40dp converted to pixels.
     */
    private var MIN_WIDTH = 10
    // 圆形半径
    var radius = 0
    // 方框宽度
    private var rectWidth: Float = 0f
    /**
     * Label text built from onPxToMeter, refreshed on every size change and by mapZoomChanged.
     */
    private var radiusMeter = ""

    // 记录手指触摸点上次位置x坐标
    private var lastX: Float = 0f
    // 记录手指触摸点上次位置y坐标
    private var lastY: Float = 0f
    // 是否触摸在圆形区域内
    private var downInCircle: Boolean = false
    /**
     * View size cached by onSizeChanged and used for all drawing coordinates.
     */
    private var mWidth: Int = 0
    private var mHeight: Int = 0

    // tapNo:0左上角、1右上角、2左下角、3右下角
    var tapNo: Int = 0

    private val mContext: Context = context
    /**
     * One shared Paint whose colour, style and stroke width are reset before each drawing step, so
     * the order of those assignments in onDraw matters.
     */
    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    // 记录移动过程中的布局位置
    var leftTemp: Int = 0
    var rightTemp: Int = 0
    var topTemp: Int = 0
    var bottomTemp: Int = 0
    // 记录按下时的布局位置
    var childLeft: Int = 0
    var childRight: Int = 0
    var childTop: Int = 0
    var childBottom: Int = 0

    var mMapCircleViewListener: MapCircleViewListener? = null

    /**
     * Before the view is first laid out, left, top, right and bottom are all zero, so these copies
     * start at zero; ACTION_DOWN overwrites them with real bounds.
     */
    init {
        MIN_WIDTH = ScreenUtil.dip2px(40f)
        leftTemp = left
        rightTemp = right
        topTemp = top
        bottomTemp = bottom
        childLeft = left
        childRight = right
        childTop = top
        childBottom = bottom
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        mWidth = w
        mHeight = h

        // Example: if dip2px(14f) gives 42 and dip2px(2f) gives 6, a 400x300 view gets radius 150
        // - 21 - 6 - 1 = 122, leaving room on the shorter side for half a corner handle and the
        // dashed edge.
        rectWidth = ScreenUtil.dip2px(RECT_WIDTH).toFloat()
        radius = if (mWidth < mHeight) {
            mWidth / 2 - rectWidth.toInt() / 2 - ScreenUtil.dip2px(RECT_DASHEDLINE_WIDTH) - 1//缩小1个像素
        } else {
            mHeight / 2 - rectWidth.toInt() / 2 - ScreenUtil.dip2px(RECT_DASHEDLINE_WIDTH) - 1
        }
        radiusMeter = "" + mMapCircleViewListener?.onPxToMeter(radius) + "m"
    }

    /**
     * Painting order is dashed edges, corner squares, white insets, circle fill, circle ring,
     * centre dot, then the label and radius line, with later shapes covering earlier ones.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (canvas != null) {

            mPaint.color = ContextCompat.getColor(mContext, R.color.mapcircleview_rect_line)
            mPaint.style = Paint.Style.FILL
            mPaint.isAntiAlias = true
            mPaint.strokeWidth = ScreenUtil.dip2px(RECT_DASHEDLINE_WIDTH).toFloat()

            // 上下虚线
            var dashedStartX = rectWidth
            // Dashes start after the first corner handle and advance 20px each (10px line, 10px
            // gap); the loop stops one dash plus the handle border short of the far edge, so no
            // dash runs into the far corner.
            while (dashedStartX + SINGLE_DASHED_WIDTH <  (mWidth - SINGLE_DASHED_WIDTH - ScreenUtil.dip2px(RECT_LINE_DP))) {
                canvas.drawLine(dashedStartX, rectWidth / 2,
                        dashedStartX + SINGLE_DASHED_WIDTH, rectWidth / 2, mPaint)
                canvas.drawLine(dashedStartX, mHeight - rectWidth / 2,
                        dashedStartX + SINGLE_DASHED_WIDTH, mHeight - rectWidth / 2, mPaint)
                dashedStartX += (SINGLE_DASHED_WIDTH + SINGLE_DASHED_SPACE)
            }

            // 左右虚线
            var dashedStartY = rectWidth
            while (dashedStartY + SINGLE_DASHED_WIDTH < (mHeight - SINGLE_DASHED_WIDTH - ScreenUtil.dip2px(RECT_LINE_DP))) {
                canvas.drawLine(rectWidth / 2, dashedStartY, rectWidth / 2, dashedStartY + SINGLE_DASHED_WIDTH, mPaint)
                canvas.drawLine(mWidth - rectWidth / 2, dashedStartY, mWidth - rectWidth / 2, dashedStartY + SINGLE_DASHED_WIDTH, mPaint)
                dashedStartY += (SINGLE_DASHED_WIDTH + SINGLE_DASHED_SPACE)
            }

            // 左上角
            mPaint.style = Paint.Style.FILL
            mPaint.color = ContextCompat.getColor(mContext, R.color.mapcircleview_rect_line)
            // Each corner square is filled solid here and then overdrawn below with a white square
            // inset by lineWidth on every side, leaving a hollow frame lineWidth thick.
            canvas.drawRect(0f, 0f, rectWidth, rectWidth, mPaint)
            // 右上角
            canvas.drawRect(mWidth - rectWidth, 0f, mWidth.toFloat(), rectWidth, mPaint)
            // 左下角
            canvas.drawRect(0f, mHeight - rectWidth, rectWidth, mHeight.toFloat(), mPaint)
            // 右下角
            canvas.drawRect(mWidth - rectWidth, mHeight - rectWidth, mWidth.toFloat(), mHeight.toFloat(), mPaint)

            // 左上角
            val lineWidth = ScreenUtil.dip2px(RECT_LINE_DP).toFloat()
            mPaint.color = ContextCompat.getColor(mContext, R.color.white)
            canvas.drawRect(lineWidth, lineWidth, rectWidth - lineWidth, rectWidth - lineWidth, mPaint)
            // 右上角
            canvas.drawRect(mWidth - rectWidth + lineWidth, lineWidth, mWidth - lineWidth, rectWidth - lineWidth, mPaint)
            // 左下角
            canvas.drawRect(lineWidth, mHeight - rectWidth + lineWidth, rectWidth - lineWidth, mHeight - lineWidth, mPaint)
            // 右下角
            canvas.drawRect(mWidth - rectWidth + lineWidth, mHeight - rectWidth + lineWidth, mWidth - lineWidth, mHeight - lineWidth, mPaint)

            mPaint.color = ContextCompat.getColor(mContext, R.color.mapsfencesetting_circle_inside)
            mPaint.style = Paint.Style.FILL
            // The fill radius is one ring width smaller than the ring radius, so the STROKE ring
            // drawn next sits outside the fill.
            canvas.drawCircle(mWidth / 2f, mHeight / 2f, (radius - ScreenUtil.dip2px(CIRCLE_LINE_DP)).toFloat(), mPaint)
            mPaint.color = ContextCompat.getColor(mContext, R.color.mapsfencesetting_circle_line)
            mPaint.style = Paint.Style.STROKE
            mPaint.strokeWidth = ScreenUtil.dip2px(CIRCLE_LINE_DP).toFloat()
            canvas.drawCircle(mWidth / 2f, mHeight / 2f, radius.toFloat(), mPaint)

            val circleRadius = ScreenUtil.dip2px(4.5f).toFloat()
            mPaint.style = Paint.Style.FILL
            mPaint.color = ContextCompat.getColor(mContext, R.color.mapcircleview_rect_line)
            // Centre dot; its radius also sets where the left part of the radius line starts.
            canvas.drawCircle(mWidth / 2f, mHeight / 2f, circleRadius, mPaint)

            val rect = Rect()

            mPaint.textSize = ScreenUtil.sp2px(14f).toFloat()
            // Measures the label so it can be centred on the radius and the dashed line can stop
            // before and resume after it.
            mPaint.getTextBounds(radiusMeter, 0, radiusMeter.length, rect)

            var x: Float
            val y: Float
            val width = rect.width()
            val height = rect.height()

            // The label and radius line are drawn only when three text widths fit inside the
            // diameter; on a small circle nothing is drawn.
            if (width * 3 < radius * 2) {
                // Centres the text on the midpoint of the radius: with the view centre at 200,
                // radius 122 and text width 40, textX = 200 + 61 - 20 = 241.
                val textX = mWidth / 2f + radius / 2 - width / 2
                // Baseline one third of the text height below centre, so the glyphs sit roughly on
                // the horizontal centre line.
                y = mHeight / 2f + height / 3
                canvas.drawText(radiusMeter, textX, y, mPaint)

                x = mWidth / 2f + circleRadius
                val textStartX = textX - SINGLE_DASHED_SPACE
                // Dashes from the centre dot edge up to a 10px gap before the text; the check
                // after the loop fills any remaining stretch with a shorter final dash.
                while (x + SINGLE_DASHED_WIDTH < textStartX) {
                    canvas.drawLine(x, mHeight / 2f, x + SINGLE_DASHED_WIDTH, mHeight / 2f, mPaint)
                    x += (SINGLE_DASHED_WIDTH + SINGLE_DASHED_SPACE)
                }
                if (x < textStartX) {
                    canvas.drawLine(x, mHeight / 2f, textStartX, mHeight / 2f, mPaint)
                }

                // Second run resumes 10px after the text and ends exactly at the circle's right
                // edge at centre plus radius.
                x = textX + width + SINGLE_DASHED_SPACE
                val lineEndX = mWidth / 2f + radius
                while ((x + SINGLE_DASHED_WIDTH) < lineEndX) {
                    canvas.drawLine(x, mHeight / 2f, x + SINGLE_DASHED_WIDTH, mHeight / 2f, mPaint)
                    x += (SINGLE_DASHED_WIDTH + SINGLE_DASHED_SPACE)
                }
                if (x < lineEndX) {
                    canvas.drawLine(x, mHeight / 2f, lineEndX, mHeight / 2f, mPaint)
                }

            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Distance of the press from the view centre decides the mode: within radius moves
                // the whole view, beyond it resizes from a corner.
                val xVariation = Math.abs(event.x - (width / 2))
                val yVariation = Math.abs(event.y - (height / 2))
                val distance = Math.sqrt(Math.pow(xVariation.toDouble(), 2.0) + Math.pow(yVariation.toDouble(), 2.0)).toInt()
                if (distance > radius) {
                    downInCircle = false
                    // Quadrant picks the corner; a press exactly on a centre line counts as right
                    // or bottom because of the >= tests.
                    if (event.x < width / 2 && event.y < height / 2) {
                        tapNo = 0
                    } else if (event.x >= width / 2 && event.y < height / 2) {
                        tapNo = 1
                    } else if (event.x < width / 2 && event.y >= height / 2) {
                        tapNo = 2
                    } else if (event.x >= width / 2 && event.y >= height / 2) {
                        tapNo = 3
                    }
                } else {
                    downInCircle = true
                }
                // Raw screen coordinates are kept because layout() moves the view, which would
                // shift event.x and event.y under a still finger.
                lastX = event.rawX
                lastY = event.rawY
                //记录按下时的布局位置
                childLeft = left
                childRight = right
                childTop = top
                childBottom = bottom
                // A tap without a move, or the first corner move, works from the current bounds.
                leftTemp = left
                rightTemp = right
                topTemp = top
                bottomTemp = bottom
            }
            MotionEvent.ACTION_MOVE -> {
                // Offset since the press, measured from the bounds saved at ACTION_DOWN rather
                // than per event; adding 0.5 before toInt rounds positive offsets to the nearest
                // pixel.
                val x = (event.rawX - lastX + 0.5f).toInt()
                val y = (event.rawY - lastY + 0.5f).toInt()
                // Moving adds the same offset to all four edges, so the size stays and
                // onSizeChanged does not rerun.
                if (downInCircle) {
                    //在圆内，中心位置移动
                    leftTemp = childLeft + x
                    rightTemp = childRight + x
                    topTemp = childTop + y
                    bottomTemp = childBottom + y
                } else {
                    //在圆外，针对四个角移动
                    when (tapNo) {
                        0 -> {
                            //左上角
                            if (childLeft + x > rightTemp - MIN_WIDTH) {
                                leftTemp = rightTemp - MIN_WIDTH
                            } else {
                                leftTemp = childLeft + x
                            }
                            if (childTop + y > bottomTemp - MIN_WIDTH) {
                                topTemp = bottomTemp - MIN_WIDTH
                            } else {
                                topTemp = childTop + y
                            }
                            // The opposite edges are reset to their pressed values so only the
                            // dragged corner moves.
                            rightTemp = childRight
                            bottomTemp = childBottom
                        }
                        1 -> {
                            //右上角
                            if (childRight + x < leftTemp + MIN_WIDTH) {
                                rightTemp = leftTemp + MIN_WIDTH
                            } else {
                                rightTemp = childRight + x
                            }
                            if (childTop + y > bottomTemp - MIN_WIDTH) {
                                topTemp = bottomTemp - MIN_WIDTH
                            } else {
                                topTemp = childTop + y
                            }
                            leftTemp = childLeft
                            bottomTemp = childBottom
                        }
                        2 -> {
                            //左下角
                            if (childLeft + x > rightTemp - MIN_WIDTH) {
                                leftTemp = rightTemp - MIN_WIDTH
                            } else {
                                leftTemp = childLeft + x
                            }
                            if (childBottom + y < topTemp + MIN_WIDTH) {
                                bottomTemp = topTemp + MIN_WIDTH
                            } else {
                                bottomTemp = childBottom + y
                            }
                            rightTemp = childRight
                            topTemp = childTop
                        }
                        3 -> {
                            //右下角
                            if (childRight + x < leftTemp + MIN_WIDTH) {
                                rightTemp = leftTemp + MIN_WIDTH
                            } else {
                                rightTemp = childRight + x
                            }
                            if (childBottom + y < topTemp + MIN_WIDTH) {
                                bottomTemp = topTemp + MIN_WIDTH
                            } else {
                                bottomTemp = childBottom + y
                            }
                            leftTemp = childLeft
                            topTemp = childTop
                        }
                    }
                }
                // Applies the new bounds directly; when the size changes, layout() calls
                // onSizeChanged, which recomputes radius and radiusMeter.
                layout(leftTemp, topTemp, rightTemp, bottomTemp)
            }
            MotionEvent.ACTION_UP -> {
                // Shrinks the longer side symmetrically: 300 wide by 200 high moves left and right
                // in by 50 each, giving 200x200; an odd difference such as 301 by 200 leaves a
                // 201x200 frame.
                val width = rightTemp - leftTemp
                val height = bottomTemp - topTemp
                if (width < height) {
                    val variation = (height - width) / 2
                    topTemp += variation
                    bottomTemp -= variation
                } else if (width > height) {
                    val variation = (width - height) / 2
                    leftTemp += variation
                    rightTemp -= variation
                }
                layout(leftTemp, topTemp, rightTemp, bottomTemp)
                // radius is already updated because layout() above ran onSizeChanged
                // synchronously; the reported point is the horizontal midpoint at the bottom edge.
                mMapCircleViewListener?.onChangeViewLayout(rightTemp - leftTemp, bottomTemp - topTemp,
                        Point((leftTemp + rightTemp) / 2, bottomTemp), radius)
            }
        }

        return true
    }

    /**
     * Inverse of the radius formula in onSizeChanged: with 42px handles and 6px dashed width,
     * radius 122 gives (122 + 21 + 6 + 1) * 2 = 300.
     */
    fun radioToRectWidth(radio: Int): Int {
        return (radio + ScreenUtil.dip2px(RECT_WIDTH) / 2 + ScreenUtil.dip2px(RECT_DASHEDLINE_WIDTH) + 1)*2
    }

    /**
     * Same formula as onSizeChanged for a square of the given width, so 300 gives 122 under the
     * densities above.
     */
    fun rectWidthToRadio(width: Int): Int {
        return width / 2 - ScreenUtil.dip2px(RECT_WIDTH) / 2 - ScreenUtil.dip2px(RECT_DASHEDLINE_WIDTH) - 1
    }

    /**
     * Call when the map's pixel-to-metre ratio changes; only the label depends on it, and the
     * redraw shows the new text.
     */
    fun mapZoomChanged() {
        radiusMeter = "" + mMapCircleViewListener?.onPxToMeter(radius) + "m"
        requestLayout()
        invalidate()
    }

    fun setMapCircleViewListener(mapCircleViewListener: MapCircleViewListener) {
        mMapCircleViewListener = mapCircleViewListener
    }

}
