/* Stand-in for Baidu map's overlay options (a renderer that cannot be had here). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public abstract class OverlayOptions {
    LatLng position;

    public LatLng getPosition() {
        return position;
    }
}
