/* Stand-in for Baidu location's options (a device service that cannot be had here): kept, not used. */
package com.baidu.location;

public class LocationClientOption {
    public void setOpenGps(boolean openGps) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setServiceName(String serviceName) {
    }

    public void disableCache(boolean disable) {
    }
}
