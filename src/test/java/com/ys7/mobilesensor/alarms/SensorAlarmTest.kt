package com.ys7.mobilesensor.alarms

import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Message
import com.ys7.mobilesensor.AppTest
import com.ys7.mobilesensor.R
import com.ys7.mobilesensor.SensorSettingFallActivity
import com.ys7.mobilesensor.SensorSettingLightActivity
import com.ys7.mobilesensor.actionmng.LOCAL_EVENT_TYPE
import com.ys7.mobilesensor.actionmng.LocalEventAction
import com.ys7.mobilesensor.actionmng.WarnControllerBase
import com.ys7.mobilesensor.actionmng.WarnLightController
import com.ys7.mobilesensor.actionmng.WarnSoundController
import com.ys7.mobilesensor.datamng.LocalDataMng
import com.ys7.mobilesensor.sensoracq.FallDetector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.util.DataSource
import platformsdk.PlatformSdk
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Light and fall alarms from the phone's sensors, and the 5-minute repeat limit. LocalEventAction is
 * instrumented so that its System.currentTimeMillis is Robolectric's clock, which the tests move on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.ys7.mobilesensor.actionmng.LocalEventAction"])
class SensorAlarmTest {
    private val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))

    /** The warning sound's players, each added as the app creates it. */
    private fun warnSoundPlayers() = CopyOnWriteArrayList<ShadowMediaPlayer>().also { players ->
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.ys7.mobilesensor/${R.raw.warn_sound}"),
            ShadowMediaPlayer.MediaInfo(1000, 0))
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
    }

    /** Dark then light pushes the light alarm and runs sound and torch for 10 s; a second change within 5 minutes pushes nothing. */
    @Test
    fun lightAfterDarkPushesTheLightAlarmWithSoundAndTorchFor10Seconds() {
        val players = warnSoundPlayers()
        val torch = Camera.open().run { release(); parameters }  // the back camera's flash
        val light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT)
        sensors.addSensor(light)
        Steps.startBound()
        Steps.switchOn(SensorSettingLightActivity::class.java)
        assertTrue(LocalDataMng.getLocalCfgDataInfo().isLightOnEnable)

        val before = PlatformSdk.getAlarms().size
        fun lux(value: Float) = sensors.sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(light).setValues(floatArrayOf(value)).build())
        lux(0f)
        lux(250f)
        assertTrue(AppTest.waitFor { Steps.alarmsSince(before) == listOf("mobile_lightChanging") })
        val alarmAt = System.currentTimeMillis()
        assertEquals(listOf(WarnSoundController, WarnLightController), WarnControllerBase.mRunningCtrList)
        assertTrue(AppTest.waitFor { players.size == 1 && players[0].state == ShadowMediaPlayer.State.STARTED })
        assertEquals(R.raw.warn_sound, players[0].sourceResId)
        assertTrue(AppTest.waitFor { torch.flashMode == Camera.Parameters.FLASH_MODE_TORCH })

        lux(0f)
        lux(250f)
        Steps.eventsHandled()
        assertEquals(1, PlatformSdk.getAlarms().size - before)

        assertTrue(AppTest.waitFor(20000) { WarnControllerBase.mRunningCtrList.isEmpty() })
        assertTrue(System.currentTimeMillis() - alarmAt >= 9000)
        // The player is released, not only stopped.
        assertTrue(AppTest.waitFor { players[0].state == ShadowMediaPlayer.State.END && torch.flashMode == Camera.Parameters.FLASH_MODE_OFF })
    }

    /** Overlapping warnings: a controller a later task also started runs until that task ends; a force stop cancels every pending end. */
    @Test
    fun aControllerRunsUntilItsLatestWarningTaskEnds() {
        val players = warnSoundPlayers()
        fun warn() = WarnControllerBase.newWarningTask(RuntimeEnvironment.getApplication(), arrayListOf(WarnSoundController), 3000)
        fun playing() = players.lastOrNull()?.state == ShadowMediaPlayer.State.STARTED

        warn()
        assertTrue(AppTest.waitFor { playing() })
        Thread.sleep(1500)
        warn()
        Thread.sleep(2200)  // the first task has ended, the second hasn't
        assertTrue(playing())
        WarnControllerBase.forceStopAllRunningCtr()
        assertTrue(AppTest.waitFor { !playing() })
        warn()
        assertTrue(AppTest.waitFor { playing() })
        Thread.sleep(1500)  // past the second task's cancelled end
        assertTrue(playing())
        assertTrue(AppTest.waitFor { WarnControllerBase.mRunningCtrList.isEmpty() && !playing() })
    }

    /** 5-minute rule: each alarm type is pushed at most once in 5 minutes, on its own clock; a fall always is. */
    @Test
    fun eachAlarmTypeIsPushedAtMostOnceIn5Minutes() {
        assertTrue(AppTest.waitFor { LocalEventAction.handler != null })
        val before = PlatformSdk.getAlarms().size
        fun send(type: LOCAL_EVENT_TYPE) = LocalEventAction.handler!!.sendMessage(Message.obtain().apply {
            what = type.type
            obj = 80
        })
        send(LOCAL_EVENT_TYPE.LOCAL_EVENT_NOISE)
        Steps.eventsHandled()
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5).minusMillis(1))
        send(LOCAL_EVENT_TYPE.LOCAL_EVENT_NOISE)
        send(LOCAL_EVENT_TYPE.LOCAL_EVENT_FENCE)
        Steps.eventsHandled()
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        send(LOCAL_EVENT_TYPE.LOCAL_EVENT_NOISE)
        send(LOCAL_EVENT_TYPE.LOCAL_EVENT_FALL)
        send(LOCAL_EVENT_TYPE.LOCAL_EVENT_FALL)
        Steps.eventsHandled()
        assertEquals(listOf("mobile_overNoiseThreshold", "mobile_overElectricFence", "mobile_overNoiseThreshold",
            "mobile_overElectricFall", "mobile_overElectricFall"), Steps.alarmsSince(before))
    }

    /** With the fall alarm switched on, a free fall then an impact pushes the fall alarm. */
    @Test
    fun freeFallThenImpactPushesTheFallAlarm() {
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        sensors.addSensor(accelerometer)
        Steps.startBound()
        Steps.switchOn(SensorSettingFallActivity::class.java)
        assertTrue(LocalDataMng.getLocalCfgDataInfo().isFallOnEnable)

        val before = PlatformSdk.getAlarms().size
        fun accelerate(g: Float, ms: Long) = sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(accelerometer).setValues(floatArrayOf(0f, 0f, g * SensorManager.GRAVITY_EARTH))
            .setTimestamp(ms * 1_000_000).build())
        accelerate(1f, 0)
        for (ms in 20L..300L step 20) accelerate(0.1f, ms)
        accelerate(4f, 320)
        assertTrue(AppTest.waitFor { Steps.alarmsSince(before) == listOf("mobile_overElectricFall") })
    }

    /** The fall rule's two phases: a free fall (< 0.4 g) of at least 100 ms, then within 1 s an impact (> 2.5 g). */
    @Test
    fun aFallIsAFreeFallOfAtLeast100MsThenAnImpactWithin1Second() {
        var t = 1_000_000_000_000L
        // Samples of one magnitude every 20 ms for the given time; true when one of them completes a fall.
        fun phase(g: Float, ms: Int): Boolean = (0 until ms / 20).map {
            t += 20_000_000
            FallDetector.onAcceleration(0f, 0f, g * SensorManager.GRAVITY_EARTH, t)
        }.any { it }
        phase(1f, 2000)
        assertFalse("free fall alone", phase(0f, 300) || phase(1f, 2000))
        assertFalse("impact alone", phase(4f, 40) || phase(1f, 2000))
        assertFalse("free fall too short", phase(0f, 80) || phase(4f, 20) || phase(1f, 2000))
        assertFalse("impact too late", phase(0f, 300) || phase(1f, 1100) || phase(4f, 20))
        assertTrue("free fall then impact", phase(0f, 300) || phase(1f, 500) || phase(4f, 20))
        assertTrue("impact right after the free fall", phase(1f, 2000) || phase(0f, 120) || phase(4f, 20))
    }
}
