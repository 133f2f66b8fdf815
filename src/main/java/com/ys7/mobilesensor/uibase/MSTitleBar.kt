/*
 * Compound title bar that inflates its layout into itself and forwards clicks to an optional
 * MSTitleBarListener. The right image button and the right text button both report
 * onRightBtnClick, so the listener cannot tell which of them was tapped. With no listener set,
 * clicks do nothing.
 */
package com.ys7.mobilesensor.uibase

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.ys7.mobilesensor.R

class MSTitleBar(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    var leftBtn: ImageButton? = null
    var titleTv: TextView? = null
    var rightBtn: ImageButton? = null
    var rightTvBtn: TextView? = null
    var mListener: MSTitleBarListener? = null

    init {
        // Inflating with this as the root attaches the children directly, so findViewById on
        // either the returned view or this finds them.
        val view = LayoutInflater.from(context).inflate(R.layout.ms_titlebar_layout, this)
        leftBtn = view.findViewById(R.id.titlebar_left_img_btn)
        titleTv = view.findViewById(R.id.titlebar_title_tv)
        rightBtn = view.findViewById(R.id.titlebar_right_img_btn)
        rightTvBtn = findViewById(R.id.titlebar_right_text_btn)
        // These assertions throw during construction if the layout lacks any of the three button
        // ids.
        leftBtn!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                mListener?.onLeftBtnClick()
            }
        })
        rightBtn!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                mListener?.onRightBtnClick()
            }
        })
        rightTvBtn!!.setOnClickListener(object : OnClickListener{
            override fun onClick(v: View?) {
                mListener?.onRightBtnClick()
            }
        })
    }

    fun setTitle(title: String) {
        // Still writes the text even after userImgTitle has hidden it.
        titleTv!!.text = title
    }

    /**
     * Swaps the text title for the image title. No method here switches them back.
     */
    fun userImgTitle() {
        findViewById<ImageView>(R.id.titlebar_title_img).visibility = View.VISIBLE
        findViewById<TextView>(R.id.titlebar_title_tv).visibility = View.GONE
    }

    interface MSTitleBarListener {
        /**
         * Both methods have empty default bodies, so implementers override only the clicks they
         * need.
         */
        fun onLeftBtnClick() {

        }
        fun onRightBtnClick() {

        }
    }

    fun setMSTitleBarListener(listener: MSTitleBarListener) {
        mListener = listener
    }
}
