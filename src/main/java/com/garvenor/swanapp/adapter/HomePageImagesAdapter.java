/*
 * Supplies home-page image rows: each position shows its entry's picture, loaded by one shared
 * loader, or a blank drawable while the entry's URL is the "loading..." marker.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.AppHomePage;
import com.garvenor.swanapp.utils.ImageLoader;

import java.util.List;

/**
 * 首页图片轮询适配器
 */
public class HomePageImagesAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<AppHomePage> shopImages;
	private Context context;
	/**
	 * Built once in the constructor and shared by every row.
	 */
	private ImageLoader imageLoader;

	public HomePageImagesAdapter(Context context, List<AppHomePage> shopImages) {
		this.context = context;
		this.shopImages = shopImages;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return shopImages.size();
	}

	@Override
	public Object getItem(int position) {
		return shopImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are parsed from text, so a non-numeric or null id throws NumberFormatException
		// whenever an id is requested.
		return Long.parseLong(shopImages.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// The inflater is fetched only when a new row must be created.
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.home_image_item, null);

			viewHolder = new ViewHolder();
			viewHolder.shopImageView = (ImageView) convertView.findViewById(R.id.homeImageView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// An entry whose URL equals "loading..." gets the blank drawable instead of a load. The
		// URL must not be null, since equals is called on it.
		if (shopImages.get(position).getPicUrl().equals("loading...")) {
			viewHolder.shopImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.blank));
		} else {
			viewHolder.shopImageView.setScaleType(ScaleType.FIT_XY);
			imageLoader.loadImage(viewHolder.shopImageView, shopImages.get(position).getPicUrl());
		}
		return convertView;
	}
	
	class ViewHolder {
		public ImageView shopImageView;
	}
}
