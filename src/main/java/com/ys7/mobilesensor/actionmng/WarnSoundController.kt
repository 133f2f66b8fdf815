package com.ys7.mobilesensor.actionmng

import android.media.MediaPlayer
import com.ys7.mobilesensor.R
import com.ys7.mobilesensor.app.util.LogUtil

object WarnSoundController : WarnControllerBase() {
    private val TAG = "@@WarnSoundController"

    override fun start() {
        if (!isInit || isRun) {
            return
        }
        mCtrThread = SoundThread()
        mCtrThread.start()
        isRun = true
        LogUtil.i(TAG, "started")
    }

    override fun stop() {
        if (isRun) {
            mCtrThread.interrupt()
        }
    }

    private class SoundThread : Thread() {

        override fun run() {
            // The sound loops until stopped. The thread only sleeps so that an interrupt has
            // somewhere to land.
            val mediaPlayer = MediaPlayer.create(mContext, R.raw.warn_sound)
            mediaPlayer.setLooping(true)
            mediaPlayer.start()
            LogUtil.d(TAG, "SoundThread start")
            try {
                while (true) {
                    sleep(1000)
                }
            } catch (e: Exception) {
                // Interruption during sleep is the only way out of the loop. The player is stopped
                // and released, and isRun cleared, so start works again later.
                mediaPlayer.stop()
                mediaPlayer.release()
                isRun = false
                LogUtil.i(TAG, "stopped")
            }

        }
    }


}
