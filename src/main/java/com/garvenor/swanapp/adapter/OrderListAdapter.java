/*
 * Binds order rows that show the product image, name, quantity, total formatted to two decimals,
 * and status name. The order status decides whether the pay button is shown and whether the row
 * background is kept. Pay and delete taps are forwarded to the two listener interfaces. The host
 * must set both through their setters before any tap, since the click handlers call them without a
 * null check.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.ProductOrder;
import com.garvenor.swanapp.utils.ImageLoader;

import java.util.List;

/**
 * 卖家查看历史订单adapter
 */
public class OrderListAdapter extends BaseAdapter {

	private List<ProductOrder> list;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private Context context;
	private PayButtonListener payButtonListener;
	private String subOrderId;
	private String point;
	public void setPayButtonListener(PayButtonListener payButtonListener) {
		this.payButtonListener = payButtonListener;
	}

	private DeleteButtonListener deleteButtonListener;
	public void setDeleteButtonListener(DeleteButtonListener deleteButtonListener) {
		this.deleteButtonListener = deleteButtonListener;
	}

	/**
	 * Caches one row's child views; it is stored in the row tag and recovered on reuse.
	 */
	class ViewHolder {
		public View convertView;
		public RelativeLayout mainLayout;
		public ImageView image;
		public TextView productName;
		public TextView count;
		public TextView totalPrice;
		public TextView orderStatus;
		public Button payBtn;
		public Button deleteBtn;
	}
	

	public OrderListAdapter(Context context, List<ProductOrder> list) {
		this.mInflater = LayoutInflater.from(context);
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
		// The id is parsed from text, so a non-numeric or null id throws NumberFormatException.
		return Long.parseLong(list.get(position).getId());
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_mine_myorder_selleritem, null);
			holder = new ViewHolder();
			holder.convertView = convertView;
			holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.mainLayout);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.productName = (TextView) convertView.findViewById(R.id.productName);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.totalPrice = (TextView) convertView.findViewById(R.id.totalPrice);
			holder.orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
			holder.payBtn = (Button) convertView.findViewById(R.id.payBtn);
			holder.deleteBtn = (Button) convertView.findViewById(R.id.deleteBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ProductOrder item = list.get(position);
		imageLoader.loadImage(holder.image, list.get(position).getImageUrl());

		holder.image.setScaleType(ScaleType.FIT_XY);// 设置图片铺满ImageView
		holder.productName.setText(item.getProductName());
		holder.count.setText("数量："+item.getCount());
		// The total is parsed as a double and printed with two decimals, so "12.5" becomes
		// "金额：￥12.50". Non-numeric text throws NumberFormatException.
		holder.totalPrice.setText("金额：" + "￥" + String.format("%.2f", Double.parseDouble(item.getTotalPrice())));
		holder.orderStatus.setText(item.getOrderStatusName());

		// The default background is set on every bind before the switch. Statuses "1" and "4"
		// remove it, and without this step a recycled row would keep that removed state.
		holder.mainLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.my_integral_back));
		// Status "1" shows the pay button and drops the background, and "4" hides the button and
		// drops the background. Any other status, such as "2", hides the button and keeps the
		// background.
		switch (item.getOrderStatus()) {
		case "1":
			holder.payBtn.setVisibility(View.VISIBLE); // 订单状态：未付款时显示“去支付”按钮
			holder.mainLayout.setBackgroundDrawable(null);
			break;
		case "4":
			holder.payBtn.setVisibility(View.GONE);
			holder.mainLayout.setBackgroundDrawable(null);
			break;
		default:
			holder.payBtn.setVisibility(View.GONE);
			break;
		}

		// A new listener is attached on each bind, so it always captures the row's current item.
		holder.payBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order id fills the listener's id parameter, the row's own id fills
				// subOrderId, and the point argument is always "0".
				payButtonListener.ButtonClickListener(item.getOrderId(), item.getId(),"0");
			}
		});
		
		holder.deleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the row's id with the position captured at bind time, which matches the
				// row because the listener is replaced on every bind.
				deleteButtonListener.ButtonClickListener(item.getId(),position);
			}
		});
		return convertView;
	}

	public interface PayButtonListener {
		public void ButtonClickListener(String id,String subOrderId,String point);
	}

	public interface DeleteButtonListener {
		public void ButtonClickListener(String id,int position);
	}
}
