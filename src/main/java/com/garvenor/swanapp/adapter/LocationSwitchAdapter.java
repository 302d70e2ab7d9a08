package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.Location;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 城市列表，按拼音首字母分组（表头 id 0-25 为 A-Z，26 为 #）
 */
public class LocationSwitchAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private Context context;
	private List<Location> list;

	public LocationSwitchAdapter(Context context, List<Location> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getName());
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.navigray));
		}
		int headerId = list.get(position).getHeaderId();
		((TextView) convertView).setText(headerId < 26 ? String.valueOf((char) ('A' + headerId)) : "#");
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		return list.get(position).getHeaderId();
	}
}
