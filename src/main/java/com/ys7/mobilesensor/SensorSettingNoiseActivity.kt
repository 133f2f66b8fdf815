/*
 * Drives the noise-alarm settings screen: it builds the list rows from the saved local config,
 * starts or stops voice-noise monitoring when the switch is toggled, and keeps the saved config
 * and visible rows in step. Turning the switch on first checks the record-audio permission; when
 * it is missing, a pending flag is set and the request result resumes the switch-on through
 * granted() or shows a settings prompt through denied(). onSwitch writes config and rows at once
 * on the calling thread, while the monitor start or stop runs on a worker thread; a failed start
 * rolls back through onSwitchOff.
 */
package com.ys7.mobilesensor

import android.content.Intent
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

class SensorSettingNoiseActivity : SensorSettingBaseActivity() {

    override fun isOpenedFunctionExplain(functionEnteredStatus: MSFunctionEnteredStatus): Boolean {
        // The explain page counts as seen only when the stored flag is exactly 1.
        return functionEnteredStatus.noiseAlarmEntered == 1
    }

    override fun openFuncExplainPage(functionEnteredStatus: MSFunctionEnteredStatus) {
        openPageByFunc(FunctionEnum.FUNCTION_2_NOISE_ALARM)
        // Set after opening, so a later isOpenedFunctionExplain call on the same status object
        // returns true.
        functionEnteredStatus.noiseAlarmEntered = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mSettingBtn?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ms_btn_sound))
        mSettingTv?.text = FunctionEnum.FUNCTION_2_NOISE_ALARM.functionName
        findViewById<MSTitleBar>(R.id.setting_base_titlebar).apply {
            rightBtn?.visibility = View.INVISIBLE
            setMSTitleBarListener(object : MSTitleBar.MSTitleBarListener {
                override fun onLeftBtnClick() {
                    finish()
                }
            })
        }

        mSettingDescribeTv?.text = FunctionEnum.FUNCTION_2_NOISE_ALARM.functionDescribe
    }

    override fun onResume() {
        // Runs before super.onResume, so the list reflects the current config, including a
        // threshold changed on the threshold screen, before the base resume logic runs.
        initData()
        super.onResume()
    }

    /**
     * Rebuilds mSettingList in place, reusing the existing list object when there is one. Row
     * types are type 1 for the switch (value 1 or 0), type 2 for the threshold and type 4 for the
     * hint text. Rows 2 and 4 appear only while noise detection is enabled in the saved config.
     */
    private fun initData() {
        val localCfgDataInfo = LocalDataMng.getLocalCfgDataInfo()
        if (mSettingList == null) {
            mSettingList = ArrayList()
        } else {
            mSettingList!!.clear()
        }

        var item = SettingItem()
        item.type = 1
        item.text = "噪音检测"
        item.value = if (localCfgDataInfo.isVoiceNoiseEnable) 1 else 0
        mSettingList!!.add(item)

        if (LocalDataMng.getLocalCfgDataInfo().isVoiceNoiseEnable) {
            item = SettingItem()
            item.type = 2
            item.text = "噪音数值设置"
            item.value = localCfgDataInfo.iVoiceNoiseThreadhold
            mSettingList!!.add(item)

            item = SettingItem()
            item.type = 4
            item.text = "开启后会使用麦克风，如其他应用使用对讲功能时，请先关闭噪音检测\n持续触发告警时，每5分钟提醒1次"
            mSettingList!!.add(item)
        }
    }

    override fun hasGotNecessaryPermissions(): Boolean = PackageManager.PERMISSION_GRANTED ==
            (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO))


    override fun requestNecessaryPermissions() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(android.Manifest.permission.RECORD_AUDIO),
            PERMISSION_REQUEST_CODE
        )
    }

    /**
     * Acts only when the permission request came from a switch-on attempt, then clears that
     * pending state so a later grant does not turn the switch on again.
     */
    override fun granted() {
        if (isOpeningFunction) {
            onSwitch(true)
            isOpeningFunction = false
        }
    }

    override fun denied(missedPermissionList: ArrayList<String>) {
        GlobeAlertDialogWrapper(this)
            .setTitle("授权失败提醒")
            .setMessage("噪音检测功能需要录音权限才能运行，请在设置中开启录音(麦克风)权限")
            .setRightButtonOnClickListener("去设置") { dialog ->
                dialog.dismiss()
                // The dialog only opens the app's settings page; the switch stays off until the
                // user toggles it again.
                jumpToAppDetailSettingIntent()
            }
            .setLeftButtonOnClickListener("取消") { dialog ->
                dialog.dismiss()
            }.show()
    }

    override fun onSwitchClick(on: Boolean) {
        super.onSwitchClick(on)
        // Only switching on needs the microphone, so switching off never waits for a permission
        // result.
        if (on && isNeedPermissionCheck() && !hasGotNecessaryPermissions()) {
            isOpeningFunction = true
            // 权限没申请，要先申请
            requestNecessaryPermissions()
            return
        }
        onSwitch(on)
        // onSwitch has already saved the config, so this rebuilds the rows from the saved state.
        initData()
    }

    override fun addScenePics(picList: ArrayList<Int>) {
        picList.add(R.drawable.img_banner_sound)
    }

    override fun initYourHeader(headElements: HeadElements) {
        if (headElements.mTitle != null) {
            headElements.mTitle!!.text = FunctionEnum.FUNCTION_2_NOISE_ALARM.functionName
        }
        if (headElements.mInstruction != null) {
            headElements.mInstruction!!.text = FunctionEnum.FUNCTION_2_NOISE_ALARM.functionDescribe
        }
    }

    private fun onSwitch(isOn: Boolean) {
        // The monitor start or stop runs off the UI thread, and synchronized(this) keeps
        // overlapping toggles from running start and stop at the same time; any dialog or toast
        // goes back through runOnUiThread.
        thread {
            synchronized(this) {
                if (isOn) {
                    val monitorStarted = SensorMonitor.startMonitor(MonitorType.MONITOR_VOICE_NOISE)
                    if (monitorStarted) {
                        OblatixLog.log(EnableEvent(EventKeyEnum.MS_FUNC_ENABLE_NOISE))
                    }
                    if (!monitorStarted) {
                        runOnUiThread {
                            // Below Android M the failure message also mentions the recording
                            // permission having been turned off.
                            val errMsg = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                "请检查是否有其他应用正在进行录音操作"
                            } else {
                                "请检查是否有其他应用正在进行录音操作或者关闭了应用的录音权限"
                            }
                            GlobeAlertDialogWrapper(this@SensorSettingNoiseActivity)
                                .setTitle("噪音提醒开启失败")
                                .setMessage(errMsg)
                                .setOnlyLeftButton()
                                .setLeftButtonOnClickListener("我知道了") { dialog ->
                                    dialog.dismiss()
                                    // Closing the failure dialog reverts the config and rows that
                                    // were already switched on below.
                                    onSwitchOff()
                                }
                                .create().show()
                        }
                    } else {
                        runOnUiThread {
                            Toast.makeText(
                                applicationContext,
                                "使用时请勿开启省电模式或省流量模式",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                } else {
                    SensorMonitor.stopMonitor(MonitorType.MONITOR_VOICE_NOISE)
                }
            }
        }

        // This runs straight away without waiting for the worker thread, so the saved config and
        // list show "on" even if the monitor start later fails.
        if (isOn) {
            val localCfgDataInfo = LocalDataMng.getLocalCfgDataInfo()
            localCfgDataInfo.isVoiceNoiseEnable = true
            // A threshold of -1 means none has been stored yet, so 75 becomes the default: a fresh
            // config is saved with 75 and the new threshold row shows 75.
            if (localCfgDataInfo.iVoiceNoiseThreadhold == -1) {
                localCfgDataInfo.iVoiceNoiseThreadhold = 75
            }

            LocalDataMng.saveLocalCfgDataInfo(localCfgDataInfo)
            var item = SettingItem()
            item.type = 2
            item.text = "噪音数值设置"
            item.value = localCfgDataInfo.iVoiceNoiseThreadhold
            mSettingList!!.add(item)
            item = SettingItem()
            item.type = 4
            item.text = "每5分钟提醒一次"
            mSettingList!!.add(item)

            // Marks the existing switch row as on so the adapter shows the switch as enabled.
            for (settingItem in mSettingList!!) {
                if (settingItem.type == 1) {
                    settingItem.value = 1
                }
            }

            mAdapter?.notifyDataSetChanged()
        } else {
            onSwitchOff()
        }
    }

    fun onSwitchOff() {
        //关
        val localCfgDataInfo = LocalDataMng.getLocalCfgDataInfo()
        localCfgDataInfo.isVoiceNoiseEnable = false
        LocalDataMng.saveLocalCfgDataInfo(localCfgDataInfo)

        // 点击关时清掉噪音数值设置和每5分钟提醒一次列表
        val iter = mSettingList!!.iterator()
        while (iter.hasNext()) {
            val type = iter.next().type
            if (type == 2 || type == 4) {
                iter.remove()
            }
        }
        // Resets the switch row value to 0 so the adapter shows the switch as disabled.
        for (settingItem in mSettingList!!) {
            if (settingItem.type == 1) {
                settingItem.value = 0
            }
        }
        mAdapter?.notifyDataSetChanged()
    }

    override fun onItem2Click() {
        super.onItem2Click()
        // A new threshold is picked up when this screen resumes and initData rereads the config.
        startActivity(Intent(this, NoiseTHSettingActivity::class.java))
    }
}
