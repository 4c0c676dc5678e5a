// Stand-in for Baidu's com.baidu.location.LocationClient on the platform's LocationManager, under the
// obfuscated member names the app calls: b(listener) registers, b() starts, c() stops.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void b(BDLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Starts updates from the providers the option asks for; a last known fix is delivered at once. */
    public void b() {
        if (manager == null || started) return;
        started = true;
        List<String> providers = new ArrayList<String>();
        if (option.gps) providers.add(LocationManager.GPS_PROVIDER);
        if (option.network) providers.add(LocationManager.NETWORK_PROVIDER);
        Location last = null;
        for (String p : providers) {
            try {
                if (!manager.isProviderEnabled(p)) continue;
                manager.requestLocationUpdates(p, 10000L, 0f, platformListener, Looper.getMainLooper());
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            } catch (SecurityException ignored) {
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (last != null) deliver(last);
    }

    public void c() {
        if (manager == null || !started) return;
        started = false;
        manager.removeUpdates(platformListener);
    }

    private void deliver(Location location) {
        BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude());
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) l.onReceiveLocation(fix);
    }
}
