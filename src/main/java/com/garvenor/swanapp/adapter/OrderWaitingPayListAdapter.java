/*
 * Binds a list of product orders to rows that show the image, product name, quantity, amount and
 * status, with a pay button for orders whose status code is "1". Rows are recycled through a
 * ViewHolder kept in the view tag. Because of that, every bind resets the background and the
 * button visibility before applying the current order. Pay-button clicks go to the
 * PayButtonListener set by the owner, with the order id, the item id and the tag "0".
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.ProductOrder;
import com.garvenor.swanapp.utils.ImageLoader;

import java.util.List;

public class OrderWaitingPayListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ProductOrder> list;
	private ImageLoader imageLoader;
	/**
	 * Receives pay-button clicks. It must be set before any visible pay button is clicked, because
	 * onClick calls it directly.
	 */
	private PayButtonListener payButtonListener;
	private Context context;
	private String point;
	private String subOrderId;

	public void setPayButtonListener(PayButtonListener payButtonListener) {
		this.payButtonListener = payButtonListener;
	}

	public interface PayButtonListener {
		void ButtonClickListener(String orderId, String id, String tag);
	}

	public OrderWaitingPayListAdapter(Context context, List<ProductOrder> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		imageLoader = new ImageLoader(context);
		this.context = context;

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

		// Uses the order's id string as the row id. An id that is not a decimal long makes
		// parseLong throw NumberFormatException.
		return Long.parseLong(list.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_mine_myorder_waitingpay_item, null, false);
			holder = new ViewHolder();
			holder.convertView = convertView;
			holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.mainLayout);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.productName = (TextView) convertView.findViewById(R.id.productName);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.totalPrice = (TextView) convertView.findViewById(R.id.totalPrice);
			holder.orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
			holder.payBtn = (Button) convertView.findViewById(R.id.payBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ProductOrder item = list.get(position);
		imageLoader.loadImage(holder.image, list.get(position).getImageUrl());
		holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.productName.setText(item.getProductName());
		holder.count.setText("数量：" + item.getCount());
		// The amount string is parsed and shown with two decimals, so "12.5" becomes "金额：￥12.50".
		// A non-numeric amount throws NumberFormatException.
		holder.totalPrice.setText("金额：￥" + String.format("%.2f", Double.parseDouble(item.getTotalPrice())));
		holder.orderStatus.setText(item.getOrderStatusName());
		// The default background is applied on every bind. Otherwise a recycled row that last
		// showed a status-"1" order would keep its cleared background.
		holder.mainLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.my_integral_back));
		// Status "1" shows the pay button and removes the background. Every other status hides the
		// button and keeps the default background.
		switch (item.getOrderStatus()) {
		case "1":
			holder.payBtn.setVisibility(View.VISIBLE);
			holder.mainLayout.setBackgroundDrawable(null);
			break;
		default:
			holder.payBtn.setVisibility(View.GONE);
			break;
		}
		// The listener is replaced on every bind, so a click reports the order bound now and not
		// the one a recycled row held before.
		holder.payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payButtonListener.ButtonClickListener(item.getOrderId(), item.getId(), "0");
			}
		});
		return convertView;
	}

	class ViewHolder {
		public View convertView;
		public RelativeLayout mainLayout;
		public ImageView image;
		public TextView productName;
		public TextView count;
		public TextView totalPrice;
		public TextView orderStatus;
		public Button payBtn;
	}

}
