/*
 * Top-level lambda that calls PlatformMng.unit each time it is invoked.
 */
package com.ys7.mobilesensor

import com.ys7.mobilesensor.platformmng.PlatformMng

val CAMERA_PREVIEWSTOPMONITOR_ACTION: () -> Unit = { PlatformMng.unit() }
