/*
 * Shows the instruction dialog centered, with a transparent window background and the content
 * behind it dimmed to 0.6. Once the view is laid out, the user agreement text is underlined and
 * made clickable, forwarding each tap to mOnClickAgreementListener, while the confirm button
 * dismisses the dialog. The listener is optional; with none set, tapping the agreement does
 * nothing.
 */
package com.ys7.mobilesensor.uibase

import android.app.DialogFragment
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.TextView

import com.ys7.mobilesensor.R

class MSInstructionFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        var view = inflater?.inflate(R.layout.ms_instruction_dialog, container)
        view ?: let {
            view = super.onCreateView(inflater, container, savedInstanceState)
        }
        // The fragment's view property is set only after onCreateView returns, so the lookups
        // through it are posted to run later rather than here.
        view!!.post(object : Runnable {
            override fun run() {
                // The underline flag is or-ed in, so the text keeps its other paint flags.
                val agreementPaint = this@MSInstructionFragment.view!!.findViewById<TextView>(R.id.instruction_user_agreement_tv).paint
                agreementPaint.flags = agreementPaint.flags or Paint.UNDERLINE_TEXT_FLAG
                this@MSInstructionFragment.view!!.findViewById<FrameLayout>(R.id.instruction_iknow_btn).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dismiss()
                    }
                })
                this@MSInstructionFragment.view!!.findViewById<TextView>(R.id.instruction_user_agreement_tv).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The dialog stays open, and the listener decides what follows.
                        mOnClickAgreementListener?.onClickAgreement()
                    }
                })
            }
        })
        return view
    }

    override fun onStart() {
        super.onStart()
        val window = dialog.window
        val windowParam = window.attributes
        windowParam.dimAmount = 0.6f
        windowParam.gravity = Gravity.CENTER
        window.attributes = windowParam
    }

    /**
     * Set through setOnClickAgreementListener or directly, and read only when the agreement text
     * is tapped.
     */
    var mOnClickAgreementListener: onClickAgreementListener? = null

    interface onClickAgreementListener {
        fun onClickAgreement()
    }

    fun setOnClickAgreementListener(clickAgreementListener: onClickAgreementListener) {
        mOnClickAgreementListener = clickAgreementListener
    }
}
