package com.ys7.mobilesensor.sensoracq

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Message
import com.ys7.mobilesensor.CameraPreviewActivity
import com.ys7.mobilesensor.actionmng.LOCAL_EVENT_TYPE
import com.ys7.mobilesensor.actionmng.LocalEventAction

/**
 * Detects a fall from the accelerometer: a free-fall phase (magnitude below 0.4 g for at least
 * 100 ms) followed within 1 s by an impact (magnitude above 2.5 g).
 */
object FallDetector : SensorEventListener {
    private const val FREE_FALL_G = 0.4f
    private const val IMPACT_G = 2.5f
    private const val FREE_FALL_MIN_NS = 100_000_000L   // 100 ms
    private const val IMPACT_WINDOW_NS = 1_000_000_000L // 1 s

    var isStarted = false
        private set
    private var sensorMng: SensorManager? = null
    private var sensorAcc: Sensor? = null

    private var mFreeFallStartNs: Long? = null
    private var mFreeFallLastNs: Long? = null
    // End of the last free fall long enough to count; an impact must follow within the window.
    private var mFreeFallEndNs: Long? = null

    /**
     * Returns false when there is no context yet or the phone has no accelerometer.
     */
    fun init(): Boolean {
        val context = CameraPreviewActivity.sMainContext ?: return false
        if (sensorMng == null) {
            sensorMng = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        }
        if (sensorAcc == null) {
            sensorAcc = sensorMng?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        }
        return sensorAcc != null
    }

    fun start() {
        reset()
        sensorAcc?.let {
            // ~20 ms between samples, fine enough to measure a 100 ms free fall
            sensorMng?.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME)
            isStarted = true
        }
    }

    fun stop() {
        if (sensorAcc != null) {
            sensorMng?.unregisterListener(this, sensorAcc)
        }
        // Both references are cleared so the next init looks them up again.
        sensorAcc = null
        sensorMng = null
        isStarted = false
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type != Sensor.TYPE_ACCELEROMETER) {
            return
        }
        if (onAcceleration(event.values[0], event.values[1], event.values[2], event.timestamp)) {
            val msg = Message.obtain()
            msg.what = LOCAL_EVENT_TYPE.LOCAL_EVENT_FALL.type
            LocalEventAction.handler?.sendMessage(msg)
        }
    }

    /**
     * Feeds one sample (m/s², time in ns); returns true when it completes a fall.
     */
    fun onAcceleration(x: Float, y: Float, z: Float, timeNs: Long): Boolean {
        val g = Math.sqrt((x * x + y * y + z * z).toDouble()) / SensorManager.GRAVITY_EARTH
        if (g < FREE_FALL_G) {
            if (mFreeFallStartNs == null) {
                mFreeFallStartNs = timeNs
            }
            mFreeFallLastNs = timeNs
            return false
        }
        // Leaving free fall: keep it only if it lasted long enough.
        if (mFreeFallStartNs != null) {
            if (mFreeFallLastNs!! - mFreeFallStartNs!! >= FREE_FALL_MIN_NS) {
                mFreeFallEndNs = mFreeFallLastNs
            }
            mFreeFallStartNs = null
            mFreeFallLastNs = null
        }
        val freeFallEnd = mFreeFallEndNs ?: return false
        if (timeNs - freeFallEnd > IMPACT_WINDOW_NS) {
            mFreeFallEndNs = null
            return false
        }
        if (g > IMPACT_G) {
            mFreeFallEndNs = null
            return true
        }
        return false
    }

    private fun reset() {
        mFreeFallStartNs = null
        mFreeFallLastNs = null
        mFreeFallEndNs = null
    }
}
