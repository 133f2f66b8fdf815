/*
 * Runs the settings screen that turns baby-cry detection on and off. Each resume rebuilds the
 * setting rows from the stored local config. Turning the switch on either asks for RECORD_AUDIO
 * first or goes straight to onSwitch. The isOpeningFunction flag carries that pending request
 * through to granted(). onSwitch starts or stops the voice monitor on a background thread and
 * saves the enable flag on the calling thread without waiting for the result. If the monitor fails
 * to start, onSwitchOff later rolls back the saved flag and the rows.
 */
package com.ys7.mobilesensor

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Toast
import com.oblatix.ezvizlog.OblatixLog
import com.ys7.mobilesensor.datamng.LocalDataMng
import com.ys7.mobilesensor.datamng.MSFunctionEnteredStatus
import com.ys7.mobilesensor.sensoracq.MonitorType
import com.ys7.mobilesensor.sensoracq.SensorMonitor
import com.ys7.mobilesensor.statistics.EnableEvent
import com.ys7.mobilesensor.statistics.EventKeyEnum
import com.ys7.mobilesensor.uibase.GlobeAlertDialogWrapper
import com.ys7.mobilesensor.uibase.MSTitleBar
import kotlin.concurrent.thread

class SensorSettingBcdActivity: SensorSettingBaseActivity() {

    override fun isOpenedFunctionExplain(functionEnteredStatus: MSFunctionEnteredStatus): Boolean {
        // The explanation page counts as already seen only when bcdAlarmEntered is exactly 1; any
        // other value opens it again.
        return functionEnteredStatus.bcdAlarmEntered == 1
    }

    override fun openFuncExplainPage(functionEnteredStatus: MSFunctionEnteredStatus) {
        openPageByFunc(FunctionEnum.FUNCTION_1_BCD_ALARM)
        // Setting the flag on the passed object makes a later isOpenedFunctionExplain check on
        // that same object return true.
        functionEnteredStatus.bcdAlarmEntered = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSettingBtn?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ms_btn_cry))
        mSettingTv?.text = FunctionEnum.FUNCTION_1_BCD_ALARM.functionName
        // The right button is hidden, so the left button, which finishes the screen, is the only
        // title bar action.
        findViewById<MSTitleBar>(R.id.setting_base_titlebar).rightBtn?.visibility = View.INVISIBLE
        findViewById<MSTitleBar>(R.id.setting_base_titlebar).setMSTitleBarListener(object: MSTitleBar.MSTitleBarListener{
            override fun onLeftBtnClick() {
                finish()
            }
        })
        mSettingDescribeTv?.text = FunctionEnum.FUNCTION_1_BCD_ALARM.functionDescribe
    }

    override fun addScenePics(picList: ArrayList<Int>) {
        picList.add(R.drawable.img_banner_cry)
    }

    override fun initYourHeader(headElements: HeadElements) {
        headElements.mTitle?.text = FunctionEnum.FUNCTION_1_BCD_ALARM.functionName
        headElements.mInstruction?.text = FunctionEnum.FUNCTION_1_BCD_ALARM.functionDescribe
    }

    override fun onResume() {
        // Rebuilding the list here means the switch reflects the stored config again whenever the
        // screen returns, for example after the system settings page.
        initData()
        super.onResume()
    }

    private fun initData() {
        val info = LocalDataMng.getLocalCfgDataInfo()
        // The same list instance is cleared and refilled when it exists, so rows never pile up
        // across resumes.
        if(mSettingList == null){
            mSettingList = ArrayList()
        }else{
            mSettingList!!.clear()
        }

        // Type 1 is the switch row, whose value is 1 or 0 from isVoiceBcdEnable. onSwitchOff finds
        // it by this type number.
        mSettingList!!.add(SettingItem().apply {
            type = 1
            text = "婴儿哭声检测"
            value = if(info.isVoiceBcdEnable) 1 else 0
        })
        // The type 4 note row exists only while detection is enabled, and onSwitchOff removes rows
        // of that type.
        if(info.isVoiceBcdEnable){
            mSettingList!!.add(SettingItem().apply {
                type = 4
                text = "开启后会使用麦克风，如其他应用使用对讲功能时，请先关闭哭声检测\n" +
                        "持续触发告警时，每5分钟提醒1次"
            })
        }
    }

    override fun hasGotNecessaryPermissions(): Boolean {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
    }

    override fun requestNecessaryPermissions() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_REQUEST_CODE)
    }

    override fun granted() {
        // Only a request that came from turning the switch on continues here. The flag is cleared
        // so a later grant does not start the monitor again.
        if(isOpeningFunction){
            onSwitch(true)
            isOpeningFunction = false
        }
    }

    override fun denied(missedPermissionList: ArrayList<String>) {
        GlobeAlertDialogWrapper(this).setTitle("授权失败提醒").setMessage("哭声检测功能需要录音权限才能运行，请在设置中开启录音(麦克风)权限")
            .setRightButtonOnClickListener("去设置", GlobeAlertDialogWrapper.OnClickListener {
                it.dismiss()
                jumpToAppDetailSettingIntent()
            }).setLeftButtonOnClickListener("取消", GlobeAlertDialogWrapper.OnClickListener {
                it.dismiss()
            }).show()
    }


    override fun onSwitchClick(on: Boolean) {
        super.onSwitchClick(on)
        // Only turning on can need permission. For example, with on = true and the permission
        // missing, the flag is set and the request is made, and the outcome arrives through
        // granted() or denied(). Turning off always goes straight to onSwitch.
        if (on && isNeedPermissionCheck() && !hasGotNecessaryPermissions()) {
            isOpeningFunction = true
            requestNecessaryPermissions()
        } else {
            onSwitch(on)
        }
    }

    private fun onSwitch(on: Boolean) {
        thread {
            // Locking on the activity makes starts and stops from quick repeated toggles run one
            // at a time instead of overlapping on the monitor.
            synchronized(this@SensorSettingBcdActivity) {
                if (on) {
                    var using = SensorMonitor.startMonitor(MonitorType.MONITOR_VOICE_BABYCRYING)
                    if(using){
                        OblatixLog.log(EnableEvent(EventKeyEnum.MS_FUNC_ENABLE_BCD))
                    }
                    // On failure the saved flag stays true until the user taps the dialog button,
                    // which calls onSwitchOff.
                    if (!using) {
                        runOnUiThread {
                            val msg = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                "请检查是否有其他应用正在进行录音操作"
                            } else {
                                "请检查是否有其他应用正在进行录音操作或者关闭了应用的录音权限"
                            }
                            GlobeAlertDialogWrapper(this@SensorSettingBcdActivity).setTitle("哭声提醒开启失败").setMessage(msg)
                                .setOnlyLeftButton().setLeftButtonOnClickListener("我知道了", GlobeAlertDialogWrapper.OnClickListener {
                                    it.dismiss()
                                    onSwitchOff()
                                }).create().show()
                        }
                    } else {
                        runOnUiThread {
                            Toast.makeText(applicationContext, "使用时请勿开启省电模式或省流量模式", Toast.LENGTH_LONG).show()
                        }
                    }
                } else {
                    SensorMonitor.stopMonitor(MonitorType.MONITOR_VOICE_BABYCRYING)
                }
            }

        }

        // This runs right after the thread is launched, so the switch and note row show "on"
        // before the monitor result is known.
        if(on){
            val info = LocalDataMng.getLocalCfgDataInfo()
            info.isVoiceBcdEnable = true
            LocalDataMng.saveLocalCfgDataInfo(info)
            initData()
            mAdapter?.notifyDataSetChanged()
        }else{ // 关闭时，立即交互
            onSwitchOff()
        }
    }

    fun onSwitchOff(){
        val info = LocalDataMng.getLocalCfgDataInfo()
        info.isVoiceBcdEnable = false
        LocalDataMng.saveLocalCfgDataInfo(info)
        // Only the switch row's value is reset here; the type 4 rows are removed in the next loop.
        for (settingItem in mSettingList!!) {
            if(settingItem.type == 1){
                settingItem.value = 0
            }
        }
        // Removal goes through the iterator because removing inside the for-each loop would throw
        // ConcurrentModificationException.
        val iterator = mSettingList!!.iterator()
        while (iterator.hasNext()){
            val settingItem = iterator.next()
            if(settingItem.type == 4){
                iterator.remove()
            }
        }
        mAdapter?.notifyDataSetChanged()
    }
}
