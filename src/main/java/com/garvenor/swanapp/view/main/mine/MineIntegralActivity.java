/*
 * Shows the member's points total and routes the screen's four controls. onCreate wires the
 * controls and calls loadData once; loadData reads pointTotal from the reply into integralNum. The
 * in/out row passes the displayed total as the "account" extra to IntegralDealingsActivity. The
 * rule link opens IntegralRuleActivity, and the shop button opens MainActivity. The back key and
 * the back button both set result 102 before finishing.
 */
package com.garvenor.swanapp.view.main.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.view.LoadingProgressDialog;
import com.garvenor.swanapp.view.main.MainActivity;

import java.util.Map;

/**
 * 我的积分 Activity
 */
public class MineIntegralActivity extends Activity implements View.OnClickListener{

	private LinearLayout integralBack;

	private TextView integralNum;

	private TextView integralRule;

	private RelativeLayout inOut;

	private Button goShop;

	private LoadingProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_integral);
		integralBack = (LinearLayout) findViewById(R.id.integralBack);
		integralNum = (TextView) findViewById(R.id.integralNum);
		integralRule = (TextView) findViewById(R.id.integralRule);
		inOut = (RelativeLayout) findViewById(R.id.inOut);
		goShop = (Button) findViewById(R.id.goShop);
		integralBack.setOnClickListener(this);
		integralRule.setOnClickListener(this);
		inOut.setOnClickListener(this);
		goShop.setOnClickListener(this);
		dialog = new LoadingProgressDialog(this);
		// Loaded only on creation, so the total is not refetched when the user returns from
		// another screen.
		loadData();
	}

	private void loadData() {
		dialog.show();
		HttpUtils http = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("userId", Cookie.StoreMember.getId());
		// A page size is sent, but only pointTotal is read from the reply.
		requestParams.addBodyParameter("pageSize", "5");
		http.send(HttpRequest.HttpMethod.POST,
				getString(R.string.basePath)
						+ "/app/pointChange/getPointChangeListPage.json"
						+ "?s=" + Math.random(), requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							ObjectMapper mapper = new ObjectMapper();
							AjaxResponse resp = mapper.readValue(
									responseInfo.result, AjaxResponse.class);
							// A reply that is not ok leaves the total as it was, with no message.
							if (resp.isOk()) {
								Map data = resp.getReturnData();
								// The cast expects a string; a JSON number would be read as a
								// number, throw ClassCastException, and show its message in the
								// toast.
								String account = (String)data.get("pointTotal");
								integralNum.setText(account);
							}
						} catch (Exception e) {
							Log.e("tag", "MineIntegralActivity.loadData onSuccess 数据错误"
											+ e.getMessage());
							Toast.makeText(MineIntegralActivity.this,
									e.getMessage(), Toast.LENGTH_SHORT).show();
						}
						// Placed after the try block, so the dialog closes whether parsing worked
						// or threw.
						dialog.dismiss();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						e.printStackTrace();
						dialog.dismiss();
						Log.e("tag", "MineIntegralActivity.loadData onFailure 网络连接超时"
								+ e.getMessage());
					}
				});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(102);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.integralBack:
				// Mirrors onKeyDown so both ways back give the caller result 102.
				this.setResult(102);
				finish();
				break;
			case R.id.integralRule:
				intent = new Intent(this, IntegralRuleActivity.class);
				startActivity(intent);
				break;
			case R.id.inOut:
				intent = new Intent(this, IntegralDealingsActivity.class);
				// Passes whatever integralNum shows, so if loading failed this is the layout's
				// initial text.
				String account = StringUtil.getToStringOrEmpty(integralNum.getText());	
				intent.putExtra("account", account);
				startActivity(intent);
				break;
			case R.id.goShop:
				// Starts MainActivity with no intent flags, so this activity stays on the back
				// stack.
				intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
}
