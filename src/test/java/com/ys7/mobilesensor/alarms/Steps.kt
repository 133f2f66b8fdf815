package com.ys7.mobilesensor.alarms

import android.app.Activity
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ys7.mobilesensor.AppTest
import com.ys7.mobilesensor.CameraPreviewActivity
import com.ys7.mobilesensor.R
import com.ys7.mobilesensor.actionmng.LocalEventAction
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import platformsdk.PlatformSdk
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Steps the alarm tests share. */
object Steps {
    /** Starts the app with a stored device and has the cloud bind a user (a later start in the JVM is bound already). */
    fun startBound(): CameraPreviewActivity {
        AppTest.storeDevice()
        val main = AppTest.startMain().get()
        val qr = main.findViewById<View>(R.id.right_qr_layout)
        val closeScreen = main.findViewById<View>(R.id.right_closescreen_layout)
        assertTrue(AppTest.waitFor { qr.isShown || closeScreen.isShown })
        if (!closeScreen.isShown) PlatformSdk.bindUser("user-1")
        assertTrue(AppTest.waitFor { closeScreen.isShown })
        return main
    }

    /** Opens a settings screen and taps its on/off switch. */
    fun <T : Activity> switchOn(screen: Class<T>): T {
        val activity = Robolectric.buildActivity(screen).setup().get()
        activity.findViewById<View>(R.id.base_setting_item_1_switch).performClick()
        return activity
    }

    /** The types of the alarms pushed to the platform since the first `from` ones. */
    fun alarmsSince(from: Int): List<String> = PlatformSdk.getAlarms().drop(from)
        .map { Gson().fromJson(it, JsonObject::class.java).get("alarmType").asString }

    /** Waits until the app's local event thread has handled what was sent to it so far. */
    fun eventsHandled() {
        val done = CountDownLatch(1)
        LocalEventAction.handler!!.post { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    /** The events of one name in the log stand-in's file. */
    fun logged(activity: Activity, name: String): List<JsonObject> {
        val file = File(activity.filesDir, "mobileSensorevents.log")
        if (!file.exists()) return emptyList()
        return file.readLines().map { Gson().fromJson(it, JsonObject::class.java) }
            .filter { it.get("systemName").asString == name }
    }
}
