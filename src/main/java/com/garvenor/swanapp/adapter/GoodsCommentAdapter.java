/*
 * Binds a list of goods comments to list rows, reusing inflated rows through a holder kept in each
 * view's tag. For every row, getView first hides the seller reply and all five picture slots, then
 * turns on only what the current comment needs: a masked user name, the text and time, an optional
 * first seller reply, a star drawable and up to five pictures. Optional folding limits comment and
 * reply text to four lines. Each picture slot opens a viewer on the comment's full image list at
 * that slot's index.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.GoodsDetail;
import com.garvenor.swanapp.utils.ImageLoader;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.view.custom.ShowImageOnClick;

import java.util.List;

/**
 * 商品评论适配器
 */
public class GoodsCommentAdapter extends BaseAdapter {

	/**
	 * The inflater is taken once from the constructor's context. The list is kept as passed, so
	 * each bind reads its current contents.
	 */
	private LayoutInflater mInflater;
	private Context context;
	private List<GoodsDetail> list;

	/**
	 * Holds one row's looked-up child views so recycled rows skip findViewById. The code turns
	 * imageLayout on with pictures 0 to 2, and imageLayout2 on with pictures 3 and 4.
	 */
	class ViewHolder {
		public View convertView;
		public TextView userName;
		public TextView My_comments;
		public ImageView My_starLevel;
		public LinearLayout imageLayout, imageLayout2;
		public ImageView My_comments_picture;// 商品评论图1
		public ImageView My_comments_picture1;// 商品评论图2
		public ImageView My_comments_picture2;// 商品评论图3
		public ImageView My_comments_picture3;// 商品评论图4
		public ImageView My_comments_picture4;// 商品评论图5
		public RelativeLayout sellerCommentReturn;
		public TextView returnContent;
		public TextView create_time;
	}

	/**
	 * Set once at construction. When true, every row's comment and reply text are clamped to four
	 * lines ending in an ellipsis.
	 */
	private boolean isFoldComment;

	public GoodsCommentAdapter(Context context, List<GoodsDetail> list, boolean isFoldComment) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.isFoldComment = isFoldComment;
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
		// Every row reports id 0, so a caller that needs to tell rows apart must use the position
		// or getItem.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.goods_comment_item, null);
			holder = new ViewHolder();
			holder.convertView = convertView;
			holder.userName = (TextView) convertView.findViewById(R.id.userName);
			holder.My_comments = (TextView) convertView.findViewById(R.id.My_comments);
			holder.My_starLevel = (ImageView) convertView.findViewById(R.id.My_starLevel);
			holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.image_layout);
			holder.imageLayout2 = (LinearLayout) convertView.findViewById(R.id.image_layout2);
			holder.My_comments_picture = (ImageView) convertView.findViewById(R.id.My_comments_picture);
			holder.My_comments_picture1 = (ImageView) convertView.findViewById(R.id.My_comments_picture1);
			holder.My_comments_picture2 = (ImageView) convertView.findViewById(R.id.My_comments_picture2);
			holder.My_comments_picture3 = (ImageView) convertView.findViewById(R.id.My_comments_picture3);
			holder.My_comments_picture4 = (ImageView) convertView.findViewById(R.id.My_comments_picture4);
			holder.sellerCommentReturn = (RelativeLayout) convertView.findViewById(R.id.sellerCommentReturn);
			holder.returnContent = (TextView) convertView.findViewById(R.id.returnContent);
			holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
			// The holder rides in the tag so the else branch can recover it when the list hands
			// back a recycled row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GoodsDetail item = list.get(position);

		/* 初始化组件视觉状态 */
		// 宝贝评论商家回复
		holder.sellerCommentReturn.setVisibility(View.GONE);
		// This reset is needed because a recycled row keeps the previous comment's visibility, and
		// the code below only ever turns views on. Without it, a row that showed five pictures and
		// is reused for a one-picture comment would still show four stale images.
		holder.My_comments_picture.setVisibility(View.GONE);
		holder.My_comments_picture1.setVisibility(View.GONE);
		holder.My_comments_picture2.setVisibility(View.GONE);
		holder.imageLayout.setVisibility(View.GONE);
		holder.My_comments_picture3.setVisibility(View.GONE);
		holder.My_comments_picture4.setVisibility(View.GONE);
		holder.imageLayout2.setVisibility(View.GONE);

		/* 为每条记录重新赋值 */
		if (StringUtil.getToStringOrEmpty(item.getStarLevel()).equals("")) {
			// An empty star level is written back into the model as "0". The item itself changes,
			// and the star switch below picks star0 for it on this and later binds.
			item.setStarLevel("0");
		}

		/* 用户名（手机号中间四位隐藏）及评论内容 */
		if (StringUtil.getToStringOrEmpty(item.getUsername()).startsWith("1")
				&& StringUtil.getToStringOrEmpty(item.getUsername()).length() >= 11) {
			// A name that starts with "1" and has at least 11 characters keeps its first three
			// characters, gets four asterisks, then keeps everything from index 7 on. So
			// "13812345678" becomes "138****5678", and a 12-character name keeps its last five.
			// Only those two tests apply, so any string passing them is masked, digits or not.
			String newTel = StringUtil.getToStringOrEmpty(item.getUsername()).substring(0, 3) + "****"
					+ StringUtil.getToStringOrEmpty(item.getUsername()).substring(7,
							StringUtil.getToStringOrEmpty(item.getUsername()).length());
			holder.userName.setText(newTel);
		} else {
			// Shorter names, or names not starting with "1", are shown unchanged.
			holder.userName.setText(StringUtil.getToStringOrEmpty(item.getUsername()));
		}
		holder.My_comments.setText(StringUtil.getToStringOrEmpty(item.getContent()));
		holder.create_time.setText(StringUtil.getToStringOrEmpty(item.getCreateTime()));

		/* 商家回复 */
		/* 已启动评论及卖家回复折叠控制 */
		if (isFoldComment) {
			// These limits are set only when folding is on and are never cleared. Rows stay
			// consistent because the flag is the same for every row of this adapter.
			holder.returnContent.setMaxLines(4);
			holder.returnContent.setEllipsize(TruncateAt.END);
			holder.My_comments.setMaxLines(4);
			holder.My_comments.setEllipsize(TruncateAt.END);
		}
		// Only the first reply is shown, even when several exist. The reply list is dereferenced
		// directly, so it must not be null.
		if (item.getGoodsCommentReplyList().size() > 0) {
			holder.sellerCommentReturn.setVisibility(View.VISIBLE);
			holder.returnContent.setText(item.getGoodsCommentReplyList().get(0).getContent());
		}

		/* 评论等级 */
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

		/* 评论图片 */
		ImageLoader imageLoader = new ImageLoader(convertView.getContext());
		// The image count decides how many slots are filled, in order. One to three images use
		// only the first layout, four adds the second layout with one slot, and five fills both. A
		// count above five goes to default, which shows just the first five, so a comment with
		// seven images displays images 0 to 4. Slots left out keep the GONE state from the reset,
		// and every shown picture is stretched with FIT_XY.
		switch (item.getImageList().size()) {
		case 0:
			break;
		case 1:
			holder.imageLayout.setVisibility(View.VISIBLE);
			holder.My_comments_picture.setVisibility(View.VISIBLE);
			imageLoader.loadImage(holder.My_comments_picture, item.getImageList().get(0));
			holder.My_comments_picture.setScaleType(ScaleType.FIT_XY);
			break;
		case 2:
			holder.imageLayout.setVisibility(View.VISIBLE);
			holder.My_comments_picture.setVisibility(View.VISIBLE);
			holder.My_comments_picture1.setVisibility(View.VISIBLE);
			imageLoader.loadImage(holder.My_comments_picture, item.getImageList().get(0));
			imageLoader.loadImage(holder.My_comments_picture1, item.getImageList().get(1));
			holder.My_comments_picture.setScaleType(ScaleType.FIT_XY);
			holder.My_comments_picture1.setScaleType(ScaleType.FIT_XY);
			break;
		case 3:
			holder.imageLayout.setVisibility(View.VISIBLE);
			holder.My_comments_picture.setVisibility(View.VISIBLE);
			holder.My_comments_picture1.setVisibility(View.VISIBLE);
			holder.My_comments_picture2.setVisibility(View.VISIBLE);
			imageLoader.loadImage(holder.My_comments_picture, item.getImageList().get(0));
			imageLoader.loadImage(holder.My_comments_picture1, item.getImageList().get(1));
			imageLoader.loadImage(holder.My_comments_picture2, item.getImageList().get(2));
			holder.My_comments_picture.setScaleType(ScaleType.FIT_XY);
			holder.My_comments_picture1.setScaleType(ScaleType.FIT_XY);
			holder.My_comments_picture2.setScaleType(ScaleType.FIT_XY);
			break;
		case 4:
			holder.imageLayout.setVisibility(View.VISIBLE);
			holder.My_comments_picture.setVisibility(View.VISIBLE);
			holder.My_comments_picture1.setVisibility(View.VISIBLE);
			holder.My_comments_picture2.setVisibility(View.VISIBLE);
			// Slot picture4 keeps its GONE state here, so the second layout holds only the fourth
			// image.
			holder.imageLayout2.setVisibility(View.VISIBLE);
			holder.My_comments_picture3.setVisibility(View.VISIBLE);
			imageLoader.loadImage(holder.My_comments_picture, item.getImageList().get(0));
			imageLoader.loadImage(holder.My_comments_picture1, item.getImageList().get(1));
			imageLoader.loadImage(holder.My_comments_picture2, item.getImageList().get(2));
			imageLoader.loadImage(holder.My_comments_picture3, item.getImageList().get(3));
			holder.My_comments_picture.setScaleType(ScaleType.FIT_XY);
			holder.My_comments_picture1.setScaleType(ScaleType.FIT_XY);
			holder.My_comments_picture2.setScaleType(ScaleType.FIT_XY);
			holder.My_comments_picture3.setScaleType(ScaleType.FIT_XY);
			break;
		case 5:
			holder.imageLayout.setVisibility(View.VISIBLE);
			holder.My_comments_picture.setVisibility(View.VISIBLE);
			holder.My_comments_picture1.setVisibility(View.VISIBLE);
			holder.My_comments_picture2.setVisibility(View.VISIBLE);
			holder.imageLayout2.setVisibility(View.VISIBLE);
			holder.My_comments_picture3.setVisibility(View.VISIBLE);
			holder.My_comments_picture4.setVisibility(View.VISIBLE);
			imageLoader.loadImage(holder.My_comments_picture, item.getImageList().get(0));
			imageLoader.loadImage(holder.My_comments_picture1, item.getImageList().get(1));
			imageLoader.loadImage(holder.My_comments_picture2, item.getImageList().get(2));
			imageLoader.loadImage(holder.My_comments_picture3, item.getImageList().get(3));
			imageLoader.loadImage(holder.My_comments_picture4, item.getImageList().get(4));
			holder.My_comments_picture.setScaleType(ScaleType.FIT_XY);
			holder.My_comments_picture1.setScaleType(ScaleType.FIT_XY);
			holder.My_comments_picture2.setScaleType(ScaleType.FIT_XY);
			holder.My_comments_picture3.setScaleType(ScaleType.FIT_XY);
			holder.My_comments_picture4.setScaleType(ScaleType.FIT_XY);
			break;
		default:
			holder.imageLayout.setVisibility(View.VISIBLE);
			holder.My_comments_picture.setVisibility(View.VISIBLE);
			holder.My_comments_picture1.setVisibility(View.VISIBLE);
			holder.My_comments_picture2.setVisibility(View.VISIBLE);
			holder.imageLayout2.setVisibility(View.VISIBLE);
			holder.My_comments_picture3.setVisibility(View.VISIBLE);
			holder.My_comments_picture4.setVisibility(View.VISIBLE);
			imageLoader.loadImage(holder.My_comments_picture, item.getImageList().get(0));
			imageLoader.loadImage(holder.My_comments_picture1, item.getImageList().get(1));
			imageLoader.loadImage(holder.My_comments_picture2, item.getImageList().get(2));
			imageLoader.loadImage(holder.My_comments_picture3, item.getImageList().get(3));
			imageLoader.loadImage(holder.My_comments_picture4, item.getImageList().get(4));
			holder.My_comments_picture.setScaleType(ScaleType.FIT_XY);
			holder.My_comments_picture1.setScaleType(ScaleType.FIT_XY);
			holder.My_comments_picture2.setScaleType(ScaleType.FIT_XY);
			holder.My_comments_picture3.setScaleType(ScaleType.FIT_XY);
			holder.My_comments_picture4.setScaleType(ScaleType.FIT_XY);
			break;
		}
		/* 点击效果 */
		holder.My_comments_picture.setOnClickListener(new ShowImageOnClick(context, item.getImageList(), 0));
		// Like the first slot's listener, these are attached to all five slots whatever the image
		// count. Each passes the whole image list plus its own index, so a tapped slot opens at
		// that image. Hidden slots take no clicks because gone views are not touchable.
		holder.My_comments_picture1.setOnClickListener(new ShowImageOnClick(context, item.getImageList(), 1));
		holder.My_comments_picture2.setOnClickListener(new ShowImageOnClick(context, item.getImageList(), 2));
		holder.My_comments_picture3.setOnClickListener(new ShowImageOnClick(context, item.getImageList(), 3));
		holder.My_comments_picture4.setOnClickListener(new ShowImageOnClick(context, item.getImageList(), 4));
		return convertView;
	}
}
