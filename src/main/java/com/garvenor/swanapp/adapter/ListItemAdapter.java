/*
 * Shared base for the list adapters: it holds a context and the caller's list, answers count and
 * item lookups straight from that list, and gives subclasses a row-recycling helper and a
 * goods-row binder to call from getView.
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
import com.garvenor.swanapp.utils.ImageLoader;

import java.util.List;

/**
 * 列表适配器的共同部分：显示给定的列表本身（不复制），行 id 默认为位置
 */
public abstract class ListItemAdapter<T> extends BaseAdapter {

	protected final Context context;
	protected final List<T> list;

	protected ListItemAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions here; subclasses override this where the item carries its own id.
		return position;
	}

	/** 复用的行，没有时按布局新建 */
	protected View row(int layout, View convertView, ViewGroup parent) {
		// Inflating with attachToRoot false lets the list attach the row itself while the parent's
		// layout params still apply.
		return convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
	}

	/** 商品行（search_result_item）：图片、名称、标题、价格 */
	protected static void bindGoods(View row, ImageLoader imageLoader, String pictureUrl, String name, String title, String price) {
		imageLoader.loadImage((ImageView) row.findViewById(R.id.pic), pictureUrl);
		((TextView) row.findViewById(R.id.text)).setText(name);
		((TextView) row.findViewById(R.id.productTitle)).setText(title);
		((TextView) row.findViewById(R.id.price)).setText("￥" + price);
	}
}
