/*
 * Shows point-change records as rows of type, time and amount, with view lookups cached in a
 * holder stored in each row's tag. The amount is colored green for change type 1 and red
 * otherwise.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.PointChange;

import java.util.List;

/**
 * 积分变动取得的每条积分适配器
 */
public class IntegralAdapter extends BaseAdapter {
	private List<PointChange> data;
	private LayoutInflater inflater;
	private Context context;

	public IntegralAdapter(Context context, List<PointChange> data) {
		this.context = context;
		this.data = data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are told apart only by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.integral_item, null);
			
			viewHolder = new ViewHolder();
			viewHolder.pointType = (TextView)convertView.findViewById(R.id.pointType);
			viewHolder.date = (TextView)convertView.findViewById(R.id.date);
			viewHolder.integralNumber = (TextView)convertView.findViewById(R.id.integralNumber);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		PointChange pointChange = data.get(position);
		// 设置每个id
		viewHolder.integralNumber.setTag(data.get(position).getId());
		// The change type is parsed as an integer: "1" gives green, and any other number, such as
		// "2", gives red. Non-numeric text throws NumberFormatException.
		if (Integer.parseInt(pointChange.getChangeType()) == 1) {
			viewHolder.integralNumber.setTextColor(Color.GREEN);
		} else {
			viewHolder.integralNumber.setTextColor(Color.RED);
		}
		
		viewHolder.pointType.setText(pointChange.getPointType());
		viewHolder.date.setText(pointChange.getOperateTime());
		viewHolder.integralNumber.setText(pointChange.getPoint());
		
		return convertView;
	}
	
	class ViewHolder {
		public TextView pointType;
		public TextView date;
		public TextView integralNumber;
	}
}
