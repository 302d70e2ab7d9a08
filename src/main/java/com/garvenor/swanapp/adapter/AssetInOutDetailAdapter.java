package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.MemberAccountDetail;
import com.garvenor.swanapp.utils.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 资金明细：类型名取自字典 dictValue（变动类型 → 名称），"2" 订单支付为支出
 */
public class AssetInOutDetailAdapter extends BaseAdapter {

	private Context context;
	private List<MemberAccountDetail> list;
	private Map dictValue;

	public AssetInOutDetailAdapter(Context context, List<MemberAccountDetail> list, Map dictValue) {
		this.context = context;
		this.list = list;
		this.dictValue = dictValue;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.integral_item, parent, false);
		}
		MemberAccountDetail detail = list.get(position);
		boolean out = "2".equals(detail.getChangeType());
		((TextView) convertView.findViewById(R.id.pointType)).setText(StringUtil.getToStringOrEmpty(dictValue.get(detail.getChangeType())));
		((TextView) convertView.findViewById(R.id.date)).setText(detail.getCreateTime());
		TextView amount = (TextView) convertView.findViewById(R.id.integralNumber);
		amount.setText((out ? "-" : "+") + detail.getAmount());
		amount.setTextColor(out ? Color.RED : Color.GREEN);
		return convertView;
	}
}
