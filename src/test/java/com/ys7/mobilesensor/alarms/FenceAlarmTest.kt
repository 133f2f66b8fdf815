package com.ys7.mobilesensor.alarms

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.graphics.Point
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.ys7.mobilesensor.AppTest
import com.ys7.mobilesensor.MapsFenceSetting
import com.ys7.mobilesensor.R
import com.ys7.mobilesensor.SensorSettingMapsActivity
import com.ys7.mobilesensor.datamng.LocalDataMng
import com.ys7.mobilesensor.uibase.MapCircleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSystemClock
import platformsdk.PlatformSdk
import java.time.Duration
import kotlin.math.cos
import kotlin.math.pow

/** The fence editor and the fence alarm; fixes come through Robolectric's LocationManager. */
@RunWith(RobolectricTestRunner::class)
class FenceAlarmTest {
    private val here = LatLng(30.2741, 120.1551)

    @Before
    fun locationAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** The phone's position is now this, 3 s after the last fix. */
    private fun fix(main: Activity, at: LatLng) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = at.latitude
            longitude = at.longitude
            accuracy = 10f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(main.getSystemService(LocationManager::class.java)).simulateLocation(location)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun storeFence(lat: Double, lng: Double, radius: Double) {
        val cfg = LocalDataMng.getLocalCfgDataInfo()
        cfg.mapFenceLat = lat
        cfg.mapFenceLng = lng
        cfg.mapFenceRadio = radius
        LocalDataMng.saveLocalCfgDataInfo(cfg)
    }

    /**
     * The editor shows the map at the current position with the default circle; clear and
     * add; back asks before leaving unsaved; save stores the circle's centre, the map point under
     * the screen centre, and its radius in metres, and logs the fence.
     */
    @Test
    fun fenceEditorSavesTheDrawnCircleInMetres() {
        storeFence(0.0, 0.0, 0.0)
        AppTest.storeDevice()
        val main = AppTest.startMain().get()

        // Leaving with the unsaved default circle asks; cancel leaves without saving.
        var editor = Robolectric.buildActivity(MapsFenceSetting::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        editor.get().onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("你的设置已变更，是否保存当前设置？", shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertTrue(editor.get().isFinishing)
        editor.pause().stop().destroy()
        assertEquals(0.0, LocalDataMng.getLocalCfgDataInfo().mapFenceRadio, 0.0)

        editor = Robolectric.buildActivity(MapsFenceSetting::class.java).setup()
        fix(main, here)
        val mapView = editor.get().findViewById<MapView>(R.id.maps_fence_mapview)
        val centre = mapView.map.projection.fromScreenLocation(Point(mapView.width / 2, mapView.height / 2))
        assertEquals(here.latitude, centre.latitude, 1e-4)
        assertEquals(here.longitude, centre.longitude, 1e-4)
        // The default circle: the screen's width less 78 dp each side, centred on the screen.
        val circle = mapView.getChildAt(0) as MapCircleView
        val screen = editor.get().resources.displayMetrics
        assertEquals(screen.widthPixels - 2 * (78 * screen.density + 0.5f).toInt(), circle.width)
        val circleCentre = Point((circle.left + circle.right) / 2, (circle.top + circle.bottom) / 2)
        assertEquals(Point(screen.widthPixels / 2, screen.heightPixels / 2), circleCentre)

        val button = editor.get().findViewById<Button>(R.id.maps_fence_button)
        button.performClick()
        assertEquals("添加告警区域", button.text)
        assertEquals(0, mapView.childCount)
        button.performClick()
        assertEquals("清除告警区域", button.text)
        assertSame(circle, mapView.getChildAt(0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // A first touch that is a tap, with no move, leaves the circle where it is.
        val bounds = Rect(circle.left, circle.top, circle.right, circle.bottom)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, circle.width / 2f, circle.height / 2f, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(bounds, Rect(circle.left, circle.top, circle.right, circle.bottom))

        val expected = mapView.map.projection.fromScreenLocation(circleCentre)
        val label = MapCircleView::class.java.getDeclaredField("radiusMeter").apply { isAccessible = true }.get(circle) as String
        // Web-Mercator at the editor's zoom 14: metres a pixel spans at this latitude.
        val metresPerPixel = 156543.03392 * cos(Math.toRadians(expected.latitude)) / 2.0.pow(14)
        editor.get().findViewById<View>(R.id.titlebar_right_text_btn).performClick()
        assertTrue(editor.get().isFinishing)
        editor.pause().stop().destroy()
        val cfg = LocalDataMng.getLocalCfgDataInfo()
        assertEquals(expected.latitude, cfg.mapFenceLat, 1e-9)
        assertEquals(expected.longitude, cfg.mapFenceLng, 1e-9)
        assertEquals(circle.radius * metresPerPixel, cfg.mapFenceRadio, circle.radius * metresPerPixel / 100)
        // The label, first worked out at the map's starting zoom, follows the first fix's zoom: it is the radius saved.
        assertEquals(cfg.mapFenceRadio, label.removeSuffix("m").toDouble(), 1.0)
        val event = Steps.logged(main, "ms_map_fence").single()
        assertEquals(listOf(cfg.mapFenceLat, cfg.mapFenceLng, cfg.mapFenceRadio),
            listOf(event["lat"].asDouble, event["lng"].asDouble, event["radius"].asDouble))
    }

    /** With a saved fence and the location switched on, a fix outside the fence pushes the fence alarm, one inside nothing. */
    @Test
    fun aFixOutsideTheSavedFencePushesTheFenceAlarm() {
        storeFence(here.latitude, here.longitude, 500.0)
        val main = Steps.startBound()
        val settings = Steps.switchOn(SensorSettingMapsActivity::class.java)
        assertTrue(LocalDataMng.getLocalCfgDataInfo().isMapLocation)

        val before = PlatformSdk.getAlarms().size
        fix(main, LatLng(here.latitude + 0.0027, here.longitude)) // 300 m north
        Steps.eventsHandled()
        assertEquals(emptyList<String>(), Steps.alarmsSince(before))
        fix(main, LatLng(here.latitude + 0.018, here.longitude)) // 2 km north
        assertTrue(AppTest.waitFor { Steps.alarmsSince(before) == listOf("mobile_overElectricFence") })

        // Switched off again, which also leaves no location client behind for the other test.
        settings.findViewById<View>(R.id.base_setting_item_1_switch).performClick()
    }
}
