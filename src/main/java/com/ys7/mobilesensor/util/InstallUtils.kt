package com.ys7.mobilesensor.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

object InstallUtils {
    /**
     * 调起系统安装器安装下载好的apk
     */
    fun install(context: Context, filePath: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.fromFile(File(filePath)), "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
