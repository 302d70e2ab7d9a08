/*
 * Panel for plain string options; each string is shown unchanged and is also the text compared
 * with the current button text.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;

import java.util.List;

/**
 * 查询方式、排序方式面板
 */
public class SearchFilterAdapter extends SearchPanelAdapter<String> {

	public SearchFilterAdapter(Context context, List<String> list, String sortType) {
		super(context, list, sortType);
	}

	@Override
	protected String getLabel(String item) {
		return item;
	}
}
