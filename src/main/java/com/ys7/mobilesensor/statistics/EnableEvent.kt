/*
 * Reports a feature-enable event, sending the enum's numeric value as a string.
 */
package com.ys7.mobilesensor.statistics

import com.google.gson.annotations.SerializedName

class EnableEvent(key: EventKeyEnum) : BaseMsEvent("ms_func_enable") {
    @SerializedName("value")
    var key = key.value.toString()
}
