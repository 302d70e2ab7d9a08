/*
 * Lists purchased products that await a review, each row showing image, name and time. A tap on a
 * row's comment button goes to the single listener set with setCommentButtonListener, together
 * with that row's product id and order-product id.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.MyComment;
import com.garvenor.swanapp.utils.ImageLoader;

import java.util.List;

/**
 * 待评价的商品：每行一个"评价"按钮
 */
public class WaitCommentsListAdapter extends ListItemAdapter<MyComment> {

	public interface CommentButtonListener {
		void ButtonClickListener(String productId, String orderProductId);
	}

	private ImageLoader imageLoader;
	private CommentButtonListener commentButtonListener;

	public WaitCommentsListAdapter(Context context, List<MyComment> list) {
		super(context, list);
		imageLoader = new ImageLoader(context);
	}

	public void setCommentButtonListener(CommentButtonListener commentButtonListener) {
		this.commentButtonListener = commentButtonListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = row(R.layout.wait_comments_item, convertView, parent);
		// Declared final so the click listener below can capture this row's item.
		final MyComment comment = getItem(position);
		imageLoader.loadImage((ImageView) row.findViewById(R.id.image), comment.getImageUrl());
		((TextView) row.findViewById(R.id.productName)).setText(comment.getProductName());
		((TextView) row.findViewById(R.id.createTime)).setText(comment.getCreateTime());
		// A new listener is set on every bind and replaces the one a recycled row held, so a tap
		// reports the item shown now.
		row.findViewById(R.id.commentBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, so a listener set after the rows were built
				// still gets taps; with none set, a tap does nothing.
				if (commentButtonListener != null) {
					commentButtonListener.ButtonClickListener(comment.getProductId(), comment.getOrderProductId());
				}
			}
		});
		return row;
	}
}
