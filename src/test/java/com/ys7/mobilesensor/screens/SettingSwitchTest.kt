package com.ys7.mobilesensor.screens

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.oblatix.mediarecoder.controller.audio.NormalAudioController
import com.ys7.mobilesensor.AppTest
import com.ys7.mobilesensor.CameraPreviewActivity
import com.ys7.mobilesensor.MapsFenceSetting
import com.ys7.mobilesensor.NoiseTHSettingActivity
import com.ys7.mobilesensor.R
import com.ys7.mobilesensor.SensorSettingBcdActivity
import com.ys7.mobilesensor.SensorSettingFallActivity
import com.ys7.mobilesensor.SensorSettingLightActivity
import com.ys7.mobilesensor.SensorSettingMapsActivity
import com.ys7.mobilesensor.SensorSettingNoiseActivity
import com.ys7.mobilesensor.datamng.LocalDataMng
import com.ys7.mobilesensor.sensoracq.AudioAcq
import com.ys7.mobilesensor.sensoracq.AudioPrc
import com.ys7.mobilesensor.sensoracq.FallDetector
import com.ys7.mobilesensor.sensoracq.LightAcq
import com.ys7.mobilesensor.sensoracq.LbsPrc
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast

/** The switches of the four detectors' setting screens and of the location setting. */
@RunWith(RobolectricTestRunner::class)
class SettingSwitchTest {
    private val powerTip = "使用时请勿开启省电模式或省流量模式"

    /** The light switch is saved and starts/stops the light sensor; without the camera it explains the permission first. */
    @Test
    fun lightSwitchSavesStartsTheSensorAndExplainsTheCameraPermission() {
        val main = Nav.startMain(grantCamera = false)
        val sensors = shadowOf(main.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT))
        val light = Nav.openCell(Nav.openOverview(main), 0, SensorSettingLightActivity::class.java).get()
        assertFalse(Nav.switchOf(light).isChecked)

        Nav.flip(light)
        assertTrue(LocalDataMng.getLocalCfgDataInfo().isLightOnEnable)
        assertTrue(Nav.switchOf(light).isChecked)
        assertTrue(sensors.hasListener(LightAcq))
        assertEquals(powerTip, ShadowToast.getTextOfLatestToast())
        assertTrue(Nav.texts(light.window.decorView).contains("持续触发告警时，每5分钟提醒1次"))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("权限申请说明", shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Nav.idle()
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(light).lastRequestedPermission.requestedPermissions.toList())

        Nav.flip(light)
        assertFalse(LocalDataMng.getLocalCfgDataInfo().isLightOnEnable)
        assertFalse(Nav.switchOf(light).isChecked)
        assertFalse(sensors.hasListener(LightAcq))
    }

    /**
     * The noise switch asks for the microphone, then saves, starts the noise monitor with the
     * default threshold 75 whose row opens the threshold screen; off stops it; a refusal shows the dialog.
     */
    @Test
    fun noiseSwitchAsksForTheMicrophoneSavesWithTheDefaultThresholdAndStops() {
        val main = Nav.startMain(grantMicrophone = false)
        val noise = Nav.openCell(Nav.openOverview(main), 1, SensorSettingNoiseActivity::class.java).get()
        assertEquals(-1, LocalDataMng.getLocalCfgDataInfo().iVoiceNoiseThreadhold)

        Nav.flip(noise)
        assertFalse(LocalDataMng.getLocalCfgDataInfo().isVoiceNoiseEnable)
        answerMicrophone(noise, main, true)
        assertTrue(AppTest.waitFor { AudioPrc.mIsNoiseEnable && ShadowToast.getTextOfLatestToast() == powerTip })
        assertTrue(LocalDataMng.getLocalCfgDataInfo().isVoiceNoiseEnable)
        assertEquals(75, LocalDataMng.getLocalCfgDataInfo().iVoiceNoiseThreadhold)
        assertEquals("75", noise.findViewById<TextView>(R.id.base_setting_item_2_tv_right).text)
        Nav.clickRow(noise.findViewById(R.id.base_setting_item_2_tv_left))
        assertEquals(NoiseTHSettingActivity::class.java.name, Nav.nextStarted()!!.component!!.className)

        Nav.flip(noise)
        assertTrue(AppTest.waitFor { !AudioPrc.mIsNoiseEnable })
        assertFalse(LocalDataMng.getLocalCfgDataInfo().isVoiceNoiseEnable)
        assertFalse(Nav.texts(noise.window.decorView).contains("噪音数值设置"))

        // The user took the microphone away in the system settings, then refuses it at the prompt.
        shadowOf(main.application).denyPermissions(Manifest.permission.RECORD_AUDIO)
        Nav.flip(noise)
        answerMicrophone(noise, main, false)
        assertRefusalDialog("噪音检测功能需要录音权限才能运行，请在设置中开启录音(麦克风)权限")
        assertFalse(LocalDataMng.getLocalCfgDataInfo().isVoiceNoiseEnable)
    }

    /**
     * The baby-cry switch asks for the microphone; allowed, it is saved and takes the microphone for
     * the detector; off saves it off; a refusal shows the dialog.
     */
    @Test
    fun babyCrySwitchAsksForTheMicrophoneSavesAndStops() {
        val main = Nav.startMain(grantMicrophone = false)
        val bcd = Nav.openCell(Nav.openOverview(main), 2, SensorSettingBcdActivity::class.java).get()
        val tip = "开启后会使用麦克风，如其他应用使用对讲功能时，请先关闭哭声检测\n持续触发告警时，每5分钟提醒1次"
        Nav.flip(bcd)
        assertFalse(LocalDataMng.getLocalCfgDataInfo().isVoiceBcdEnable)
        answerMicrophone(bcd, main, true)
        assertTrue(LocalDataMng.getLocalCfgDataInfo().isVoiceBcdEnable)
        assertTrue(Nav.texts(bcd.window.decorView).containsAll(tip.split("\n")))
        assertTrue(AppTest.waitFor { ShadowToast.getTextOfLatestToast() == powerTip })
        assertTrue(NormalAudioController.getInstance().sessionId != -1)

        Nav.flip(bcd)
        assertFalse(LocalDataMng.getLocalCfgDataInfo().isVoiceBcdEnable)
        assertFalse(Nav.switchOf(bcd).isChecked)
        assertFalse(Nav.texts(bcd.window.decorView).contains(tip.split("\n")[0]))
        // The detector could not open its local socket here, so the off path keeps the microphone: let it go.
        AudioAcq.stop()

        shadowOf(main.application).denyPermissions(Manifest.permission.RECORD_AUDIO)
        Nav.flip(bcd)
        answerMicrophone(bcd, main, false)
        assertRefusalDialog("哭声检测功能需要录音权限才能运行，请在设置中开启录音(麦克风)权限")
        assertFalse(LocalDataMng.getLocalCfgDataInfo().isVoiceBcdEnable)
    }

    /** The fall switch is saved and starts/stops the accelerometer. */
    @Test
    fun fallSwitchSavesAndStartsTheAccelerometer() {
        val main = Nav.startMain()
        val sensors = shadowOf(main.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val fall = Nav.openCell(Nav.openOverview(main), 3, SensorSettingFallActivity::class.java).get()
        assertTrue(Nav.texts(fall.window.decorView).containsAll(listOf("跌落提醒", "当放置在箱包或其他物体上的手机感应到跌落时进行告警")))

        Nav.flip(fall)
        assertTrue(LocalDataMng.getLocalCfgDataInfo().isFallOnEnable)
        assertTrue(sensors.hasListener(FallDetector))
        assertEquals(powerTip, ShadowToast.getTextOfLatestToast())

        Nav.flip(fall)
        assertFalse(LocalDataMng.getLocalCfgDataInfo().isFallOnEnable)
        assertFalse(sensors.hasListener(FallDetector))
    }

    /**
     * The location switch asks for fine location; refused, it is still turned on and saved (the
     * fence monitor listens for fixes), the refusal dialog shows the first time only; the fence row opens
     * the fence editor.
     */
    @Test
    fun locationSwitchAsksForFineLocationShowsTheRefusalOnceAndOpensTheFenceEditor() {
        val main = Nav.startMain()
        val overview = Nav.openOverview(main)
        overview.findViewById<View>(R.id.btn_disable).performClick()
        val maps = Nav.next(SensorSettingMapsActivity::class.java).get()
        val locations = shadowOf(main.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

        Nav.flip(maps)
        answer(maps, Manifest.permission.ACCESS_FINE_LOCATION, false)
        assertTrue(LocalDataMng.getLocalCfgDataInfo().isMapLocation)
        assertTrue(LbsPrc.mEnableFence)
        assertTrue(locations.locationUpdateListeners.isNotEmpty())
        assertEquals(1, refusalDialogs().size)
        assertEquals("开启定位权限能让设备定位更为精确，建议您在设置中开启定位权限", shadowOf(refusalDialogs()[0]).message)
        refusalDialogs()[0].getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // No fence yet: the fence row says so, without the reminder row.
        assertEquals("告警区域设置（离开此区域时告警）", maps.findViewById<TextView>(R.id.base_setting_item_3_tv).text)
        assertEquals("未开启", maps.findViewById<TextView>(R.id.base_setting_item_3_tv_right).text)
        Nav.clickRow(maps.findViewById(R.id.base_setting_item_3_tv))
        assertEquals(MapsFenceSetting::class.java.name, Nav.nextStarted()!!.component!!.className)

        Nav.flip(maps)
        assertFalse(LocalDataMng.getLocalCfgDataInfo().isMapLocation)
        assertFalse(LbsPrc.mEnableFence)
        assertTrue(locations.locationUpdateListeners.isEmpty())
        // Refused again: no second dialog.
        Nav.flip(maps)
        answer(maps, Manifest.permission.ACCESS_FINE_LOCATION, false)
        assertTrue(LocalDataMng.getLocalCfgDataInfo().isMapLocation)
        assertEquals(1, refusalDialogs().size)
    }

    /** Answers the screen's pending microphone prompt as the user would. */
    private fun answerMicrophone(screen: android.app.Activity, main: CameraPreviewActivity, allow: Boolean) {
        if (allow) shadowOf(main.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        answer(screen, Manifest.permission.RECORD_AUDIO, allow)
    }

    /** Checks the screen asked for the permission with its request code 10000 and answers it. */
    private fun answer(screen: android.app.Activity, permission: String, allow: Boolean) {
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(10000, request.requestCode)
        assertEquals(listOf(permission), request.requestedPermissions.toList())
        screen.onRequestPermissionsResult(10000, request.requestedPermissions,
                intArrayOf(if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        Nav.idle()
    }

    private fun refusalDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .filter { shadowOf(it).title == "授权失败提醒" }

    /** The refusal dialog: its "去设置" opens the app's system settings page. */
    private fun assertRefusalDialog(message: String) {
        val dialog = refusalDialogs().last()
        assertEquals(message, shadowOf(dialog).message)
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val intent = Nav.nextStarted()!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals("package:com.ys7.mobilesensor", intent.dataString)
        assertFalse(dialog.isShowing)
    }
}
