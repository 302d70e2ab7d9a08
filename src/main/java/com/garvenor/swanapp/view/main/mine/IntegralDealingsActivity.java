/*
 * Shows the member's points history 15 entries per page, with the points total passed in through
 * the "account" extra shown above the list. Pull-to-refresh is switched off and pull-to-load is
 * on, so onResume loads page 1 and onLoadMore loads each later page. loadData turns each returned
 * map into a PointChange and replaces its type code with a label from the reply's dictValueMap.
 * Page 1 replaces the list and adapter, and later pages append to it. The back key sets result 102
 * before finishing.
 */
package com.garvenor.swanapp.view.main.mine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.adapter.IntegralAdapter;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.model.PointChange;
import com.garvenor.swanapp.utils.ScorllListViewHeightCalculate;
import com.garvenor.swanapp.view.LoadingProgressDialog;
import com.garvenor.swanapp.view.custom.XScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 积分收支明细 Activity
 */
public class IntegralDealingsActivity extends Activity implements AdapterView.OnItemClickListener, XScrollView.IXScrollViewListener {

	private LinearLayout detialBack;

	private XScrollView scrollView;

	private ListView listView;

	private TextView integralInOutNumber;

	private IntegralAdapter adapter;

	/**
	 * One-based page number; onResume resets it to 1, onLoadMore raises it, and onFailure lowers
	 * it again.
	 */
	private int pageNo = 1;

	private List<PointChange> data = new ArrayList<PointChange>();

	private LoadingProgressDialog dialog;

	/**
	 * Rows parsed from the latest reply, read later by the posted runnable; for page 1 this list
	 * becomes data itself.
	 */
	private List<PointChange> pointChangesList;

	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_dealings);
		detialBack = (LinearLayout) findViewById(R.id.detialBack);
		detialBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntegralDealingsActivity.this.finish();
			}
		});
		scrollView = (XScrollView) findViewById(R.id.scrollView);
		// Refresh is off, which is why onRefresh can stay empty.
		scrollView.setPullRefreshEnable(false);
		scrollView.setPullLoadEnable(true);
		scrollView.setIXScrollViewListener(this);
		dialog = new LoadingProgressDialog(this);
		// The dialog is shown once here, because loadData does not show it itself. Each reply,
		// refusal or failure dismisses it.
		dialog.show();
		initView();
	}

	private void initView() {
		View content = LayoutInflater.from(this).inflate(R.layout.activity_integral_dealings_scroll_layout, null);
		if (content != null) {
			listView = (ListView) content.findViewById(R.id.integralInOutList);
			integralInOutNumber = (TextView) content.findViewById(R.id.integralInOutNumber);
			// The activity needs a String "account" extra, which MineIntegralActivity supplies;
			// getExtras returns null for an intent with no extras, and this line would then throw.
			String account = (String) getIntent().getExtras().get("account");
			integralInOutNumber.setText(account);
		}
		scrollView.setView(content);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads the list from page 1, which replaces it.
		pageNo = 1;
		loadData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Result 102 is set only on the back key; the on-screen back button finishes without
			// setting it.
			this.setResult(102);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		HttpUtils http = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("userId", Cookie.StoreMember.getId());
		// Fifteen rows per page, unlike the 5 used by the points summary screen.
		requestParams.addBodyParameter("pageSize", "15");
		requestParams.addBodyParameter("pageNo", "" + pageNo);
		http.send(HttpRequest.HttpMethod.POST, getString(R.string.basePath) + "/app/pointChange/getPointChangeListDts.json" + "?s=" + Math.random(), requestParams, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					ObjectMapper mapper = new ObjectMapper();
					AjaxResponse resp = mapper.readValue(responseInfo.result, AjaxResponse.class);
					if (resp.isOk()) {
						Map<String, Object> map = resp.getReturnData();
						List<Map> list = (List<Map>) map.get("pointChanges");
						Map dictValueMap = (Map) map.get("dictValueMap");
						pointChangesList = new ArrayList<PointChange>();
						Gson gson = new Gson();
						for (Map m : list) {
							// Each map is written back to JSON and read by Gson, so PointChange
							// field names must match the reply's keys.
							PointChange p = gson.fromJson(gson.toJson(m), PointChange.class);
							// dictValueMap maps a type code to its display label; a code missing
							// from the map becomes null.
							p.setPointType((String) dictValueMap.get(p.getPointType()));
							pointChangesList.add(p);

						}

						if (pageNo == 1) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Page 1 replaces the list and builds a new adapter, so rows
									// from earlier pages are dropped.
									data = pointChangesList;
									adapter = new IntegralAdapter(IntegralDealingsActivity.this, data);
									listView.setAdapter(adapter);
									new ScorllListViewHeightCalculate().setListViewHeightBasedOnChildren(listView);
									listView.setOnItemClickListener(IntegralDealingsActivity.this);
									scrollView.smoothScrollTo(0, 0);
								}
							});
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Later pages append to the list the adapter wraps, then the
									// height is recomputed because the list sits inside a scroll
									// view.
									data.addAll(pointChangesList);
									adapter.notifyDataSetChanged();
									new ScorllListViewHeightCalculate().setListViewHeightBasedOnChildren(listView);
								}
							});
							onLoad();
							// Loading stops only when a later page comes back empty; for example,
							// with 15 rows then 3 rows, page 3 must return 0 before loadComplete
							// is called.
							if (pointChangesList.size() == 0) {
								scrollView.loadComplete();
							}
						}
						// Runs on the callback thread, possibly before the posted runnable has
						// updated the list.
						dialog.dismiss();
					} else {
						dialog.dismiss();
						onLoad();
						// A refused reply shows the server's own returnMsg.
						Toast.makeText(IntegralDealingsActivity.this, resp.getReturnMsg(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					dialog.dismiss();
					onLoad();
					Log.e("tag", "IntegralDealingsActivity.loadData onSuccess 数据错误" + e.getMessage());
					Toast.makeText(IntegralDealingsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				e.printStackTrace();
				dialog.dismiss();
				onLoad();
				if (pageNo > 1) {
					pageNo--; // the page that failed is asked for again by the next load
				}
				Log.e("tag", "IntegralDealingsActivity.loadData onFailure 网络连接超时" + e.getMessage());
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Ends both the refresh and the load-more animations, with no time label stamped.
	 */
	public void onLoad() {
		scrollView.stopRefresh();
		scrollView.stopLoadMore();
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
	}

	/**
	 * 加载
	 */
	@Override
	public void onLoadMore() {
		pageNo++;
		loadData();
	}
}
