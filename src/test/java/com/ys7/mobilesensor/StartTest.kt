package com.ys7.mobilesensor

import android.view.View
import com.ys7.mobilesensor.datamng.LocalDataMng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import platformsdk.PlatformSdk

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /** A fresh start opens the loading page, starts both services and asks for the licence. */
    @Test
    fun freshStartAsksForLicenceAndShowsItsErrorPageWhichRetries() {
        assertEquals(64, MSLayer.sUuid!!.length)
        assertTrue(MSLayer.sIdentifyCode!!.matches(Regex("[A-Z0-9]{6}")))
        val activity = AppTest.startMain().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.right_loading_layout).visibility)
        val app = shadowOf(activity.application)
        val started = listOf(app.nextStartedService.component!!.className, app.nextStartedService.component!!.className)
        assertEquals(listOf(LocalService::class.java.name, RemoteService::class.java.name), started)
        assertFalse(PlatformSdk.isRunning())

        // The licence server can't be reached: the request fails and its error page shows.
        val error = activity.findViewById<View>(R.id.qrcode_error_layout)
        assertTrue(AppTest.waitFor { error.isShown })
        assertEquals(null, LocalDataMng.getDeviceInfo())
        // Its retry asks again: the loading page, then the error page once more.
        activity.findViewById<View>(R.id.main_errpage_retry_btn).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.right_loading_layout).visibility)
        assertTrue(AppTest.waitFor { error.isShown })
        assertFalse(PlatformSdk.isRunning())
    }
}
