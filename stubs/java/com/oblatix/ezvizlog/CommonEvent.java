/* Plain stand-in for the Oblatix log SDK (com.oblatix.ezvizlog), not the real one. */
package com.oblatix.ezvizlog;

import com.google.gson.annotations.SerializedName;

/**
 * Base of every event given to OblatixLog.log; subclasses add their fields, which Gson writes
 * under their own names or @SerializedName.
 */
public class CommonEvent {
    /** Name of the event, e.g. "ms_user_stay". */
    @SerializedName("systemName")
    private final String systemName;

    public CommonEvent(String systemName) {
        this.systemName = systemName;
    }
}
