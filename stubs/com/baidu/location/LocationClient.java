package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK (a location service, not served): the location client. No location is looked up: registered listeners get a location only when a
 * test's own call hands one to setTestLocation.
 */
public class LocationClient {
    private static final List<BDLocationListener> LISTENERS = new ArrayList<BDLocationListener>();

    private LocationClientOption option;

    public LocationClient(Context context) {
    }

    /** For tests: delivers this location to every registered listener. */
    public static void setTestLocation(BDLocation location) {
        List<BDLocationListener> copy;
        synchronized (LISTENERS) {
            copy = new ArrayList<BDLocationListener>(LISTENERS);
        }
        for (BDLocationListener listener : copy) {
            listener.onReceiveLocation(location);
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.remove(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }
}
