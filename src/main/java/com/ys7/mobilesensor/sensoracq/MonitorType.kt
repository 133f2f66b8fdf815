/*
 * The monitoring kinds that SensorMonitor.startMonitor and stopMonitor switch on and off.
 */
package com.ys7.mobilesensor.sensoracq

enum class MonitorType {
    MONITOR_LIGHT_OPENBOX,
    MONITOR_VOICE_NOISE,
    MONITOR_VOICE_BABYCRYING,
    MONITOR_GPS_FENCE,
    MONITOR_FALL_DETECTOR
}
