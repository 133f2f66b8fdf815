package com.ys7.mobilesensor

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.CircleOptions
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.ys7.mobilesensor.datamng.LocalDataMng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import platformsdk.PlatformSdk

@RunWith(RobolectricTestRunner::class)
class SensorInfoTest {
    /**
     * The overview opened from the main screen shows each detector's saved state, the live
     * noise level, the map with the fence and the position; each cell opens its settings; with
     * location turned off the disabled panel shows and leads to the location settings.
     */
    @Test
    fun overviewShowsDetectorsNoiseAndLocationAndOpensTheirSettings() {
        // A microphone hearing a steady level of 1024 (0x0400) in real time; the app averages
        // the squares over bytes: 10*log10(1024²/2) = 57.
        val source = object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(sizeInBytes * 1000L / 32000)
                for (i in offsetInBytes until offsetInBytes + sizeInBytes step 2) {
                    audioData[i] = 0x00
                    audioData[i + 1] = 0x04
                }
                return sizeInBytes
            }
        }
        ShadowAudioRecord.setSourceProvider { source }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AppTest.storeDevice()
        LocalDataMng.saveLocalCfgDataInfo(LocalDataMng.getLocalCfgDataInfo().copy().apply {
            isLightOnEnable = true
            isVoiceNoiseEnable = true
            iVoiceNoiseThreadhold = 75
            isMapLocation = true
            mapFenceLat = 30.25
            mapFenceLng = 120.16
            mapFenceRadio = 200.0
        })
        val main = AppTest.startMain().get()
        assertTrue(AppTest.waitFor { PlatformSdk.isOnline() })
        PlatformSdk.bindUser("user-1")
        assertTrue(AppTest.waitFor { main.findViewById<View>(R.id.right_closescreen_layout).isShown })

        main.findViewById<View>(R.id.open_more_btn_layout).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SensorInfoActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(SensorInfoActivity::class.java, intent).setup()
        val info = controller.get()

        // The grid: saved state of each detector, then the live noise level (green: under the threshold).
        val grid = info.findViewById<GridView>(R.id.status_gridview)
        fun cell(i: Int, id: Int) = grid.getChildAt(i).findViewById<TextView>(id)
        val on = ContextCompat.getColor(info, R.color.mainpage_grid_item_value_on)
        val off = ContextCompat.getColor(info, R.color.mainpage_grid_item_value_off)
        assertEquals(listOf("光感提醒", "噪音提醒", "哭声提醒", "跌落提醒"), (0..3).map { cell(it, R.id.status_grid_name).text.toString() })
        assertEquals(listOf("已开启" to on, "未开启" to off, "未开启" to off),
            listOf(0, 2, 3).map { cell(it, R.id.status_grid_value).run { text.toString() to currentTextColor } })
        val noise = cell(1, R.id.status_grid_value)
        assertTrue(AppTest.waitFor { noise.text == "57" })
        assertEquals(0xFF44EE44.toInt(), noise.currentTextColor)

        // The map: the fence circle, and the phone's position once a fix comes in.
        assertEquals(View.GONE, info.findViewById<View>(R.id.layout_disable).visibility)
        val map = (info.findViewById<ViewGroup>(R.id.maps_layout).getChildAt(0) as MapView).map
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.2505; longitude = 120.1605; accuracy = 10f; time = System.currentTimeMillis()
        }
        shadowOf(main.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        assertTrue(AppTest.waitFor { field<MyLocationData?>(map, "myLocationData") != null })
        val position = field<MyLocationData>(map, "myLocationData")
        assertEquals(30.2505 to 120.1605, position.latitude to position.longitude)
        val circle = field<List<*>>(map, "overlays").single() as CircleOptions
        assertEquals(LatLng(30.25, 120.16).run { latitude to longitude }, circle.center.run { latitude to longitude })
        assertEquals(0x19468CF5, circle.fillColor)   // blue: the phone is inside the fence

        // Each cell opens its settings screen.
        val screens = (0..3).map {
            grid.performItemClick(grid.getChildAt(it), it, it.toLong())
            shadowOf(info).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(SensorSettingLightActivity::class.java, SensorSettingNoiseActivity::class.java,
            SensorSettingBcdActivity::class.java, SensorSettingFallActivity::class.java).map { it.name }, screens)

        // Location turned off while the overview is in the background: the disabled panel leads to its settings.
        LocalDataMng.saveLocalCfgDataInfo(LocalDataMng.getLocalCfgDataInfo().copy().apply { isMapLocation = false })
        controller.pause().resume()
        assertEquals(0, info.findViewById<ViewGroup>(R.id.maps_layout).childCount)
        assertTrue(info.findViewById<View>(R.id.layout_disable).isShown)
        info.findViewById<View>(R.id.btn_disable).performClick()
        assertEquals(SensorSettingMapsActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> field(map: BaiduMap, name: String): T =
        BaiduMap::class.java.getDeclaredField(name).apply { isAccessible = true }.get(map) as T
}
