/* Stand-in for Baidu map's bitmap descriptor factory (a renderer that cannot be had here). */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
