/*
 * Subclasses only supply the label for an item. Highlighting depends on selectItem, which stays -1
 * until setSelectItem is called.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvenor.swanapp.R;

import java.util.List;

/**
 * 搜索页下拉面板（地区、分类、查询方式、排序）的一行文字：选中的一行、或与当前按钮文字相同的一行高亮
 */
public abstract class SearchPanelAdapter<T> extends ListItemAdapter<T> {

	private final String sortType;
	/**
	 * -1 means no row has been picked, so the label match against sortType decides.
	 */
	private int selectItem = -1;

	public SearchPanelAdapter(Context context, List<T> list, String sortType) {
		super(context, list);
		this.sortType = sortType;
	}

	protected abstract String getLabel(T item);

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = (TextView) row(android.R.layout.simple_list_item_1, convertView, parent);
		String label = getLabel(getItem(position));
		text.setText(label);
		// Once a position is set, only that row is highlighted and sortType is ignored: selectItem
		// 3 colours row 3 even if row 0's label equals sortType.
		boolean selected = selectItem == -1 ? label.equals(sortType) : selectItem == position;
		text.setTextColor(context.getResources().getColor(selected ? R.color.mainColor : R.color.navigray));
		return text;
	}
}
