package com.ys7.mobilesensor

import android.app.DialogFragment
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonParser
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.ys7.mobilesensor.datamng.LocalDataMng
import com.ys7.mobilesensor.datamng.MSAppInfo
import com.ys7.mobilesensor.sensoracq.LightAcq
import com.ys7.mobilesensor.setting.UserAgreementActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSensor
import platformsdk.PlatformSdk
import java.io.File
import java.time.Duration

/** The platform start with a stored device, and the unbound and bound device. */
@RunWith(RobolectricTestRunner::class)
class PlatformBindTest {
    private val crashHandler = Thread.getDefaultUncaughtExceptionHandler()

    // A bind installs the app's crash handler, which would end the test JVM on a later error.
    @After
    fun restoreCrashHandler() = Thread.setDefaultUncaughtExceptionHandler(crashHandler)

    /** The device's files are written under files/../devInfo and the platform started with them. */
    @Test
    fun storedDeviceStartsPlatformWithItsFiles() {
        val device = AppTest.storeDevice()
        // The identity built at start is stored with the device.
        assertEquals(MSLayer.sUuid, device.uuid)
        assertEquals(MSLayer.sIdentifyCode, device.identifyCode)
        AppTest.startMain()
        // The folder is fixed when the app first uses it: a sibling of its files folder.
        val devPath = File(PlatformSdk.getDevPath())
        val dir = devPath.parentFile
        assertTrue(devPath.path.endsWith("/devInfo/SN0001/dev_path"))
        assertTrue(File(dir.parentFile.parentFile, "files").isDirectory)
        val info = JsonParser().parse(devPath.readText()).asJsonObject
        assertEquals("PK01", info["dev_productKey"].asString)
        assertEquals("SN0001", info["dev_deviceName"].asString)
        assertEquals("LICENSE-0001", info["dev_deviceLicense"].asString)
        assertTrue(File(dir, "dev_id").isFile && File(dir, "dev_masterkey").isFile)

        assertTrue(PlatformSdk.isRunning())
        assertEquals(File(dir, "dev_id"), File(PlatformSdk.getDevId()))
        assertEquals(File(dir, "dev_masterkey"), File(PlatformSdk.getDevMasterKey()))
        assertEquals(MSLayer.sServerName, PlatformSdk.getServerName())
        assertEquals(MSLayer.sServerPort, PlatformSdk.getServerPort())
        assertEquals(device.identifyCode, PlatformSdk.getIdentifyCode())
        assertTrue(AppTest.waitFor { PlatformSdk.isOnline() })
    }

    /** The unbound device's QR page, its code, and the tips shown by themselves only once. */
    @Test
    fun unboundDeviceShowsQrPageAndTipsOnce() {
        LocalDataMng.saveAppInfo(MSAppInfo(MSLayer.sFullVersion))   // as a fresh install stores it
        val device = AppTest.storeDevice()
        val activity = AppTest.startMain().get()
        val qr = activity.findViewById<ImageView>(R.id.qr_img_view)
        assertTrue(AppTest.waitFor { qr.isShown && qr.drawable != null })
        val bmp = (qr.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bmp.width * bmp.height)
        bmp.getPixels(pixels, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, pixels)))).text
        assertEquals(listOf("www.vendor.example", "PK01:SN0001", device.identifyCode, "PK01"), text.split("\n"))
        assertEquals("验证码：${device.identifyCode}",
            activity.findViewById<TextView>(R.id.main_page_qr_identifycode_tv).text.toString())

        // The tips come by themselves; their user-agreement link opens the agreement.
        val tips = activity.fragmentManager.findFragmentByTag("ms_instruction") as DialogFragment
        assertTrue(tips.dialog.isShowing)
        tips.view!!.findViewById<View>(R.id.instruction_user_agreement_tv).performClick()
        assertEquals(UserAgreementActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        tips.view!!.findViewById<View>(R.id.instruction_iknow_btn).performClick()
        AppTest.waitFor { true }
        assertNull(activity.fragmentManager.findFragmentByTag("ms_instruction"))

        // The next time the QR page shows (bound, then unbound again), they don't.
        PlatformSdk.bindUser("user-1")
        assertTrue(AppTest.waitFor { !qr.isShown })
        PlatformSdk.unbindUser()
        assertTrue(AppTest.waitFor { qr.isShown })
        assertNull(activity.fragmentManager.findFragmentByTag("ms_instruction"))
    }

    /** No answer within 30 s shows the error page; its retry waits another 30 s. */
    @Test
    fun bindTimeoutShowsErrorPageWhoseRetryWaitsAgain() {
        AppTest.storeDevice()
        val main = ShadowLooper.shadowMainLooper()
        lateinit var activity: CameraPreviewActivity
        val error = { activity.findViewById<View>(R.id.qrcode_error_layout).isShown }
        val loading = { activity.findViewById<View>(R.id.right_loading_layout).isShown }
        // Holding the stand-in's lock keeps the platform from answering (see startNative).
        synchronized(PlatformSdk::class.java) {
            activity = AppTest.startMain().get()
            main.idleFor(Duration.ofSeconds(29))
            assertTrue(loading())
            main.idleFor(Duration.ofSeconds(1))
            assertTrue(error())
            activity.findViewById<View>(R.id.main_errpage_retry_btn).performClick()
            assertTrue(loading())
            main.idleFor(Duration.ofSeconds(29))
            assertTrue(loading())
            main.idleFor(Duration.ofSeconds(1))
            assertTrue(error())
        }
        // The late answer (no user) still brings the QR page.
        assertTrue(AppTest.waitFor { activity.findViewById<View>(R.id.qrcode_show_layout).isShown })
    }

    /** A bound user starts the saved monitors, reports the config, and shows the close-screen page. */
    @Test
    fun boundDeviceStartsMonitorsAndShowsCloseScreenPage() {
        val reports = PlatformSdk.getStatusReports()
        val earlier = reports.size
        LocalDataMng.saveLocalCfgDataInfo(LocalDataMng.getLocalCfgDataInfo().copy().apply { isLightOnEnable = true })
        assertTrue(AppTest.waitFor { reports.size > earlier })   // saving reports it too
        val reported = reports.size
        AppTest.storeDevice()
        val activity = AppTest.startMain().get()
        val sensors = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT))
        val qr = activity.findViewById<View>(R.id.right_qr_layout)
        assertTrue(AppTest.waitFor { qr.isShown })
        assertFalse(shadowOf(sensors).hasListener(LightAcq))

        PlatformSdk.bindUser("user-1")
        val closeScreen = activity.findViewById<View>(R.id.right_closescreen_layout)
        assertTrue(AppTest.waitFor { closeScreen.isShown })
        assertTrue(activity.findViewById<View>(R.id.close_screen_btn_layout).isShown)
        assertEquals("user-1", MSLayer.sUserId)
        assertTrue(shadowOf(sensors).hasListener(LightAcq))
        assertTrue(AppTest.waitFor { reports.size > reported })
        val config = JsonParser().parse(reports.last()).asJsonObject["Value"].asJsonArray[0]
            .asJsonObject["config"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("MAPLOCATION", "NOISE", "BCD", "LIGHT", "FALL"), config.map { it["type"].asString })
        assertEquals(listOf(0, 0, 0, 1, 0), config.map { it["status"].asInt })
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is MIUncaughtExceptionHandler)
        assertTrue(shadowOf(activity.application).registeredReceivers
            .any { it.intentFilter.hasAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) })

        // An unbind brings back the QR page.
        PlatformSdk.unbindUser()
        assertTrue(AppTest.waitFor { qr.isShown })
        assertEquals("", MSLayer.sUserId)
    }
}
