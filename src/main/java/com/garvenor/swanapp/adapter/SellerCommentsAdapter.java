/*
 * Binds seller comments to rows that show the member name, the comment text and a star-rating
 * image. Row views are inflated once and then reused through a ViewHolder stored in the view tag,
 * so each bind only overwrites the three views with the current comment.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.SellerCommentApp;

import java.util.List;

public class SellerCommentsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<SellerCommentApp> list;

	public SellerCommentsAdapter(Context context, List<SellerCommentApp> list) {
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

	/**
	 * Every row reports id 0, so callers cannot tell rows apart by id.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_seller_comments_item, null, false);
			holder = new ViewHolder();
			holder.convertView = convertView;
			holder.myCommentsUserName = (TextView) convertView.findViewById(R.id.myCommentsUserName);
			holder.My_starLevel = (ImageView) convertView.findViewById(R.id.My_starLevel);
			holder.My_comments = (TextView) convertView.findViewById(R.id.My_comments);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SellerCommentApp item = list.get(position);
		holder.myCommentsUserName.setText(item.getMemberName());
		holder.My_comments.setText(item.getContent());
		// Maps the level strings "0" to "5" to the matching star drawable, so "3" gives star3. Any
		// other string falls back to star0. A null level makes the string switch throw
		// NullPointerException, since this adapter does not normalize it first.
		switch (item.getStarLevel()) {
		case "0":
			holder.My_starLevel.setImageResource(R.drawable.star0);
			break;
		case "1":
			holder.My_starLevel.setImageResource(R.drawable.star1);
			break;
		case "2":
			holder.My_starLevel.setImageResource(R.drawable.star2);
			break;
		case "3":
			holder.My_starLevel.setImageResource(R.drawable.star3);
			break;
		case "4":
			holder.My_starLevel.setImageResource(R.drawable.star4);
			break;
		case "5":
			holder.My_starLevel.setImageResource(R.drawable.star5);
			break;
		default:
			holder.My_starLevel.setImageResource(R.drawable.star0);
			break;
		}
		return convertView;
	}

	class ViewHolder {
		public View convertView;
		public TextView myCommentsUserName;
		public ImageView My_starLevel;
		public TextView My_comments;
	}
}
