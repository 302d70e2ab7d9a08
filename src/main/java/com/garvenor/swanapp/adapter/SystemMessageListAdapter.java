/*
 * Shows each system message's title, content and creation time exactly as given, in recycled
 * system_message_item rows, with no formatting of the time string.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.AppSystemMessage;

import java.util.List;

/**
 * 系统消息列表
 */
public class SystemMessageListAdapter extends ListItemAdapter<AppSystemMessage> {

	public SystemMessageListAdapter(Context context, List<AppSystemMessage> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// All three text fields are overwritten on every bind, so a recycled row keeps no old
		// text.
		View row = row(R.layout.system_message_item, convertView, parent);
		AppSystemMessage message = getItem(position);
		((TextView) row.findViewById(R.id.title)).setText(message.getTitle());
		((TextView) row.findViewById(R.id.content)).setText(message.getContent());
		((TextView) row.findViewById(R.id.createTime)).setText(message.getCreateTime());
		return row;
	}
}
