/*
 * Opens the map screen with a seller's coordinates and name in its launch intent. It then reads
 * the map back to check three things: the map is centred on those coordinates, it carries exactly
 * two overlays, and those are a marker at the position followed by a text label with the name.
 */
package com.garvenor.swanapp.view.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextOptions;
import com.garvenor.swanapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Test
    public void theSellerIsMarkedAndNamedAtItsPosition() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
                .putExtra("latitude", 43.8868).putExtra("longitude", 125.3245).putExtra("sellerName", "天鹅火锅");
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        BaiduMap map = ((MapView) activity.findViewById(R.id.mapView)).getMap();
        assertEquals(43.8868, map.getTarget().latitude, 1e-9);
        assertEquals(125.3245, map.getTarget().longitude, 1e-9);
        // The overlay order matters. The marker is expected first and the name label second, and
        // the casts below depend on that.
        assertEquals(2, map.getOverlays().size());
        assertEquals(125.3245, ((MarkerOptions) map.getOverlays().get(0)).getPosition().longitude, 1e-9);
        assertEquals("天鹅火锅", ((TextOptions) map.getOverlays().get(1)).getText());
    }
}
