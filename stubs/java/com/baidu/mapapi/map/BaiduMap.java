// Stand-in for the map and location SDK (not served here): the map controller of a MapView: status, overlays, location layer and listeners.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    // Default view: Beijing at zoom 12.
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private int mapType = MAP_TYPE_NORMAL;
    final List<OverlayOptions> overlays = new ArrayList<>();
    boolean myLocationEnabled;
    MyLocationData myLocationData;
    MyLocationConfiguration myLocationConfiguration;
    private OnMapClickListener clickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapLoadedCallback loadedCallback;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        mapView.invalidate();
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        mapView.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        mapView.invalidate();
    }

    /** Removes all overlays. */
    public void clear() {
        overlays.clear();
        mapView.invalidate();
    }

    public Projection getProjection() {
        return new Projection(status, mapView.getWidth(), mapView.getHeight());
    }

    /** In-between statuses an animation passes through, the last one being the target. */
    private static final int ANIMATION_STEPS = 4;

    /**
     * Animates from the view's queue, so the listener sees the laid-out view: the map passes in a few
     * steps from its current status to the update's, each step reported through onMapStatusChange
     * with the map (and its projection) at that step, then the target through onMapStatusChangeFinish.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        mapView.post(() -> {
            MapStatus from = status;
            MapStatus next = update.status;
            LatLng target = next.target != null ? next.target : from.target;
            float zoom = Float.isNaN(next.zoom) ? from.zoom : next.zoom;
            OnMapStatusChangeListener listener = statusChangeListener;
            if (listener != null) {
                listener.onMapStatusChangeStart(from);
            }
            for (int i = 1; i <= ANIMATION_STEPS; i++) {
                double f = (double) i / ANIMATION_STEPS;
                status = i == ANIMATION_STEPS ? new MapStatus(target, zoom) : new MapStatus(
                        new LatLng(from.target.latitude + (target.latitude - from.target.latitude) * f,
                                from.target.longitude + (target.longitude - from.target.longitude) * f),
                        (float) (from.zoom + (zoom - from.zoom) * f));
                mapView.invalidate();
                if (listener != null) {
                    listener.onMapStatusChange(status);
                }
            }
            if (listener != null) {
                listener.onMapStatusChangeFinish(status);
            }
        });
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    /** Called once the view has been laid out, or right away (from the view's queue) if it already was. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (mapView.loaded) {
            mapView.post(this::notifyLoaded);
        }
    }

    void notifyLoaded() {
        if (loadedCallback != null) {
            loadedCallback.onMapLoaded();
        }
    }

    void click(int x, int y) {
        if (clickListener != null) {
            clickListener.onMapClick(getProjection().fromScreenLocation(new Point(x, y)));
        }
    }
}
