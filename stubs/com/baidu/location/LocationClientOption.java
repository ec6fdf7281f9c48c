package com.baidu.location;

/** Stand-in for the Baidu location SDK (a location service, not served): the request options (kept, not used: no location is looked up). */
public class LocationClientOption {
    /**
     * Only Battery_Saving is defined; the SDK's enum also has high-accuracy and device-sensor
     * modes.
     */
    public enum LocationMode {
        Battery_Saving
    }

    private LocationMode locationMode;
    private String coorType;
    private int scanSpan;
    private boolean needAddress;
    private boolean openGps;
    private boolean locationNotify;
    private boolean ignoreKillProcess;
    private boolean enableSimulateGps;
    private boolean needLocationDescribe;
    private boolean needLocationPoiList;

    public void setLocationMode(LocationMode mode) { locationMode = mode; }
    public void setCoorType(String type) { coorType = type; }
    public void setScanSpan(int span) { scanSpan = span; }
    public void setIsNeedAddress(boolean need) { needAddress = need; }
    public void setOpenGps(boolean open) { openGps = open; }
    public void setLocationNotify(boolean notify) { locationNotify = notify; }
    public void setIgnoreKillProcess(boolean ignore) { ignoreKillProcess = ignore; }
    public void setEnableSimulateGps(boolean enable) { enableSimulateGps = enable; }
    public void setIsNeedLocationDescribe(boolean need) { needLocationDescribe = need; }
    public void setIsNeedLocationPoiList(boolean need) { needLocationPoiList = need; }
}
