/*
 * Top-level lambda that calls PreviewMng.stopAllPreview each time it is invoked.
 */
package com.ys7.mobilesensor

import com.ys7.mobilesensor.platformmng.PreviewMng

val CAMERA_PREVIEWONPAUSE_ACTION: () -> Unit = { PreviewMng.stopAllPreview() }
