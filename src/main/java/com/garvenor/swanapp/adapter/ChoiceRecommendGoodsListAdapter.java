/*
 * Shows recommended goods in search_result_item rows by passing each item's picture URL, name,
 * title and price to the shared bindGoods helper, using one ImageLoader per adapter.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.SearchList;
import com.garvenor.swanapp.utils.ImageLoader;

import java.util.List;

/**
 * 精选推荐商品列表
 */
public class ChoiceRecommendGoodsListAdapter extends ListItemAdapter<SearchList> {

	private ImageLoader imageLoader;

	public ChoiceRecommendGoodsListAdapter(Context context, List<SearchList> list) {
		super(context, list);
		// Made once here and reused for every row instead of once per getView call.
		imageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = row(R.layout.search_result_item, convertView, parent);
		SearchList goods = getItem(position);
		bindGoods(row, imageLoader, goods.getPictureUrl(), goods.getProductName(), goods.getProductTitle(), goods.getProductPrice());
		return row;
	}
}
