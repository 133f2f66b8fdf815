// Stand-in for the map and location SDK (not served here): a plain map area (light background, tile grid) with the map's overlays, the location
// layer and the child views placed by MapViewLayoutParams. No tiles, zoom controls or scale bar.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public class MapView extends ViewGroup {
    private static final int TILE_SIZE = 256;

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX;
    private float downY;
    /** Set on the first layout, when the map-loaded callback is sent. */
    boolean loaded;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * The argument is ignored in this stub, whereas the SDK's map view shows or hides its zoom
     * buttons with this call.
     */
    public void showZoomControls(boolean show) {
    }

    /**
     * Ignored here as well; in the SDK this call moves the scale bar to the given point.
     */
    public void setScaleControlPosition(Point point) {
    }

    /**
     * Empty, like onPause and onDestroy below, whereas the SDK's map view pauses, resumes and
     * frees its map rendering through these calls.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    /** Each child's point is its bottom centre. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Point point = ((MapViewLayoutParams) child.getLayoutParams()).point;
            int left = point.x - child.getMeasuredWidth() / 2;
            int top = point.y - child.getMeasuredHeight();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (!loaded) {
            loaded = true;
            post(map::notifyLoaded);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF5F3EE);
        Projection projection = map.getProjection();

        // Tile borders, moving with the map centre.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0xFFE4E1DA);
        Point origin = projection.toScreenLocation(new LatLng(0, 0));
        for (int x = Math.floorMod(origin.x, TILE_SIZE); x < getWidth(); x += TILE_SIZE) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (int y = Math.floorMod(origin.y, TILE_SIZE); y < getHeight(); y += TILE_SIZE) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }

        for (OverlayOptions overlay : map.overlays) {
            overlay.draw(canvas, projection, paint);
        }

        MyLocationData data = map.myLocationData;
        if (map.myLocationEnabled && data != null) {
            Point p = projection.toScreenLocation(new LatLng(data.latitude, data.longitude));
            MyLocationConfiguration config = map.myLocationConfiguration;
            Bitmap marker = null;
            if (config != null) {
                float r = projection.metersToPixels(data.accuracy, data.latitude);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(config.accuracyCircleFillColor);
                canvas.drawCircle(p.x, p.y, r, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                paint.setColor(config.accuracyCircleStrokeColor);
                canvas.drawCircle(p.x, p.y, r, paint);
                if (config.customMarker != null) {
                    marker = config.customMarker.getBitmap(getResources());
                }
            }
            if (marker != null) {
                canvas.drawBitmap(marker, p.x - marker.getWidth() / 2f, p.y - marker.getHeight() / 2f, null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFF3385FF);
                canvas.drawCircle(p.x, p.y, 8 * getResources().getDisplayMetrics().density, paint);
            }
        }
    }

    /** A tap (no move beyond the touch slop) reports the position under it to the click listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are acted on: drags and pinches leave the map where it is, unlike the SDK's
        // view, which pans and zooms under these gestures.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                    map.click((int) event.getX(), (int) event.getY());
                }
                break;
        }
        return true;
    }
}
