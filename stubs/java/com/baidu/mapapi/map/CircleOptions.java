// Stand-in for the map and location SDK (not served here): a circle overlay, radius in metres.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class CircleOptions extends OverlayOptions {
    private int fillColor;
    private LatLng center;
    private Stroke stroke;
    private int radius;

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public int getFillColor() {
        return fillColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public Stroke getStroke() {
        return stroke;
    }

    /**
     * Paints the circle straight onto the view's canvas on each draw, unlike the SDK, whose own
     * map engine renders overlays.
     */
    @Override
    void draw(Canvas canvas, Projection projection, Paint paint) {
        Point p = projection.toScreenLocation(center);
        float r = projection.metersToPixels(radius, center.latitude);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawCircle(p.x, p.y, r, paint);
        if (stroke != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke.strokeWidth);
            paint.setColor(stroke.color);
            canvas.drawCircle(p.x, p.y, r, paint);
        }
    }
}
