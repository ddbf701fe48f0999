/*
 * Keeps one shared copy of the device's newest known location. getInstance creates the single
 * instance lazily and rebinds its context on every call. startMapLocation needs that context: it
 * seeds the value with the newest last known fix among the enabled providers and registers one
 * listener for later updates on the main looper. getLocation then returns whatever the seeding or
 * the listener stored last, or null while no fix is known.
 */
package com.dalvevio.amap;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * 定位：Android LocationManager, keeping the newest location it gives.
 */
public class DalvevioMap {
    private static volatile DalvevioMap mInstance;

    private Context context;
    /**
     * Volatile so a fix written by the listener on the main thread is seen by readers on other
     * threads, such as ViiDeviceInfo building request headers.
     */
    private volatile Location location;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            location = newLocation;
        }
    };

    public static DalvevioMap getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DalvevioMap.class) {
                if (mInstance == null) {
                    mInstance = new DalvevioMap();
                }
            }
        }
        Context app = context.getApplicationContext();
        // Prefers the application context so the singleton does not hold an activity. The field is
        // replaced on every call, so startMapLocation uses the context of the latest caller.
        mInstance.context = app != null ? app : context;
        return mInstance;
    }

    /**
     * Starts from the newest last known location of the enabled providers and listens for updates;
     * without location permission nothing is found.
     */
    public void startMapLocation() {
        Location best = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            // getProviders(true) lists only the providers that are enabled at this moment.
            for (String provider : manager.getProviders(true)) {
                try {
                    Location last = manager.getLastKnownLocation(provider);
                    // Keeps the fix with the latest timestamp. If one provider's last fix has time
                    // 1000 and another's 2000, the second one wins.
                    if (last != null && (best == null || last.getTime() > best.getTime())) {
                        best = last;
                    }
                    // Asks for updates at most every 60 s and only after 100 m of movement. They
                    // are delivered on the main looper, so this also works when called from a
                    // thread without a looper.
                    manager.requestLocationUpdates(provider, 60 * 1000L, 100f, listener, Looper.getMainLooper());
                } catch (SecurityException | IllegalArgumentException e) {
                    // A missing permission or a rejected provider is only logged, and the loop
                    // goes on with the remaining providers.
                    e.printStackTrace();
                }
            }
        }
        // Overwrites any earlier value, even with null when no provider had a last fix.
        location = best;
    }

    public Location getLocation() {
        return location;
    }
}
