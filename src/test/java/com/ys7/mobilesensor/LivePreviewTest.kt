package com.ys7.mobilesensor

import android.hardware.Camera
import android.media.MediaCodec
import android.os.Bundle
import android.view.View
import com.oblatix.mediarecoder.audio.AudioEncoder
import com.oblatix.mediarecoder.audio.OnAudioAckListener
import com.oblatix.mediarecoder.controller.audio.NormalAudioController
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowSurfaceView
import platformsdk.PlatformSdk
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LivePreviewTest.SyncFrameRequests::class])
class LivePreviewTest {
    /** The encoders' shadow, also counting the key-frame requests they get. */
    @Implements(MediaCodec::class)
    class SyncFrameRequests : ShadowMediaCodec() {
        @Implementation
        protected fun setParameters(params: Bundle) {
            if (params.containsKey(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME)) count.incrementAndGet()
        }

        companion object {
            val count = AtomicInteger()
        }
    }

    private val h264 = byteArrayOf(0, 0, 0, 1, 0x65, 0x11, 0x22)
    private val aac = byteArrayOf(0x21, 0x10, 0x05, 0x7F)

    @Before
    fun hostDevices() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        // Each queued input comes out as one fixed encoded frame.
        ShadowMediaCodec.addEncoder("video/avc", ShadowMediaCodec.CodecConfig(640 * 480 * 3 / 2, 1024) { _, out -> out.put(h264) })
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(4096, 1024) { _, out -> out.put(aac) })
        // A microphone giving silence in real time (16-bit mono at 16000 Hz).
        val source = object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(sizeInBytes * 1000L / 32000)
                return sizeInBytes
            }
        }
        ShadowAudioRecord.setSourceProvider { source }
    }

    /** A bound device streams H.264 and ADTS AAC to its viewers until the last one leaves. */
    @Test
    fun platformPreviewGetsVideoAndAudioUntilTheLastViewerLeaves() {
        AppTest.storeDevice()
        val activity = AppTest.startMain().get()
        assertTrue(AppTest.waitFor { PlatformSdk.isOnline() })
        PlatformSdk.bindUser("user-1")
        assertTrue(AppTest.waitFor { activity.findViewById<View>(R.id.right_closescreen_layout).isShown })

        // The host never creates the camera view's surface by itself.
        val view = activity.mCameraView!!
        val holder = (Shadow.extract(view) as ShadowSurfaceView).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        assertEquals(0, ShadowCamera.getLastOpenedCameraId())

        // Two viewers: the first starts the camera encoders and the AV coder.
        assertEquals(0, PlatformSdk.openPreview(1))
        assertEquals(0, PlatformSdk.openPreview(2))
        assertTrue(PlatformSdk.isAvCoderStarted())
        val nv21 = ByteArray(640 * 480 * 3 / 2)
        view.onPreviewFrame(nv21, null)
        assertTrue(AppTest.waitFor { PlatformSdk.getFrames(1).isNotEmpty() && PlatformSdk.getFrames(2).isNotEmpty() })
        assertArrayEquals(h264, PlatformSdk.getFrames(1)[0])
        val audio = PlatformSdk.getFrames(2)[0]
        assertEquals(listOf(0xFF, 0xF1), audio.take(2).map { it.toInt() and 0xFF })
        assertArrayEquals(aac, audio.copyOfRange(7, audio.size))

        PlatformSdk.requestIFrame()
        assertEquals(1, SyncFrameRequests.count.get())
        PlatformSdk.flipCamera()
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())

        // One viewer leaves: the stream goes on for the other.
        PlatformSdk.closePreview(1)
        assertTrue(PlatformSdk.isAvCoderStarted())
        val videoFrames = PlatformSdk.getFrames(1).size
        view.onPreviewFrame(nv21, null)
        assertTrue(AppTest.waitFor { PlatformSdk.getFrames(1).size > videoFrames })

        // The last one leaves: the encoders, the microphone and the AV coder stop.
        PlatformSdk.closePreview(2)
        assertFalse(PlatformSdk.isAvCoderStarted())
        assertEquals(-1, NormalAudioController.getInstance().sessionId)
        val sent = PlatformSdk.getFrames(1).size to PlatformSdk.getFrames(2).size
        view.onPreviewFrame(nv21, null)
        Thread.sleep(300)
        assertEquals(sent, PlatformSdk.getFrames(1).size to PlatformSdk.getFrames(2).size)
    }

    /** The ADTS header of every audio frame: AAC-LC, 16000 Hz (index 8), mono, length with header. */
    @Test
    fun adtsHeaderDescribesTheFrame() {
        for (length in listOf(207, 2100)) {
            val packet = ByteArray(length)
            AudioEncoder.addADTStoPacket(packet, length)
            val b = packet.take(7).map { it.toInt() and 0xFF }
            assertEquals(listOf(0xFF, 0xF1), b.take(2))       // sync word, MPEG-4, no CRC
            assertEquals(2, (b[2] shr 6) + 1)                  // AAC-LC
            assertEquals(8, (b[2] shr 2) and 0xF)              // 16000 Hz
            assertEquals(1, ((b[2] and 1) shl 2) or (b[3] shr 6)) // mono
            assertEquals(length, ((b[3] and 3) shl 11) or (b[4] shl 3) or (b[5] shr 5))
            assertEquals(listOf(0x1F, 0xFC), listOf(b[5] and 0x1F, b[6]))   // buffer fullness VBR, one block
        }
    }

    /** The shared microphone stays open while a holder (monitor or preview) remains. */
    @Test
    fun microphoneClosesOnlyWhenItsLastHolderLeaves() {
        val mic = NormalAudioController.getInstance()
        val reads = AtomicInteger()
        mic.setAudioAckListener(OnAudioAckListener { _, _ -> reads.incrementAndGet() })
        mic.startAck()      // a monitor
        mic.start()         // a preview
        mic.start()         // started twice, it still holds once
        mic.stop()
        mic.stop()          // a second stop must not take the monitor's hold
        val before = reads.get()
        assertTrue(AppTest.waitFor { reads.get() > before + 1 })
        mic.stopAck()
        assertEquals(-1, mic.sessionId)
        val after = reads.get()
        Thread.sleep(200)
        assertEquals(after, reads.get())
        mic.setAudioAckListener(null)
    }
}
