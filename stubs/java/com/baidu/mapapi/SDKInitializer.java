// Stand-in for the map and location SDK (not served here): keeps the application context and the coordinate type.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;
    private static CoordType sCoordType = CoordType.BD09LL;

    public static void initialize(Context context) {
        sContext = context;
    }

    public static void setCoordType(CoordType coordType) {
        sCoordType = coordType;
    }
}
