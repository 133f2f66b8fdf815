/*
 * Builds the shared settings screen for one sensor function: a RecyclerView whose first row is a
 * header, followed by one row for each entry of mSettingList. The header holds a description, a
 * setting button and a pager of scene pictures. onCreate inflates the header, wraps SettingAdapter
 * in HeaderAndFooterWrapper and attaches the divider decoration. It then lets a subclass fill the
 * header through initYourHeader and the pictures through addScenePics. Each row's layout and
 * binding are chosen by SettingItem.type, and taps are passed to the open onItem2Click,
 * onItem3Click and onSwitchClick hooks. Type-3 rows embed a Baidu map preview whose fence circle
 * and zoom come from LocalDataMng one second after binding, and permission results with
 * PERMISSION_REQUEST_CODE are split into granted() and denied().
 */
package com.ys7.mobilesensor

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v4.util.SparseArrayCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.CircleOptions
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.OverlayOptions
import com.baidu.mapapi.map.Stroke
import com.baidu.mapapi.model.LatLng
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ys7.mobilesensor.datamng.LocalDataMng
import com.ys7.mobilesensor.datamng.MSFunctionEnteredStatus
import com.ys7.mobilesensor.uibase.GlobeSwitch
import com.ys7.mobilesensor.uibase.MSTitleBar

import java.io.Serializable

/**
 * Subclasses must implement isOpenedFunctionExplain and openFuncExplainPage; every other hook has
 * an empty or false default, so a subclass overrides only what its screen needs.
 */
abstract class SensorSettingBaseActivity : BaseActivity() {

    /**
     * onRequestPermissionsResult acts only on results that carry this code; results of any other
     * request are ignored.
     */
    protected val PERMISSION_REQUEST_CODE = 10000
    /////////////////修饰view/////////////////
    protected lateinit var mHeaderView: View
    protected var mSettingTv: TextView? = null
    protected var mSettingDescribeTv: TextView? = null

    protected var mSettingBtn: ImageButton? = null
    protected var mSettingRecycleView: RecyclerView? = null


    protected var mSettingVp: ViewPager? = null
    protected var mSettingVpAdapter: VpAdapter? = null

    /**
     * Refers to the map view of the most recently constructed type-3 row holder, set in
     * Item3ViewHolder's init, so the bind code can pause, resume or hide that map.
     */
    var mBaiduMapView: MapView? = null

    /**
     * Map centre used by refreshOOCircle when no fence radius is stored.
     */
    var mLocation: LatLng? = null



    /**
     * Carries the title bar's title view and the header's instruction view to initYourHeader, so a
     * subclass can fill them without knowing their layout ids.
     */
    class HeadElements {
        var mTitle: TextView? = null
        var mInstruction: TextView? = null
    }


    /**
     * Order matters here: the header views are looked up before initSceneVp and initYourHeader use
     * them, and the header is added to the wrapper before the wrapper is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sensor_setting_base_layout)
        // mSettingRecycleView is still null at this point, so the header is inflated without a
        // parent and gets no layout params from it; the next two lines give it full width and
        // wrapped height.
        mHeaderView = layoutInflater.inflate(R.layout.base_setting_recycler_header_layout, mSettingRecycleView, false)
        val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mHeaderView.layoutParams = lp
        mSettingBtn = mHeaderView.findViewById(R.id.setting_btn)
        mSettingTv = mHeaderView.findViewById(R.id.setting_tv)
        mSettingDescribeTv = mHeaderView.findViewById(R.id.setting_describe_tv)
        mSettingRecycleView = findViewById(R.id.setting_rv)

        initSceneVp(mHeaderView)

        val titleBar = findViewById<MSTitleBar>(R.id.setting_base_titlebar)
        val elements = HeadElements()
        elements.mTitle = titleBar.titleTv
        elements.mInstruction = mHeaderView.findViewById(R.id.tv_header_instruction)


        // Runs after the header views exist, so a subclass can set texts on them here.
        initYourHeader(elements)


        mSettingBtn?.setOnTouchListener(mOnTouchFuncDesc)
        val context = this
        val linearLayoutManager = LinearLayoutManager(context)
        mSettingRecycleView!!.addItemDecoration(SettingDividerItemDecoration(context, LinearLayoutManager.VERTICAL))
        mSettingRecycleView!!.layoutManager = linearLayoutManager
        val innerAdapter = SettingAdapter(context)
        // The inner adapter is wrapped so that the header takes position 0 and the setting rows
        // follow it; mAdapter holds the wrapper, so notifications sent through it account for the
        // header offset.
        val adapter = HeaderAndFooterWrapper(innerAdapter)
        adapter.addHeaderView(mHeaderView)
        mAdapter = adapter
        mSettingRecycleView!!.setAdapter(adapter)
    }


    override fun onResume() {
        super.onResume()
        // Rebinds every row on each resume, so changes made elsewhere to mSettingList or to the
        // stored fence config are shown.
        mAdapter?.notifyDataSetChanged()
        var status = LocalDataMng.getFunctionEnteredStatus()
        if (status == null) {
            // With no saved status, an all-zero status is used, so a first launch goes through the
            // same check as a saved status.
            status = MSFunctionEnteredStatus(0, 0, 0, 0, 0)
        }
        // When the subclass reports that the explanation page has not been opened, the page is
        // opened and then the status object is saved. The save comes after openFuncExplainPage, so
        // any change the subclass makes to status is stored.
        if (!isOpenedFunctionExplain(status)) {
            openFuncExplainPage(status)
            LocalDataMng.saveFunctionEnteredInfo(status)
        }
    }

    companion object {
        var TAG = "SettingBaseActivity"
    }

    var mAdapter: RecyclerView.Adapter<ItemBaseViewHolder>? = null

    /**
     * Serializable so it can travel as an Intent extra to the explanation screen.
     */
    data class FunctionExplainInfo(val which: Int, val title: String, val Url: String) : Serializable

    /**
     * functionCode becomes the type query parameter of the guide URL and the which field of
     * FunctionExplainInfo; functionName becomes its title.
     */
    enum class FunctionEnum(val functionCode: Int, val functionName: String, val functionDescribe: String) {
        FUNCTION_0_LIGHT_ALARM(0, "光感提醒", "当手机感应到光线剧烈变化时，萤石云视频客户端会收到消息"),
        FUNCTION_1_BCD_ALARM(1, "哭声提醒", "当手机检测到婴儿啼哭时，萤石云视频客户端会收到消息"),
        FUNCTION_2_NOISE_ALARM(2, "噪音提醒", "当手机检测到的音量超过设定值时候，萤石云视频客户端会收到消息"),
        FUNCTION_3_MAPS_ALARM(3, "设备定位", "开启后，萤石云视频客户端可以查看当前手机的所在位置信息"),
        FUNCTION_4_FALL_ALARM(4, "跌落提醒", "当手机感应到物体跌落时，会在萤石云视频客户端收到消息")
    }

    /**
     * Example: code 2 gives MSLayer.sRoot followed by "/statich5/mobileSensor/guide.html?type=2".
     */
    private fun getFunctionExplainURL(specificParams: Int): String {
        return MSLayer.sRoot + "/statich5/mobileSensor/guide.html?type=" + specificParams
    }

    /**
     * Puts the info under the extra key "mFunctionExplainInfo", which the receiving screen must
     * read back with the same key. overridePendingTransition is called right after startActivity
     * to replace the default transition animation.
     */
    protected fun openPageByFunc(whichFunction: FunctionEnum) {
        val resultUrl = getFunctionExplainURL(whichFunction.functionCode)
        val intent = Intent(applicationContext, SensorSettingFunctionExplainActivity::class.java)
        intent.putExtra("mFunctionExplainInfo", FunctionExplainInfo(whichFunction.functionCode, whichFunction.functionName, resultUrl))
        startActivity(intent)
        overridePendingTransition(R.anim.ms_function_explain_in, R.anim.ms_function_explain_stay)
    }

    protected var isOpeningFunction: Boolean = false

    /**
     * Called once from onCreate after the header views are found; the default does nothing.
     */
    protected open fun initYourHeader(headElements: HeadElements) {

    }

    /**
     * Returning false leaves the event unconsumed, so the button's own touch handling still runs.
     * ACTION_DOWN dims the button to 60% alpha, and UP or CANCEL restores it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private val mOnTouchFuncDesc = View.OnTouchListener { view, motionEvent ->
        if (motionEvent != null && motionEvent.action == MotionEvent.ACTION_DOWN) {
            mSettingBtn?.alpha = 0.6f
        }
        if (motionEvent != null && MotionEvent.ACTION_UP == motionEvent.action || motionEvent != null && MotionEvent.ACTION_CANCEL == motionEvent.action) {
            mSettingBtn?.alpha = 1.0f
            // A cancelled touch, such as a scroll taking it over, is not a click.
            if (MotionEvent.ACTION_UP == motionEvent.action) {
                view?.performClick()
                showTipsView()
            }
        }
        false
    }

    /**
     * The list is already held by the pager adapter when this runs, so a subclass appends drawable
     * resource ids to it directly.
     */
    protected open fun addScenePics(picList : ArrayList<Int>){

    }

    /**
     * The adapter keeps the same list that addScenePics fills, so the notifyDataSetChanged call
     * afterwards makes the pager pick up the new page count. ViewPager throws if its adapter's
     * count changes without a notification.
     */
    private fun initSceneVp(headerView: View) {
        val vp = headerView.findViewById<ViewPager>(R.id.vp_usage_scenario)
        val dataList = ArrayList<Int>()
        val vpAdapter = VpAdapter(dataList)
        vp?.adapter = vpAdapter
        addScenePics(dataList)
        vpAdapter.notifyDataSetChanged()
    }

    /**
     * Unlike onResume, no default status is built here: with no saved status, nothing opens.
     */
    open fun showTipsView() {
        val status = LocalDataMng.getFunctionEnteredStatus()
        if (status != null) {
            openFuncExplainPage(status)
        }
    }

    /**
     * Decides from the stored status whether this screen's explanation page has already been
     * shown; onResume opens the page when this returns false.
     */
    protected abstract fun isOpenedFunctionExplain(status: MSFunctionEnteredStatus): Boolean

    protected abstract fun openFuncExplainPage(status: MSFunctionEnteredStatus)


    protected open fun hasGotNecessaryPermissions(): Boolean {
        return false
    }

    protected open fun requestNecessaryPermissions() {

    }

    protected open fun denied(missedPermissionList: ArrayList<String>) {

    }

    protected open fun granted() {

    }

    /**
     * Runtime permission requests exist only from API 23 on; on older versions, permissions are
     * granted at install time.
     */
    protected fun isNeedPermissionCheck() : Boolean{
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (PERMISSION_REQUEST_CODE != requestCode) {
            return
        }
        val count = grantResults.size
        // An empty result array means the request was interrupted, so neither callback fires.
        if (count == 0) {
            return
        }

        // Collects the denied permissions in request order. Example: permissions [A, B] with
        // results [GRANTED, DENIED] lead to denied([B]), while all-granted results lead to
        // granted().
        val missedPermissionList = ArrayList<String>()
        for (i in 0 until count) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                missedPermissionList.add(permissions[i])
            }
        }
        if (missedPermissionList.isEmpty()) {
            granted()
        } else {
            denied(missedPermissionList)
        }
    }

    /**
     * Opens the system's app details page for this package, where the user can grant permissions
     * that were denied earlier.
     */
    protected fun jumpToAppDetailSettingIntent() {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.data = Uri.fromParts("package", packageName, null)
        // When a handling activity is found, it is set as the intent's explicit component.
        val settingComponent = intent.resolveActivity(packageManager)
        if (settingComponent != null) {
            intent.component = settingComponent
        }
        startActivity(intent)
    }

    /**
     * Creation and binding both dispatch on SettingItem.type: 1 is a switch row, 2 a label with a
     * value, 3 a map preview and 4 a block of text lines.
     */
    inner class SettingAdapter constructor(private var context: Context) : RecyclerView.Adapter<SensorSettingBaseActivity.ItemBaseViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemBaseViewHolder {
            // Only types 1 to 4 produce a holder; any other type leaves viewHolder null, and the
            // !! below then throws.
            var viewHolder: ItemBaseViewHolder? = null
            when (viewType) {
                1 -> {
                    val itemView = LayoutInflater.from(context).inflate(R.layout.base_setting_item1_layout, parent, false)
                    viewHolder = Item1ViewHolder(itemView)
                }
                2 -> {
                    val itemView = LayoutInflater.from(context).inflate(R.layout.base_setting_item2_layout, parent, false)
                    viewHolder = Item2ViewHolder(itemView)
                }
                3 -> {
                    val itemView = LayoutInflater.from(context).inflate(R.layout.base_setting_item3_layout, parent, false)
                    viewHolder = Item3ViewHolder(itemView)
                }
                4 -> {
                    val itemView = LayoutInflater.from(context).inflate(R.layout.base_setting_item4_layout, parent, false)
                    viewHolder = Item4ViewHolder(itemView)
                }
            }
            return viewHolder!!
        }
        override fun onBindViewHolder(holder: ItemBaseViewHolder, position: Int) {
            // The wrapper has already removed the header offset from position, so it indexes
            // mSettingList directly.
            val item = mSettingList!![position]
            when (item.type) {
                1 -> {
                    val item1ViewHolder = holder as Item1ViewHolder
                    item1ViewHolder.text?.text = item.text
                    // The switch is checked only when value is exactly 1; any other value shows it
                    // off.
                    item1ViewHolder.switch?.isChecked = (item.value == 1)
                }
                2 -> {
                    val item2ViewHolder = holder as Item2ViewHolder
                    item2ViewHolder.leftTv?.text = item.text
                    // A value of -1 shows the unset label; any other value is shown as its number.
                    item2ViewHolder.rightTv?.text = if (item.value == -1) "未设置" else item.value.toString()
                    // imgId 0 means the row has no image, so no background is set.
                    if (item.imgId != 0) {
                        item2ViewHolder.rightImg?.setBackgroundResource(item.imgId)
                    }
                }
                3 -> {
                    val item3ViewHolder = holder as Item3ViewHolder
                    item3ViewHolder.leftTv?.text = item.text
                    // Any positive value counts as on: the map is then resumed and shown;
                    // otherwise it is paused and hidden.
                    item3ViewHolder.rightTv?.text = if (item.value > 0) "已开启" else "未开启"
                    if (item.value > 0) {
                        mBaiduMapView?.onResume()
                        mBaiduMapView?.visibility = View.VISIBLE
                    } else {
                        mBaiduMapView?.onPause()
                        mBaiduMapView?.visibility = View.GONE
                    }
                    // The fence circle is redrawn one second later on the main thread, not during
                    // binding; the Runnable holds a reference to the holder for that second.
                    Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                        override fun run() {
                            item3ViewHolder.refreshOOCircle()
                        }
                    }, 1000)
                }
                4 -> {
                    val item4ViewHolder = holder as Item4ViewHolder
                    // Holders are recycled, so the rows from an earlier bind are removed first.
                    item4ViewHolder.containerLL?.removeAllViews()
                    var showing = false
                    // Each line of text becomes one row, with a partition view before every row
                    // except the first. Example: "a\nb\nc" gives a, partition, b, partition, c,
                    // while text with no newline gives a single row and no partition.
                    val contentArray = item.text.split("\n")
                    for (text in contentArray) {
                        if (showing) {
                            val partitionView = LayoutInflater.from(context).inflate(R.layout.base_setting_item4_partition_layout, item4ViewHolder.containerLL, false)
                            item4ViewHolder.containerLL?.addView(partitionView)
                        }
                        val rowItemView = LayoutInflater.from(context).inflate(R.layout.base_setting_item4_row_layout, item4ViewHolder.containerLL, false)
                        val tv = rowItemView.findViewById<TextView>(R.id.text)
                        tv.text = text
                        item4ViewHolder.containerLL?.addView(rowItemView)
                        if (!showing) {
                            showing = true
                        }
                    }
                }
            }
        }

        /**
         * A null list shows no setting rows; the wrapper still shows the header.
         */
        override fun getItemCount(): Int {
            if (mSettingList == null) {
                return 0
            }
            return mSettingList!!.size
        }

        override fun getItemViewType(position: Int): Int {
            // Called only for positions below getItemCount, which is zero when the list is null,
            // so the !! holds here.
            return mSettingList!![position].type
        }


        inner class Item1ViewHolder constructor(itemView: View) : ItemBaseViewHolder(itemView) {
            var text: TextView? = itemView.findViewById(R.id.text)
            var switch: GlobeSwitch? = itemView.findViewById(R.id.base_setting_item_1_switch)

            init {
                // The handler flips the checked state itself from the current value and passes the
                // new state to onSwitchClick.
                switch?.setOnClickListener {
                    val value = !switch!!.isChecked
                    switch?.isChecked = value
                    onSwitchClick(value)
                }
            }
        }
        inner class Item2ViewHolder constructor(itemView: View) : ItemBaseViewHolder(itemView) {
            var leftTv: TextView? = itemView.findViewById(R.id.base_setting_item_2_tv_left)
            var rightTv: TextView? = itemView.findViewById(R.id.base_setting_item_2_tv_right)
            var rightImg: ImageView? = itemView.findViewById(R.id.base_setting_item_2_img_right)

            init {
                // The whole row forwards taps to onItem2Click.
                itemView.setOnClickListener { onItem2Click() }
            }

        }
        inner class Item3ViewHolder constructor(itemView: View) : ItemBaseViewHolder(itemView) {
            /**
             * Set by initMap from mapView; it stays null when the layout has no map view.
             */
            var baiduMap: BaiduMap? = null
            var leftTv: TextView? = itemView.findViewById(R.id.base_setting_item_3_tv)
            var rightTv: TextView? = itemView.findViewById(R.id.base_setting_item_3_tv_right)
            var mapView: MapView? = itemView.findViewById(R.id.base_setting_item_3_mapview)

            init {
                // Each new type-3 holder replaces the activity's map reference, so the bind code
                // works on the latest one.
                mBaiduMapView = mapView
                itemView.setOnClickListener{onItem3Click()}
                // Map taps are forwarded as row clicks, and POI taps return true with no further
                // action. Because of the !!, the type-3 layout must contain the map view.
                mapView!!.map.setOnMapClickListener(object :BaiduMap.OnMapClickListener{
                    override fun onMapPoiClick(poi: MapPoi): Boolean {
                        return true
                    }

                    override fun onMapClick(point: LatLng) {
                        onItem3Click()
                    }
                })
                initMap()
            }

            /**
             * Sets the map up as a preview: normal map type, location layer on, zoom controls
             * hidden and all gestures disabled.
             */
            private fun initMap() {
                if (mapView == null){
                    return
                }
                baiduMap = mapView!!.map
                baiduMap?.mapType = BaiduMap.MAP_TYPE_NORMAL
                // 开启定位图层
                baiduMap?.isMyLocationEnabled = true
                mapView?.showZoomControls(false)
                baiduMap?.uiSettings?.setAllGesturesEnabled(false)
            }

            /**
             * Clears all overlays first, so repeated refreshes leave at most one circle. A stored
             * radius above 1e-8 counts as a fence; otherwise the map centres on mLocation at zoom
             * 14.
             */
            fun refreshOOCircle() {

                baiduMap?.clear()
                if (LocalDataMng.getLocalCfgDataInfo().mapFenceRadio > 0.00000001) {
                    // The circle is centred on the stored fence coordinates, and its radius is
                    // truncated to an Int, so 120.7 becomes 120.
                    val latLng = LatLng(LocalDataMng.getLocalCfgDataInfo().mapFenceLat,
                            LocalDataMng.getLocalCfgDataInfo().mapFenceLng)
                    //画范围框
                    var option: OverlayOptions = CircleOptions().fillColor(ContextCompat.getColor(this@SensorSettingBaseActivity, R.color.mapsfencesetting_circle_inside)).center(latLng)
                            .stroke(Stroke(2, ContextCompat.getColor(this@SensorSettingBaseActivity, R.color.mapsfencesetting_circle_line)))
                            .radius(LocalDataMng.getLocalCfgDataInfo().mapFenceRadio.toInt())
                    baiduMap?.addOverlay(option)
                    //改变显示位置和显示级别
                    val s = LocalDataMng.getLocalCfgDataInfo().mapFenceRadio * 4
                    // s is four times the radius. Adjacent ranges share their end points and the
                    // first match wins, so s = 200 gives 16, not 15. Example: radius 60 gives s =
                    // 240 and level 15; any s above 1,000,000 falls to 3.
                    val zoom = when {
                        s < 100 -> 17
                        s in 100.0..200.0 -> 16
                        s in 200.0..500.0 -> 15
                        s in 500.0..1000.0 -> 14
                        s in 1000.0..2000.0 -> 13
                        s in 2000.0..5000.0 -> 12
                        s in 5000.0..10000.0 -> 11
                        s in 10000.0..20000.0 -> 10
                        s in 20000.0..25000.0 -> 9
                        s in 25000.0..50000.0 -> 8
                        s in 50000.0..100000.0 -> 7
                        s in 100000.0..200000.0 -> 6
                        s in 200000.0..500000.0 -> 5
                        s in 500000.0..1000000.0 -> 4
                        else -> 3
                    }
                    val builder = MapStatus.Builder()
                    // The final zoom is the table level plus 3, so level 17 is shown at 20.
                    builder.target(latLng).zoom(zoom + 3.0f)
                    baiduMap?.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
                } else {
                    val builder = MapStatus.Builder()
                    builder.target(mLocation).zoom(14.0f)
                    baiduMap?.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
                }
            }

        }

        /**
         * Container into which the type-4 bind adds its rows and partitions.
         */
        inner class Item4ViewHolder constructor(itemView: View) : ItemBaseViewHolder(itemView) {
            var containerLL: LinearLayout? = itemView.findViewById(R.id.container_ll)
        }
    }

    /**
     * type picks layout 1 to 4. The meaning of value depends on the type: switch state for 1, a
     * number with -1 as unset for 2, and on when positive for 3. text is the label, or the
     * newline-separated lines for type 4, and imgId 0 means no image.
     */
    inner class SettingItem {
        var type = 1
        var imgId = 0
        var value = 0
        var text = ""
        var viewId = -1
    }

    /**
     * Called when a type-2 row is tapped; the default does nothing.
     */
    open fun onItem2Click() {

    }

    /**
     * Receives the switch state after the tap has already flipped it.
     */
    open fun onSwitchClick(on: Boolean) {

    }

    /**
     * Called when a type-3 row or its map is tapped.
     */
    open fun onItem3Click() {

    }

    /**
     * Rows are read from this list by SettingAdapter. Only mAdapter is attached to the
     * RecyclerView, so change notifications must go through it; onResume also refreshes it.
     */
    var mSettingList: ArrayList<SettingItem>? = null

    /**
     * Plain holder for header and footer views, which are never bound.
     */
    class ViewHolder constructor(itemView: View) : ItemBaseViewHolder(itemView) {

        companion object {

            fun createViewHolder(itemView: View): ViewHolder {
                return ViewHolder(itemView)
            }

        }
    }

    /**
     * Places header views first, inner rows next and footer views last. Header types are 100000
     * plus the insertion index and footer types 200000 plus the index, so inner types must stay
     * below these. Example: one header and three items give four positions; position 0 has type
     * 100000, and positions 1 to 3 map to inner positions 0 to 2.
     */
    inner class HeaderAndFooterWrapper constructor(private val mInnerAdapter: SettingAdapter) : RecyclerView.Adapter<SensorSettingBaseActivity.ItemBaseViewHolder>() {

        private val BASE_ITEM_TYPE_HEADER = 100000
        private val BASE_ITEM_TYPE_FOOTER = 200000

        private val mHeaderViews = SparseArrayCompat<View>()
        private val mFootViews = SparseArrayCompat<View>()

        private fun isHeaderViewPos(position: Int): Boolean {
            return position < mHeaderViews.size()
        }

        private fun isFooterViewPos(position: Int): Boolean {
            return position >= mHeaderViews.size() + getRealItemCount()
        }

        fun addHeaderView(view: View) {
            // Keys grow with each insertion, so the key-sorted order of the SparseArray matches
            // insertion order, and keyAt(position) returns the header at that position.
            mHeaderViews.put(mHeaderViews.size() + BASE_ITEM_TYPE_HEADER, view)
        }

        fun addFootView(view: View) {
            mFootViews.put(mFootViews.size() + BASE_ITEM_TYPE_FOOTER, view)
        }

        /**
         * For a header or footer type, the holder wraps the stored view itself rather than
         * inflating a new one.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemBaseViewHolder {
            if (mHeaderViews.get(viewType) != null) {
                return ViewHolder.createViewHolder(mHeaderViews.get(viewType)!!)
            } else if (mFootViews.get(viewType) != null) {
                return ViewHolder.createViewHolder(mFootViews.get(viewType)!!)
            }
            return mInnerAdapter.onCreateViewHolder(parent, viewType)
        }

        override fun getItemViewType(position: Int): Int {
            if (isHeaderViewPos(position)) {
                return mHeaderViews.keyAt(position)
            } else if (isFooterViewPos(position)) {
                // Index into the footers after the header and inner counts are subtracted.
                // Example: with 1 header and 3 items, position 4 maps to footer 0.
                return mFootViews.keyAt(position - mHeaderViews.size() - getRealItemCount())
            }
            return mInnerAdapter.getItemViewType(position - mHeaderViews.size())
        }

        private fun getRealItemCount(): Int {
            return mInnerAdapter.itemCount
        }

        /**
         * Header and footer views are fixed, so only inner rows are bound.
         */
        override fun onBindViewHolder(holder: ItemBaseViewHolder, position: Int) {
            if (isHeaderViewPos(position)) {
                return
            } else if (isFooterViewPos(position)) {
                return
            }
            mInnerAdapter.onBindViewHolder(holder, position - mHeaderViews.size())
        }

        override fun getItemCount(): Int {
            return mHeaderViews.size() + mFootViews.size() + getRealItemCount()
        }
    }

    abstract class ItemBaseViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * Makes room for dividers through getItemOffsets; onDraw only calls super.
     */
    class SettingDividerItemDecoration constructor(context: Context, orientation: Int) : RecyclerView.ItemDecoration() {

        val HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL

        val VERTICAL_LIST = LinearLayoutManager.VERTICAL

        /**
         * The theme's listDivider drawable sets the divider size. If the theme lacks it, mDivider
         * is null and the !! in getItemOffsets throws.
         */
        private val ATTRS = intArrayOf(android.R.attr.listDivider)

        /**
         * Height in pixels of the band that drawVertical paints below each child.
         */
        val mItemHeight = 56

        var mDivider: Drawable? = null
        var mOrientation: Int = 0
        
        init {
            val a = context.obtainStyledAttributes(ATTRS)
            mDivider = a.getDrawable(0)
            a.recycle()
            setOrientation(orientation)
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // A vertical list gets a gap below each item equal to the divider's intrinsic height;
            // any other orientation gets a gap to the right equal to its intrinsic width.
            if (mOrientation == VERTICAL_LIST) {
                outRect.set(0, 0, 0, mDivider!!.getIntrinsicHeight())
            } else {
                outRect.set(0, 0, mDivider!!.getIntrinsicWidth(), 0)
            }
        }

        fun setOrientation(orientation: Int) {
            mOrientation = orientation
        }

        /**
         * The band spans the parent's width inside its padding. It starts at the child's bottom
         * plus its bottom margin plus its rounded translationY, so it moves with animated rows.
         * Example: bottom 300, margin 8 and translationY 0 give a band from 308 to 364.
         */
        fun drawVertical(c: Canvas, parent: RecyclerView) {
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight

            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                val top = child.bottom + params.bottomMargin
                val translationY = Math.round(ViewCompat.getTranslationY(child))
                val topVal = top + translationY
                val buttomVal = topVal + mItemHeight
                mDivider!!.setBounds(left, topVal, right, buttomVal)

                mDivider!!.draw(c)
            }
        }

        /**
         * The band starts at the child's right edge plus its right margin plus its rounded
         * translationX; its width is the divider's intrinsic height.
         */
        fun drawHorizontal(c: Canvas, parent: RecyclerView) {
            val top = parent.paddingTop
            val bottom = parent.height - parent.paddingBottom

            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                val left = child.right + params.rightMargin
                val translationX = Math.round(ViewCompat.getTranslationX(child))
                val leftVal = left + translationX
                val rightVal = leftVal + mDivider!!.getIntrinsicHeight()

                mDivider!!.setBounds(leftVal, top, rightVal, bottom)
                mDivider!!.draw(c)
            }
        }
    }


    /**
     * Each page object is the ImageView itself, which is why isViewFromObject compares the two
     * directly.
     */
    inner class VpAdapter constructor(private val mImgList: List<Int>) : PagerAdapter() {

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return mImgList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Page views are created with the application context, and tapping any page runs
            // showTipsView.
            val imgView = ImageView(DemoApp.sApplication)
            imgView.setOnClickListener{ showTipsView()}
            container.addView(imgView)
            // Each list entry is a drawable resource id, loaded with center crop.
            Glide.with(DemoApp.sApplication!!).load(mImgList[position]).apply(RequestOptions.centerCropTransform()).into(imgView)
            return imgView
        }

        /**
         * Removes the view that instantiateItem returned for this position.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }



}
