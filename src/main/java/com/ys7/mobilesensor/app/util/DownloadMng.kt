package com.ys7.mobilesensor.app.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.ys7.mobilesensor.resful.response.ResultUpgradeInfo
import com.ys7.mobilesensor.util.DownloadUtils
import com.ys7.mobilesensor.util.InstallUtils

class DownloadMng {
    companion object {


        fun download(context: Context, clientVersionInfo: ResultUpgradeInfo.ClientVersionInfo){

            Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show()

            // Download and install are both handed the application context; only the toast uses
            // the caller's context directly.
            DownloadUtils.download(clientVersionInfo, context.applicationContext, object : DownloadUtils.DownloadListener {
                override fun onProgress(progress: Int) {
                    LogUtil.d("UpgradeDialogFragment", "progress + $progress")
                }

                override fun onFinish(fileUrl: String) {
                    // Installation starts only after the download reports completion; on a failure
                    // nothing is installed and the user is told.
                    InstallUtils.install(context.applicationContext, fileUrl)
                }

                override fun onFail(e: Exception) {
                    e.printStackTrace()
                    // May be called off the main thread, so the toast is posted to it.
                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(context.applicationContext, "下载失败", Toast.LENGTH_SHORT).show()
                    }
                }

            })
        }
    }
}
