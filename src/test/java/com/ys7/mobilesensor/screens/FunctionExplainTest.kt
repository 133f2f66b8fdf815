package com.ys7.mobilesensor.screens

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import com.ys7.mobilesensor.MSLayer
import com.ys7.mobilesensor.R
import com.ys7.mobilesensor.SensorInfoActivity
import com.ys7.mobilesensor.SensorSettingBaseActivity.FunctionExplainInfo
import com.ys7.mobilesensor.SensorSettingBcdActivity
import com.ys7.mobilesensor.SensorSettingFallActivity
import com.ys7.mobilesensor.SensorSettingFunctionExplainActivity
import com.ys7.mobilesensor.SensorSettingLightActivity
import com.ys7.mobilesensor.SensorSettingMapsActivity
import com.ys7.mobilesensor.SensorSettingNoiseActivity
import com.ys7.mobilesensor.uibase.MSTitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The function explain page the setting screens open; one class as it rests on the stored first visits. */
@RunWith(RobolectricTestRunner::class)
class FunctionExplainTest {
    /**
     * The first visit of each setting screen opens the guide of its function, a second visit
     * doesn't; the header button opens it again; the page shows the guide and its close link closes it.
     */
    @Test
    fun firstVisitOfEachSettingScreenOpensItsGuideAndTheCloseLinkClosesIt() {
        val overview = Nav.openOverview(Nav.startMain())
        val screens = listOf(
                Triple(SensorSettingLightActivity::class.java, 0, "光感提醒"),
                Triple(SensorSettingBcdActivity::class.java, 1, "哭声提醒"),
                Triple(SensorSettingNoiseActivity::class.java, 2, "噪音提醒"),
                Triple(SensorSettingMapsActivity::class.java, 3, "设备定位"),
                Triple(SensorSettingFallActivity::class.java, 4, "跌落提醒"))
        for ((screen, code, name) in screens) {
            open(overview, screen)
            val intent = Nav.nextStarted()!!
            assertEquals(SensorSettingFunctionExplainActivity::class.java.name, intent.component!!.className)
            assertEquals(FunctionExplainInfo(code, name, guide(code)), intent.getSerializableExtra("mFunctionExplainInfo"))
            Nav.drain()
            open(overview, screen)
            assertNull(Nav.nextStarted())
        }

        // The header button of a visited screen opens the page again; a touch a scroll takes over doesn't.
        val fall = open(overview, SensorSettingFallActivity::class.java)
        val button = fall.findViewById<View>(R.id.setting_btn)
        fun touch(vararg actions: Int) = actions.forEach {
            button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), it, 5f, 5f, 0))
        }
        touch(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL)
        assertNull(Nav.nextStarted())
        touch(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        val page = Nav.next(SensorSettingFunctionExplainActivity::class.java).get()
        assertEquals("跌落提醒", page.findViewById<MSTitleBar>(R.id.setting_base_titlebar).titleTv!!.text)
        val webView = page.findViewById<WebView>(R.id.sensor_setting_function_explain_webview)
        assertEquals(guide(4), shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)

        // Links stay in the page; the close link closes it.
        webView.webViewClient.shouldOverrideUrlLoading(webView, guide(1))
        assertFalse(page.isFinishing)
        webView.webViewClient.shouldOverrideUrlLoading(webView, "mobilesensor://closepage")
        assertTrue(page.isFinishing)
    }

    private fun guide(code: Int) = MSLayer.sRoot + "/statich5/mobileSensor/guide.html?type=$code"

    /** Opens the setting screen from the overview: its grid cell, or the location panel's button. */
    private fun <T : Activity> open(overview: SensorInfoActivity, screen: Class<T>): T {
        val cell = listOf<Class<*>>(SensorSettingLightActivity::class.java, SensorSettingNoiseActivity::class.java,
                SensorSettingBcdActivity::class.java, SensorSettingFallActivity::class.java).indexOf(screen)
        if (cell >= 0) return Nav.openCell(overview, cell, screen).get()
        overview.findViewById<View>(R.id.btn_disable).performClick()
        return Nav.next(screen).get()
    }
}
