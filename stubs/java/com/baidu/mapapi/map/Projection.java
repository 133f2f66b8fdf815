// Stand-in for the map and location SDK (not served here): Web-Mercator conversions for one map status and view size (256-px tiles).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    /** Metres per pixel at the equator at zoom 0: 2 * PI * 6378137 / 256. */
    private static final double EQUATOR_METERS_PER_PIXEL = 156543.03392;

    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.worldSize = 256 * Math.pow(2, status.zoom);
        this.centerX = worldX(status.target.longitude);
        this.centerY = worldY(status.target.latitude);
        this.width = width;
        this.height = height;
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    /** Screen pixel of a position, the map centre being the view's centre; null for null. */
    public Point toScreenLocation(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        return new Point((int) Math.round(worldX(latLng.longitude) - centerX + width / 2.0),
                (int) Math.round(worldY(latLng.latitude) - centerY + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = point.x - width / 2.0 + centerX;
        double y = point.y - height / 2.0 + centerY;
        double longitude = x / worldSize * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }

    /** Pixels that the given metres span at the equator. */
    public float metersToEquatorPixels(float meters) {
        return (float) (meters * worldSize / 256 / EQUATOR_METERS_PER_PIXEL);
    }

    /** Pixels that the given metres span at a latitude (Mercator stretches by 1/cos). */
    float metersToPixels(double meters, double latitude) {
        return (float) (metersToEquatorPixels((float) meters) / Math.cos(Math.toRadians(latitude)));
    }
}
