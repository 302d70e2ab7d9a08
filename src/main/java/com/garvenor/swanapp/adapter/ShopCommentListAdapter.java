/*
 * Binds shop comments to rows that show the member's name and avatar, the time, the text, a star
 * rating, the first seller reply and up to five attached pictures. Rows are recycled through a
 * ViewHolder in the view tag. So each bind first hides the reply box and every picture slot, then
 * shows only what the current comment has. Member names of eleven or more characters may be
 * masked, depending on the anonymity flag. Each visible picture gets a ShowImageOnClick listener
 * carrying the comment's full URL list and that picture's index.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.SellerCommentApp;
import com.garvenor.swanapp.utils.ImageLoader;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.view.custom.CircleImageView;
import com.garvenor.swanapp.view.custom.ShowImageOnClick;

import java.util.Arrays;
import java.util.List;

public class ShopCommentListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<SellerCommentApp> list;
	private Context context;
	/**
	 * When true, the comment text and the reply text are cut to four lines with a trailing
	 * ellipsis. The flag is set once in the constructor and applies to every row.
	 */
	private boolean isFoldComment = false;

	public ShopCommentListAdapter(Context context, List<SellerCommentApp> list, boolean isFoldComment) {
		mInflater = LayoutInflater.from(context);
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
		// Always 0, so row ids do not identify comments.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_shop_dts_internetcomments, null, false);
			holder = new ViewHolder();
			holder.convertView = convertView;
			holder.pic1 = (ImageView) convertView.findViewById(R.id.pic1);
			holder.pic2 = (ImageView) convertView.findViewById(R.id.pic2);
			holder.pic3 = (ImageView) convertView.findViewById(R.id.pic3);
			holder.pic4 = (ImageView) convertView.findViewById(R.id.pic4);
			holder.pic5 = (ImageView) convertView.findViewById(R.id.pic5);
			holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.image_layout);
			holder.imageLayout2 = (LinearLayout) convertView.findViewById(R.id.image_layout2);
			holder.sellerCommentReturn = (RelativeLayout) convertView.findViewById(R.id.sellerCommentReturn);
			holder.returnContent = (TextView) convertView.findViewById(R.id.returnContent);
			holder.starLevel = (ImageView) convertView.findViewById(R.id.starLevel);
			holder.memberName = (TextView) convertView.findViewById(R.id.memberName);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.commentsHead = (CircleImageView) convertView.findViewById(R.id.commentsHead);
			holder.createTime = (TextView) convertView.findViewById(R.id.create_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Optional parts are hidden up front, so a recycled row never shows the reply or pictures
		// of the comment it held before.
		final SellerCommentApp item = list.get(position);
		// 设置卖家回复不显示
		holder.sellerCommentReturn.setVisibility(View.GONE);
		// 各个图片控件不显示
		holder.pic1.setVisibility(View.GONE);
		holder.pic2.setVisibility(View.GONE);
		holder.pic3.setVisibility(View.GONE);
		holder.imageLayout.setVisibility(View.GONE);
		holder.pic4.setVisibility(View.GONE);
		holder.pic5.setVisibility(View.GONE);
		holder.imageLayout2.setVisibility(View.GONE);
		// Anonymous comments mask any name of eleven or more characters as its first three
		// characters, then "****", then its last four. For example, "abcdefghijk" shows as
		// "abc****hijk". Shorter names appear unchanged.
		if (item.getIsAnonymity().equals("1")) {
			String str = item.getMemberName();
			if (str.length() >= 11) {
				holder.memberName.setText(str.subSequence(0, 3) + "****" + str.substring(str.length() - 4, str.length()));
			} else {
				holder.memberName.setText(str);
			}
		} else {
			String str = item.getMemberName();
			// For named comments the same mask applies only when the name is at least eleven
			// characters long and also starts with "1". Any other name is shown as given, after
			// getToStringOrEmpty.
			if (item.getMemberName().length() >= 11 && item.getMemberName().startsWith("1")) {
				holder.memberName.setText(str.subSequence(0, 3) + "****" + str.substring(str.length() - 4, str.length()));
			} else {
				holder.memberName.setText(StringUtil.getToStringOrEmpty(item.getMemberName()));
			}
		}
		holder.createTime.setText(StringUtil.getToStringOrEmpty(item.getCreateTime()));
		holder.content.setText(StringUtil.getToStringOrEmpty(item.getContent()));
		if (isFoldComment) {
			holder.returnContent.setMaxLines(4);
			holder.returnContent.setEllipsize(TextUtils.TruncateAt.END);
			holder.content.setMaxLines(4);
			holder.content.setEllipsize(TextUtils.TruncateAt.END);
		}
		// 查看评论是否有回复，如果有加载控件，没用就不显示
		if (!item.getSellerCommentReply().isEmpty()) {
			// Only the first reply's content is shown, even when the comment carries several
			// replies.
			holder.sellerCommentReturn.setVisibility(View.VISIBLE);
			holder.returnContent.setText(item.getSellerCommentReply().get(0).getContent());
		}

		// An empty star level is written back into the model as "0", so the switch below always
		// receives a non-empty string.
		if (StringUtil.getToStringOrEmpty(item.getStarLevel()).equals("")) {
			item.setStarLevel("0");
		}
		// Levels "0" to "5" pick star0 to star5. Anything else falls back to star0.
		switch (item.getStarLevel()) {
		case "0":
			holder.starLevel.setImageResource(R.drawable.star0);
			break;
		case "1":
			holder.starLevel.setImageResource(R.drawable.star1);
			break;
		case "2":
			holder.starLevel.setImageResource(R.drawable.star2);
			break;
		case "3":
			holder.starLevel.setImageResource(R.drawable.star3);
			break;
		case "4":
			holder.starLevel.setImageResource(R.drawable.star4);
			break;
		case "5":
			holder.starLevel.setImageResource(R.drawable.star5);
			break;
		default:
			holder.starLevel.setImageResource(R.drawable.star0);
			break;
		}
		// 会员头像显示
		ImageLoader imageLoader = new ImageLoader(convertView.getContext());
		// The avatar is requested only for a non-empty URL. Otherwise the default icon replaces
		// it.
		if (!"".equals(StringUtil.getToStringOrEmpty(item.getMemberAvatar()))) {
			imageLoader.loadImage(holder.commentsHead, StringUtil.getToStringOrEmpty(item.getMemberAvatar()));
		} else {
			// a recycled row may still show, or still be loading, another member's avatar
			imageLoader.getImageLoader().cancelDisplayTask(holder.commentsHead);
			holder.commentsHead.setImageResource(R.mipmap.main_index_my_normal);
		}

		// Pictures are shown only when the has-image flag is "1" and the URL string is not empty.
		// The string is split on commas, so "a,b,c" yields three URLs.
		if (item.getHasImage().equals("1") && !"".equals(StringUtil.getToStringOrEmpty(item.getArrayImageURL()))) {
			final String[] arr = item.getArrayImageURL().split(",");
			// This local list shadows the adapter's list field. Arrays.asList makes it a
			// fixed-size view of the split array, and all five click listeners share it.
			List<String> list = Arrays.asList(arr);
			// The URL count picks the slots. One to three URLs fill the first row. Four or five
			// also open the second row. For example, three URLs show pic1 to pic3 and leave the
			// second row hidden.
			switch (arr.length) {
			case 1:
				holder.imageLayout.setVisibility(View.VISIBLE);
				holder.pic1.setVisibility(View.VISIBLE);
				imageLoader.loadImage(holder.pic1, arr[0]);
				holder.pic1.setScaleType(ImageView.ScaleType.FIT_XY);
				break;
			case 2:
				holder.imageLayout.setVisibility(View.VISIBLE);
				holder.pic1.setVisibility(View.VISIBLE);
				holder.pic2.setVisibility(View.VISIBLE);
				imageLoader.loadImage(holder.pic1, arr[0]);
				imageLoader.loadImage(holder.pic2, arr[1]);
				holder.pic1.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.pic2.setScaleType(ImageView.ScaleType.FIT_XY);
				break;
			case 3:
				holder.imageLayout.setVisibility(View.VISIBLE);
				holder.pic1.setVisibility(View.VISIBLE);
				holder.pic2.setVisibility(View.VISIBLE);
				holder.pic3.setVisibility(View.VISIBLE);
				imageLoader.loadImage(holder.pic1, arr[0]);
				imageLoader.loadImage(holder.pic2, arr[1]);
				imageLoader.loadImage(holder.pic3, arr[2]);
				holder.pic1.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.pic2.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.pic3.setScaleType(ImageView.ScaleType.FIT_XY);
				break;
			case 4:
				holder.imageLayout.setVisibility(View.VISIBLE);
				holder.pic1.setVisibility(View.VISIBLE);
				holder.pic2.setVisibility(View.VISIBLE);
				holder.pic3.setVisibility(View.VISIBLE);
				holder.imageLayout2.setVisibility(View.VISIBLE);
				holder.pic4.setVisibility(View.VISIBLE);
				imageLoader.loadImage(holder.pic1, arr[0]);
				imageLoader.loadImage(holder.pic2, arr[1]);
				imageLoader.loadImage(holder.pic3, arr[2]);
				imageLoader.loadImage(holder.pic4, arr[3]);
				holder.pic1.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.pic2.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.pic3.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.pic4.setScaleType(ImageView.ScaleType.FIT_XY);
				break;
			case 5:
				holder.imageLayout.setVisibility(View.VISIBLE);
				holder.pic1.setVisibility(View.VISIBLE);
				holder.pic2.setVisibility(View.VISIBLE);
				holder.pic3.setVisibility(View.VISIBLE);
				holder.imageLayout2.setVisibility(View.VISIBLE);
				holder.pic4.setVisibility(View.VISIBLE);
				holder.pic5.setVisibility(View.VISIBLE);
				imageLoader.loadImage(holder.pic1, arr[0]);
				imageLoader.loadImage(holder.pic2, arr[1]);
				imageLoader.loadImage(holder.pic3, arr[2]);
				imageLoader.loadImage(holder.pic4, arr[3]);
				imageLoader.loadImage(holder.pic5, arr[4]);
				holder.pic1.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.pic2.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.pic3.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.pic4.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.pic5.setScaleType(ImageView.ScaleType.FIT_XY);
				break;
			// More than five URLs fill all five slots with the first five. The full list is still
			// the one handed to the click listeners.
			default:
				holder.imageLayout.setVisibility(View.VISIBLE);
				holder.pic1.setVisibility(View.VISIBLE);
				holder.pic2.setVisibility(View.VISIBLE);
				holder.pic3.setVisibility(View.VISIBLE);
				holder.imageLayout2.setVisibility(View.VISIBLE);
				holder.pic4.setVisibility(View.VISIBLE);
				holder.pic5.setVisibility(View.VISIBLE);
				imageLoader.loadImage(holder.pic1, arr[0]);
				imageLoader.loadImage(holder.pic2, arr[1]);
				imageLoader.loadImage(holder.pic3, arr[2]);
				imageLoader.loadImage(holder.pic4, arr[3]);
				imageLoader.loadImage(holder.pic5, arr[4]);
				holder.pic1.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.pic2.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.pic3.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.pic4.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.pic5.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			// All five slots get a listener with their fixed index, hidden ones included. A GONE
			// view cannot be tapped, so only the visible pictures react.
			holder.pic1.setOnClickListener(new ShowImageOnClick(context, list, 0));
			holder.pic2.setOnClickListener(new ShowImageOnClick(context, list, 1));
			holder.pic3.setOnClickListener(new ShowImageOnClick(context, list, 2));
			holder.pic4.setOnClickListener(new ShowImageOnClick(context, list, 3));
			holder.pic5.setOnClickListener(new ShowImageOnClick(context, list, 4));
		}
		return convertView;
	}

	class ViewHolder {
		public View convertView;
		public ImageView pic1;
		public ImageView pic2;
		public ImageView pic3;
		public ImageView pic4;
		public ImageView pic5;
		public LinearLayout imageLayout;
		public LinearLayout imageLayout2;
		public RelativeLayout sellerCommentReturn;
		public TextView returnContent;
		public ImageView starLevel;
		public TextView memberName;
		public TextView content;
		public CircleImageView commentsHead;
		public TextView createTime;
	}
}
