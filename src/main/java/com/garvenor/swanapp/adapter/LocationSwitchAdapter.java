/*
 * Lists cities under sticky letter headers: each item's headerId groups the rows and picks the
 * header text, and the row id is the city's own id.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.Location;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 城市列表，按拼音首字母分组（表头 id 0-25 为 A-Z，26 为 #）
 */
public class LocationSwitchAdapter extends ListItemAdapter<Location> implements StickyListHeadersAdapter {

	public LocationSwitchAdapter(Context context, List<Location> list) {
		super(context, list);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = row(android.R.layout.simple_list_item_1, convertView, parent);
		((TextView) row).setText(getItem(position).getName());
		return row;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Header views are recycled the same way as rows and tinted with the navigray colour.
		View header = row(android.R.layout.simple_list_item_1, convertView, parent);
		header.setBackgroundColor(context.getResources().getColor(R.color.navigray));
		int headerId = getItem(position).getHeaderId();
		((TextView) header).setText(headerId < 26 ? String.valueOf((char) ('A' + headerId)) : "#");
		return header;
	}

	@Override
	public long getHeaderId(int position) {
		return getItem(position).getHeaderId();
	}
}
