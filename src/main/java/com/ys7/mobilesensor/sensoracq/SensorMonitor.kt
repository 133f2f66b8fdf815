/*
 * Starts or stops each monitoring type by pairing an acquisition object with its processor and
 * zeroing the matching push time in LocalEventAction. startMonitor returns false only when the
 * light or audio source fails to start. The fence and fall cases return true even if they are
 * already running, and the fall case returns true even when FallDetector.init fails. Stopping
 * tears down a source only while its enable flag is set, except light, which is always stopped.
 */
package com.ys7.mobilesensor.sensoracq

import com.ys7.mobilesensor.CameraPreviewActivity
import com.ys7.mobilesensor.actionmng.LocalEventAction

object SensorMonitor {

    fun startMonitor(type: MonitorType): Boolean {
        when (type) {
            MonitorType.MONITOR_LIGHT_OPENBOX -> {
                LocalEventAction.mLastPushTimeLight = 0
                if (LightAcq.start(CameraPreviewActivity.sMainContext) != 0) {
                    return false
                }
                // init runs only after a successful start. It registers LightPrc and clears its
                // first-dark flag, so each restart waits again for a dark reading.
                LightPrc.init()
            }

            MonitorType.MONITOR_VOICE_NOISE -> {
                LocalEventAction.mLastPushTimeNoise = 0
                // Each AudioAcq.start here is matched by one AudioAcq.stop in stopMonitor, and
                // that stop runs only while the mode's own flag is set.
                if (AudioAcq.start() != 0) {
                    return false
                }
                AudioPrc.init()
                AudioPrc.enableNoiseMonitor(true)
            }

            MonitorType.MONITOR_VOICE_BABYCRYING -> {
                if (AudioAcq.start() != 0) {
                    return false
                }
                AudioPrc.init()
                AudioPrc.enableBabyCryingMonitor(true)
            }

            MonitorType.MONITOR_GPS_FENCE -> {
                // The flag check prevents a second LbsAcq.start, which would raise its reference
                // count without a matching stop.
                if (LbsPrc.mEnableFence) {
                    return true
                }
                LocalEventAction.mLastPushTimeLbsFence = 0
                LbsAcq.start()
                LbsPrc.init()
                LbsPrc.enableFence(true)
            }

            MonitorType.MONITOR_FALL_DETECTOR -> {
                if (FallDetector.isStarted) {
                    return true
                }
                LocalEventAction.mLastPushTimeFall = 0
                // start is skipped when init returns false, yet the method still returns true.
                if (FallDetector.init()) {
                    FallDetector.start()
                }
            }
        }
        return true
    }

    fun stopMonitor(type: MonitorType) {
        when (type) {
            MonitorType.MONITOR_LIGHT_OPENBOX -> LightAcq.stop()
            MonitorType.MONITOR_VOICE_NOISE -> if (AudioPrc.mIsNoiseEnable) {
                AudioAcq.stop()
                AudioPrc.enableNoiseMonitor(false)
            }

            MonitorType.MONITOR_VOICE_BABYCRYING -> if (AudioPrc.mIsBabyCryingEnable) {
                AudioAcq.stop()
                AudioPrc.enableBabyCryingMonitor(false)
            }

            // The flag keeps each LbsAcq.stop matched to the single start made in startMonitor.
            MonitorType.MONITOR_GPS_FENCE -> if (LbsPrc.mEnableFence) {
                LbsAcq.stop()
                LbsPrc.enableFence(false)
            }

            MonitorType.MONITOR_FALL_DETECTOR -> if (FallDetector.isStarted) {
                FallDetector.stop()
            }
        }
    }

    fun stopAllMonitor() {
        // Light has no enable flag, so it is stopped unconditionally. LightAcq.stop skips
        // unregistering when no sensor is cached.
        LightAcq.stop()
        if (AudioPrc.mIsNoiseEnable) {
            AudioAcq.stop()
            AudioPrc.enableNoiseMonitor(false)
        }
        if (AudioPrc.mIsBabyCryingEnable) {
            AudioAcq.stop()
            AudioPrc.enableBabyCryingMonitor(false)
        }
        if (LbsPrc.mEnableFence) {
            LbsAcq.stop()
            LbsPrc.enableFence(false)
        }
        if (FallDetector.isStarted) {
            FallDetector.stop()
        }
    }
}
