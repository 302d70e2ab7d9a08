/*
 * Stand-in for Baidu location's client (a device that cannot be had here). Once started it reports one
 * location to its listeners on the main thread: the city and coordinates of the system properties
 * baidu.location.city, baidu.location.latitude and baidu.location.longitude, by default a city of the
 * stand-in server's data.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    /** One report per start: a start while already started reports nothing. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        final BDLocation location = new BDLocation(System.getProperty("baidu.location.city", "长春市"),
                Double.parseDouble(System.getProperty("baidu.location.latitude", "43.8868")),
                Double.parseDouble(System.getProperty("baidu.location.longitude", "125.3245")));
        handler.post(new Runnable() {
            public void run() {
                if (started) {
                    for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
