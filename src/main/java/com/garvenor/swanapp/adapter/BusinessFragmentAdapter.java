/*
 * Fills search_result_item rows from plain maps. Each row gets a blank picture, and six map values
 * are copied into six text views, with the two parallel arrays pairing each view id with the key
 * read for it.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.utils.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 商家页的占位列表（键 text、area、price、goodsType、productTitle、distance）
 */
public class BusinessFragmentAdapter extends ListItemAdapter<Map<String, Object>> {

	private static final int[] TEXT_IDS = {R.id.text, R.id.area, R.id.price, R.id.goodsType, R.id.productTitle, R.id.distance};
	/**
	 * Must stay the same length and order as TEXT_IDS, because index i of KEYS feeds view
	 * TEXT_IDS[i].
	 */
	private static final String[] KEYS = {"text", "area", "price", "goodsType", "productTitle", "distance"};

	public BusinessFragmentAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = row(R.layout.search_result_item, convertView, parent);
		((ImageView) row.findViewById(R.id.pic)).setImageResource(R.drawable.blank);
		for (int i = 0; i < KEYS.length; i++) {
			((TextView) row.findViewById(TEXT_IDS[i])).setText(StringUtil.getToStringOrEmpty(getItem(position).get(KEYS[i])));
		}
		return row;
	}
}
