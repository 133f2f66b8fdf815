/*
 * Response that adds a license payload of four string fields, each starting out empty.
 */
package com.ys7.mobilesensor.resful.response

class ResultLicense : ResultBase() {
    var licenseInfo = LicenseInfo()

    class LicenseInfo {
        var deviceLicense = ""
        var deviceId = ""
        var deviceSerial = ""
        var productKey = ""
    }
}
