/*
 * Consumes AudioAcq PCM chunks and runs two optional analyses on each one. init registers this
 * object as the AudioAcq listener. When noise monitoring is on, dbCalculate turns a chunk into a
 * decibel-style level, reports it to mListener and posts a noise event if the level is above the
 * configured threshold. Enabling baby-crying monitoring opens the local server socket
 * "bcd_local_socket", creates a native detector and accepts one client on a background thread.
 * bcdDetect then writes raw PCM to that client. voiceNative is written by the accept thread and
 * read on the audio delivery thread.
 */
package com.ys7.mobilesensor.sensoracq

import android.net.LocalServerSocket
import android.net.LocalSocket
import android.os.Message
import android.util.Log
import com.ys7.mobilesensor.actionmng.LOCAL_EVENT_TYPE
import com.ys7.mobilesensor.actionmng.LocalEventAction
import com.ys7.mobilesensor.datamng.LocalDataMng
import com.ys7.mobilesensor.platformmng.NativeApi
import java.io.IOException
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.math.log10

object AudioPrc : AudioAcq.AudioAcqListener {
    private val TAG = "SensorAcq"
    private var voiceServer: LocalServerSocket? = null
    private var voiceNative: LocalSocket? = null
    var mIsNoiseEnable: Boolean = false
    var mIsBabyCryingEnable: Boolean = false
    var mListener: AudioPrcListener? = null
    /**
     * Handle from NativeApi.createBcdDetect; 0 means no detector exists.
     */
    private var bcdID: Long = 0

    fun init() {
        AudioAcq.setAudioAcqListener(this)
    }


    fun enableNoiseMonitor(enable: Boolean) {
        mIsNoiseEnable = enable
    }

    fun enableBabyCryingMonitor(enable: Boolean): Boolean {
        // Setting the current state again returns true and does nothing.
        if (mIsBabyCryingEnable == enable) {
            return true
        }
        mIsBabyCryingEnable = enable
        if (mIsBabyCryingEnable) {
            try {
                voiceServer = LocalServerSocket("bcd_local_socket")
                Log.i(TAG, "voiceServer")
            } catch (e: IOException) {
                e.printStackTrace()
                mIsBabyCryingEnable = false
                return false
            }
            bcdID = NativeApi.createBcdDetect()
            // A handle of 0 counts as failure: the server is closed and the flag is reset so a
            // later enable can try again.
            if (bcdID == 0L) {
                voiceServer?.close()
                mIsBabyCryingEnable = false
                return false
            }
            // After an IOException the thread retries accept while monitoring stays on. It stops
            // after the first accepted connection, so only one client is served. If monitoring was
            // switched off during accept, that connection is closed.
            thread {
                while (mIsBabyCryingEnable) {
                    try {
                        Log.i(TAG, "accept")
                        voiceNative = voiceServer?.accept()
                        Log.i(TAG, "native $voiceNative")
                        if (!mIsBabyCryingEnable) {
                            voiceNative?.close()
                            voiceNative = null
                        }
                        break
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        } else {
            voiceNative?.close()
            voiceServer?.close()
            voiceNative = null
            voiceServer = null
            // Only a positive handle is passed to destroyBcdDetect.
            if (bcdID > 0) {
                NativeApi.destroyBcdDetect(bcdID)
                bcdID = 0
            }
        }
        return true
    }

    /**
     * Reads the bytes as little-endian 16-bit samples and sums the squared amplitudes. It divides
     * by len in bytes, not by the number of samples, and takes 10*log10. Example: two samples of
     * 1000 in 4 bytes give 2,000,000 / 4 = 500,000 → 56.99 → 56.
     */
    fun dbCalculate(pcmData: ByteArray, len: Int) {
        var s: Short = 0
        var totle: Long = 0
        var i = 0
        while (i < len) {
            if (i % 2 == 0) {
                // The even byte is the low byte; masking with 0xFF keeps it unsigned before the
                // high byte is added.
                s = (pcmData[i].toInt() and 0xFF).toShort()
            } else {
                // odd byte is the high byte of the sample
                s = (pcmData[i] * 256 + s).toShort()
                // Squaring as Long keeps even 32768² from overflowing Int.
                totle += abs(s.toInt()) * abs(s.toInt()).toLong()
                if (totle < 0) {
                    Log.d(TAG, "pcm data totle $totle")
                }
            }

            i++
        }

        // A len of 0 makes this division throw ArithmeticException.
        val nMean = totle / len
        val noiseNum : Int
        // A mean of 0 reports 0 instead of log10(0), which is negative infinity.
        if (nMean != 0L) {
            noiseNum  = (10 * log10(nMean.toDouble())).toInt()
        } else {
            noiseNum = 0
        }
        mListener?.onNoiseNum(noiseNum)

        // The event fires only when the level is strictly above the threshold, and the message
        // carries the level as obj.
        if (noiseNum > LocalDataMng.getLocalCfgDataInfo().iVoiceNoiseThreadhold) {
            val msg = Message.obtain()
            msg.what = LOCAL_EVENT_TYPE.LOCAL_EVENT_NOISE.type
            msg.obj = noiseNum
            LocalEventAction.handler?.sendMessage(msg)
        }


    }


    /**
     * Writes on the caller's thread; an IOException from the write goes up to onPcmData's caller.
     */
    fun bcdDetect(pcmData: ByteArray, len: Int) {
        // Until the accept thread has a client, chunks are dropped with a warning.
        val local = voiceNative ?: run {
            Log.w(TAG, "bcd detect, but local socket null")
            return
        }
        local.outputStream.write(pcmData, 0, len)
    }

    /**
     * The two checks are independent, so one chunk can feed both analyses.
     */
    override fun onPcmData(pcmData: ByteArray, len: Int) {
        if (mIsNoiseEnable) {
            dbCalculate(pcmData, len)
        }

        if (mIsBabyCryingEnable) {
            bcdDetect(pcmData, len)
        }
    }

    override fun onStartFailed() {
        if (mIsNoiseEnable) {
            // -1 tells the listener that capture failed, and it is sent only while noise
            // monitoring is on.
            mListener?.onNoiseNum(-1)
        }
    }


    fun setAudioPrcListener(listener: AudioPrcListener){
        mListener = listener
    }

    interface AudioPrcListener {
        fun onNoiseNum(db: Int)
    }
}
