/*
 * Settings screen for the light alarm. It fills the shared base layout with this function's icon,
 * name and description, and rebuilds its SettingItem rows from the config in LocalDataMng on every
 * resume. Toggling the switch writes isLightOnEnable back to that config, rebuilds the rows,
 * refreshes mAdapter, then starts or stops the MONITOR_LIGHT_OPENBOX monitor. Turning it on also
 * logs an EnableEvent and shows a long toast. On API 23 and above, when CAMERA is not yet held, it
 * also shows a dialog that explains the camera request before making it.
 */
package com.ys7.mobilesensor

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.oblatix.ezvizlog.OblatixLog
import com.ys7.mobilesensor.datamng.LocalDataMng
import com.ys7.mobilesensor.datamng.MSFunctionEnteredStatus
import com.ys7.mobilesensor.sensoracq.MonitorType
import com.ys7.mobilesensor.sensoracq.SensorMonitor
import com.ys7.mobilesensor.statistics.EnableEvent
import com.ys7.mobilesensor.statistics.EventKeyEnum
import com.ys7.mobilesensor.uibase.MSTitleBar

class SensorSettingLightActivity : SensorSettingBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mSettingBtn?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ms_btn_photosensitive))
        mSettingTv?.setText(FunctionEnum.FUNCTION_0_LIGHT_ALARM.functionName)

        val msTitleBar = findViewById<MSTitleBar>(R.id.setting_base_titlebar)
        // The right title button is hidden and the left one only closes the screen.
        msTitleBar.rightBtn?.visibility = View.INVISIBLE
        msTitleBar.setMSTitleBarListener(object : MSTitleBar.MSTitleBarListener {
            override fun onLeftBtnClick() {
                finish()
            }
        })

        mSettingDescribeTv?.text = FunctionEnum.FUNCTION_0_LIGHT_ALARM.functionDescribe
    }

    override fun onResume() {
        // Rows are rebuilt before super.onResume() so they already match the stored config, which
        // may have changed while the screen was away.
        initData()
        super.onResume()
    }

    override fun isOpenedFunctionExplain(functionEnteredStatus: MSFunctionEnteredStatus): Boolean {
        // Only a stored value of exactly 1 counts as already seen; 0 or any other value returns
        // false.
        return functionEnteredStatus.lightAlarmEntered == 1
    }

    override fun openFuncExplainPage(functionEnteredStatus: MSFunctionEnteredStatus) {
        openPageByFunc(FunctionEnum.FUNCTION_0_LIGHT_ALARM)
        // The flag is only set on the passed object; this method does not save it.
        functionEnteredStatus.lightAlarmEntered = 1
    }


    override fun addScenePics(picList: ArrayList<Int>) {
        picList.add(R.drawable.img_banner_photosensitive)
    }

    override fun initYourHeader(headElements: HeadElements) {
        if (headElements.mTitle != null) {
            headElements.mTitle!!.text = FunctionEnum.FUNCTION_0_LIGHT_ALARM.functionName
        }
        if (headElements.mInstruction != null) {
            headElements.mInstruction!!.text = FunctionEnum.FUNCTION_0_LIGHT_ALARM.functionDescribe
        }
    }

    /**
     * Builds one switch row (type 1, value 1 or 0 from isLightOnEnable), plus a type 4 text row
     * only while enabled, so the list holds 2 rows when on and 1 when off. The existing list is
     * cleared in place rather than replaced, so any holder of that same list object sees the new
     * rows.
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
        item1.text = "光感检测"
        item1.value = if (cfgDataInfo.isLightOnEnable) 1 else 0
        mSettingList!!.add(item1)

        if (cfgDataInfo.isLightOnEnable) {
            val item2 = SettingItem()
            item2.type = 4
            item2.text = "手机置于无光环境时（如储物柜）开始检测，当检测到光线时进行告警\n持续触发告警时，每5分钟提醒1次"
            mSettingList!!.add(item2)
        }


    }

    override fun onSwitchClick(on: Boolean) {
        val cfgDataInfo = LocalDataMng.getLocalCfgDataInfo()
        // The config is read fresh, changed and saved before initData runs, because initData reads
        // the flag back from LocalDataMng.
        cfgDataInfo.isLightOnEnable = on
        LocalDataMng.saveLocalCfgDataInfo(cfgDataInfo)
        initData()
        mAdapter?.notifyDataSetChanged()

        if (on) {
            SensorMonitor.startMonitor(MonitorType.MONITOR_LIGHT_OPENBOX)
            OblatixLog.log(EnableEvent(EventKeyEnum.MS_FUNC_ENABLE_LIGHT))
            // The toast and the dialog are both UI work, so they are posted to the UI thread.
            runOnUiThread {
                Toast.makeText(
                    applicationContext,
                    "使用时请勿开启省电模式或省流量模式", Toast.LENGTH_LONG
                )
                    .show()
                showCameraPermissionRequestDialog()
            }
        } else {
            SensorMonitor.stopMonitor(MonitorType.MONITOR_LIGHT_OPENBOX)
        }
    }

    private fun showCameraPermissionRequestDialog() {
        // Runtime permission requests exist only from API 23 (M); below that, no dialog is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasThePermission(NeededPermissionEnum.CAMERA)) {
                val textView = TextView(this)
                textView.text = "您将收到相机权限申请提示，请授予相机权限，以便在开箱报警时使用闪光功能"
                textView.setPadding(200, 100, 200, 100)

                val builder = AlertDialog.Builder(this)
                builder.setTitle("权限申请说明")
                builder.setView(textView)

                builder.setPositiveButton(
                    "需要"
                ) { dialog, which ->
                    dialog.dismiss()
                    // The request is made only after the user accepts; declining just closes the
                    // dialog. The result comes back through onRequestPermissionsResult with
                    // CAMERA's mRequestCode.
                    requestPermissions(
                        arrayOf<String>(NeededPermissionEnum.CAMERA.mValue),
                        NeededPermissionEnum.CAMERA.mRequestCode
                    )
                }

                builder.setNegativeButton(
                    "不需要"
                ) { dialog, which -> dialog.dismiss() }

                builder.show()
            }
        }
    }
}
