package com.ys7.mobilesensor

import android.app.DialogFragment
import android.hardware.Camera
import android.media.MediaPlayer
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import com.oblatix.mediarecoder.ui.CameraLivingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import platformsdk.PlatformSdk
import java.time.Duration

/** What a device bound to a user does on the close-screen page. */
@RunWith(RobolectricTestRunner::class)
class BoundDeviceTest {
    private val looper get() = shadowOf(Looper.getMainLooper())

    /** A stored device starts, the cloud binds it to a user and the close-screen page shows. */
    private fun startBound(): CameraPreviewActivity {
        AppTest.storeDevice()
        val activity = AppTest.startMain().get()
        assertTrue(AppTest.waitFor { PlatformSdk.isOnline() })
        PlatformSdk.bindUser("user1")
        assertTrue(AppTest.waitFor { activity.findViewById<View>(R.id.right_closescreen_layout).isShown })
        return activity
    }

    private fun closeScreenDialog(activity: CameraPreviewActivity): DialogFragment? {
        activity.fragmentManager.executePendingTransactions()
        return activity.fragmentManager.findFragmentByTag("ms_closescreen") as DialogFragment?
    }

    /** 30 s untouched (a touch starts them again) or the button closes the screen; a tap shows the tip, a double tap opens it. */
    @Test
    fun closeScreenOpensByIdleOrButtonShowsItsTipOnATapAndClosesOnADoubleTap() {
        val activity = startBound()
        // The phone's own brightness, which the dialog brings back while its tip shows.
        Settings.System.putInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 102)
        looper.idleFor(Duration.ofSeconds(20))
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        looper.idleFor(Duration.ofSeconds(20))
        assertNull(closeScreenDialog(activity))
        looper.idleFor(Duration.ofSeconds(10))
        val dialog = closeScreenDialog(activity)!!
        assertTrue(dialog.dialog.isShowing)
        assertEquals(0f, dialog.dialog.window!!.attributes.screenBrightness)
        assertEquals(1f, dialog.dialog.window!!.attributes.dimAmount)

        // A tap lights the screen with the tip for a moment, then it goes black again.
        val screen = dialog.view!!
        val tip = screen.findViewById<View>(R.id.closescreen_tips_layout)
        screen.performClick()
        looper.idleFor(Duration.ofMillis(400))
        assertTrue(tip.isShown)
        assertEquals(102 / 255f, dialog.dialog.window!!.attributes.screenBrightness)
        looper.idleFor(Duration.ofMillis(1500))
        assertFalse(tip.isShown)
        assertEquals(0f, dialog.dialog.window!!.attributes.screenBrightness)
        assertTrue(dialog.dialog.isShowing)

        // A double tap (the taps' clock is the real one) closes it, and the countdown starts again.
        Thread.sleep(500)
        screen.performClick()
        screen.performClick()
        assertNull(closeScreenDialog(activity))
        looper.idleFor(Duration.ofSeconds(30))
        val again = closeScreenDialog(activity)!!
        assertTrue(again.dialog.isShowing)
        Thread.sleep(500)
        again.view!!.performClick()
        again.view!!.performClick()
        assertNull(closeScreenDialog(activity))

        // Its button closes the screen at once.
        activity.findViewById<View>(R.id.close_screen_btn_layout).performClick()
        val last = closeScreenDialog(activity)!!
        assertTrue(last.dialog.isShowing)

        // Destroyed (a rotation, say) with its tip still to come, it leaves nothing to run.
        Thread.sleep(500)
        last.view!!.performClick()
        activity.fragmentManager.beginTransaction().remove(last).commit()
        assertNull(closeScreenDialog(activity))
        looper.idleFor(Duration.ofSeconds(2))
    }

    /** Find me sounds and flashes for 10 s; going offline is only logged. */
    @Test
    fun findMeSoundsAndFlashesForTenSecondsAndOfflineChangesNothing() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val sound = "android.resource://com.ys7.mobilesensor/${R.raw.warn_sound}"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), ShadowMediaPlayer.MediaInfo(3000, 0))
        val players = ArrayList<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        val activity = startBound()
        // The preview's surface comes up, so its camera opens.
        val view = activity.mCameraView!!
        val holder = shadowOf(view).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        val camera = CameraLivingView::class.java.getDeclaredField("mCamera").apply { isAccessible = true }.get(view) as Camera
        val flashMode = { camera.parameters.flashMode }

        val start = System.currentTimeMillis()
        PlatformSdk.findMe()
        assertTrue(AppTest.waitFor { players.size == 1 && players[0].isPlaying })
        assertTrue(players[0].isLooping)
        assertEquals(R.raw.warn_sound, shadowOf(players[0]).sourceResId)
        assertTrue(AppTest.waitFor { flashMode() == Camera.Parameters.FLASH_MODE_TORCH })
        // Both stop after 10 s, and the torch stays off.
        assertTrue(AppTest.waitFor(15000) { !players[0].isPlaying })
        assertTrue(System.currentTimeMillis() - start >= 9500)
        assertTrue(AppTest.waitFor { flashMode() == Camera.Parameters.FLASH_MODE_OFF })
        repeat(12) {
            assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode())
            Thread.sleep(100)
        }

        // Offline: logged, nothing changes on screen.
        ShadowLog.clear()
        PlatformSdk.goOffline()
        assertTrue(AppTest.waitFor { ShadowLog.getLogsForTag("@@RemoteEventAction").any { it.msg == "设备下线" } })
        assertTrue(activity.findViewById<View>(R.id.right_closescreen_layout).isShown)
        assertTrue(activity.findViewById<View>(R.id.close_screen_btn_layout).isShown)
        assertNull(closeScreenDialog(activity))
        assertFalse(activity.isFinishing)
    }

    /** Once bound, an uncaught exception toasts, finishes every screen and kills the process. */
    @Test
    fun crashShowsAToastFinishesEveryScreenAndKillsTheProcess() {
        val main = startBound()
        main.findViewById<View>(R.id.open_more_btn_layout).performClick()
        val more = Robolectric.buildActivity(SensorInfoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()

        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("crash"))
        assertTrue(AppTest.waitFor { ShadowToast.showedToast("应用出现异常，正在为您重启") })
        assertTrue(main.isFinishing)
        assertTrue(more.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
