/*
 * Registers this object with the platform SensorManager for the default light sensor and hands
 * each reading to one LightAcqListener. start returns 0 on success. It returns -1 when the context
 * is null or the device has no light sensor. The manager and sensor are looked up only when
 * missing and are then cached. stop unregisters the listener and clears both caches, so the next
 * start looks them up again.
 */
package com.ys7.mobilesensor.sensoracq

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

object LightAcq : SensorEventListener {
    var sensorMng: SensorManager? = null
    var sensorLight: Sensor? = null
    /**
     * Last value taken from values[0]; it keeps that value after stop.
     */
    var lightCur = 0.0f
    var mLightAcqListener: LightAcqListener? = null
    fun start(context: Context?): Int {
        if (context == null) {
            return  -1
        }

        if (sensorMng == null) {
            sensorMng =
                context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        }

        if (sensorLight == null) {
            sensorLight = sensorMng?.getDefaultSensor(Sensor.TYPE_LIGHT)
        }

        return sensorLight?.let {
            sensorMng?.registerListener(this, it,
                SensorManager.SENSOR_DELAY_NORMAL)
            0
        }?:-1
    }


    fun stop() {
        if (sensorLight != null) {
            sensorMng?.unregisterListener(this, sensorLight)

        }
        sensorLight = null
        sensorMng = null
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    override fun onSensorChanged(event: SensorEvent) {
        // Readings from any other sensor type are ignored.
        if (event.sensor.type != Sensor.TYPE_LIGHT) {
            return
        }
        lightCur = event.values[0]

        if (mLightAcqListener != null) {
            mLightAcqListener!!.onLight(lightCur)
        }
    }

     interface LightAcqListener {
        fun onLight(fLightNum: Float)
    }
    fun setLightAcqListener(lightAcqListener: LightAcqListener) {
        mLightAcqListener = lightAcqListener
    }
}
