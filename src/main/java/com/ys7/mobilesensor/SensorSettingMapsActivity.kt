/*
 * Settings screen for the location fence alarm, built on the same base layout and row list as the
 * light screen. The stored flag isMapLocation decides the rows: a switch, then, while on, a fence
 * row carrying the stored fence radius, and a text row when that radius is above zero. Switching
 * on first checks ACCESS_FINE_LOCATION; if it is missing, isOpeningFunction is set and the request
 * is made, and granted or denied later finishes the switch-on. onSwitch saves the flag, rebuilds
 * the rows and starts or stops MONITOR_GPS_FENCE, while the embedded map view follows the
 * activity's resume and pause.
 */
package com.ys7.mobilesensor

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Toast
import com.baidu.mapapi.model.LatLng
import com.oblatix.ezvizlog.OblatixLog
import com.ys7.mobilesensor.datamng.LocalDataMng
import com.ys7.mobilesensor.datamng.MSFunctionEnteredStatus
import com.ys7.mobilesensor.sensoracq.MonitorType
import com.ys7.mobilesensor.sensoracq.SensorMonitor
import com.ys7.mobilesensor.statistics.EnableEvent
import com.ys7.mobilesensor.statistics.EventKeyEnum
import com.ys7.mobilesensor.uibase.GlobeAlertDialogWrapper
import com.ys7.mobilesensor.uibase.MSTitleBar

class SensorSettingMapsActivity : SensorSettingBaseActivity() {

    /**
     * Makes the go-to-settings dialog in denied appear at most once per activity instance.
     */
    private var firstTips = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // The location comes from the intent extras, with fixed defaults when an extra is absent.
        // It is set before super.onCreate so it is already in place while the base class's
        // onCreate runs.
        mLocation = LatLng(
            intent.getDoubleExtra(LOCATION_LAT, 30.214690),
            intent.getDoubleExtra(LOCATION_LNG, 120.227476)
        )
        super.onCreate(savedInstanceState)
        mSettingBtn?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ms_btn_action_alarm))
        mSettingTv?.setText(FunctionEnum.FUNCTION_3_MAPS_ALARM.functionName)

        val msTitleBar = findViewById<MSTitleBar>(R.id.setting_base_titlebar)
        msTitleBar.rightBtn?.visibility = View.INVISIBLE
        msTitleBar.setMSTitleBarListener(object : MSTitleBar.MSTitleBarListener {
            override fun onLeftBtnClick() {
                finish()
            }
        })

        mSettingDescribeTv?.text = FunctionEnum.FUNCTION_3_MAPS_ALARM.functionDescribe
    }

    override fun onResume() {
        initData()
        super.onResume()
        // The map view is resumed after the activity itself, and paused before it in onPause.
        mBaiduMapView?.onResume()
    }

    override fun onPause() {
        mBaiduMapView?.onPause()
        super.onPause()
    }

    override fun isOpenedFunctionExplain(functionEnteredStatus: MSFunctionEnteredStatus): Boolean {
        return functionEnteredStatus.mapsAlarmEntered == 1
    }

    override fun openFuncExplainPage(functionEnteredStatus: MSFunctionEnteredStatus) {
        openPageByFunc(FunctionEnum.FUNCTION_3_MAPS_ALARM)
        functionEnteredStatus.mapsAlarmEntered = 1
    }

    /**
     * Only fine location is checked, so holding coarse location alone counts as not granted.
     */
    override fun hasGotNecessaryPermissions(): Boolean {
        return (ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
                == PackageManager.PERMISSION_GRANTED)
    }

    override fun requestNecessaryPermissions() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION),
            PERMISSION_REQUEST_CODE
        )
    }

    override fun granted() {
        // 权限已被授予
        if (isOpeningFunction) {
            onSwitch(true)
            isOpeningFunction = false
        }
    }

    override fun denied(missedPermissionList: ArrayList<String>) {
        // 权限没有被完全授予，首次提示用户到设置界面开启
        if (isOpeningFunction) {
            onSwitch(true)
            isOpeningFunction = false
        }

        // The dialog is shown only on the first denial; later denials just finish the switch-on.
        if (firstTips) {
            firstTips = false
            GlobeAlertDialogWrapper(this)
                .setTitle("授权失败提醒")
                .setMessage("开启定位权限能让设备定位更为精确，建议您在设置中开启定位权限")
                .setRightButtonOnClickListener("去设置", {
                    it.dismiss()
                    jumpToAppDetailSettingIntent()
                })
                .setLeftButtonOnClickListener("取消", {
                    it.dismiss()
                })
                .show()
        }
    }

    override fun addScenePics(picList: ArrayList<Int>) {
        picList.add(R.drawable.img_banner_location)
    }

    override fun initYourHeader(headElements: HeadElements) {
        if (headElements.mTitle != null) {
            headElements.mTitle!!.text = FunctionEnum.FUNCTION_3_MAPS_ALARM.functionName
        }
        if (headElements.mInstruction != null) {
            headElements.mInstruction!!.text = FunctionEnum.FUNCTION_3_MAPS_ALARM.functionDescribe
        }
    }


    override fun onItem3Click() {
        super.onItem3Click()
        // After the base handling, opens MapsFenceSetting. On return, onResume rebuilds the rows,
        // so any change that screen made to the stored config shows up.
        startActivity(Intent(this@SensorSettingMapsActivity, MapsFenceSetting::class.java))
    }

    /**
     * Rows by case: off gives 1 row; on with radius 0 gives 2; on with radius 500 gives 3. toInt()
     * drops any fraction, so a radius under 1 counts as 0 and hides the text row.
     */
    private fun initData() {
        val cfgDataInfo = LocalDataMng.getLocalCfgDataInfo()

        if (null == mSettingList) {
            mSettingList = ArrayList()
        } else {
            mSettingList!!.clear()
        }

        val item1 = SettingItem()
        item1.type = 1
        item1.text = "设备定位"
        item1.value = if (cfgDataInfo.isMapLocation) 1 else 0
        mSettingList!!.add(item1)

        if (cfgDataInfo.isMapLocation) {
            val item2 = SettingItem()
            item2.type = 3
            item2.text = "告警区域设置（离开此区域时告警）"
            item2.value = cfgDataInfo.mapFenceRadio.toInt()
            mSettingList!!.add(item2)

            if (item2.value > 0) {
                val item3 = SettingItem()
                item3.type = 4
                item3.text = "持续触发告警时，每5分钟提醒1次"
                mSettingList!!.add(item3)
            }
        }
    }

    override fun onSwitchClick(on: Boolean) {
        super.onSwitchClick(on)
        // Permissions are checked only when switching on and only when isNeedPermissionCheck()
        // allows it; switching off never waits for them.
        if (on && isNeedPermissionCheck()) {
            if (!hasGotNecessaryPermissions()) {
                // Returns without saving anything, so the config stays unchanged until granted or
                // denied calls onSwitch(true).
                isOpeningFunction = true
                requestNecessaryPermissions()
                return
            }
        }
        onSwitch(on)
    }

    private fun onSwitch(on: Boolean) {
        // Reads the config, updates isMapLocation and saves it before initData, which reads the
        // flag back to decide which rows to show.
        val cfgDataInfo = LocalDataMng.getLocalCfgDataInfo()
        cfgDataInfo.isMapLocation = on
        LocalDataMng.saveLocalCfgDataInfo(cfgDataInfo)
        initData()
        mBaiduMapView?.onPause()
        mAdapter?.notifyDataSetChanged()

        if (on) {
            SensorMonitor.startMonitor(MonitorType.MONITOR_GPS_FENCE)
            OblatixLog.log(EnableEvent(EventKeyEnum.MS_FUNC_ENABLE_MAPS))
            // The toast is posted to the UI thread because the callers include the permission
            // result paths.
            runOnUiThread {
                Toast.makeText(
                    applicationContext,
                    "使用时请勿开启省电模式或省流量模式", Toast.LENGTH_LONG
                )
                    .show()
            }
        } else {
            SensorMonitor.stopMonitor(MonitorType.MONITOR_GPS_FENCE)
        }
    }

    companion object {
        /**
         * Intent extra keys that callers use to pass the starting latitude and longitude.
         */
        const val LOCATION_LAT = "location_lat"
        const val LOCATION_LNG = "location_lng"
    }
}
