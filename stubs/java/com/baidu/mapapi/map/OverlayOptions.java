// Stand-in for the map and location SDK (not served here): an overlay that MapView draws.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class OverlayOptions {
    abstract void draw(Canvas canvas, Projection projection, Paint paint);
}
