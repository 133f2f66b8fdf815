/*
 * Response that carries client version details in a nested ClientVersionInfo, with every field
 * stored as a string that starts out empty.
 */
package com.ys7.mobilesensor.resful.response

import java.io.Serializable

class ResultUpgradeInfo : ResultBase() {
    var clientVersionInfo = ClientVersionInfo()

    /**
     * This nested holder implements Serializable, while the response wrapper around it does not.
     */
    class ClientVersionInfo : Serializable {
        var incrementalPackageMd5 = ""
        var changeLog = ""
        var incrementalPackageUrl = ""
        var latestVersion = ""
        var slienceUpdate = ""
        var updateType = ""
        var updatePackageMd5 = ""
        var updatePackageSize = ""
        var updatePackageUrl = ""
    }
}
