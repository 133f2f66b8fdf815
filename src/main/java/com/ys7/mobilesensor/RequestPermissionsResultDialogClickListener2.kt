/*
 * Stateless singleton click handler that only dismisses the dialog passed to it.
 */
package com.ys7.mobilesensor

import android.app.AlertDialog

import com.ys7.mobilesensor.uibase.GlobeAlertDialogWrapper

internal object RequestPermissionsResultDialogClickListener2 : GlobeAlertDialogWrapper.OnClickListener {
    override fun onClick(dialog: AlertDialog) {
        dialog.dismiss()
    }
}
