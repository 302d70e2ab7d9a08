/*
 * Shows a shop's products in search_result_item rows by handing each product's picture URL, name,
 * title and price to bindGoods, with one ImageLoader for the whole adapter.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.Product;
import com.garvenor.swanapp.utils.ImageLoader;

import java.util.List;

/**
 * 店铺的团购商品列表
 */
public class ShopGroupShopperListAdapter extends ListItemAdapter<Product> {

	private ImageLoader imageLoader;

	public ShopGroupShopperListAdapter(Context context, List<Product> list) {
		super(context, list);
		// Made once so that every row reuses the same loader.
		imageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = row(R.layout.search_result_item, convertView, parent);
		Product product = getItem(position);
		bindGoods(row, imageLoader, product.getPictureUrl(), product.getProductName(), product.getProductTitle(), product.getProductPrice());
		return row;
	}
}
