/*
 * Builds a status report with a fixed business id, version, flag and type, plus a list of
 * channels, each holding config entries with a type, status and string value.
 */
package com.ys7.mobilesensor.datamng

import java.util.ArrayList

class StatusReportInfo {
    var BusiID = 4600
    var Version = 1
    var Flag = 1
    var Type =  "MONITOCONFIG"
    var Value:ArrayList<ChannelConfig> = ArrayList()

    class ChannelConfig(){
        var channel: Int = 0
        var config: ArrayList<ConfigInfo> = ArrayList()
    }

    class ConfigInfo() {
        var type: String = ""
        var status: Int = 0
        var value: String = ""
    }
}
