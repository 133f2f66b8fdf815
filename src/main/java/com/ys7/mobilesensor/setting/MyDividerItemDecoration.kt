package com.ys7.mobilesensor.setting

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.view.View

import com.ys7.mobilesensor.R

/**
 * A 1px line between the rows of a list (none after the last row). For a VERTICAL list the line
 * runs under each row and starts leftPadding px in from the left; for a HORIZONTAL list it runs
 * right of each row and starts leftPadding px down from the top.
 */
class MyDividerItemDecoration(context: Context, private val mOrientation: Int, private val mLeftPadding: Int)
    : RecyclerView.ItemDecoration() {

    private val mPaint = Paint().apply { color = ContextCompat.getColor(context, R.color.setting_divider) }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
            outRect.setEmpty()
        } else if (mOrientation == DividerItemDecoration.VERTICAL) {
            outRect.set(0, 0, 0, 1)
        } else {
            outRect.set(0, 0, 1, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) == state.itemCount - 1) continue
            if (mOrientation == DividerItemDecoration.VERTICAL) {
                val top = child.bottom.toFloat()
                c.drawRect(parent.paddingLeft + mLeftPadding.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + 1, mPaint)
            } else {
                val left = child.right.toFloat()
                c.drawRect(left, parent.paddingTop + mLeftPadding.toFloat(), left + 1, (parent.height - parent.paddingBottom).toFloat(), mPaint)
            }
        }
    }
}
