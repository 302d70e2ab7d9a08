/*
 * Fills sliding_grid_item cells from home-page entries, showing either a blank drawable or a
 * loaded category picture, plus the category name.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.AppHomePage;
import com.garvenor.swanapp.utils.ImageLoader;

import java.util.List;

/**
 * 首页分类九宫格：分类图片和名称（"loading..." 为占位）
 */
public class SlidingGridViewAdapter extends ListItemAdapter<AppHomePage> {

	private ImageLoader imageLoader;

	public SlidingGridViewAdapter(Context context, List<AppHomePage> list) {
		super(context, list);
		imageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = row(R.layout.sliding_grid_item, convertView, parent);
		AppHomePage page = getItem(position);
		ImageView image = (ImageView) row.findViewById(R.id.categoryImage);
		// A picUrl of "loading..." never reaches the loader and shows the blank drawable; an entry
		// whose picUrl was never set still holds "" and goes to the loader.
		if (page.getPicUrl().equals("loading...")) {
			image.setImageResource(R.drawable.blank);
		} else {
			imageLoader.loadImage(image, page.getPicUrl());
		}
		((TextView) row.findViewById(R.id.categoryName)).setText(page.getCategory().getCategoryName());
		return row;
	}
}
