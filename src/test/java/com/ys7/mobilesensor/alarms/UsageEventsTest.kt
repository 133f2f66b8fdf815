package com.ys7.mobilesensor.alarms

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.GridView
import com.ys7.mobilesensor.R
import com.ys7.mobilesensor.SensorInfoActivity
import com.ys7.mobilesensor.SensorSettingFallActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UsageEventsTest {
    /**
     * A run that ended without stopping is logged as killed at the next start; tapping the
     * overview's cells and enabling a function log their events.
     */
    @Test
    fun killedRunTapsAndEnablingGoToTheLog() {
        // What KilledMonitor kept of the last run: its start and the last 10 s beat, 10 minutes on.
        val runInfo = RuntimeEnvironment.getApplication().getSharedPreferences("sp_run_info", Context.MODE_PRIVATE)
        runInfo.edit().putString("phone_model", Build.MANUFACTURER + "-" + Build.MODEL)
            .putInt("os_version", Build.VERSION.SDK_INT)
            .putLong("start_time_ms", 1_700_000_000_000).putLong("stop_time_ms", 1_700_000_600_000).commit()
        val main = Steps.startBound()
        val killed = Steps.logged(main, "ms_app_killed").single()
        assertEquals(listOf(Build.MANUFACTURER + "-" + Build.MODEL, Build.VERSION.SDK_INT.toString(), "600000"),
            listOf(killed["phone"].asString, killed["os"].asString, killed["runDurationMs"].asString))
        // Reported, the record is cleared, so the next start logs nothing.
        assertEquals(listOf(0L, 0L), listOf(runInfo.getLong("start_time_ms", -1), runInfo.getLong("stop_time_ms", -1)))

        main.findViewById<View>(R.id.open_more_btn_layout).performClick()
        val overview = Robolectric.buildActivity(SensorInfoActivity::class.java, shadowOf(main).nextStartedActivity)
            .setup().get()
        val grid = overview.findViewById<GridView>(R.id.status_gridview)
        for (cell in 0 until grid.count) shadowOf(grid).performItemClick(cell)
        overview.findViewById<View>(R.id.lbs_disable).performClick()
        val actions = Steps.logged(main, "ms_user_action")
        assertEquals(listOf("300002", "300003", "300004", "300005", "300001"), actions.map { it["k"].asString })
        assertEquals("PK01:SN0001", actions[0]["deviceId"].asString)

        Steps.switchOn(SensorSettingFallActivity::class.java)
        assertEquals(listOf("340005"), Steps.logged(main, "ms_func_enable").map { it["value"].asString })
    }
}
