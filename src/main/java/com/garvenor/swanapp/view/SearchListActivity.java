/*
 * Search screen that lists either products or sellers fetched from the server by keyword, region,
 * category, sort order and device location. The first location fix after onStart, the search
 * button, the Enter key, pull-to-refresh and load-more each set pageNo and call changSearch.
 * changSearch builds the shared params, rebuilds the auto-sort panel on page 1, and picks
 * getStoreData or getGoodsData by the header label in auto_filter. The response callbacks turn the
 * JSON into model lists. On page 1 they replace the list and rebuild the region and category
 * panels; on later pages they append. Four dropdown panels share one cover overlay, and
 * SortListener shows one panel at a time.
 */
package com.garvenor.swanapp.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.adapter.StoreListAdapter;
import com.garvenor.swanapp.constant.GlobalParameter;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Product;
import com.garvenor.swanapp.model.Region;
import com.garvenor.swanapp.model.Seller;
import com.garvenor.swanapp.model.SellerCategory;
import com.garvenor.swanapp.utils.ImageLoader;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.view.custom.XListView;
import com.garvenor.swanapp.view.main.goods.GoodsDetailActivity;
import com.garvenor.swanapp.view.main.shop.ShopDtsActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 搜索功能的主页面
 */
public class SearchListActivity extends Activity implements OnItemClickListener, XListView.IXListViewListener {

	private ImageView SearchListGoBack;
	private EditText searchBox;
	private ImageView search_btn;
	/**
	 * Dropdown panels under the header buttons plus the cover overlay; SortListener shows one
	 * panel and the cover, while tapping the cover or the search button hides them all.
	 */
	private FrameLayout sort, filter, cover, category, autoSortFrame;
	private LinearLayout filterBtn, sortBtn, categoryBtn, autoSortBtn;
	/**
	 * The text of auto_filter is the search mode: changSearch and onItemClick compare it with the
	 * seller_search and goods_search strings to decide which request to send and which list a tap
	 * indexes.
	 */
	private TextView auto_filter, auto_sort, auto_category, autoSort;
	private XListView listView;
	/**
	 * Shown in onCreate and before every seller search; every response path of both requests
	 * dismisses it.
	 */
	private LoadingProgressDialog dialog;
	private LayoutInflater inflater;
	/**
	 * Only one of the two adapters is attached at a time, chosen by the search mode on each page-1
	 * response.
	 */
	private SearchListAdapter searchListadapter;
	private StoreListAdapter storeListAdapter;
	/**
	 * Hosted in the filter frame; its sort type is set to the current mode on each page-1 search.
	 */
	private SearchFilterFragment searchFilterFragment; // 上方搜索标题的排序栏目

	ImageLoader imageLoader; // 加载图片

	/**
	 * Sent as sellerCategoryId; stays empty unless the intent carries a non-empty categoryId.
	 */
	public String categoryId = ""; // 分类Id
	private String categoryName = ""; // 分类名称
	/**
	 * Loaded from preferences in onCreate and sent unchanged with every request.
	 */
	public String regionId; // 区域ID

	/**
	 * Created on the main thread, so runnables posted to it run there after the current callback
	 * returns.
	 */
	private Handler handler = new Handler();
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener(); // 定位获取定位坐标（经纬度）

	private SharedPreferences sharedPreferences; // 存放全局变量

	/**
	 * Both coordinates stay empty strings until the first location fix and are sent as-is in each
	 * request.
	 */
	private String latitude = "";
	private String longitude = "";

	// 默认排序字段
	public String sortField = null;
	/**
	 * The sort parameters are sent only when both sortField and sortOrder are non-null; if either
	 * is null the server's default ordering applies.
	 */
	public String sortOrder = null;

	/**
	 * Product list for goods mode; SearchListAdapter holds this same list, so page 1 replaces the
	 * reference and later pages append to it.
	 */
	private List<Product> data = new ArrayList<Product>(); // 商品列表
	private List<Seller> sellerData = new ArrayList<Seller>(); // 商家列表

	/**
	 * One-based page index. New searches reset it to 1, onLoadMore increments it, and a failed
	 * later page decrements it again.
	 */
	public int pageNo = 1; // 当前页码

	/**
	 * Last parameters built by changSearch; getStoreData and getGoodsData send whatever is stored
	 * here, so changSearch must fill it before either runs.
	 */
	public RequestParams params = new RequestParams();

	/**
	 * Sets up state and views but sends no request itself. The first search is started by the
	 * location listener once onStart has started the client.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);

		imageLoader = new ImageLoader(this); // 加载图片
		inflater = LayoutInflater.from(this);
		inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// 创建LocationClient对象，并且通过LocationClient的registerLocationListener方法注册监听函数
		sharedPreferences = getSharedPreferences("locationSave", Context.MODE_PRIVATE);
		// Falls back to GlobalParameter.DEFAULT_CITY when no region is stored, then writes the
		// result back so DEFAULT_CITY matches the region used here.
		regionId = sharedPreferences.getString("locationId", GlobalParameter.DEFAULT_CITY);
		// 设置默认地址
		GlobalParameter.DEFAULT_CITY = regionId;
		// 注册定位监听
		SDKInitializer.initialize(getApplicationContext());
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(myListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		// Each extra is converted to a string and kept only if that string is non-empty, so a
		// missing or empty extra leaves the empty default.
		if (!StringUtil.getToStringOrEmpty(getIntent().getExtras().get("categoryId")).equals("")) {
			categoryId = String.valueOf(getIntent().getExtras().get("categoryId"));
		}
		if (!StringUtil.getToStringOrEmpty(getIntent().getExtras().get("categoryName")).equals("")) {
			categoryName = String.valueOf(getIntent().getExtras().get("categoryName"));
		}

		// 设置定位请求参数
		option.setOpenGps(true); // 打开GPS
		option.setEnableSimulateGps(true); // 允许模拟GPS
		option.setIsNeedAddress(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setScanSpan(120); // 设置发起定位请求的间隔时间(毫秒)
		// 设置百度定位所使用的服务
		option.setServiceName("com.baidu.location.service_v2.9");

		// 设置是否缓存
		option.disableCache(false);

		// The options take effect when the client is started in onStart.
		mLocationClient.setLocOption(option);

		// 返回上个界面
		SearchListGoBack = (ImageView) findViewById(R.id.searchListGoBackButton);
		SearchListGoBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 102 goes back to the caller, the same code the back key sets.
				setResult(102);
				pageNo = 1;
				// Stopping the client first keeps later fixes from starting a new search while the
				// activity finishes.
				mLocationClient.stop();
				finish();
			}
		});

		// 输入框
		searchBox = (EditText) findViewById(R.id.searchBox);
		searchBox.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only Enter is consumed; returning false for other keys lets the EditText handle
				// normal typing.
				boolean temp = false;
				// 回车键
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					// 搜索
					pageNo = 1;
					changSearch();
					temp = true;
				}
				return temp;
			}
		});

		searchBox.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The soft keyboard is hidden whenever the search box loses focus.
				if (!searchBox.hasFocus()) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
				}
			}
		});
		// 搜索按钮
		search_btn = (ImageView) findViewById(R.id.search_btn);
		search_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				// All dropdown panels and the cover are closed before the new search starts from
				// page 1.
				sort.setVisibility(View.GONE);
				filter.setVisibility(View.GONE);
				cover.setVisibility(View.GONE);
				category.setVisibility(View.GONE);
				autoSortFrame.setVisibility(View.GONE);
				// 搜索
				pageNo = 1;
				changSearch();
			}

		});

		// 上方搜索标题的排序栏目
		filterBtn = (LinearLayout) findViewById(R.id.filterBtn);
		filterBtn.setOnClickListener(new SortListener());
		auto_filter = (TextView) findViewById(R.id.auto_filter);
		filter = (FrameLayout) findViewById(R.id.filter);
		// Every panel starts hidden and is shown only through SortListener.
		filter.setVisibility(View.GONE);

		sortBtn = (LinearLayout) findViewById(R.id.sortBtn);// 综合排序相应事件
		sortBtn.setOnClickListener(new SortListener());
		auto_sort = (TextView) findViewById(R.id.auto_sort);
		sort = (FrameLayout) findViewById(R.id.sort);
		sort.setVisibility(View.GONE);

		categoryBtn = (LinearLayout) findViewById(R.id.CategoryBtn); // 分类相应事件
		categoryBtn.setOnClickListener(new SortListener());
		auto_category = (TextView) findViewById(R.id.auto_category);
		// A non-empty categoryName from the intent replaces the default label of the category
		// button.
		if (!"".equals(categoryName)) {// 有categoryName代表从商品分类中跳转而来
			auto_category.setText(categoryName);
		}
		category = (FrameLayout) findViewById(R.id.category);
		category.setVisibility(View.GONE);

		autoSortBtn = (LinearLayout) findViewById(R.id.autoSortBtn); // 排序相应事件
		autoSortBtn.setOnClickListener(new SortListener());
		autoSort = (TextView) findViewById(R.id.autoSort);
		autoSortFrame = (FrameLayout) findViewById(R.id.autoSortFrame);
		autoSortFrame.setVisibility(View.GONE);

		cover = (FrameLayout) findViewById(R.id.cover); // 蒙板
		cover.setVisibility(View.GONE);
		// Tapping the overlay outside a panel closes every panel and the overlay itself.
		cover.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sort.setVisibility(View.GONE);
				filter.setVisibility(View.GONE);
				cover.setVisibility(View.GONE);
				category.setVisibility(View.GONE);
				autoSortFrame.setVisibility(View.GONE);
			}

		});

		// 数据列表
		listView = (XListView) findViewById(R.id.listView);
		// Shows the current time as the last-refresh stamp before any data arrives.
		listView.setRefreshTime(getTime()); // 设置时间
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);// 注册刷新、加载更多的监听
		// Any change in scroll state hides the soft keyboard; onScroll does nothing.
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

		});

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		searchFilterFragment = new SearchFilterFragment();
		// Seller mode is chosen only when the seller_search extra equals that exact text.
		// Otherwise auto_filter keeps its layout text, and if that matches neither mode string,
		// changSearch builds params but sends no request.
		if (StringUtil.getToStringOrEmpty(getIntent().getStringExtra("seller_search")).equals("商家查询")) {
			auto_filter.setText(R.string.seller_search);
			searchFilterFragment.setSortType("商家查询");
		}
		// The fragment lives in the filter frame, which stays hidden until filterBtn is tapped.
		ft.replace(R.id.filter, searchFilterFragment);
		ft.commit();
		dialog = new LoadingProgressDialog(this); // 进度条用于显示数据加载中的效果
		// The dialog stays up until the first response callback dismisses it.
		dialog.show();
	}

	/**
	 * 启动方法
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Starting the client here makes each location fix rerun the search through
		// MyLocationListener.
		mLocationClient.start(); // 开始定位
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping while hidden means no searches run until onStart starts the client again.
		mLocationClient.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keyboard is shown only when the screen was opened without a category id or name; a
		// category search opens with it hidden.
		if (StringUtil.getToStringOrEmpty(getIntent().getExtras().get("categoryId")).equals("")
				&& StringUtil.getToStringOrEmpty(getIntent().getExtras().get("categoryName")).equals("")) {// 没有分类时弹出键盘，有分类时隐藏键盘
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	/**
	 * 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back mirrors the on-screen back button; every other key goes to the default handling.
		boolean temp = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(102);
			pageNo = 1;
			mLocationClient.stop();// 关闭定位
			finish();
		} else {
			temp = super.onKeyDown(keyCode, event);
		}
		return temp;
	}

	/**
	 * 当点击非软件盘位置时，关闭软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// While a view has focus, a touch outside it hides the keyboard, and the result of that
		// hide call is returned in place of normal touch handling.
		if (getCurrentFocus() != null) {
			// 点击非软键盘位置
			InputMethodManager mInputMethodManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			result = mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} else {
			result = super.onTouchEvent(event);
		}
		return result; // 点击除输入法以外其余位置，隐藏软键盘
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 显示时间
	 * 
	 * @return String 时间
	 */
	private String getTime() {
		// Formats the current time as month-day and hour:minute on a 24-hour clock, for example
		// "03-07 14:05".
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA); // 24小时制
		return format.format(new Date());
	}

	/**
	 * 获取搜索数据
	 */
	public void changSearch() {

		// A new parameter set is built on every call with a fixed page size of 10. For example,
		// pageNo 3 asks for items 21 to 30 of the current keyword, region, category and location.
		RequestParams paramsTemp = new RequestParams();
		paramsTemp.addBodyParameter("keyword", searchBox.getText().toString());
		paramsTemp.addBodyParameter("pageSize", "10");
		paramsTemp.addBodyParameter("pageNo", String.valueOf(pageNo));
		paramsTemp.addBodyParameter("regionId", regionId);
		paramsTemp.addBodyParameter("sellerCategoryId", categoryId);
		paramsTemp.addBodyParameter("longitude", longitude);
		paramsTemp.addBodyParameter("latitude", latitude);
		if (null != sortField && null != sortOrder) {// 如果sortFiled,sortOrder有排序值，传递入参，如果没有，则走默认排序规则
			paramsTemp.addBodyParameter("sortField", sortField);
			paramsTemp.addBodyParameter("sortOrder", sortOrder);
		}

		// Published to the field because the request methods read params rather than taking an
		// argument.
		params = paramsTemp;

		// 自动加载自动排序栏目
		AutoSortFragment autoSortFragment = new AutoSortFragment();
		Bundle bundle = new Bundle();

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// Seller mode, chosen by the header label rather than by any field.
		if (auto_filter.getText().toString().equals(getString(R.string.seller_search))) {
			dialog.show();
			searchBox.setHint("输入商家名，地点");

			// Only the first page rebuilds the auto-sort panel, with initType 2 for sellers and
			// the current autoSort label; load-more pages keep the existing panel.
			if (pageNo == 1) {
				searchFilterFragment.setSortType("商家查询");
				// 自动加载自动排序栏目
				bundle.putInt("initType", 2);

				bundle.putString("sortType", StringUtil.getToStringOrEmpty(autoSort.getText()));
				autoSortFragment.setArguments(bundle);
				transaction.replace(R.id.autoSortFrame, autoSortFragment).commit();
			}
			// Sends the seller request, which reads the params stored above.
			getStoreData(); // 从服务器端获取数据

		} else if (auto_filter.getText().toString().equals(getString(R.string.goods_search))) {
			// Goods mode builds the same panel with initType 1.
			searchBox.setHint("输入商品名，地点");

			if (pageNo == 1) {
				// 自动加载自动排序栏目
				bundle.putInt("initType", 1);
				searchFilterFragment.setSortType("商品查询");
				bundle.putString("sortType", StringUtil.getToStringOrEmpty(autoSort.getText()));
				autoSortFragment.setArguments(bundle);
				transaction.replace(R.id.autoSortFrame, autoSortFragment).commit();

			}
			getGoodsData(); // 从服务器端获取数据
		}

	}

	/**
	 * 获取店铺数据方法
	 */
	private void getStoreData() {
		// Sends a POST with the shared params. The random number appended to the URL makes every
		// request URL different.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				getString(R.string.basePath) + "/app/search/storeSearch.json?s=" + Math.random(), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Jackson parses the response wrapper. Each nested list arrives as
							// maps, and each map is turned into a model by writing it back to JSON
							// with Gson and reading it as the target class.
							AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result,
									AjaxResponse.class);
							if (ajaxResponse.isOk()) {
								Map<String, Object> map = ajaxResponse.getReturnData();
								// If sellerList, sellerCategoryList or regionList is absent, its
								// loop throws, and the catch below shows the connection-error
								// toast and dismisses the dialog.
								List<Map> sellerList = (List<Map>) map.get("sellerList");
								List<Seller> sellerList1 = new ArrayList<Seller>();
								Gson gson = new Gson();
								for (Map map1 : sellerList) {
									Seller seller = gson.fromJson(gson.toJson(map1), Seller.class);
									sellerList1.add(seller);
								}

								List<Map> _categoryList = (List<Map>) map.get("sellerCategoryList");
								List<SellerCategory> categoryList = new ArrayList<SellerCategory>();
								for (Map map2 : _categoryList) {
									SellerCategory category = gson.fromJson(gson.toJson(map2), SellerCategory.class);
									categoryList.add(category);
								}

								List<Map> _regionList = (List<Map>) map.get("regionList");
								List<Region> regionList = new ArrayList<Region>();
								for (Map map3 : _regionList) {
									Region region = gson.fromJson(gson.toJson(map3), Region.class);
									regionList.add(region);
								}

								// Page 1 replaces the list, attaches a new adapter and rebuilds
								// the region and category panels. pageNo is read when the response
								// arrives, not when the request was sent.
								if (pageNo == 1) {
									sellerData = sellerList1;
									// Adapter creation and attachment are posted to the
									// main-thread handler, so they run after this callback
									// returns.
									handler.post(new Runnable() {
										@Override
										public void run() {
											storeListAdapter = new StoreListAdapter(SearchListActivity.this,
													sellerData);
											listView.setAdapter(storeListAdapter);
											listView.setOnItemClickListener(SearchListActivity.this);
											dialog.dismiss();
										}
									});
									initSearchRegion(regionList);
									initSearchCategory(categoryList);

								} else {
									// Appends to the list the current StoreListAdapter was built
									// with, so notifyDataSetChanged shows the new rows.
									sellerData.addAll(sellerList1);
									handler.post(new Runnable() {
										@Override
										public void run() {
											storeListAdapter.notifyDataSetChanged();
											dialog.dismiss();
										}
									});
								}
								// Ends the pull-refresh or load-more spinner and updates the
								// refresh time.
								onLoad();
								// An empty page marks loading as complete on the list.
								if (sellerList1.size() == 0) {
									listView.loadComplete();
								}
							} else {
								// The server answered but reported an error; its message is shown
								// and the list state is reset.
								dialog.dismiss();
								onLoad();
								Toast.makeText(SearchListActivity.this, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							Toast.makeText(SearchListActivity.this, "连接错误，请重试", Toast.LENGTH_LONG).show();
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						e.printStackTrace();
						dialog.dismiss();
						onLoad();
						// Only later pages roll back. For example, load-more raised pageNo to 3,
						// the request failed, so pageNo returns to 2 and the next onLoadMore asks
						// for page 3 again.
						if (pageNo > 1) {
							pageNo--; // the page that failed is asked for again by the next load
						}
						Toast.makeText(SearchListActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * 获取产品数据方法
	 */
	public void getGoodsData() {
		HttpUtils http = new HttpUtils();

		// Same flow as getStoreData, but the response holds productList and builds
		// SearchListAdapter.
		http.send(HttpRequest.HttpMethod.POST, getString(R.string.basePath) + "/app/search/goods.json?s=", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result,
									AjaxResponse.class);
							Gson gson = new Gson();
							if (ajaxResponse.isOk()) {
								Map<String, Object> map = ajaxResponse.getReturnData();
								List<Map> productList = (List<Map>) map.get("productList");
								List<Map> _categoryList = (List<Map>) map.get("sellerCategoryList");
								List<SellerCategory> categoryList = new ArrayList<SellerCategory>();
								for (Map map2 : _categoryList) {
									SellerCategory category = gson.fromJson(gson.toJson(map2), SellerCategory.class);
									categoryList.add(category);
								}

								List<Map> _regionList = (List<Map>) map.get("regionList");
								List<Region> regionList = new ArrayList<Region>();
								for (Map map3 : _regionList) {
									Region region = gson.fromJson(gson.toJson(map3), Region.class);
									regionList.add(region);
								}

								List<Product> productList1 = new ArrayList<Product>();

								for (Map map1 : productList) {
									Product product = gson.fromJson(gson.toJson(map1), Product.class);
									productList1.add(product);
								}

								// The region and category panels are rebuilt before the new
								// adapter is posted to the handler.
								if (pageNo == 1) {
									initSearchRegion(regionList);
									initSearchCategory(categoryList);
									data = productList1;
									handler.post(new Runnable() {
										@Override
										public void run() {
											searchListadapter = new SearchListAdapter(SearchListActivity.this, data);
											listView.setAdapter(searchListadapter);
											listView.setOnItemClickListener(SearchListActivity.this);
											dialog.dismiss();
										}
									});
								} else {
									// Appends to the list SearchListAdapter holds, then notifies
									// it on the main thread.
									data.addAll(productList1);
									handler.post(new Runnable() {
										@Override
										public void run() {
											searchListadapter.notifyDataSetChanged();
											dialog.dismiss();
										}
									});
								}

								onLoad();
								if (productList1.size() == 0) {
									listView.loadComplete();
								}

							} else {
								dialog.dismiss();
								onLoad();
								Toast.makeText(SearchListActivity.this, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
							}

						} catch (Exception e) {
							// A parse or mapping error shows the exception message instead of a
							// fixed text.
							Toast.makeText(SearchListActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
							dialog.dismiss();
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
						Toast.makeText(SearchListActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
					}

				});
	}

	/**
	 * 调用查询模块
	 * 
	 * @param regionList
	 *            区域列表
	 */
	private void initSearchRegion(List<Region> regionList) {

		Bundle bundle = new Bundle();
		// The list is stored as Serializable; the callbacks always pass an ArrayList.
		bundle.putSerializable("regionList", (Serializable) regionList);
		// Passes the current label of the sort button to the new fragment.
		bundle.putString("sortType", StringUtil.getToStringOrEmpty(auto_sort.getText()));

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		SearchSortFragment searchSortFragment = new SearchSortFragment();
		searchSortFragment.setArguments(bundle);
		// Each page-1 response swaps in a new fragment, dropping the previous one and its state.
		fragmentTransaction.replace(R.id.sort, searchSortFragment);
		fragmentTransaction.commit();

	}

	/**
	 * 初始化点击分类
	 * 
	 * @param categoryList
	 *            分类列表
	 */
	private void initSearchCategory(List<SellerCategory> categoryList) {

		FragmentManager cb = getFragmentManager();
		FragmentTransaction ca = cb.beginTransaction();
		SearchCategoryFragment searchCategoryFragment = new SearchCategoryFragment();

		// This local Bundle shadows the product list field of the same name inside this method.
		Bundle data = new Bundle();
		data.putSerializable("categoryList", (Serializable) categoryList);
		data.putString("sortType", StringUtil.getToStringOrEmpty(auto_category.getText()));
		searchCategoryFragment.setArguments(data);

		ca.replace(R.id.category, searchCategoryFragment);
		ca.commit();

	}

	/**
	 * 页面加载状态
	 */
	private void onLoad() {
		// Called after every completed response so both list spinners stop, whatever the outcome.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getTime());
	}

	/**
	 * 适配器
	 */
	class SearchListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		/**
		 * The same instance as the activity's data list on page 1, so appending there is visible
		 * here.
		 */
		private List<Product> list;

		public SearchListAdapter(Context context, List<Product> list) {
			this.mInflater = LayoutInflater.from(context);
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
			// The product id string is parsed as a long; a non-numeric id throws
			// NumberFormatException.
			return Long.parseLong(list.get(position).getId());
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// New rows are inflated and their child views cached in a ViewHolder tag; recycled
			// rows reuse the holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.search_result_item, null);
				holder = new ViewHolder();

				holder.convertView = convertView;
				holder.pic = (ImageView) convertView.findViewById(R.id.pic);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.area = (TextView) convertView.findViewById(R.id.area);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.goodsType = (TextView) convertView.findViewById(R.id.goodsType);
				holder.productTitle = (TextView) convertView.findViewById(R.id.productTitle);
				holder.distance = (TextView) convertView.findViewById(R.id.distance);
				holder.discount = (TextView) convertView.findViewById(R.id.txt_discount);

				convertView.setTag(holder); // 缓存ViewHolder
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Product item = list.get(position);
			holder.text.setText(item.getProductName());
			holder.area.setText(item.getRegionName());
			holder.price.setText(item.getProductPrice());
			// 截取字符串减少长度
			String distance = item.getDistance();
			// Distances longer than six characters keep their first five, for example "12.3456"
			// becomes "12.34"; six or fewer characters are shown unchanged.
			if (distance != null && distance.length() > 6) {
				distance = distance.substring(0, 5);
			}
			holder.distance.setText(distance);

			// 商品类别
			holder.goodsType.setText(item.getCategoryName());
			// 商品标题
			holder.productTitle.setText(item.getProductTitle());
			// The discount is divided by 10 and suffixed with 折, for example 85 becomes "8.5折".
			holder.discount.setText(String.valueOf(item.getDiscount() / 10f) + "折");

			// 获取图片地址,下载显示
			if (!StringUtil.getToStringOrEmpty(item.getPictureUrl()).equals("")) {
				imageLoader.loadImage(holder.pic, item.getPictureUrl());
				holder.pic.setScaleType(ScaleType.FIT_XY);
			}
			return convertView;
		}

		class ViewHolder {
			public View convertView;
			public ImageView pic;
			public TextView text, area, price, goodsType, distance, productTitle, discount;
		}

	}

	/**
	 * 搜索排序标题中几个分类下拉框的事件监听
	 */
	private class SortListener implements View.OnClickListener { // 标题排序设置

		@Override
		public void onClick(View v) {
			// The cover is shown for every click before the switch, including ids that match no
			// case.
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			cover.setVisibility(View.VISIBLE);
			switch (v.getId()) {
			// Each case hides the keyboard and shows exactly one of the four panels.
			case R.id.filterBtn: // 点击排序设置框显示框
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				sort.setVisibility(View.GONE);
				filter.setVisibility(View.VISIBLE);
				category.setVisibility(View.GONE);
				autoSortFrame.setVisibility(View.GONE);
				break;
			case R.id.sortBtn: // 点击默认排序
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				sort.setVisibility(View.VISIBLE);
				filter.setVisibility(View.GONE);
				category.setVisibility(View.GONE);
				autoSortFrame.setVisibility(View.GONE);
				break;
			case R.id.CategoryBtn: // 点击全部分类
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				sort.setVisibility(View.GONE);
				filter.setVisibility(View.GONE);
				category.setVisibility(View.VISIBLE);
				autoSortFrame.setVisibility(View.GONE);
				break;
			case R.id.autoSortBtn: // 点击排序
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				sort.setVisibility(View.GONE);
				filter.setVisibility(View.GONE);
				category.setVisibility(View.GONE);
				autoSortFrame.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts from page 1 with the current query.
		pageNo = 1;
		changSearch();
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// The page is raised before the request; a failed later page lowers it again in onFailure.
		pageNo++;
		changSearch();
	}

	/**
	 * 定位监听
	 */
	public class MyLocationListener implements BDLocationListener {

		private int index = 0;

		@Override
		public void onReceiveLocation(BDLocation location) {

			// Coordinates are stored as strings, ready to be sent as request parameters.
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());

			// Every location fix stores the coordinates as strings and reruns the search from page
			// 1, so the list reloads whenever a fix arrives. The first search in this activity
			// starts here.
			pageNo = 1;
			changSearch(); // 获取搜索数据

		}

	}

	/**
	 * 搜索结果
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header and footer rows report id -1 and are ignored. Data rows are offset by one header
		// row, so position - 1 indexes the list of the current mode.
		if (id != -1) {
			// 商品查询
			if (auto_filter.getText().toString().equals(getString(R.string.goods_search))) {
				// Goods mode opens the product detail screen with the product id as a string
				// extra.
				String productId = StringUtil.getToStringOrEmpty(data.get(position - 1).getId());

				Intent intent = new Intent(this, GoodsDetailActivity.class);
				intent.putExtra("productId", productId);
				startActivity(intent);
			}
			// 商家查询
			else {
				// Seller mode parses the seller id as a Long and passes it as the sellerId extra.
				Long sellerId = Long.valueOf(sellerData.get(position - 1).getId());

				Intent intent = new Intent(this, ShopDtsActivity.class);
				intent.putExtra("sellerId", sellerId);
				startActivity(intent);
			}
		}
	}

}
