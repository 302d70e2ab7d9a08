/*
 * Region panel rows show the region name. As with categories, the row id is Long.parseLong of the
 * string id and throws on a non-numeric id.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;

import com.garvenor.swanapp.model.Region;

import java.util.List;

/**
 * 地区面板：行 id 即地区 id（"不确定"一行为 -2）
 */
public class SearchSortAdapter extends SearchPanelAdapter<Region> {

	public SearchSortAdapter(Context context, List<Region> list, String sortType) {
		super(context, list, sortType);
	}

	@Override
	protected String getLabel(Region item) {
		return item.getRegionName();
	}

	@Override
	public long getItemId(int position) {
		return Long.parseLong(getItem(position).getId());
	}
}
