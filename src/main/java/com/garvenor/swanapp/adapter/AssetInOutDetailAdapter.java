/*
 * Binds each account-change record to an integral_item row. The change-type label is looked up in
 * the map given at construction, the date is shown as it is, and the amount gets a sign and a
 * colour chosen from the change type.
 */
package com.garvenor.swanapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.MemberAccountDetail;
import com.garvenor.swanapp.utils.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 资金明细：类型名取自字典 dictValue（变动类型 → 名称），"2" 订单支付为支出
 */
public class AssetInOutDetailAdapter extends ListItemAdapter<MemberAccountDetail> {

	private Map dictValue;

	public AssetInOutDetailAdapter(Context context, List<MemberAccountDetail> list, Map dictValue) {
		super(context, list);
		this.dictValue = dictValue;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = row(R.layout.integral_item, convertView, parent);
		MemberAccountDetail detail = getItem(position);
		// Only change type "2" counts as outgoing; every other type, including null, shows as "+"
		// in green.
		boolean out = "2".equals(detail.getChangeType());
		((TextView) row.findViewById(R.id.pointType)).setText(StringUtil.getToStringOrEmpty(dictValue.get(detail.getChangeType())));
		((TextView) row.findViewById(R.id.date)).setText(detail.getCreateTime());
		TextView amount = (TextView) row.findViewById(R.id.integralNumber);
		// The sign is put in front of the raw amount string, so amount "15.00" with type "2" shows
		// as "-15.00".
		amount.setText((out ? "-" : "+") + detail.getAmount());
		amount.setTextColor(out ? Color.RED : Color.GREEN);
		return row;
	}
}
