/*
 * Shows the fall-detection settings page: a title bar whose left button closes the page, a banner
 * image, a header with the function name and description, and a list holding one switch item and
 * one description item. Each time the page resumes, the switch state is read from LocalDataMng's
 * local config. Flipping the switch starts or stops the fall monitor in SensorMonitor and writes
 * the new flag back to that same config. The explain-page hooks read and set the fallAlarmEntered
 * flag on the MSFunctionEnteredStatus object that the base class passes in.
 */
package com.ys7.mobilesensor;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.oblatix.ezvizlog.OblatixLog;
import com.ys7.mobilesensor.datamng.LocalDataMng;
import com.ys7.mobilesensor.datamng.MSFunctionEnteredStatus;
import com.ys7.mobilesensor.datamng.MSLocalCfgInfo;
import com.ys7.mobilesensor.sensoracq.MonitorType;
import com.ys7.mobilesensor.sensoracq.SensorMonitor;
import com.ys7.mobilesensor.statistics.EnableEvent;
import com.ys7.mobilesensor.statistics.EventKeyEnum;
import com.ys7.mobilesensor.uibase.MSTitleBar;

import java.util.ArrayList;

/**
 * 跌倒检测功能详情页
 * @see MonitorType#MONITOR_FALL_DETECTOR
 */
public class SensorSettingFallActivity extends SensorSettingBaseActivity {
    /**
     * Only a stored value of exactly 1 counts as entered; 0 or any other number means the explain
     * page has not been seen yet.
     */
    @Override
    protected boolean isOpenedFunctionExplain(MSFunctionEnteredStatus localData) {
        //返回是否进入过功能说明页面
        return localData.getFallAlarmEntered() == 1;
    }

    /**
     * The flag is set before the page opens, so a later isOpenedFunctionExplain call on the same
     * object returns true.
     */
    @Override
    protected void openFuncExplainPage(MSFunctionEnteredStatus localData) {
        //1、记录已经进入过功能说明页面
        localData.setFallAlarmEntered(1);

        //2、打开功能说明页面
        openPageByFunc(FunctionEnum.FUNCTION_4_FALL_ALARM);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏添加按钮
        MSTitleBar titleBar = findViewById(R.id.setting_base_titlebar);
        // INVISIBLE keeps the button's space in the title bar, unlike GONE, so the title layout
        // does not shift.
        titleBar.getRightBtn().setVisibility(View.INVISIBLE);
        titleBar.setMSTitleBarListener(new MSTitleBar.MSTitleBarListener() {
            @Override
            public void onLeftBtnClick() {
                SensorSettingFallActivity.this.finish();
            }

            // The right button is hidden, so this handler does nothing.
            @Override
            public void onRightBtnClick() {

            }
        });
    }

    @Override
    protected void addScenePics(ArrayList<Integer> pics) {
        //添加banner图片
        pics.add(R.drawable.img_banner_fall);
    }

    @Override
    protected void initYourHeader(HeadElements headElements) {
        // Either header view may be null; each one is filled in only when it is present.
        if (headElements.getMTitle() != null)
            headElements.getMTitle().setText(FunctionEnum.FUNCTION_4_FALL_ALARM.getFunctionName());

        if (headElements.getMInstruction() != null)
            headElements.getMInstruction().setText(
                    FunctionEnum.FUNCTION_4_FALL_ALARM.getFunctionDescribe());
    }

    @Override
    protected void onResume() {
        //刷新设置项
        initItems();

        super.onResume();
    }

    private void initItems() {
        //配置从本地读取
        ArrayList<SettingItem> items = new ArrayList<>();
        //1、找到本地项目
        SettingItem localItem = new SettingItem();

        // An enabled flag maps to item value 1 and a disabled flag to 0.
        if (LocalDataMng.INSTANCE.getLocalCfgDataInfo().isFallOnEnable()) {
            localItem.setValue(1);
        } else {
            localItem.setValue(0);
        }

        localItem.setType(1);
        localItem.setText(FunctionEnum.FUNCTION_4_FALL_ALARM.getFunctionName());
        items.add(localItem);

        //对应尾部描述
        SettingItem descItem = new SettingItem();
        descItem.setType(4);
        descItem.setText("当放置在箱包或其他物体上的手机感应到跌落时进行告警");
        items.add(descItem);

        setMSettingList(items);
    }

    @Override
    public void onSwitchClick(boolean value) {
        if (value) {
            // The long toast and the enable event are both sent only when the switch turns on;
            // turning it off just stops the monitor.
            Toast.makeText(getApplicationContext(),"使用时请勿开启省电模式或省流量模式", Toast.LENGTH_LONG).show();
            //启动传感器
            SensorMonitor.INSTANCE.startMonitor(MonitorType.MONITOR_FALL_DETECTOR);
            //埋点数据
            OblatixLog.log(new EnableEvent(EventKeyEnum.MS_FUNC_ENABLE_FALL));
        } else {
            //关闭传感器
            SensorMonitor.INSTANCE.stopMonitor(MonitorType.MONITOR_FALL_DETECTOR);
        }

        //将设置结果写入到本地
        MSLocalCfgInfo cfgInfo = LocalDataMng.INSTANCE.getLocalCfgDataInfo();
        cfgInfo.setFallOnEnable(value);
        LocalDataMng.INSTANCE.saveLocalCfgDataInfo(cfgInfo);
    }
}
