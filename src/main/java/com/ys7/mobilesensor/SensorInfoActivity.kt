/*
 * Shows a main status screen with a grid of four local detection features, a live noise reading
 * and, when map location is enabled in LocalDataMng, a Baidu map with a geofence circle. onResume
 * rebuilds the grid data, creates or tears down the map, and subscribes to the noise and location
 * view models; onPause unsubscribes and drops them, so the two must run in pairs. Location updates
 * go through updateOOCircle, which compares the new distance from the fence centre with
 * mLastDistance to restyle the circle and marker when the user crosses the boundary. The
 * map-status listener set in initMap then places the MapTipsView next to the circle without
 * covering the user's position.
 */
package com.ys7.mobilesensor

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.os.Message
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.CircleOptions
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MapViewLayoutParams
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.Stroke
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.oblatix.ezvizlog.OblatixLog
import com.ys7.mobilesensor.actionmng.LOCAL_EVENT_TYPE
import com.ys7.mobilesensor.actionmng.LocalEventAction
import com.ys7.mobilesensor.app.util.LogUtil
import com.ys7.mobilesensor.datamng.LOCAL_DETECT_TYPE
import com.ys7.mobilesensor.datamng.LbsDataViewModel
import com.ys7.mobilesensor.datamng.LocalDataMng
import com.ys7.mobilesensor.datamng.NoiseDataViewModel
import com.ys7.mobilesensor.statistics.ActionEvent
import com.ys7.mobilesensor.uibase.MSTitleBar
import com.ys7.mobilesensor.uibase.MapTipsView
import com.ys7.mobilesensor.util.ScreenUtil

import java.util.ArrayList

/**
 * The map, its controller and the noise cell's TextView are created lazily and may be null at any
 * time, so most access goes through safe calls.
 */
class SensorInfoActivity : BaseActivity() {
    private val TAG = "@@MainPage"


    /**
     * Created in onResume only while map location is enabled, and destroyed and set back to null
     * when it is disabled.
     */
    private var mMapView: MapView? = null
    /**
     * Controller taken from mMapView in initMap and cleared in unInitMap.
     */
    private var mBaiduMap: BaiduMap? = null

    /**
     * Shown in place of the map while map location is disabled.
     */
    private var mLayoutDisable: LinearLayout? = null
    private var mMapDisableView: ImageButton? = null

    /**
     * Fetched again in every onResume and set to null in onPause.
     */
    private var mNoiseDataViewModel: NoiseDataViewModel? = null
    private var mLbsDataViewModel: LbsDataViewModel? = null

    /**
     * Set by StatusAdapter.getView when it inflates the noise cell, so the noise observer can
     * write live readings into that cell.
     */
    private var mNoiseValueTx: TextView? = null
    /**
     * Last position from the location view model; null until the first update arrives.
     */
    private var mCurrentLocation: LatLng? = null

    /**
     * Distance in metres from the fence centre at the previous update, compared in updateOOCircle
     * to detect a crossing; 0.0 counts as unknown.
     */
    private var mLastDistance = 0.0

    /**
     * Options of the fence circle currently drawn; rebuilt on each crossing and enlarged in
     * onMapStatusChangeFinish.
     */
    private var mOoCircle: CircleOptions? = null


    private var mMapTipsView: MapTipsView? = null
    /**
     * Pixel size of the tips view, computed once in initMap from its text.
     */
    private var mMapTipsViewWidth = 0
    private var mMapTipsViewHeight = 0

    // 布局相关
    private var mStatusGridView: GridView? = null
    private var mStatusGridAdapter: BaseAdapter? = null
    /**
     * Read directly by StatusAdapter, so any change to it needs notifyDataSetChanged.
     */
    private var mStatusList: ArrayList<StatusGridParam> = ArrayList()

    /**
     * Wires the buttons, grid and title bar; the map is not created here but in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sensor_info)

        // Posts a LOCAL_EVENT_LIGHT message with a fixed float payload to
        // LocalEventAction.handler; if that handler is null the message is not sent.
        findViewById<Button>(R.id.btn_get_urls).setOnClickListener{
            val msg = Message.obtain()
            msg.what = LOCAL_EVENT_TYPE.LOCAL_EVENT_LIGHT.type
            msg.obj = 123.0F
            LocalEventAction.handler?.sendMessage(msg)
        }

        // init view
        mMapDisableView = findViewById(R.id.lbs_disable)
        // The image button and the button inside the disabled layout both open the map settings
        // screen.
        mMapDisableView!!.setOnClickListener(View.OnClickListener{
            jumpToMapSetting()
        })

        mLayoutDisable = findViewById(R.id.layout_disable)
        findViewById<Button>(R.id.btn_disable).setOnClickListener {
            jumpToMapSetting()
        }

        initGridView()

        val titleBar = findViewById<MSTitleBar>(R.id.mainpage_titlebar)
        titleBar.setTitle("萤石云看护")
        // The right button adds nothing beyond the default; the left button closes the screen.
        titleBar.setMSTitleBarListener(object: MSTitleBar.MSTitleBarListener{
            override fun onRightBtnClick() {
                super.onRightBtnClick()
            }

            override fun onLeftBtnClick() {
                super.onLeftBtnClick()
                finish()
            }
        })
    }


    /**
     * Reloads the grid so that, on return from another screen, the cells show the current
     * LocalDataMng values.
     */
    override fun onResume() {
        super.onResume()
        loadGridStatusData()
        mStatusGridAdapter?.notifyDataSetChanged()

        LogUtil.d(TAG, "LocalDataMng. " + LocalDataMng.getLocalCfgDataInfo().isMapLocation + " " + LocalDataMng.getLocalCfgDataInfo().mapFenceLat)

        // With map location on, the MapView is built and initialised only once and then just
        // resumed; with it off, any existing map is destroyed and removed so the next enable
        // starts fresh.
        if (LocalDataMng.getLocalCfgDataInfo().isMapLocation) {
            if (mMapView == null) {
                mMapView = MapView(this)

                this.findViewById<ViewGroup>(R.id.maps_layout).addView(mMapView)
                mMapView!!.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

                initMap()
            }
            mLayoutDisable?.visibility = View.GONE
            mMapView?.onResume()

            // Resetting to 0.0 marks the previous distance as unknown, so updateOOCircle redraws
            // the circle whatever side of the fence the user is on: inside takes the first branch,
            // outside the second. The returned distance is discarded here, so mLastDistance stays
            // 0.0 until the first location update.
            mLastDistance = 0.0
            updateOOCircle(mCurrentLocation)
        } else {
            // Listeners are detached before onDestroy, and the view is removed from maps_layout so
            // a later re-enable can add a new one.
            mMapView?.run {
                unInitMap()
                onDestroy()
                this@SensorInfoActivity.findViewById<ViewGroup>(R.id.maps_layout).removeView(this)
                mMapView = null
            }

            mLayoutDisable?.visibility = View.VISIBLE
        }

        // 监听环境噪声值并显示
        mNoiseDataViewModel = ViewModelProviders.of(this).get(NoiseDataViewModel::class.java)
        mNoiseDataViewModel?.init()
        mNoiseDataViewModel?.getNoiseValue()!!.observe(this, Observer<Int>{
            LogUtil.d(TAG, "noise value " + it)
            mNoiseValueTx?.text = it.toString()
            mNoiseValueTx?.setTextColor(if (it!! <= LocalDataMng.getLocalCfgDataInfo().iVoiceNoiseThreadhold)
                0xFF44EE44.toInt() else 0xFFEE4444.toInt())
        })


        // Updates are ignored while map location is off, even though the observer stays
        // registered.
        mLbsDataViewModel = ViewModelProviders.of(this).get(LbsDataViewModel::class.java)
        mLbsDataViewModel?.init()
        mLbsDataViewModel!!.lbsValue.observe(this, Observer<MyLocationData> {
            if (LocalDataMng.getLocalCfgDataInfo().isMapLocation) {
                it?.run {
                    mCurrentLocation = LatLng(latitude, longitude)

                    // updateOOCircle reads the old mLastDistance before it is overwritten here
                    // with the new distance; that order is what lets it tell previous and current
                    // sides apart.
                    mLastDistance = updateOOCircle(mCurrentLocation)
                    mBaiduMap?.setMyLocationData(it)
                }
            }
        })
    }

    /**
     * Removes both observers and drops the view models, which onResume then fetches again; the !!
     * calls rely on onResume having run first.
     */
    override fun onPause() {
        super.onPause()
        mMapView?.onPause()

        // 注销数据回调
        mNoiseDataViewModel!!.getNoiseValue().removeObservers(this)
        mNoiseDataViewModel = null

        mLbsDataViewModel!!.lbsValue.removeObservers(this)
        mLbsDataViewModel = null
    }

    /**
     * Releases the map view if one still exists.
     */
    override fun onDestroy() {
        super.onDestroy()
        mMapView?.onDestroy()
    }


    /**
     * Logs a click event and opens the map settings screen, passing the current position as
     * "location_lat" and "location_lng" only when one is known.
     */
    private fun jumpToMapSetting() {
        ActionEvent(0)
        OblatixLog.log(ActionEvent(300001))

        val aIntent = Intent(this, SensorSettingMapsActivity::class.java)
        mCurrentLocation?.run {
            aIntent.putExtra("location_lat", this.latitude)
            aIntent.putExtra("location_lng", this.longitude)
        }
        startActivity(aIntent)

    }

    // 地图展示相关
    private fun initMap() {
        // 获取地图控制器
        mBaiduMap = mMapView!!.map
        // 设置地图类型
        mBaiduMap?.setMapType(BaiduMap.MAP_TYPE_NORMAL)// 普通地图
        // The my-location layer is on but gestures are off, so the map moves only through the
        // camera animations in updateOOCircle.
        mBaiduMap?.setMyLocationEnabled(true)

        // 不显示地图缩放控件（按钮控制栏）
        mMapView!!.showZoomControls(false)

        // 禁用手势
        mBaiduMap?.uiSettings?.setAllGesturesEnabled(false)
        val currentMode = MyLocationConfiguration.LocationMode.NORMAL
        // Initial location marker uses the ms_map_point_yellow drawable, the same as the inward
        // case in updateOOCircle.
        val currentMarker = BitmapDescriptorFactory.fromResource(R.drawable.ms_map_point_yellow)

        val accuracyCircleFillColor = 0xFFFF88
        val accuracyCircleStrokeColor = 0x00FF88

        val configuration = MyLocationConfiguration(
            currentMode,
            true,
            currentMarker,
            accuracyCircleFillColor,
            accuracyCircleStrokeColor
        )
        mBaiduMap?.setMyLocationConfiguration(configuration)

        // 地图点击事件监听
        mBaiduMap?.setOnMapClickListener(object: BaiduMap.OnMapClickListener{
            // Any tap on the map opens map settings; POI taps are consumed by returning true.
            override fun onMapClick(point: LatLng) {
                jumpToMapSetting()
            }

            override fun onMapPoiClick(poi: MapPoi): Boolean {
                return true
            }
        })


        // Height is the larger of 24dp and the tip text's height at 12sp, and width is that height
        // plus the text width. For example, if 24dp is 72px and the text measures 150x40px, the
        // view is 222x72px.
        mMapTipsView = MapTipsView(this)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = ScreenUtil.sp2px(12F).toFloat()
        val rect = Rect()
        paint.getTextBounds(mMapTipsView!!.tips, 0, mMapTipsView!!.tips.length, rect)
        mMapTipsViewHeight = ScreenUtil.dip2px(24F)
        if (mMapTipsViewHeight < rect.height()) {
            mMapTipsViewHeight = rect.height()
        }
        mMapTipsViewWidth = mMapTipsViewHeight + rect.width()

        // 地图状态改变相关接口
        mBaiduMap?.setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {
            // Repositions the tips view after each map status change; with no fence radius above
            // 1e-9 the tips view is removed instead.
            override fun onMapStatusChangeFinish(mapStatus: MapStatus) {
                if (LocalDataMng.getLocalCfgDataInfo().mapFenceRadio > 0.000000001) {
                    // 计算当前区域的像素值
                    val fenceRadius = LocalDataMng.getLocalCfgDataInfo().mapFenceRadio
                    // Fence radius converted to screen pixels at the equator for the current zoom.
                    val pixel = mBaiduMap?.projection?.metersToEquatorPixels(fenceRadius.toFloat())

                    // 围栏在屏幕上过小时放大围栏半径
                    var fenceRadio = fenceRadius
                    // A circle under 15dp on screen is scaled up to 15dp. For example, a 50m fence
                    // drawn as 20px with 15dp at 45px gives 50 × 45 / 20 = 112.5, drawn as 112m.
                    // The scale starts from the configured radius, not the current circle, so
                    // repeated changes do not compound.
                    if (pixel != null && pixel < ScreenUtil.dip2px(15f)) {
                        fenceRadio = fenceRadius * (ScreenUtil.dip2px(15f).toDouble() / pixel.toDouble())

                        // 调整圈圈的大小
                        mOoCircle?.run {
                            // Copies fill, centre and stroke from the old circle and changes only
                            // the radius; clear removes every overlay before the new circle is
                            // added.
                            mOoCircle = CircleOptions()
                                .fillColor(this.fillColor)
                                .center(this.center)
                                .stroke(this.stroke)
                                .radius(fenceRadio.toInt())

                            // 重新绘制围栏
                            mBaiduMap!!.clear()
                            mBaiduMap!!.addOverlay(mOoCircle)
                        }
                    }


                    val latLngFence = LatLng(LocalDataMng.getLocalCfgDataInfo().mapFenceLat,
                        LocalDataMng.getLocalCfgDataInfo().mapFenceLng)

                    // Without a projection no pixel positions can be computed, so the tips view is
                    // left where it is until the next status change.
                    if (mBaiduMap!!.projection == null) {
                        LogUtil.d(TAG, "projection null. wait for next change.")
                        return
                    }
                    val fPos = mBaiduMap!!.projection.toScreenLocation(latLngFence)
                    // Dividing by the cosine of the fence latitude converts equator pixels into
                    // pixels at the fence latitude; at 60° latitude the cosine is 0.5, so the
                    // radius doubles.
                    val fencePixelRadius = mBaiduMap!!.projection.
                        metersToEquatorPixels(fenceRadio.toFloat()) / Math.cos(Math.toRadians(LocalDataMng.getLocalCfgDataInfo().mapFenceLat))

                    val currentLocationPos = mBaiduMap!!.projection.toScreenLocation(mCurrentLocation)
                    var posX = fPos!!.x
                    // By default the tip sits below the circle: centre y plus pixel radius plus
                    // 10dp plus one tip height.
                    var posY = fPos.y + fencePixelRadius.toInt() + ScreenUtil.dip2px(10f) + mMapTipsViewHeight

                    // The overlap checks below treat (posX, posY) as the bottom centre of the tip.
                    // When the pixel radius exceeds two thirds of the tip width, the tip goes at
                    // the circle centre instead. If the user's screen point falls inside that box,
                    // the tip moves to two tip heights below the user.
                    if ((mMapTipsViewWidth * 2) < 3 * fencePixelRadius) {
                        posY = (fPos.y + mMapTipsViewHeight / 2)
                        if (null != currentLocationPos &&
                            currentLocationPos.x > posX - mMapTipsViewWidth / 2 && currentLocationPos.x < posX + mMapTipsViewWidth / 2 &&
                            currentLocationPos.y > posY - mMapTipsViewHeight && currentLocationPos.y < posY
                        ) {
                            posY = currentLocationPos.y + 2 * mMapTipsViewHeight
                        }
                    } else {
                        // For a small circle the tip is shifted sideways to stay within the map's
                        // width.
                        if (posX < mMapTipsViewWidth / 2) {
                            posX = mMapTipsViewWidth / 2
                        } else if (posX + mMapTipsViewWidth / 2 > mMapView!!.width) {
                            posX = mMapView!!.width - mMapTipsViewWidth / 2
                        }

                        // When the default spot falls below the map, the tip moves above the
                        // circle; if it would then cover the user, it goes two tip heights above
                        // the user instead.
                        if (posY > mMapView!!.height) {
                            posY = fPos.y - fencePixelRadius.toInt() - ScreenUtil.dip2px(10f)
                            if (null != currentLocationPos && currentLocationPos.x > posX - mMapTipsViewWidth / 2 && currentLocationPos.x < posX + mMapTipsViewWidth / 2 &&
                                currentLocationPos.y > posY - mMapTipsViewHeight && currentLocationPos.y < posY
                            ) {
                                posY = currentLocationPos.y - 2 * mMapTipsViewHeight
                            }
                        } else {
                            // In the default spot below the circle, a tip covering the user moves
                            // to two tip heights below the user.
                            if (null != currentLocationPos && currentLocationPos.x > posX - mMapTipsViewWidth / 2 && currentLocationPos.x < posX + mMapTipsViewWidth / 2 &&
                                currentLocationPos.y > posY - mMapTipsViewHeight && currentLocationPos.y < posY
                            ) {
                                posY = currentLocationPos.y + 2 * mMapTipsViewHeight
                            }
                        }
                    }

                    // Absolute mode places the tip at pixel coordinates. It is removed first
                    // because the same view instance is added again on every status change.
                    val builder = MapViewLayoutParams.Builder()
                        .layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode)
                        .width(mMapTipsViewWidth)
                        .height(mMapTipsViewHeight)
                        .point(Point(posX, posY))
                    val mapViewLayoutParams = builder.build()
                    mMapView!!.removeView(mMapTipsView)
                    mMapView!!.addView(mMapTipsView, mapViewLayoutParams)

                } else {
                    // With no fence configured, the tips view is taken off the map.
                    mMapView!!.removeView(mMapTipsView)
                }
            }

            // Only the finish callback does any work; the other status callbacks are left empty.
            override fun onMapStatusChange(mapStatus: MapStatus?) {
            }

            override fun onMapStatusChangeStart(mapStatus: MapStatus) {
            }

            override fun onMapStatusChangeStart(mapStatus: MapStatus, reason: Int) {
            }
        })

    }

    /**
     * Detaches both listeners and drops the controller so nothing calls into a map that is about
     * to be destroyed.
     */
    private fun unInitMap() {
        mBaiduMap?.setOnMapClickListener(null)
        mBaiduMap?.setOnMapStatusChangeListener(null)
        mBaiduMap = null
    }

    // 添加围栏提示
    private fun updateOOCircle(currentLocation: LatLng?): Double {
        // Returns the user's distance from the fence centre in metres, or 0.0 when no map
        // controller exists.
        mBaiduMap?.run {
            val fenceRadius = LocalDataMng.getLocalCfgDataInfo().mapFenceRadio
            val latLngFence = LatLng(LocalDataMng.getLocalCfgDataInfo().mapFenceLat,
                LocalDataMng.getLocalCfgDataInfo().mapFenceLng)

            // With no location the distance defaults to twice the fence radius, which places the
            // user outside the fence.
            val myDistance = currentLocation?.run {
                DistanceUtil.getDistance(latLngFence, LatLng(this.latitude, this.longitude))
            } ?: (2.0 * fenceRadius)

            // Zoom is chosen to fit twice the distance or twice the diameter, whichever is larger.
            // For example, radius 100m and distance 300m give max(600, 400) = 600, which maps to
            // 17.
            val zoom = calculateZoom(Math.max(2.0*myDistance, 4.0*fenceRadius))
            // 变更样式，隐藏当前提示框
            if (fenceRadius > 0.00000001) {
                // Since && binds tighter than ||, this branch runs when the user moved from
                // outside or unknown to inside, or when there is no location. It redraws the
                // circle and marker in the inside style and sets the tips view to mode 0.
                if ((mLastDistance > fenceRadius || mLastDistance < 0.00000000001) && myDistance < fenceRadius
                    || currentLocation == null) {
                    // 从外向内移动

                    // 变更当前圈圈颜色
                    clear()
                    // 当前位置变更颜色
                    // 创建自定义的 marker 图标
                    val currentMode = MyLocationConfiguration.LocationMode.NORMAL
                    val currentMarker = BitmapDescriptorFactory.fromResource(R.drawable.ms_map_point_yellow)
                    val accuracyCircleFillColor = 0xFFFF88
                    val accuracyCircleStrokeColor = 0x00FF88
                    val configuration = MyLocationConfiguration(
                        currentMode,
                        true,
                        currentMarker,
                        accuracyCircleFillColor,
                        accuracyCircleStrokeColor
                    )
                    setMyLocationConfiguration(configuration)

                    // The circle is centred on the configured fence point and uses the configured
                    // radius, not the enlarged one from the status listener.
                    mOoCircle = CircleOptions().fillColor(0x19468CF5)
                        .center(LatLng(LocalDataMng.getLocalCfgDataInfo().mapFenceLat,
                            LocalDataMng.getLocalCfgDataInfo().mapFenceLng)).stroke(
                            Stroke(
                                5, 0xFF468CF5.toInt()
                            )
                        ).radius(fenceRadius.toInt())
                    addOverlay(mOoCircle)

                    mMapTipsView?.setMode(0)

                } else if (mLastDistance < fenceRadius && myDistance > fenceRadius) {
                    // 从内向外移动
                    clear()
                    // 当前位置变更颜色
                    // 创建自定义的 marker 图标
                    val currentMode = MyLocationConfiguration.LocationMode.NORMAL
                    // Runs when the previous distance was below the radius, which includes the
                    // unknown 0.0, and the new one is above it. It draws the outside style with
                    // the ms_map_point_red marker and sets the tips view to mode 1. A user who
                    // stays on the same side matches neither branch, so the overlays stay as they
                    // are.
                    val currentMarker = BitmapDescriptorFactory.fromResource(R.drawable.ms_map_point_red)
                    val accuracyCircleFillColor = 0xFFFF88
                    val accuracyCircleStrokeColor = 0x00FF88
                    val configuration = MyLocationConfiguration(
                        currentMode,
                        true,
                        currentMarker,
                        accuracyCircleFillColor,
                        accuracyCircleStrokeColor
                    )
                    setMyLocationConfiguration(configuration)

                    mOoCircle = CircleOptions().fillColor(0x19F94444)
                        .center(LatLng(LocalDataMng.getLocalCfgDataInfo().mapFenceLat,
                            LocalDataMng.getLocalCfgDataInfo().mapFenceLng)).stroke(
                            Stroke(
                                ScreenUtil.dip2px(2f), 0xFFF94444.toInt()
                            )
                        ).radius(fenceRadius.toInt())
                    addOverlay(mOoCircle)

                    mMapTipsView?.setMode(1)

                }

                // The camera is re-centred on the fence at the computed zoom on every call,
                // whether or not a crossing was detected.
                val builder = MapStatus.Builder()
                builder.target(latLngFence).zoom(zoom)
                mBaiduMap!!.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
            } else {
                // With no fence, overlays and the tips view are removed, and the camera centres on
                // the user at zoom 14 only when a location is known.
                clear()

                mMapView!!.removeView(mMapTipsView)

                // center on user location.
                if (null != currentLocation) {
                    val builder = MapStatus.Builder()
                    builder.target(LatLng(currentLocation.latitude, currentLocation.longitude)).zoom(14.0f)
                    mBaiduMap!!.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
                }
            }

            // The caller stores this value as mLastDistance for the next comparison.
            return myDistance
        }?: return 0.0
    }


    /**
     * Builds the grid once in onCreate; onResume later refreshes only the data.
     */
    private fun initGridView() {
        loadGridStatusData()

        mStatusGridView = findViewById(R.id.status_gridview)
        mStatusGridAdapter = StatusAdapter(this)
        mStatusGridView!!.adapter = mStatusGridAdapter
        mStatusGridView!!.overScrollMode = View.OVER_SCROLL_NEVER
        // set the gridview height to make the gridview look normal.
        setListViewHeightBasedOnChildren(mStatusGridView!!)
        mStatusGridAdapter!!.notifyDataSetChanged()
        // Each cell opens the settings screen for its detection type and logs a distinct action
        // event first; a type matching none of the four does nothing.
        mStatusGridView!!.onItemClickListener =  AdapterView.OnItemClickListener{ parent: AdapterView<*>, view: View, position: Int, id: Long ->
            val type = mStatusList[position].type
            if (type == LOCAL_DETECT_TYPE.LOCAL_DETECT_LIGHTON.type) {
                OblatixLog.log(ActionEvent(300002))

                startActivity(Intent(this, SensorSettingLightActivity::class.java))
            } else if (type == LOCAL_DETECT_TYPE.LOCAL_DETECT_NOISE.type) {
                OblatixLog.log(ActionEvent(300003))

                startActivity(Intent(this, SensorSettingNoiseActivity::class.java))
            } else if (type == LOCAL_DETECT_TYPE.LOCAL_DETECT_BCD.type) {
                OblatixLog.log(ActionEvent(300004))

                startActivity(Intent(this, SensorSettingBcdActivity::class.java))
            } else if (type == LOCAL_DETECT_TYPE.LOCAL_DETECT_FALL.type) {
                OblatixLog.log(ActionEvent(300005))

                startActivity(Intent(this, SensorSettingFallActivity::class.java))
            }
        }
    }

    /**
     * 获取项目状态数据
     */
    private fun loadGridStatusData() {
        // Rebuilds the four cells in a fixed order: light, noise, bcd, fall. Each enabled flag is
        // read from LocalDataMng.
        mStatusList.clear()
        val lightItem = StatusGridParam()
        lightItem.imgId = R.drawable.ms_toolbar_photosensitive
        lightItem.name = getString(R.string.light_function_name)
        lightItem.status = LocalDataMng.getLocalCfgDataInfo().isLightOnEnable
        lightItem.type = LOCAL_DETECT_TYPE.LOCAL_DETECT_LIGHTON.type
        mStatusList.add(lightItem)

        val noiseItem = StatusGridParam()
        noiseItem.imgId = R.drawable.ms_toolbar_sound
        noiseItem.name = getString(R.string.noise_function_name)
        noiseItem.status = LocalDataMng.getLocalCfgDataInfo().isVoiceNoiseEnable
        // A noise value of 0 makes an enabled noise cell show empty text until the observer writes
        // a reading into mNoiseValueTx.
        noiseItem.value = 0
        noiseItem.type = LOCAL_DETECT_TYPE.LOCAL_DETECT_NOISE.type
        mStatusList.add(noiseItem)

        val bcdItem = StatusGridParam()
        bcdItem.imgId = R.drawable.ms_toolbar_cry
        bcdItem.name = getString(R.string.bcd_function_name)
        bcdItem.status = LocalDataMng.getLocalCfgDataInfo().isVoiceBcdEnable
        bcdItem.type = LOCAL_DETECT_TYPE.LOCAL_DETECT_BCD.type
        mStatusList.add(bcdItem)

        val fallItem = StatusGridParam()
        fallItem.imgId = R.drawable.toolbar_fall
        fallItem.name = "跌落提醒"
        fallItem.status = LocalDataMng.getLocalCfgDataInfo().isFallOnEnable
        fallItem.type = LOCAL_DETECT_TYPE.LOCAL_DETECT_FALL.type
        mStatusList.add(fallItem)
    }

    private fun setListViewHeightBasedOnChildren(listView: GridView) { // 获取listview的adapter
        // Returns without resizing when the grid has no adapter. With 3 columns it measures only
        // the first cell of each row: 4 items visit indices 0 and 3, adding two row heights.
        val listAdapter = listView.adapter ?: return // 列数
        val col = 3
        var totalHeight = 0 // i每次加3，每一行计算一次item的高度
        var i = 0
        while (i < listAdapter.count) {
            // 获取每一行第一个item
            val listItem = listAdapter.getView(i, null, listView)
            // A zero measure spec is UNSPECIFIED, so each cell reports its natural height.
            listItem.measure(0, 0)
            totalHeight += listItem.measuredHeight // 统计所有高度
            i += col
        }
        val params = listView.layoutParams
        params.height = totalHeight
        listView.layoutParams = params
    }

    // 根据距离来设置合理的缩放值
    private fun calculateZoom(dMax: Double): Float {
            // Overlapping bounds are harmless because the first matching case wins; exactly 200m
            // gives 16, not 15. The chosen level is raised by 3. For example, 600m gives 14 + 3 =
            // 17, and anything over 1,000,000m gives 6.
            return when {
                (dMax < 100) -> {
                    17
                }
                (dMax >= 100 && dMax <= 200) -> {
                    16
                }
                (dMax >= 200 && dMax <= 500) -> {
                    15
                }
                (dMax >= 500 && dMax <= 1000) -> {
                    14
                }
                (dMax >= 1000 && dMax <= 2000) -> {
                    13
                }
                (dMax >= 2000 && dMax <= 5000) -> {
                    12
                }
                (dMax >= 5000 && dMax <= 10000) -> {
                    11
                }
                (dMax >= 10000 && dMax <= 20000) -> {
                    10
                }

                (dMax >= 20000 && dMax <= 25000) -> {
                    9
                }
                (dMax >= 25000 && dMax <= 50000) -> {
                    8
                }
                (dMax >= 50000 && dMax <= 100000) -> {
                    7
                }
                (dMax >= 100000 && dMax <= 200000) -> {
                    6
                }
                (dMax >= 200000 && dMax <= 500000) -> {
                    5
                }
                (dMax >= 500000 && dMax <= 1000000) -> {
                    4
                }
                else -> {
                    3
                }
        }.toFloat() + 3.0F
    }

    // 项目数据
    inner class StatusGridParam {
        /**
         * -1 means no icon; getView then leaves the image view unchanged.
         */
        var imgId = -1
        var name: String = ""
        var status: Boolean = false
        /**
         * Used only by the noise cell, which shows the number only when it is above 0.
         */
        var value: Int = 0
        var type: Int = 0
    }
    // 项目适配器
    inner class StatusAdapter : BaseAdapter {
        /**
         * Used only to get the LayoutInflater for new cells.
         */
        private var context: Context? = null

        constructor(context: Context) {
            this.context = context
        }

        override fun getCount(): Int {
            return mStatusList.size
        }

        override fun getItem(position: Int): Any {
            return mStatusList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses the ViewHolder stored in the view tag when a recycled view is passed in. Only
         * freshly inflated noise cells update mNoiseValueTx.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val vh: ViewHolder
            var newConvertView: View?
            if (convertView == null) {
                vh = ViewHolder()
                val inflater = LayoutInflater.from(context)
                newConvertView = inflater.inflate(R.layout.mp_statusgrid_viewitem, parent, false)
                vh.headImg = newConvertView!!.findViewById(R.id.status_grid_image)
                vh.nameTv = newConvertView.findViewById(R.id.status_grid_name)
                vh.valueTv = newConvertView.findViewById(R.id.status_grid_value)
                if (mStatusList[position].type == LOCAL_DETECT_TYPE.LOCAL_DETECT_NOISE.type) {
                    mNoiseValueTx = vh.valueTv
                }
                newConvertView.tag = vh
            } else {
                newConvertView = convertView
                vh = newConvertView.tag as ViewHolder
            }

            // 设置属性
            vh.nameTv?.text = mStatusList[position].name
            // An enabled noise cell shows its value and is coloured by comparing it with a fixed
            // 50, not the configured threshold; a disabled one shows the "not enabled" text.
            if (mStatusList[position].type == LOCAL_DETECT_TYPE.LOCAL_DETECT_NOISE.type) {
                vh.valueTv?.text = if (mStatusList[position].status) {
                    if (mStatusList[position].value > 0) mStatusList[position].value.toString() else ""
                } else {
                    "未开启"
                }
                vh.valueTv?.run {
                    setTextColor(if (mStatusList[position].status) {
                        if (mStatusList[position].value < 50) {
                            ContextCompat.getColor(this@SensorInfoActivity, R.color.mainpage_grid_item_value_on)
                        } else {
                            ContextCompat.getColor(this@SensorInfoActivity, R.color.mainpage_grid_item_value_alarm)
                        }
                    } else {
                        ContextCompat.getColor(this@SensorInfoActivity, R.color.mainpage_grid_item_value_off)
                    })
                }
            } else {
                // Other cells show only enabled or disabled text and colour.
                vh.valueTv?.text = if (mStatusList[position].status) {
                   "已开启"
                } else {
                   "未开启"
                }
                vh.valueTv?.run {
                    setTextColor(if (mStatusList[position].status) {
                        ContextCompat.getColor(this@SensorInfoActivity, R.color.mainpage_grid_item_value_on)
                    } else {
                        ContextCompat.getColor(this@SensorInfoActivity, R.color.mainpage_grid_item_value_off)
                    })
                }

            }

            if (mStatusList[position].imgId != -1) {
                vh.headImg?.setImageDrawable(ContextCompat.getDrawable(this@SensorInfoActivity, mStatusList[position].imgId))
            }

            // Each cell takes the grid's current height at the time it is bound.
            newConvertView.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                mStatusGridView!!.height)

            return newConvertView
        }

        /**
         * Caches the three child views so recycled cells skip the findViewById lookups.
         */
        inner class ViewHolder {
            var headImg: ImageView? = null
            var nameTv: TextView? = null
            var valueTv: TextView? = null
        }
    }

}
