/* Stand-in for Baidu map's bitmap descriptor (a renderer that cannot be had here): a resource id. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
