package com.baidu.location;

/** Stand-in for the Baidu location SDK (a location service, not served): the location listener. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
