/*
 * Binds followed sellers to rows that show the name, region, category, a star rating and a
 * picture. Text values pass through StringUtil.getToStringOrEmpty before display. A missing level
 * is written back into the model as "0" before the star drawable is chosen. Views are reused
 * through a ViewHolder stored in the view tag.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.Button;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.Seller;
import com.garvenor.swanapp.utils.ImageLoader;
import com.garvenor.swanapp.utils.StringUtil;

import java.util.List;

/**
 * list适配器
 */
public class SellerListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	private List<Seller> list;

	public SellerListAdapter(Context context, List<Seller> list) {
		mInflater = LayoutInflater.from(context);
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

		// Always 0, so row ids carry no information about the seller.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_mine_mywatch_selleritem, null, false);
			holder = new ViewHolder();
			holder.convertView = convertView;
			holder.sellerName = (TextView) convertView.findViewById(R.id.sellerName);
			holder.sellerStar = (ImageView) convertView.findViewById(R.id.sellerStar);
			holder.regionName = (TextView) convertView.findViewById(R.id.regionName);
			holder.sellerImage = (ImageView) convertView.findViewById(R.id.seller_image);
			holder.sellerCategoryName = (TextView) convertView.findViewById(R.id.sellerCategoryName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Seller item = list.get(position);
		holder.sellerName.setText(StringUtil.getToStringOrEmpty(item.getSellerName()));
		holder.regionName.setText(StringUtil.getToStringOrEmpty(item.getRegionName()));
		holder.sellerCategoryName.setText(StringUtil.getToStringOrEmpty(item.getSellerCategoryName()));

		// An empty level is replaced in the Seller object itself, which changes the list's data.
		// As a result the switch below never sees an empty value.
		if (StringUtil.getToStringOrEmpty(item.getLevel()).equals("")) {
			item.setLevel("0");
		}
		// Levels "0" to "5" select star0 to star5. Any other value falls back to star0.
		switch (item.getLevel()) {
		case "0":
			holder.sellerStar.setImageResource(R.drawable.star0);
			break;
		case "1":
			holder.sellerStar.setImageResource(R.drawable.star1);
			break;
		case "2":
			holder.sellerStar.setImageResource(R.drawable.star2);
			break;
		case "3":
			holder.sellerStar.setImageResource(R.drawable.star3);
			break;
		case "4":
			holder.sellerStar.setImageResource(R.drawable.star4);
			break;
		case "5":
			holder.sellerStar.setImageResource(R.drawable.star5);
			break;
		default:
			holder.sellerStar.setImageResource(R.drawable.star0);
			break;
		}

		// 商家图片显示
		ImageLoader imageLoader = new ImageLoader(convertView.getContext());
		// A new ImageLoader is built on each bind from the row's context. The picture is requested
		// only when its URL is not empty.
		if (!StringUtil.getToStringOrEmpty(item.getPictureUrl()).equals("")) {
			imageLoader.loadImage(holder.sellerImage, item.getPictureUrl());
		}
		return convertView;
	}

	class ViewHolder {
		public View convertView;
		public ImageView sellerStar;
		public TextView regionName;
		public TextView sellerName;
		public ImageView sellerImage;
		public TextView sellerCategoryName;
		public Button show;
	}
}
