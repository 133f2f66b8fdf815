package com.ys7.mobilesensor.screens

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import com.ys7.mobilesensor.AppTest
import com.ys7.mobilesensor.CameraPreviewActivity
import com.ys7.mobilesensor.R
import com.ys7.mobilesensor.SensorInfoActivity
import com.ys7.mobilesensor.uibase.GlobeSwitch
import com.ys7.mobilesensor.uibase.MSTitleBar
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** How the tests of the screens walk through the app, as a user taps and the platform starts activities. */
internal object Nav {
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the app as a device with a licence from an earlier start, answering its permission prompt. */
    fun startMain(grantCamera: Boolean = true, grantMicrophone: Boolean = true): CameraPreviewActivity {
        AppTest.storeDevice()
        return AppTest.startMain(grantCamera, grantMicrophone).get().also { idle() }
    }

    /** Taps the title bar's left button of the main screen. */
    fun toggleMenu(main: CameraPreviewActivity) {
        main.findViewById<MSTitleBar>(R.id.preview_camera_titlebar).leftBtn!!.performClick()
        idle()
    }

    /** Taps the side menu's row showing the name. */
    fun clickMenuRow(main: CameraPreviewActivity, name: String) {
        val list = main.findViewById<RecyclerView>(R.id.main_page_setting_recycleview)
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == name }.performClick()
    }

    /** Creates and shows the activity that was started last (the platform's part), checking its class. */
    fun <T : Activity> next(cls: Class<T>): ActivityController<T> {
        val intent = nextStarted()!!
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().also { idle() }
    }

    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Forgets the activities started so far (such as a first visit's function explain page). */
    fun drain() {
        while (nextStarted() != null) continue
    }

    /** Main screen → side menu → "更多功能". */
    fun openOverview(main: CameraPreviewActivity): SensorInfoActivity {
        toggleMenu(main)
        clickMenuRow(main, "更多功能")
        return next(SensorInfoActivity::class.java).get()
    }

    /** Taps the overview's grid cell at the position (light, noise, baby cry, fall) and shows its screen. */
    fun <T : Activity> openCell(overview: SensorInfoActivity, position: Int, cls: Class<T>): ActivityController<T> {
        val grid = overview.findViewById<GridView>(R.id.status_gridview)
        grid.performItemClick(grid.getChildAt(position), position, 0)
        return next(cls)
    }

    /** Taps the list row that holds the view. */
    fun clickRow(view: View) {
        var row = view
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
    }

    /** The first on/off switch row of a setting screen. */
    fun switchOf(screen: Activity): GlobeSwitch = screen.findViewById(R.id.base_setting_item_1_switch)

    fun flip(screen: Activity) {
        switchOf(screen).performClick()
        idle()
    }

    /** Texts of the shown views under the view, in drawing order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
