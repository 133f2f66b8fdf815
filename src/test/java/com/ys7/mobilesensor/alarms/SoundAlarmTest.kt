package com.ys7.mobilesensor.alarms

import com.ys7.mobilesensor.AppTest
import com.ys7.mobilesensor.SensorSettingBcdActivity
import com.ys7.mobilesensor.SensorSettingNoiseActivity
import com.ys7.mobilesensor.datamng.LocalDataMng
import com.ys7.mobilesensor.sensoracq.AudioPrc
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast
import platformsdk.PlatformSdk

/** Noise and baby-cry alarms from the microphone; local sockets come from ShadowLocalSockets. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocalServerSocket::class, ShadowLocalSocket::class])
class SoundAlarmTest {
    /** What the microphone hears: every 16-bit sample has this value. */
    @Volatile
    private var sample = 0
    @Volatile
    private var reads = 0

    @Before
    fun microphone() {
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(sizeInBytes / 32L) // 16000 Hz mono: 32 bytes a millisecond
                pcm(sample, sizeInBytes / 2).copyInto(audioData, offsetInBytes)
                reads++
                return sizeInBytes
            }
        })
    }

    private fun pcm(value: Int, samples: Int) = ByteArray(samples * 2) { (value shr (it % 2 * 8)).toByte() }

    /** Switched on, the noise alarm takes the default threshold 75; level 75 pushes nothing, a level above it the noise alarm. */
    @Test
    fun noiseAboveTheThresholdPushesTheNoiseAlarm() {
        Steps.startBound()
        Steps.switchOn(SensorSettingNoiseActivity::class.java)
        assertEquals(75, LocalDataMng.getLocalCfgDataInfo().iVoiceNoiseThreadhold)
        assertTrue(AppTest.waitFor { AudioPrc.mIsNoiseEnable })

        val before = PlatformSdk.getAlarms().size
        sample = 7953 // 10·log10(7953² / 2) = 75.0
        val from = reads
        assertTrue(AppTest.waitFor { reads > from + 12 }) // three windows of 8192 bytes
        Steps.eventsHandled()
        assertEquals(emptyList<String>(), Steps.alarmsSince(before))
        sample = 10000 // 77 dB
        assertTrue(AppTest.waitFor { Steps.alarmsSince(before) == listOf("mobile_overNoiseThreshold") })
    }

    /**
     * The noise level is 10·log10 of the summed squares of the 16-bit little-endian samples over the byte count;
     * a low byte of 0x80 or more counts unsigned (0x22F0 is 76 dB, not 75).
     */
    @Test
    fun noiseLevelIsReadFromLittleEndianSamples() {
        val levels = ArrayList<Int>()
        val testThread = Thread.currentThread()
        AudioPrc.setAudioPrcListener(object : AudioPrc.AudioPrcListener {
            override fun onNoiseNum(db: Int) {
                // Only this test's own calls: a capture thread left by an earlier test may still be running.
                if (Thread.currentThread() == testThread) levels.add(db)
            }
        })
        for (value in listOf(0, 7953, 0x22F0, -0x22DC, 0x7FFF)) AudioPrc.dbCalculate(pcm(value, 4096), 8192)
        assertEquals(listOf(0, 75, 76, 76, 87), levels)
    }

    /** Switched on, the baby-cry alarm streams the microphone to the platform's detector, whose call back pushes the baby-cry alarm. */
    @Test
    fun aLongLoudSoundMakesTheDetectorPushTheBabyCryAlarm() {
        Steps.startBound()
        Steps.switchOn(SensorSettingBcdActivity::class.java)
        assertTrue(AppTest.waitFor { ShadowToast.getTextOfLatestToast() == "使用时请勿开启省电模式或省流量模式" })
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(LocalDataMng.getLocalCfgDataInfo().isVoiceBcdEnable)

        val before = PlatformSdk.getAlarms().size
        sample = 10000
        assertTrue(AppTest.waitFor(15000) { "mobile_babycry" in Steps.alarmsSince(before) })
    }
}
