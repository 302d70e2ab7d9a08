/*
 * Stand-in for Baidu map's map (a renderer that cannot be had here): it keeps the overlays and the status
 * it is given, and draws nothing.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    private LatLng target;

    public void setMyLocationEnabled(boolean enabled) {
    }

    public float getMaxZoomLevel() {
        return 21f;
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void animateMapStatus(MapStatusUpdate update) {
        this.target = update.target;
    }

    public LatLng getTarget() {
        return target;
    }

    public void setMapType(int type) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public Object addOverlay(OverlayOptions options) {
        overlays.add(options);
        return options;
    }

    public List<OverlayOptions> getOverlays() {
        return overlays;
    }
}
