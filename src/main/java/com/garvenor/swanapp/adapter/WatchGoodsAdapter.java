/*
 * Shows followed goods in search_result_item rows through bindGoods, putting the goods name,
 * description and price into the name, title and price views.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.WatchGood;
import com.garvenor.swanapp.utils.ImageLoader;

import java.util.List;

/**
 * 我关注的商品
 */
public class WatchGoodsAdapter extends ListItemAdapter<WatchGood> {

	private ImageLoader imageLoader;

	public WatchGoodsAdapter(Context context, List<WatchGood> list) {
		super(context, list);
		// One loader per adapter, shared by all rows.
		imageLoader = new ImageLoader(context);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the item's own id, not its position.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = row(R.layout.search_result_item, convertView, parent);
		WatchGood good = getItem(position);
		bindGoods(row, imageLoader, good.getImageUrl(), good.getGoodsName(), good.getGoodsDescription(), good.getGoodsPrice());
		return row;
	}
}
