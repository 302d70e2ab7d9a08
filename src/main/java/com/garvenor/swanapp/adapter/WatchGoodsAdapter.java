package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.WatchGood;
import com.garvenor.swanapp.utils.ImageLoader;

import java.util.List;

/**
 * 我关注的商品
 */
public class WatchGoodsAdapter extends BaseAdapter {

	private Context context;
	private List<WatchGood> list;
	private ImageLoader imageLoader;

	public WatchGoodsAdapter(Context context, List<WatchGood> list) {
		this.context = context;
		this.list = list;
		imageLoader = new ImageLoader(context);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.search_result_item, parent, false);
		}
		WatchGood good = list.get(position);
		imageLoader.loadImage((ImageView) convertView.findViewById(R.id.pic), good.getImageUrl());
		((TextView) convertView.findViewById(R.id.text)).setText(good.getGoodsName());
		((TextView) convertView.findViewById(R.id.productTitle)).setText(good.getGoodsDescription());
		((TextView) convertView.findViewById(R.id.price)).setText("￥" + good.getGoodsPrice());
		return convertView;
	}
}
