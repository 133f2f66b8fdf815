// Stand-in for the map and location SDK (not served here): takes its fixes from Android's LocationManager
// (GPS and network providers) instead of the SDK's location servers; coordinates are passed on unconverted.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final LocationListener locationListener = this::deliver;
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Asks every present provider for fixes at the scan span, on the main thread, and hands over the
     * newest last known fix right after.
     */
    public void start() {
        Location last = null;
        List<String> present = locationManager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (!present.contains(provider)) {
                continue;
            }
            locationManager.requestLocationUpdates(provider, option.scanSpan, 0, locationListener, Looper.getMainLooper());
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        if (last != null) {
            Location fix = last;
            handler.post(() -> deliver(fix));
        }
    }

    public void stop() {
        locationManager.removeUpdates(locationListener);
        handler.removeCallbacksAndMessages(null);
    }

    private void deliver(Location location) {
        BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
