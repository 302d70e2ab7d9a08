/*
 * Pages through a seller's comments in an XListView. onResume and pull-to-refresh set pageNo to 1,
 * pull-up load-more increments it, and each then calls loadData. loadData POSTs the seller id,
 * page number and a page size of 15, sorted newest first. A first page replaces the adapter and
 * toggles the empty notice, while later pages are appended to the list the adapter already holds.
 * Failed loads step pageNo back so the next pull asks for the same page, and both the back button
 * and the hardware back key close the screen with result code 102.
 */
package com.garvenor.swanapp.view.main.shop;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.adapter.ShopCommentListAdapter;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.SellerCommentApp;
import com.garvenor.swanapp.utils.ImageLoader;
import com.garvenor.swanapp.utils.ScorllListViewHeightCalculate;
import com.garvenor.swanapp.view.LoadingProgressDialog;
import com.garvenor.swanapp.view.custom.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MoreInternetCommentsActivity extends Activity implements
		XListView.IXListViewListener {
	/**
	 * 商家评论列表
	 */
	private List<SellerCommentApp> dataList = new ArrayList<SellerCommentApp>();
	/**
	 * The page to request next, counted from 1; it is reset to 1 on resume and refresh, raised by
	 * load-more and lowered again when that load fails.
	 */
	private int pageNo = 1;
	/**
	 * Also the last-page threshold: a page with fewer rows than this ends load-more.
	 */
	private int pageSize = 15;
	/**
	 * Posts list updates from the response callback onto the main thread.
	 */
	private Handler handler = new Handler();
	private LoadingProgressDialog dialog;
	private XListView listView;
	ImageLoader imageLoader;
	private ShopCommentListAdapter commentListAdapter;
	/**
	 * commentList2 holds the page just parsed; commentsList is the list the adapter shows,
	 * replaced on page 1 and grown on later pages.
	 */
	private List<SellerCommentApp> commentList2, commentsList;
	private Long sellerId;
	private ImageView goBackButton;
	private RelativeLayout noHaveComments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_internet_comments);
		imageLoader = new ImageLoader(this);
		listView = (XListView) findViewById(R.id.listView);

		listView.setRefreshTime(getTime());
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setAutoLoadEnable(false);
		listView.setXListViewListener(this);

		// With both flags false, PauseOnScrollListener keeps image loading running during scroll
		// and fling.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader
				.getImageLoader(), false, false));
		new ScorllListViewHeightCalculate().setListViewHeightBasedOnChildren(listView);
		// getLong yields 0 if the extras hold no "sellerId", and getExtras must return a bundle
		// here.
		sellerId = this.getIntent().getExtras().getLong("sellerId");
		dialog = new LoadingProgressDialog(this);

		// if no comment
		noHaveComments = (RelativeLayout) findViewById(R.id.noHaveComments);
		// Stays hidden until a first page comes back empty.
		noHaveComments.setVisibility(View.GONE);
		goBackButton = (ImageView) findViewById(R.id.back);
		goBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Uses the same result code as the hardware back key in onKeyDown, so the caller
				// sees one outcome whichever way the user leaves.
				MoreInternetCommentsActivity.this.setResult(102);
				MoreInternetCommentsActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate reloads the list from page 1 every time the
		// activity comes back to the foreground.
		pageNo = 1;
		loadData();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Ends both the pull-down refresh and the pull-up load indicators, whichever one started the
	 * load, and stamps the refresh time shown in the header.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getTime());
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// Example: after page 1 this asks for page 2; if that load fails, pageNo drops back to 1,
		// so the next pull requests page 2 again.
		pageNo++;
		loadData();
	}

	/**
	 * Formats the current time as month-day hour:minute for the XListView refresh label.
	 */
	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(102);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void loadData() {
		// The dialog is shown for every load, including refresh and load-more, and each callback
		// path dismisses it.
		dialog.show();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Sent as form fields in the POST body; the random query value keeps each URL distinct.
		params.addBodyParameter("sellerId", "" + sellerId);
		params.addBodyParameter("pageSize", "" + pageSize);
		params.addBodyParameter("pageNo", "" + pageNo);
		params.addBodyParameter("sortField", "s.create_time");
		params.addBodyParameter("sortOrder", "desc");
		http.send(HttpRequest.HttpMethod.POST, getString(R.string.basePath)
				+ "/app/seller/getCommentList.json?s=" + Math.random(), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							AjaxResponse ajaxResponse = new ObjectMapper()
									.readValue(
											responseInfo.result,
											AjaxResponse.class);
							if (ajaxResponse.isOk()) {
								Gson gson = new Gson();
								// The sellerCommentList value is serialized again and parsed with
								// a TypeToken so the elements become SellerCommentApp objects
								// rather than maps.
								commentList2 = gson.fromJson(
										gson.toJson(ajaxResponse.getReturnData().get("sellerCommentList")),
										new TypeToken<List<SellerCommentApp>>() {}.getType());
								if (pageNo == 1) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											commentsList = commentList2;
											commentListAdapter = new ShopCommentListAdapter(
													MoreInternetCommentsActivity.this,
													commentsList, false);
											listView.setAdapter(commentListAdapter);
											// An empty first page shows the notice and turns off
											// pull-up loading, because there is nothing further to
											// page through.
											if (commentsList.size() == 0) {
												noHaveComments.setVisibility(View.VISIBLE);
												listView.setPullLoadEnable(false);
											} else if (noHaveComments.getVisibility() == View.VISIBLE) {
												// reviews came after an empty page: the notice goes and pull-up loading is back
												noHaveComments.setVisibility(View.GONE);
												listView.setPullLoadEnable(true);
											}
											dialog.dismiss();
										}
									});
								} else {
									handler.post(new Runnable() {
										@Override
										public void run() {
											// Appends into the same list object the adapter was
											// built with, so notifyDataSetChanged makes the new
											// rows appear.
											commentsList.addAll(commentList2);
											commentListAdapter.notifyDataSetChanged();
											dialog.dismiss();
										}
									});
								}
								onLoad();
								// Example: with pageSize 15, a page of 7 comments marks the list
								// complete, while a full page of 15 leaves load-more enabled.
								if (commentList2.size() < pageSize) {
									listView.loadComplete();
								}
							} else if (ajaxResponse.isError()) {
								dialog.dismiss();
								onLoad();
								if (pageNo > 1) {
									pageNo--; // the page that failed is asked for again by the next load
								}
								Toast.makeText(MoreInternetCommentsActivity.this,
										"加载评论信息错误", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							dialog.dismiss();
							onLoad();
							Log.e("tag","MoreInternetCommentsActivity.loadData onSuccess 数据错误"+e.getMessage());
							Toast.makeText(MoreInternetCommentsActivity.this, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						e.printStackTrace();
						Log.e("tag", "WaitCommentsActivity.getGoodsData onFailure 网络连接超时"+e.getMessage());
						dialog.dismiss();
						onLoad();
						if (pageNo > 1) {
							pageNo--; // the page that failed is asked for again by the next load
						}
						Toast.makeText(MoreInternetCommentsActivity.this,
								"网络连接超时，请重试", Toast.LENGTH_LONG).show();
					}
				});
	}
}
