/*
 * Collects raw PCM audio and hands it to a single AudioAcqListener in chunks of up to 10240 bytes.
 * The init block registers with NormalAudioController so that each captured chunk arrives in
 * pcmIn. pcmIn packs the chunks into the shared pcmData buffer and passes the filled part on
 * before a new chunk would overflow it. start and stop only turn that controller capture on and
 * off. pcmDataAcq is a second path: a thread fills the same buffer from an AudioRecord `mic` while
 * holding micLock and sends a copy of each filled buffer, stopping once mic is null.
 */
package com.ys7.mobilesensor.sensoracq

import android.media.AudioFormat
import android.media.AudioRecord
import android.util.Log
import com.oblatix.mediarecoder.audio.OnAudioAckListener
import com.oblatix.mediarecoder.controller.audio.NormalAudioController
import com.ys7.mobilesensor.app.util.LogUtil
import java.util.concurrent.locks.ReentrantLock

object AudioAcq {
    private val TAG = "SensorAcq"
    private var mBufSize = 0
    private var mic: AudioRecord? = null
    private var channelConfig = AudioFormat.CHANNEL_IN_DEFAULT
    private var audioEncoding = AudioFormat.ENCODING_PCM_16BIT
    private var simpleRateInHz = 8000
    private var mRecordThread: Thread? = null
    /**
     * Can be set directly or through setAudioAcqListener; both paths skip delivery while this is
     * null.
     */
    var mAudioAcqListener: AudioAcqListener? = null
    /**
     * Buffer capacity in bytes: 10 * 1024 = 10240.
     */
    private val SINGLE_ENCODE_BUFSIZE = 10 * 1024
    private var micLock = ReentrantLock()
    private var pcmData: ByteArray? = null
    /**
     * Number of valid bytes in pcmData for the pcmIn path; the value is reset to 0 after each
     * flush.
     */
    private var pcmPos = 0

    /**
     * Runs on first access to the object, so pcmIn is wired up before start is called.
     */
    init {
        NormalAudioController.getInstance().setAudioAckListener(object : OnAudioAckListener {
            override fun onAudioPCM(bs: ByteArray, i: Int) {
                pcmIn(bs, i)
            }

        })
        pcmData = ByteArray(SINGLE_ENCODE_BUFSIZE)
    }

    fun start(): Int {
        NormalAudioController.getInstance().startAck()
        // Always reports success.
        return 0
    }

    fun stop() {
        NormalAudioController.getInstance().stopAck()
    }

    /**
     * Reflects only the AudioRecord path; capture through NormalAudioController does not change
     * it.
     */
    val isRecording: Boolean
        get() = mic != null

    fun pcmDataAcq() {
        Log.d(TAG, "pcmDataAcq")

        mRecordThread = Thread(Runnable {
            while (true) {
                try {
                    // The lock is held for a whole buffer fill, so mic cannot be changed by other
                    // code that takes micLock mid-fill.
                    micLock.lock()
                    if (mic == null) {
                        return@Runnable
                    }
                    var pos = 0
                    // Keeps reading until 10240 bytes are filled or a read returns zero or an
                    // error code.
                    loop@ while (pos < SINGLE_ENCODE_BUFSIZE) {
                        val read = mic!!.read(
                            pcmData!!,
                            pos,
                            SINGLE_ENCODE_BUFSIZE - pos
                        )
                        // Any non-positive result ends the fill early, so the tail of pcmData may
                        // still hold bytes from the previous round.
                        when {
                            read > 0 -> {
                                pos += read
                            }
                            read == AudioRecord.ERROR_INVALID_OPERATION -> {
                                LogUtil.i(TAG, "mic read $read")
                                break@loop
                            }
                            read == AudioRecord.ERROR_BAD_VALUE -> {
                                LogUtil.i(TAG, "mic read $read")
                                break@loop
                            }
                            read == AudioRecord.ERROR_DEAD_OBJECT -> {
                                LogUtil.i(TAG, "mic read $read")
                                break@loop
                            }
                            else -> {
                                LogUtil.i(TAG, "mic read $read")
                                break@loop
                            }
                        }
                    }
                } finally {
                    micLock.unlock()
                }
                // The clone gives the listener its own array while the thread refills pcmData; the
                // full size is passed even if the fill stopped early.
                val pcmCopy = pcmData?.clone()
                if (pcmCopy != null && mAudioAcqListener != null) {
                    mAudioAcqListener!!.onPcmData(pcmCopy, pcmCopy.size)
                }
            }
        })

        mRecordThread!!.start()
    }

    fun pcmIn(data: ByteArray, len: Int) {
        // With no buffer or no listener the chunk is dropped and pcmPos does not move.
        if (pcmData == null) {
            return
        }
        if (mAudioAcqListener == null) {
            return
        }
        // flush the buffer to the listener once the next chunk would not fit
        if (SINGLE_ENCODE_BUFSIZE - pcmPos <= len) {
            mAudioAcqListener!!.onPcmData(pcmData!!, pcmPos)
            pcmPos = 0
        }
        System.arraycopy(data, 0, pcmData!!, pcmPos, len)
        pcmPos = pcmPos + len
    }

    fun setAudioAcqListener(audioAcqListener: AudioAcqListener) {
        mAudioAcqListener = audioAcqListener
    }

    interface AudioAcqListener {
        fun onPcmData(pcmData: ByteArray, len: Int)
        fun onStartFailed()
    }
}
