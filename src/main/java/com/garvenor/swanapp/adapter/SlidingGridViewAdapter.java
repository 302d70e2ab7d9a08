package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.AppHomePage;
import com.garvenor.swanapp.utils.ImageLoader;

import java.util.List;

/**
 * 首页分类九宫格：分类图片和名称（"loading..." 为占位）
 */
public class SlidingGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<AppHomePage> list;
	private ImageLoader imageLoader;

	public SlidingGridViewAdapter(Context context, List<AppHomePage> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.sliding_grid_item, parent, false);
		}
		AppHomePage page = list.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.categoryImage);
		if (page.getPicUrl().equals("loading...")) {
			image.setImageResource(R.drawable.blank);
		} else {
			imageLoader.loadImage(image, page.getPicUrl());
		}
		((TextView) convertView.findViewById(R.id.categoryName)).setText(page.getCategory().getCategoryName());
		return convertView;
	}
}
