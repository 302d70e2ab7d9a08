/*
 * Shows the signed-in member's favourite products as a paged list inside an XScrollView that
 * supports both pull-to-refresh and pull-to-load. onResume and onRefresh reset pageNo to 1, and
 * onLoadMore raises it by one; each then calls loadData, which posts pageNo with a page size of 5.
 * A reply for page 1 replaces the list and builds a new adapter, while a reply for a later page
 * appends to the list the adapter already holds. Every failure path steps pageNo back. Tapping a
 * row opens GoodsDetailActivity with that row's product id.
 */
package com.garvenor.swanapp.view.main.mine;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.adapter.WatchGoodsAdapter;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.model.WatchGood;
import com.garvenor.swanapp.utils.ScorllListViewHeightCalculate;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.view.LoadingProgressDialog;
import com.garvenor.swanapp.view.custom.XScrollView;
import com.garvenor.swanapp.view.main.goods.GoodsDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 关注商品 Fragment
 */
public class GoodsFragment extends Fragment implements AdapterView.OnItemClickListener,
		XScrollView.IXScrollViewListener {

	private Context context;

	private WatchGoodsAdapter adapter;

	private WatchGood watchGood;

	private List<WatchGood> data;

	/**
	 * One-based number of the page to request next; it is changed before loadData runs, so
	 * loadData always sends the current value.
	 */
	private int pageNo = 1;

	private View view;

	private LoadingProgressDialog dialog;

	private ListView listView;

	private XScrollView scrollView;

	private RelativeLayout noMoreComments;

	/**
	 * Rows parsed from the latest reply; the posted runnable reads them later, and for page 1 this
	 * very list becomes data.
	 */
	private ArrayList<WatchGood> newGoods;

	/**
	 * Handler bound to the thread that constructs the fragment; every change to the list and
	 * adapter is posted through it.
	 */
	Handler handler = new Handler();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = this.getActivity();
		view = inflater.inflate(R.layout.fragment_mywatch_goods, container,
				false);
		scrollView = (XScrollView) view.findViewById(R.id.scrollView);
		// The label starts at the creation time, and onLoad restamps it after every reply or
		// failure.
		scrollView.setRefreshTime(getTime());
		scrollView.setPullRefreshEnable(true);
		scrollView.setPullLoadEnable(true);
		scrollView.setIXScrollViewListener(this);
		data = new ArrayList<WatchGood>();
		initView();
		dialog = new LoadingProgressDialog(context);
		return view;
	}

	/**
	 * Formats the current time as month-day hour:minute in the China locale, for the scroll view's
	 * last-refresh label.
	 */
	private String getTime() {

		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	private void initView() {
		// The list and the "no more" row live in a separate layout, inflated without a parent and
		// handed to the scroll view by setView, so they are looked up here rather than in view.
		View content = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mywatch_good_scroll_layout, null);
		if (content != null) {
			listView = (ListView) content.findViewById(R.id.watch_good_listview);
			noMoreComments = (RelativeLayout) content.findViewById(R.id.noMoreCommentsGoods);
			noMoreComments.setVisibility(View.GONE);
		}
		scrollView.setView(content);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the fragment reloads from page 1, which replaces whatever list was
		// shown.
		pageNo = 1;
		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		dialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberId", Cookie.StoreMember.getId());
		// The size 5 must match the newGoods.size() < 5 test below, which decides when paging
		// stops.
		params.addBodyParameter("pageSize", "5");
		params.addBodyParameter("pageNo", pageNo + "");
		HttpUtils http = new HttpUtils();
		// The random s value gives each request a distinct URL.
		http.send(HttpRequest.HttpMethod.POST,
				getString(R.string.basePath)
						+ "/app/getFavoriteProductList.json" + "?s="
						+ Math.random(), params, new RequestCallBack<String>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							ObjectMapper mapper = new ObjectMapper();
							AjaxResponse resp = mapper.readValue(
									responseInfo.result, AjaxResponse.class);
							if (resp.isOk()) {
								// If favoriteProductList is absent, list is null and list.size()
								// throws; that and any failed cast land in the catch block, which
								// counts the load as failed.
								ArrayList<Map> list = (ArrayList<Map>) resp
										.getReturnData().get(
												"favoriteProductList");
								newGoods = new ArrayList<WatchGood>();
								for (int i = 0; i < list.size(); i++) {
									WatchGood g = new WatchGood();
									g.setProductId(StringUtil
											.getToStringOrEmpty(list.get(i)
													.get("productId")));
									// String.valueOf turns a missing key into the text "null",
									// which then shows in the row.
									g.setGoodsDescription(String.valueOf(list
											.get(i).get("productTitle")));
									g.setImageUrl(String.valueOf(list.get(i)
											.get("pictureUrl")));
									g.setGoodsName(String.valueOf(list.get(i)
											.get("productName")));
									// The id must parse as an int, so a JSON integer such as 12
									// works, but a decimal such as 12.0 throws
									// NumberFormatException and the whole page counts as failed.
									g.setId(Integer.parseInt(String.valueOf(list
											.get(i).get("id"))));
									g.setGoodsPrice(String.valueOf(list.get(i)
											.get("productPrice")));
									newGoods.add(g);
								}
								if (pageNo == 1) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											// Page 1 swaps in the new list and a new adapter, so
											// rows from earlier pages are dropped.
											data = newGoods;
											adapter = new WatchGoodsAdapter(
													context, data);
											listView.setAdapter(adapter);
											// An empty first page shows the "no more" row and
											// turns off pull-to-load; a first page with rows
											// undoes both.
											noMoreComments.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);
											scrollView.setPullLoadEnable(data.size() != 0);
											// The list sits inside a scroll view, so its height is
											// set from its children after every change.
											new ScorllListViewHeightCalculate()
													.setListViewHeightBasedOnChildren(listView);
											listView.setOnItemClickListener(GoodsFragment.this);
											scrollView.smoothScrollTo(0, 0);
											dialog.dismiss();
										}
									});

								} else {
									handler.post(new Runnable() {

										@Override
										public void run() {
											// Later pages append to the same list the adapter
											// wraps, so notifying it is enough.
											data.addAll(newGoods);
											adapter.notifyDataSetChanged();
											new ScorllListViewHeightCalculate()
													.setListViewHeightBasedOnChildren(listView);
											dialog.dismiss();
										}
									});

								}
								// onLoad runs right away on the callback thread, not inside the
								// posted runnable.
								onLoad();
								// A page shorter than 5 rows is taken as the last one; for
								// example, 3 rows on page 2 stops loading, while an exact 5 on the
								// final page leaves loading on until the next page returns 0.
								if (newGoods.size() < 5) {
									scrollView.loadComplete();
								}
							} else if (resp.isError()) {
								dialog.dismiss();
								onLoad();
								if (pageNo > 1) {
									pageNo--; // the page that failed is asked for again by the next load
								}
								Toast.makeText(GoodsFragment.this.getActivity(), "数据错误", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							dialog.dismiss();
							onLoad();
							if (pageNo > 1) {
								pageNo--; // the page that failed is asked for again by the next load
							}

							Log.e("tag",
									"GoodsFragment.loadData onSuccess 数据错误"
											+ e.getMessage());
							Toast.makeText(GoodsFragment.this.getActivity(),
									"网络连接错误，请重试", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(HttpException e, String arg1) {
						e.printStackTrace();

						Log.e("tag",
								"GoodsFragment.loadData onFailure 网络连接超时"
										+ e.getMessage());
						dialog.dismiss();
						onLoad();
						if (pageNo > 1) {
							pageNo--; // the page that failed is asked for again by the next load
						}
						Toast.makeText(GoodsFragment.this.getActivity(),
								"网络连接超时，请重试", Toast.LENGTH_LONG).show();

					}
				});
	}

	private void onLoad() {
		scrollView.setRefreshTime(getTime());
		scrollView.stopRefresh();
		scrollView.stopLoadMore();
	}

	/**
	 * 列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// position indexes data directly, because the adapter was built over that same list.
		String productId = StringUtil.getToStringOrEmpty(data.get(position)
				.getProductId());
		Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
		intent.putExtra("productId", productId);
		startActivity(intent);
		// Stores 2 in MyWatchActivity's static Flag once the detail screen has been started.
		MyWatchActivity.Flag = 2;
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh starts again from page 1, so the reply replaces the list.
		pageNo = 1;
		loadData();
	}

	/**
	 * 加载
	 */
	@Override
	public void onLoadMore() {
		// The page number is raised before loading; a failed load lowers it again.
		pageNo++;
		loadData();
	}
}
