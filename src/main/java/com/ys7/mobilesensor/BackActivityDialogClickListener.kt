/*
 * Stateless singleton click handler whose only action is to dismiss the dialog it is given.
 */
package com.ys7.mobilesensor

import android.app.AlertDialog

import com.ys7.mobilesensor.uibase.GlobeAlertDialogWrapper

/**
 * 退出activity的对话框点击事件
 */
internal object BackActivityDialogClickListener : GlobeAlertDialogWrapper.OnClickListener {
    override fun onClick(dialog: AlertDialog) {
        dialog.dismiss()
    }
}
