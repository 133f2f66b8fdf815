/*
 * Robolectric tests of what the main screen shows first and how it asks for camera and microphone
 * access. A stored older version brings a three-page guide that holds back the permission request
 * until its last page is left. A refused microphone leads through a dialog to the app's details
 * settings and finishes the screen. A refused camera still lets a bound device reach the
 * close-screen page, which then shows a no-permission button. AppTest.startMain's grant flags
 * choose which permission is refused.
 */
package com.ys7.mobilesensor

import android.Manifest
import android.app.AlertDialog
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.provider.Settings
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.ys7.mobilesensor.datamng.LocalDataMng
import com.ys7.mobilesensor.datamng.MSAppInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import platformsdk.PlatformSdk

/** The guide of a new version and the start-up permission check. */
@RunWith(RobolectricTestRunner::class)
class GuidePermissionTest {
    /**
     * Read when the test instance is built, so it holds the handler from before any bind in the
     * test replaced it.
     */
    private val crashHandler = Thread.getDefaultUncaughtExceptionHandler()

    // A bind installs the app's crash handler, which would end the test JVM on a later error.
    @After
    fun restoreCrashHandler() = Thread.setDefaultUncaughtExceptionHandler(crashHandler)

    /** An older stored version shows the three guide pages; the last one goes on to the permissions. */
    @Test
    fun olderVersionShowsGuideWhoseLastPageAsksPermissions() {
        // Saved before the main screen starts, so the version is already stored when the screen
        // decides whether to show the guide.
        LocalDataMng.saveAppInfo(MSAppInfo("V1.0.5_build 20031801"))
        val activity = AppTest.startMain().get()
        val guide = activity.findViewById<View>(R.id.guide_page_container_layout)
        assertTrue(guide.isShown)
        // The permission check waits for the guide.
        assertNull(shadowOf(activity).lastRequestedPermission)

        val pager = activity.findViewById<ViewPager>(R.id.guide_page_viewpager)
        // Three pages, one for each of the three indicator dots checked below.
        assertEquals(3, pager.adapter!!.count)
        val hats = listOf(R.id.guide_page_redhat1, R.id.guide_page_redhat2, R.id.guide_page_redhat3)
            .map { activity.findViewById<View>(it) }
        val red = 0xFFE53935.toInt()
        val grey = 0xFFBDBDBD.toInt()
        // The order 1, 2, 0, 2 moves forward, jumps back two pages and jumps forward again, so
        // every dot has to turn red and back to grey; at page 2 the expected colours are grey,
        // grey, red.
        for (page in listOf(1, 2, 0, 2)) {
            pager.currentItem = page
            AppTest.waitFor { true }
            // Each dot's colour is the default colour of its GradientDrawable's colour state list.
            val colours = hats.map { (it.background as GradientDrawable).color!!.defaultColor }
            assertEquals(List(3) { if (it == page) red else grey }, colours)
        }
        // The pager may hold several pages as children, so the last page is found by its heading
        // text rather than by index; single fails if no child or more than one child matches.
        val last = (0 until pager.childCount).map { pager.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tv1).text == "用手机就能检测婴儿啼哭" }
        last.findViewById<View>(R.id.inapp_layout).performClick()

        // Leaving the guide hides it, and only then does the request come, with code 200, asking
        // for the camera before the microphone.
        assertEquals(View.GONE, guide.visibility)
        val request = shadowOf(activity).lastRequestedPermission!!
        assertEquals(200, request.requestCode)
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
            request.requestedPermissions.toList())
    }

    /** Camera and microphone are asked; a refused microphone offers the app's details settings. */
    @Test
    fun refusedMicrophoneOffersTheAppSettings() {
        // Only the microphone is refused here; the camera stays granted.
        val activity = AppTest.startMain(grantMicrophone = false).get()
        val request = shadowOf(activity).lastRequestedPermission!!
        assertEquals(200, request.requestCode)
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
            request.requestedPermissions.toList())
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        AppTest.waitFor { true }   // its buttons get their handlers once it is shown
        assertTrue(dialog.isShowing)
        assertEquals("录音权限未开启", shadowOf(dialog).title)
        val toSettings = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("去设置", toSettings.text)
        toSettings.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals(Uri.fromParts("package", activity.packageName, null), intent.data)
        // Besides starting the settings screen, the positive button finishes the main screen.
        assertTrue(activity.isFinishing)
    }

    /** A refused camera ends on the no-permission page once the device is bound. */
    @Test
    fun refusedCameraEndsOnNoPermissionPage() {
        // With a stored device the QR page can show; the bind then moves the screen on to the
        // close-screen page.
        AppTest.storeDevice()
        val activity = AppTest.startMain(grantCamera = false).get()
        val qr = activity.findViewById<View>(R.id.right_qr_layout)
        assertTrue(AppTest.waitFor { qr.isShown })
        PlatformSdk.bindUser("user-1")
        val page = activity.findViewById<View>(R.id.right_closescreen_layout)
        assertTrue(AppTest.waitFor { page.isShown })
        assertTrue(activity.findViewById<View>(R.id.preview_camera_nopermission_btn).isShown)
        // Without the camera the close-screen buttons stay hidden, and the tip text asks for the
        // camera to be opened.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.close_screen_btn_layout).visibility)
        assertEquals(activity.getString(R.string.preview_page_opencamera_tips),
            activity.findViewById<TextView>(R.id.main_closescreen_tips).text.toString())
    }
}
