package com.ys7.mobilesensor

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.ys7.mobilesensor.resful.response.ResultUpgradeInfo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class UpgradeDialogTest {
    /**
     * The upgrade dialog shows the change log; "upgrade now" downloads the package named by
     * the upgrade answer, keeps it only when its MD5 matches, and then starts the installer; a
     * failed download is shown.
     */
    @Test
    fun upgradeNowDownloadsChecksMd5AndInstalls() {
        val apk = Random(29).nextBytes(20000)
        val served = AtomicInteger()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/pkg/upgrade.apk") { exchange ->
            exchange.sendResponseHeaders(200, apk.size.toLong())
            exchange.responseBody.use { it.write(apk) }
            served.incrementAndGet()
        }
        server.start()
        try {
            AppTest.storeDevice()
            val main = AppTest.startMain().get()
            val app = shadowOf(RuntimeEnvironment.getApplication())
            app.clearNextStartedActivities()    // the permission prompt
            val url = "http://127.0.0.1:${server.address.port}/pkg/upgrade.apk"
            val file = File(Environment.getExternalStorageDirectory(), "mobileSensor/upgrade.apk")

            // A package whose MD5 doesn't match is deleted, nothing is installed, and the user is told.
            upgradeNow(main, "1. 修复已知问题", url, "0".repeat(32))
            assertTrue(AppTest.waitFor { ShadowToast.getTextOfLatestToast() == "下载失败" })
            assertEquals(1, served.get())
            assertFalse(file.exists())
            assertNull(app.nextStartedActivity)

            // The right one is kept and handed to the installer.
            val md5 = MessageDigest.getInstance("MD5").digest(apk).joinToString("") { "%02x".format(it) }
            upgradeNow(main, "1. 修复已知问题\n2. 新增跌落提醒", url, md5)
            assertTrue(AppTest.waitFor { app.peekNextStartedActivity() != null })
            assertArrayEquals(apk, file.readBytes())
            val install = app.nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            // As a content URI of the app's file provider, with the read grant, that reads back the download.
            assertEquals("content://com.ys7.mobilesensor.fileprovider/download/upgrade.apk", install.data.toString())
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
            assertArrayEquals(apk, main.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes() })
            assertEquals("application/vnd.android.package-archive", install.type)
        } finally {
            server.stop(0)
        }
    }

    /** Shows the dialog as the app's upgrade check does, checks its change log and taps "upgrade now". */
    private fun upgradeNow(main: CameraPreviewActivity, changeLog: String, url: String, md5: String) {
        val version = ResultUpgradeInfo.ClientVersionInfo().apply {
            this.changeLog = changeLog
            updatePackageUrl = url
            updatePackageMd5 = md5
        }
        val dialog = UpgradeDialogFragment()
        dialog.arguments = Bundle().apply { putSerializable("clientVersion", version) }
        dialog.show(main.supportFragmentManager, "dialogUpgrade")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(changeLog, dialog.view!!.findViewById<TextView>(R.id.tv_upgrade_msg).text.toString())
        dialog.view!!.findViewById<View>(R.id.tv_upgrade_now).performClick()
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast())
    }
}
