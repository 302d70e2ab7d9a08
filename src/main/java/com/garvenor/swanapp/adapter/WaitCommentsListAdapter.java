package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.MyComment;
import com.garvenor.swanapp.utils.ImageLoader;

import java.util.List;

/**
 * 待评价的商品：每行一个"评价"按钮
 */
public class WaitCommentsListAdapter extends BaseAdapter {

	public interface CommentButtonListener {
		void ButtonClickListener(String productId, String orderProductId);
	}

	private Context context;
	private List<MyComment> list;
	private ImageLoader imageLoader;
	private CommentButtonListener commentButtonListener;

	public WaitCommentsListAdapter(Context context, List<MyComment> list) {
		this.context = context;
		this.list = list;
		imageLoader = new ImageLoader(context);
	}

	public void setCommentButtonListener(CommentButtonListener commentButtonListener) {
		this.commentButtonListener = commentButtonListener;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.wait_comments_item, parent, false);
		}
		final MyComment comment = list.get(position);
		imageLoader.loadImage((ImageView) convertView.findViewById(R.id.image), comment.getImageUrl());
		((TextView) convertView.findViewById(R.id.productName)).setText(comment.getProductName());
		((TextView) convertView.findViewById(R.id.createTime)).setText(comment.getCreateTime());
		convertView.findViewById(R.id.commentBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commentButtonListener != null) {
					commentButtonListener.ButtonClickListener(comment.getProductId(), comment.getOrderProductId());
				}
			}
		});
		return convertView;
	}
}
