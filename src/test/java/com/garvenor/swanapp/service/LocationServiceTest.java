/*
 * Checks that LocationService.convertToModel turns region maps into Location objects sorted by the
 * pinyin of their names, with header ids grouping them by head letter.
 */
package com.garvenor.swanapp.service;

import static org.junit.Assert.assertEquals;

import com.garvenor.swanapp.model.Location;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationServiceTest {

    private static Map<String, Object> region(Object id, String name) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        map.put("regionName", name);
        return map;
    }

    @Test
    public void regionsAreSortedAndGroupedByTheirPinyinHeadLetter() {
        List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
        // The input is out of order and mixes String and Integer ids, so the test covers both
        // sorting and both id types.
        maps.add(region("3", "上海"));
        maps.add(region(1, "长春"));
        maps.add(region("2", "北京"));
        List<Location> locations = new LocationService().convertToModel(maps);
        assertEquals("北京", locations.get(0).getName());
        assertEquals(1, locations.get(0).getHeaderId());
        assertEquals("长春", locations.get(1).getName());
        // The Integer id 1 comes back as a long.
        assertEquals(1L, locations.get(1).getId());
        assertEquals(2, locations.get(1).getHeaderId());
        assertEquals(18, locations.get(2).getHeaderId());
    }
}
