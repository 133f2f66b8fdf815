/*
 * Lets the user place, resize or clear a circular alert fence on a Baidu map, and stores it in the
 * local config as a latitude, longitude and radius in meters. onCreate starts location
 * acquisition, wires the title bar, and calls initMap to set up the map, follow location fixes and
 * place the MapCircleView overlay. When the map loads, a stored fence is projected to a screen
 * point and a pixel radius; otherwise a default on-screen circle is used. Overlay edits come back
 * through the listener callbacks into mTempPoint and mTempRadio. saveMapsFence converts those back
 * to geographic values, and needSave decides whether leaving prompts the user.
 */
package com.ys7.mobilesensor

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Point
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MapViewLayoutParams
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.oblatix.ezvizlog.OblatixLog
import com.ys7.mobilesensor.datamng.LbsDataViewModel
import com.ys7.mobilesensor.datamng.LocalDataMng
import com.ys7.mobilesensor.datamng.MSLocalCfgInfo
import com.ys7.mobilesensor.sensoracq.LbsAcq
import com.ys7.mobilesensor.sensoracq.LbsPrc
import com.ys7.mobilesensor.statistics.MapFenceEvent
import com.ys7.mobilesensor.uibase.GlobeAlertDialogWrapper
import com.ys7.mobilesensor.uibase.MSTitleBar
import com.ys7.mobilesensor.uibase.MapCircleView
import kotlin.math.abs
import kotlin.math.cos

/**
 * Implements the overlay's listener, so MapCircleView reports each new layout and asks this
 * activity to turn pixels into meters.
 */
class MapsFenceSetting : BaseActivity(), MapCircleView.MapCircleViewListener {

    private var mMapView : MapView? = null
    private var mSettingBtn : Button? = null
    private var mSettingImg : ImageView? = null
    private var mSettingLayout: LinearLayout? = null
    /**
     * Only the first non-null location fix moves the my-location marker and may recenter the map.
     */
    private var mFirstShow = true

    //地图相关
    private var mBaiduMap : BaiduMap? = null
    private var mChildView : MapCircleView? = null

    //库外圆坐标、半径、地图缩放
    private var mCircleLL : LatLng? = null
    /**
     * Pixel radius of the fence loaded from config; it stays 0 when none was stored, which
     * needSave relies on.
     */
    private var mCircleRadio = 0
    private var mCirclePoint : Point? = null
    /**
     * Center, in screen pixels, of the circle as currently edited; null after clearing.
     * saveMapsFence reads it.
     */
    private var mTempPoint : Point? = null
    /**
     * Pixel radius of the circle as currently edited; 0 means no fence.
     */
    private var mTempRadio = 0
    private var mZoom = 0F
    /**
     * Set by any edit, toggle or finished map movement; needSave only honours it when some circle
     * radius is nonzero.
     */
    private var mNeedSave = false
    /**
     * True while a fence circle is shown, so the button offers to clear it; false offers to add
     * one.
     */
    private var mSettingModel = true

    //当前位置信息
    private var mCurrentLocation : MyLocationData? = null

    //Sensor
    private var mLbsDataViewModel : LbsDataViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.maps_fence_layout)

        // Paired with LbsAcq.stop in onDestroy.
        LbsAcq.start()
        LbsPrc.init()

        // Must be initialised before initMap, which observes lbsValue with a non-null assertion.
        mLbsDataViewModel = ViewModelProviders.of(this).get(LbsDataViewModel::class.java)
        mLbsDataViewModel?.init()

        val titleBar = findViewById<MSTitleBar>(R.id.maps_fence_titlebar)
        titleBar.setTitle("告警区域设置")
        titleBar.rightTvBtn?.visibility = View.VISIBLE
        titleBar.rightTvBtn?.text = "保存"
        titleBar.setMSTitleBarListener(object : MSTitleBar.MSTitleBarListener {
            override fun onLeftBtnClick() {
                backActivity()
            }

            override fun onRightBtnClick() {
                saveMapsFence()
            }
        })

        mMapView = findViewById(R.id.maps_fence_mapview)

        initMap()

        mSettingBtn = findViewById(R.id.maps_fence_button)
        mSettingImg = findViewById(R.id.maps_fence_imageview)
        mSettingLayout = findViewById(R.id.maps_fence_layout)

        refreshButtonBaseOnSettingModel()

        // Clearing zeroes the edited radius and point, so a later save writes radius 0 at (0,0).
        // If no fence was stored either, needSave stays false and nothing is written.
        mSettingBtn!!.setOnClickListener {
            if (mSettingModel) {
                mSettingModel = false
                refreshButtonBaseOnSettingModel()
                mTempRadio = 0
                mTempPoint = null
                mMapView?.removeView(mChildView)
            } else {
                mSettingModel = true
                refreshButtonBaseOnSettingModel()
                defaultCircle()
            }
            mNeedSave = true
        }
        findViewById<ImageButton>(R.id.maps_fence_locate).setOnClickListener {
            // Does nothing until the first fix has arrived.
            mCurrentLocation?.let { locationData ->
                mBaiduMap?.setMyLocationData(locationData)
                val builder = MapStatus.Builder()
                builder.target(LatLng(locationData.latitude, locationData.longitude))
                mBaiduMap?.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        LbsAcq.stop()
        mLbsDataViewModel?.lbsValue!!.removeObservers(this)
        mLbsDataViewModel = null
    }

    override fun onBackPressed() {
        backActivity()
    }

    private fun initMap() {
        //地图初始化
        mBaiduMap = mMapView!!.map
        mBaiduMap?.mapType = BaiduMap.MAP_TYPE_NORMAL
        mBaiduMap?.isMyLocationEnabled = true
        mMapView!!.showZoomControls(false)
        //比例尺位置
        mMapView!!.setScaleControlPosition(Point())

        //显示mylocation
        val currentMarker = BitmapDescriptorFactory.fromResource(R.drawable.ms_map_point_yellow)
        val config = MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, currentMarker, 0xFFFF88, 0xFF88)
        mBaiduMap?.setMyLocationConfiguration(config)

        // Created before any placement so that defaultCircle, the load callback and the listener
        // registration below all share this one overlay.
        mChildView = MapCircleView(this)
        updateMapView()

        //获取当前位置
        mLbsDataViewModel?.lbsValue!!.observe(this, Observer {
            if (it == null) return@Observer
            mCurrentLocation = it
            if (mFirstShow) {
                mFirstShow = false
                mBaiduMap?.setMyLocationData(mCurrentLocation)
                // A stored radius of about zero means no fence. The earlier updateMapView call
                // could not center on the user without a fix, so it is repeated now that one
                // exists.
                if(LocalDataMng.getLocalCfgDataInfo().mapFenceRadio < 1e-9){ //没有外圆,则将其设置到地图中央
                    updateMapView()
                }
            }
        });

        //设置地图状态监听器
        mBaiduMap?.setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {
            override fun onMapStatusChangeStart(mapStatus: MapStatus) {}
            override fun onMapStatusChangeStart(mapStatus: MapStatus, reason: Int) {}
            // The overlay stays fixed on screen while the map moves under it, so any finished pan
            // or zoom changes the fence's geographic center.
            override fun onMapStatusChangeFinish(mapStatus: MapStatus) {
                mNeedSave = true
            }
            override fun onMapStatusChange(mapStatus: MapStatus?) {
                mapStatus?.let {
                    // Compares with a tolerance and notifies the overlay only when the zoom level
                    // really changed.
                    if (abs(it.zoom-mZoom) > 1e-9) {
                        mZoom = it.zoom
                        mChildView?.mapZoomChanged()
                    }
                }
            }

        })

        // Screen projection of the stored fence is done once the map has loaded.
        mBaiduMap?.setOnMapLoadedCallback {
            if (LocalDataMng.getLocalCfgDataInfo().mapFenceRadio > 1e-8) {
                //设置库外圆半径,1.更新屏幕坐标
                mCirclePoint = mBaiduMap?.projection?.toScreenLocation(LatLng(
                    LocalDataMng.getLocalCfgDataInfo().mapFenceLat, LocalDataMng.getLocalCfgDataInfo().mapFenceLng))
                //2.更新半径
                val pxRadio = mBaiduMap!!.projection.metersToEquatorPixels(LocalDataMng.getLocalCfgDataInfo().mapFenceRadio.toFloat())
                // metersToEquatorPixels gives pixels for meters at the equator, and dividing by
                // cos(latitude) scales that for the fence's latitude. At 60°, cos is 0.5, so 100
                // px becomes 200 px.
                mCircleRadio = (pxRadio/cos(Math.toRadians(LocalDataMng.getLocalCfgDataInfo().mapFenceLat))).toInt()
                // Copied into the edit state, so saving without edits writes back roughly the same
                // fence.
                mTempPoint = mCirclePoint
                mTempRadio = mCircleRadio

                //显示的内容更新
                val length: Int = mChildView!!.radioToRectWidth(mCircleRadio)
                // The y coordinate is pushed down by half the height, so that the view's center
                // falls on the circle center under the anchor this layout uses.
                val layoutParams = MapViewLayoutParams.Builder()
                    .layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode)
                    .width(length).height(length)
                    .point(Point(mCirclePoint!!.x, mCirclePoint!!.y + (length / 2.0f).toInt()))
                    .build()
                // Removing first keeps the overlay from being added to the map view twice.
                mMapView!!.removeView(mChildView)
                mMapView!!.addView(mChildView, layoutParams)
            } else {
                defaultCircle()
            }
        }

        mChildView?.setMapCircleViewListener(this)
    }

    private fun updateMapView() {
        if (LocalDataMng.getLocalCfgDataInfo().mapFenceRadio > 1e-9) {
            val cirLL = LatLng(LocalDataMng.getLocalCfgDataInfo().mapFenceLat,
                LocalDataMng.getLocalCfgDataInfo().mapFenceLng)
            // The span is three times the radius in meters, and the first matching range sets a
            // level; the final zoom is that level plus 3. Radius 150 m gives 450, level 15 and
            // zoom 18. A span of exactly 200 matches the earlier 16 branch. Above 1,000,000 the
            // level stays 3, giving zoom 6.
            val zoomRadio : Double = LocalDataMng.getLocalCfgDataInfo().mapFenceRadio*3;
            var zoom = 3;
            if (zoomRadio < 100) {
                zoom = 17;
            } else if (zoomRadio >= 100 && zoomRadio <= 200) {
                zoom = 16;
            } else if (zoomRadio >= 200 && zoomRadio <= 500) {
                zoom = 15;
            } else if (zoomRadio >= 500 && zoomRadio <= 1000) {
                zoom = 14;
            } else if (zoomRadio >= 1000 && zoomRadio <= 2000) {
                zoom = 13;
            } else if (zoomRadio >= 2000 && zoomRadio <= 5000) {
                zoom = 12;
            } else if (zoomRadio >= 5000 && zoomRadio <= 10000) {
                zoom = 11;
            } else if (zoomRadio >= 10000 && zoomRadio <= 20000) {
                zoom = 10;
            } else if (zoomRadio >= 20000 && zoomRadio <= 25000) {
                zoom = 9;
            } else if (zoomRadio >= 25000 && zoomRadio <= 50000) {
                zoom = 8;
            } else if (zoomRadio >= 50000 && zoomRadio <= 100000) {
                zoom = 7;
            } else if (zoomRadio >= 100000 && zoomRadio <= 200000) {
                zoom = 6;
            } else if (zoomRadio >= 200000 && zoomRadio <= 500000) {
                zoom = 5;
            } else if (zoomRadio >= 500000 && zoomRadio <= 1000000) {
                zoom = 4;
            }
            val zoomF = zoom+3.0f;
            val builder = MapStatus.Builder()
            builder.target(cirLL).zoom(zoomF)
            mBaiduMap?.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
            mCircleLL = cirLL
            mZoom = zoomF
        } else {
            // Without a stored fence the zoom is 14, applied only once a fix exists; otherwise the
            // first-fix observer calls this again.
            mZoom = 14f; // 默认放大倍数14
            if (mCurrentLocation != null) {
                val builder = MapStatus.Builder()
                builder.target(LatLng(mCurrentLocation!!.latitude, mCurrentLocation!!.longitude))
                    .zoom(mZoom)
                mBaiduMap?.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
            }
        }
    }

    private fun defaultCircle() {
        // The default circle is centered on the full display, and its width is the screen width
        // minus 78 dp on each side. At 1080 px wide and density 3, (234 + 0.5) truncates to 234
        // px, so the width is 1080 − 468 = 612 px.
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        /**
         * 单位转换： px = dp * (dpi / 160)
         * 默认圆宽度为屏幕宽度减去两侧各78dp
         */
        val width = dm.widthPixels - (dm.density * 78.0f + 0.5f).toInt() * 2
        val x = dm.widthPixels / 2
        val y = dm.heightPixels / 2
        mTempPoint = Point(x, y)
        mTempRadio = mChildView!!.rectWidthToRadio(width)
        val layoutParams = MapViewLayoutParams.Builder()
            .layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode)
            .width(width).height(width)
            .point(Point(mTempPoint!!.x, mTempPoint!!.y + (width / 2.0f).toInt()))
            .build()
        mMapView!!.removeView(mChildView)
        mMapView!!.addView(mChildView, layoutParams)
        // Marks the state dirty, so even a never-touched default circle triggers the save prompt
        // on back.
        mNeedSave = true
    }

    private fun backActivity() {
        // The dialog offers save-then-close or discard-and-close; with nothing to save the
        // activity just finishes.
        if (needSave()) {
            GlobeAlertDialogWrapper(this).setMessage("你的设置已变更，是否保存当前设置？")
                .setPositiveButton("保存", { dialog, which ->
                    saveMapsFence();
                    dialog.dismiss();
                    finish();
                }).setNegativeButton("取消", { dialog, which ->
                    dialog.dismiss();
                    finish();
                }).create().show();
        } else {
            finish()
        }
    }

    /**
     * Converts the edited screen circle to geography. The center is unprojected, and the radius is
     * the geodesic distance from the center to the point mTempRadio pixels to its right. A cleared
     * fence stores (0,0) with radius 0, which later reads as no fence. The activity finishes
     * whether or not anything was saved.
     */
    private fun saveMapsFence() {
        if (needSave()) {
            var cirLL = LatLng(0.0, 0.0);
            var radio = 0.0;
            if (null != mTempPoint) {
                cirLL = mBaiduMap!!.projection.fromScreenLocation(mTempPoint);
            }
            // A positive radius is only ever set together with mTempPoint, which is what the
            // non-null assertions below rely on.
            if (mTempRadio > 0) {
                radio = DistanceUtil.getDistance(cirLL,
                    mBaiduMap?.projection?.fromScreenLocation(Point(
                        mTempPoint!!.x + mTempRadio, mTempPoint!!.y)));
            }
            val event = MapFenceEvent();
            event.longitude = cirLL.longitude;
            event.latitude = cirLL.latitude;
            event.radius = radio;
            OblatixLog.log(event);
            val localCfgDataInfo: MSLocalCfgInfo = LocalDataMng.getLocalCfgDataInfo();
            localCfgDataInfo.mapFenceRadio = radio;
            localCfgDataInfo.mapFenceLat = cirLL.latitude;
            localCfgDataInfo.mapFenceLng = cirLL.longitude;
            LocalDataMng.saveLocalCfgDataInfo(localCfgDataInfo);
        }
        finish();
    }

    private fun needSave(): Boolean {
        var bNeedSave = false
        // Returns false when neither the edited nor the stored circle has a radius, whatever
        // mNeedSave says.
        if (mTempRadio != 0 || mCircleRadio != 0) {
            bNeedSave = mNeedSave
        }
        return bNeedSave
    }

    private fun refreshButtonBaseOnSettingModel() {
        if (mSettingModel) {
            mSettingBtn!!.text = "清除告警区域"
            mSettingBtn?.setTextColor(ContextCompat.getColor(this, R.color.textColor))
            mSettingImg!!.setImageResource(R.drawable.ms_icon_btn_delete)
            mSettingLayout?.setBackgroundResource(R.drawable.ms_btn_white)
        } else {
            mSettingBtn!!.text = "添加告警区域"
            mSettingBtn?.setTextColor(ContextCompat.getColor(this, R.color.white))
            mSettingImg!!.setImageResource(R.drawable.ms_icon_btn_add)
            mSettingLayout?.setBackgroundResource(R.drawable.ms_btn_yellow)
        }
    }

    /**
     * The overlay reports its new size and anchor point. It is re-added with absolute layout, then
     * the edit center is taken as the midpoint of its bounds and the pixel radius is stored.
     */
    override fun onChangeViewLayout(width: Int, height: Int, center: Point, radius: Int) {
        mMapView!!.removeView(mChildView!!)
        val layoutParams = MapViewLayoutParams.Builder()
            .layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode)
            .width(width).height(height).point(center).build()
        mMapView!!.addView(mChildView!!, layoutParams)
        mTempPoint = Point((mChildView!!.left + mChildView!!.right) / 2,
            (mChildView!!.top + mChildView!!.bottom) / 2);
        mTempRadio = radius;
        mNeedSave = true;
    }

    /**
     * Unprojects the screen origin and a point px pixels to its right, then truncates the geodesic
     * distance between them, so the scale is the one along the top row of the screen.
     */
    override fun onPxToMeter(px: Int): Int {
        val p1 = Point(0, 0)
        val p2 = Point(px, 0)
        val ll1 = mBaiduMap?.projection?.fromScreenLocation(p1)
        val ll2 = mBaiduMap?.projection?.fromScreenLocation(p2)
        return DistanceUtil.getDistance(ll1, ll2).toInt()
    }
}
