/*
 * Shows a dialog with no title, built from the toast layout, with the content behind it dimmed to
 * 0.6 and its create, dismiss and destroy steps logged. The back key is routed to
 * mMSDialogFragmentListener rather than left to the dialog.
 */
package com.ys7.mobilesensor.uibase

import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import com.ys7.mobilesensor.R
import com.ys7.mobilesensor.app.util.LogUtil

class MSDialogFragment : DialogFragment() {
    private val TAG: String = "MSDialogFragment"
    /**
     * Optional. When it is null, back releases are still consumed, so nothing reacts to them.
     */
    internal var mMSDialogFragmentListener: MSDialogFragmentInterface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.d(TAG, "onCreate")
    }

    override fun dismiss() {
        super.dismiss()
        LogUtil.d(TAG, "dismiss")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(TAG, "onDestroy")
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        var view = inflater?.inflate(R.layout.ms_toast_dialog, container)
        view ?: let {
            view = super.onCreateView(inflater, container, savedInstanceState)
        }

        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
                LogUtil.d(TAG, "onKeyListener $keyCode event $event")
                // Only the key release is acted on, so each back press reaches the listener once.
                // Returning true consumes the release so the dialog's own back handling does not
                // run on it.
                if (event.action == KeyEvent.ACTION_UP) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_BACK -> {
                            mMSDialogFragmentListener?.onMSDialogBackPress()
                            return true
                        }

                    }
                }
                // Any other key or action falls through to the dialog's default handling.
                return false
            }
        })
        // The assertion throws if both inflation and the base fallback gave null.
        return view!!
    }

    override fun onStart() {
        super.onStart()
        val window = dialog.window
        val windowParam = window.attributes
        // Partly darkens what lies behind the dialog. The close-screen dialog uses 1 to black it
        // out fully.
        windowParam.dimAmount = 0.6f
        window.attributes = windowParam
    }

    interface MSDialogFragmentInterface {
        fun onMSDialogBackPress()
    }

    fun setMSDialogFragmentListener(listener: MSDialogFragmentInterface) {
        mMSDialogFragmentListener = listener
    }
}
