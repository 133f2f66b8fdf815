// Stand-in for the map and location SDK (not served here): the map's gesture settings.
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean allGesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
