/*
 * Binds a list of seller pictures to image-only rows, loading each picture by URL into a reused
 * ImageView held by a ViewHolder in the view tag. The inflater is created from the stored context
 * the first time a row must be inflated, and each bind builds its own ImageLoader from the row's
 * context.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.SellerImage;
import com.garvenor.swanapp.utils.ImageLoader;
import com.garvenor.swanapp.utils.StringUtil;

import java.util.List;

/**
 * 商家图片Adapter
 */
public class ShopImagesAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<SellerImage> sellerImage;
	private ImageLoader imageLoader;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param sellerImage
	 *            商家图片
	 */
	public ShopImagesAdapter(Context context, List<SellerImage> sellerImage) {
		this.context = context;
		this.sellerImage = sellerImage;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return sellerImage.size();
	}

	@Override
	public Object getItem(int position) {
		return sellerImage.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The picture's id string becomes the row id. A non-numeric id makes parseLong throw
		// NumberFormatException.
		return Long.parseLong(sellerImage.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// The inflater is obtained here, on the first inflation, because the constructor does
			// not set it.
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.shop_image_item, null);
			viewHolder = new ViewHolder();
			viewHolder.shopImageView = (ImageView) convertView.findViewById(R.id.shopImageView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 商家图片显示
		ImageLoader imageLoader = new ImageLoader(convertView.getContext());
		// Only a non-empty URL is requested. This call passes the URL before the view, the reverse
		// order of the other adapters' loadImage calls.
		if (!StringUtil.getToStringOrEmpty(sellerImage.get(position).getPictureUrl()).equals("")) {
			imageLoader.loadImage(sellerImage.get(position).getPictureUrl(), viewHolder.shopImageView);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView shopImageView;
	}
}
