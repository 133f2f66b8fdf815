/*
 * Fetches an upgrade APK into a fixed external-storage file and verifies it by MD5 before
 * reporting success. download first reuses an existing file whose hash already matches. Otherwise
 * it deletes that file, enqueues a Retrofit download and, on an HTTP success, streams the body to
 * disk on a new thread. It re-hashes the result there. Outcomes go to a DownloadListener:
 * onProgress while writing, then exactly one of onFinish or onFail per started download.
 */
package com.ys7.mobilesensor.util

import android.content.Context
import android.os.Environment
import android.util.Log

import com.ys7.mobilesensor.resful.RetrofitApiClient
import com.ys7.mobilesensor.resful.response.ResultUpgradeInfo

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.concurrent.thread

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DownloadUtils {
    companion object {
        const val TAG = "DownloadUtils"

        /**
         * Evaluated once, when the companion object is first used.
         */
        val ApkPath = Environment.getExternalStorageDirectory().absolutePath + "/mobileSensor"

        fun download(clientVersionInfo: ResultUpgradeInfo.ClientVersionInfo,  context: Context, listener: DownloadListener) {
            // mkdir creates only the last folder, and its result is ignored when the folder
            // already exists.
            File(ApkPath).mkdir()
            val file = File(ApkPath, "upgrade.apk")
            // A matching hash skips the network entirely, and onFinish is then called on the
            // caller's thread.
            if (file.exists() && MD5Utils.getMD5(file) == clientVersionInfo.updatePackageMd5) {
                // md5相同，直接返回
                listener.onFinish(file.path)
            } else {
                // 删除旧文件
                file.delete()
                // 开始下载
                RetrofitApiClient.sV3Api?.download(clientVersionInfo.updatePackageUrl)?.enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        listener.onFail(Exception(t))
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            Log.d(TAG, "server contacted and has file")
                            // The package is read and checked off the main thread, where this callback runs.
                            thread {
                                // writeResponseBodyToDisk rebuilds the same ApkPath/upgrade.apk
                                // path, so the file hashed here is the one just written. Both
                                // names must stay in step.
                                if (writeResponseBodyToDisk(response.body()!!, context, listener)) {
                                    if (MD5Utils.getMD5(file) == clientVersionInfo.updatePackageMd5) {
                                        // 下载完成
                                        listener.onFinish(file.path)
                                    } else {
                                        // md5不一致，删除文件
                                        file.delete()
                                        // The mismatched file is removed so the next call
                                        // downloads again instead of reusing it.
                                        listener.onFail(Exception("文件校验失败"))
                                    }
                                } else {
                                    listener.onFail(Exception("IO错误"))
                                }
                            }
                        } else {
                            // A non-2xx reply reports the HTTP status message.
                            listener.onFail(Exception(response.message()))
                        }
                    }
                })
            }
        }

        /**
         * Copies the body into upgrade.apk in 4 KB chunks, overwriting any existing file. It
         * returns true only if every read and write succeeded and false on any IOException. The
         * listener gets progress on the calling thread.
         */
        private fun writeResponseBodyToDisk(body: ResponseBody, context: Context, listener: DownloadListener): Boolean {
            val file = File(ApkPath, "upgrade.apk")

            var fileSizeDownloaded: Long = 0
            val fileReader = ByteArray(4096)
            // contentLength is -1 when the size is unknown, and then no progress is reported.
            val fileSize = body.contentLength()
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                inputStream = body.byteStream()
                outputStream = FileOutputStream(file)
                while(true) {
                    val read = inputStream!!.read(fileReader)
                    if (read == -1) {
                        break
                    }
                    outputStream.write(fileReader, 0, read)
                    fileSizeDownloaded += read
                    if (fileSize > 0) {
                        // Multiplying before dividing keeps integer precision; 1,048,576 of
                        // 4,194,304 bytes gives 25. Long arithmetic keeps the product from
                        // overflowing for large files.
                        listener.onProgress(((fileSizeDownloaded * 100) / fileSize).toInt())
                    }
                }
                outputStream.flush()
                return true
            } catch (e : IOException) {
                e.printStackTrace()
                return false
            } finally {
                // Both streams are closed whether the copy finished or failed.
                if (inputStream != null) {
                    inputStream.close()
                }
                if (outputStream != null) {
                    outputStream.close()
                }
            }
        }
    }


    interface DownloadListener {
        fun onFinish(fileUrl: String)
        /**
         * Values run from 0 to 100 and arrive on the download thread.
         */
        fun onProgress(progress: Int)
        fun onFail(e: Exception)
    }
}
