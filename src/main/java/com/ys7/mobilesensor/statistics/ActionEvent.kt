/*
 * Reports one user action as an ms_user_action event, sending the int key as a string with count
 * 1.
 */
package com.ys7.mobilesensor.statistics

import com.google.gson.annotations.SerializedName

class ActionEvent(key: Int) : BaseMsEvent("ms_user_action") {
    /**
     * 操作key
     */
    @SerializedName("k")
    var key = key.toString()

    /**
     * 操作次数
     */
    @SerializedName("c")
    var count = 1
}
