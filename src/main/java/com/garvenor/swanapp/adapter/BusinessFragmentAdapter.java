package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.utils.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 商家页的占位列表（键 text、area、price、goodsType、productTitle、distance）
 */
public class BusinessFragmentAdapter extends BaseAdapter {

	private static final int[] TEXT_IDS = {R.id.text, R.id.area, R.id.price, R.id.goodsType, R.id.productTitle, R.id.distance};
	private static final String[] KEYS = {"text", "area", "price", "goodsType", "productTitle", "distance"};

	private Context context;
	private List<Map<String, Object>> list;

	public BusinessFragmentAdapter(Context context, List<Map<String, Object>> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_result_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.pic)).setImageResource(R.drawable.blank);
		for (int i = 0; i < KEYS.length; i++) {
			((TextView) convertView.findViewById(TEXT_IDS[i])).setText(StringUtil.getToStringOrEmpty(list.get(position).get(KEYS[i])));
		}
		return convertView;
	}
}
