/*
 * Stateless singleton click handler that only dismisses the dialog passed to it.
 */
package com.ys7.mobilesensor

import android.app.AlertDialog

import com.ys7.mobilesensor.uibase.GlobeAlertDialogWrapper

/**
 * 二维码对话框点击事件监听器
 */
internal object QRLayoutDialogClickListener : GlobeAlertDialogWrapper.OnClickListener {
    override fun onClick(dialog: AlertDialog) {
        dialog.dismiss()
    }
}
