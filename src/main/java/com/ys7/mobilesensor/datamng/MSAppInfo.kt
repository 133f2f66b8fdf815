/*
 * Stored app record. The one-argument constructor fixes id 1 and generates a random hc.
 */
package com.ys7.mobilesensor.datamng

import java.util.UUID

data class MSAppInfo(
    var id: Long = 1,
    var appVersion: String = "",
    var showAddTips: Int = 0,
    var hc: String = ""
){
    constructor(appVersion: String): this(1, appVersion, 0, UUID.randomUUID().toString())
}
