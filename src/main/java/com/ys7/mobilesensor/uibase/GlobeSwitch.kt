package com.ys7.mobilesensor.uibase

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View

import com.ys7.mobilesensor.R

/**
 * The on/off switch of the setting rows: a rounded track, green with the knob on the right when
 * on, grey with the knob on the left when off. A click does not flip it; the click listener sets
 * isChecked itself.
 */
class GlobeSwitch(context: Context, attrs: AttributeSet) : View(context, attrs) {

    var isChecked = false
        set(value) {
            field = value
            invalidate()
        }

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mTrack = RectF()

    init {
        isClickable = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension(resolveSize((48 * density).toInt(), widthMeasureSpec),
                resolveSize((28 * density).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        mTrack.set(0f, 0f, width.toFloat(), height.toFloat())
        mPaint.color = ContextCompat.getColor(context, if (isChecked) R.color.setting_switch_on else R.color.setting_switch_off)
        canvas.drawRoundRect(mTrack, radius, radius, mPaint)
        mPaint.color = Color.WHITE
        canvas.drawCircle(if (isChecked) width - radius else radius, radius, radius * 0.8f, mPaint)
    }
}
