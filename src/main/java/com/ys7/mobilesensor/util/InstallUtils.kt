package com.ys7.mobilesensor.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import java.io.File

object InstallUtils {
    /**
     * 调起系统安装器安装下载好的apk
     * From Android N a file:// URI may not leave the app: the installer gets a content URI with a read grant.
     */
    fun install(context: Context, filePath: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        val file = File(filePath)
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            FileProvider.getUriForFile(context, "com.ys7.mobilesensor.fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
