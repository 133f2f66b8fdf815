package com.ys7.mobilesensor.setting

/**
 * One row of the side menu.
 */
class SettingItemViewInfo(val type: SettingItemTypeEnum, val name: String) {

    enum class SettingItemTypeEnum {
        SETTING_TYPE_USERAGREEMENT,
        SETTING_TYPE_MOREFUNCTION,
        SETTING_TYPE_ABOUTUS
    }
}
