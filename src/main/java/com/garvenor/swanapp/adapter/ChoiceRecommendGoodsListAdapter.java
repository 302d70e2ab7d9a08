package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.SearchList;
import com.garvenor.swanapp.utils.ImageLoader;

import java.util.List;

/**
 * 精选推荐商品列表
 */
public class ChoiceRecommendGoodsListAdapter extends BaseAdapter {

	private Context context;
	private List<SearchList> list;
	private ImageLoader imageLoader;

	public ChoiceRecommendGoodsListAdapter(Context context, List<SearchList> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_result_item, parent, false);
		}
		SearchList goods = list.get(position);
		imageLoader.loadImage((ImageView) convertView.findViewById(R.id.pic), goods.getPictureUrl());
		((TextView) convertView.findViewById(R.id.text)).setText(goods.getProductName());
		((TextView) convertView.findViewById(R.id.productTitle)).setText(goods.getProductTitle());
		((TextView) convertView.findViewById(R.id.price)).setText("￥" + goods.getProductPrice());
		return convertView;
	}
}
