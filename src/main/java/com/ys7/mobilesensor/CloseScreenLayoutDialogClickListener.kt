/*
 * Stateless singleton click handler that only dismisses the dialog passed to it.
 */
package com.ys7.mobilesensor

import android.app.AlertDialog

import com.ys7.mobilesensor.uibase.GlobeAlertDialogWrapper

/**
 * 关闭屏幕页面对话框点击监听器
 */
internal object CloseScreenLayoutDialogClickListener : GlobeAlertDialogWrapper.OnClickListener {
    override fun onClick(dialog: AlertDialog) {
        dialog.dismiss()
    }
}
