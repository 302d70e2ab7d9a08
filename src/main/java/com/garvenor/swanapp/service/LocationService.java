/*
 * Turns raw maps holding "id" and "regionName" into Location objects. It then sorts them by the
 * pinyin head character of each name. Each location gets, as its header id, the index of that
 * character in an A to Z plus "#" table. convertToModel sorts before it assigns the ids, so the
 * ids follow the sorted order.
 */
package com.garvenor.swanapp.service;

import com.garvenor.swanapp.model.Location;
import com.garvenor.swanapp.utils.PinyinUtil;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class LocationService {
	/**
	 * The index in this table is the header id: "A" is 0, "Z" is 25 and "#" is 26.
	 */
	private final String[] headers = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	@SuppressWarnings("rawtypes")
	public List<Location> convertToModel(List<Map<String, Object>> maps) {
		List<Location> locations = new ArrayList<Location>();
		for (Map<String, Object> map : maps) {
			Location location = new Location();
			// A missing "id" or "regionName" key makes toString throw NullPointerException, and
			// the id must parse as a long.
			location.setId(Long.parseLong(map.get("id").toString()));
			location.setName(map.get("regionName").toString());
			locations.add(location);
		}
		setHeaderId(locations);
		return locations;
	}

	private void setHeaderId(List<Location> locations) {
		Collections.sort(locations, new MyComparator());
		for (Location location : locations) {
			for (int i = 0; i < headers.length; i++) {
				// A head character of "B" sets header id 1. A name whose head character matches no
				// entry gets no header id from this loop.
				if (PinyinUtil.getPinYinHeadChar(location.getName()).equals(headers[i])) {
					location.setHeaderId(i);
				}
			}

		}

	}

	public class MyComparator implements Comparator {
		private Collator collator = Collator.getInstance();

		public int compare(Object o1, Object o2) {
			Location location1 = (Location) o1;
			Location location2 = (Location) o2;
			// Only the head character is compared, so names with the same first letter tie.
			// Collections.sort is stable, so tied entries keep their input order.
			CollationKey key1 = collator.getCollationKey(PinyinUtil.getPinYinHeadChar(location1.getName()));
			CollationKey key2 = collator.getCollationKey(PinyinUtil.getPinYinHeadChar(location2.getName()));

			return key1.compareTo(key2);
		}
	}
}
