package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.AppSystemMessage;

import java.util.List;

/**
 * 系统消息列表
 */
public class SystemMessageListAdapter extends BaseAdapter {

	private Context context;
	private List<AppSystemMessage> list;

	public SystemMessageListAdapter(Context context, List<AppSystemMessage> list) {
		this.context = context;
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.system_message_item, parent, false);
		}
		AppSystemMessage message = list.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(message.getTitle());
		((TextView) convertView.findViewById(R.id.content)).setText(message.getContent());
		((TextView) convertView.findViewById(R.id.createTime)).setText(message.getCreateTime());
		return convertView;
	}
}
