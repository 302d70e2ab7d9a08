/*
 * Labels each seller category by its name. The row id is parsed from the category's string id, so
 * a non-numeric id throws NumberFormatException.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;

import com.garvenor.swanapp.model.SellerCategory;

import java.util.List;

/**
 * 分类面板：行 id 即分类 id（"不确定"一行为 -2）
 */
public class SearchCategoryAdapter extends SearchPanelAdapter<SellerCategory> {

	public SearchCategoryAdapter(Context context, List<SellerCategory> list, String sortType) {
		super(context, list, sortType);
	}

	@Override
	protected String getLabel(SellerCategory item) {
		return item.getCategoryName();
	}

	@Override
	public long getItemId(int position) {
		return Long.parseLong(getItem(position).getId());
	}
}
