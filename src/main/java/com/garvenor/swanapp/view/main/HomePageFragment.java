/*
 * Runs the home screen. It first shows the cached category, shop and promo sections, then swaps in
 * data fetched for the current region and loads a featured product list below them. The region
 * comes from the locationSave preferences; when no city name is saved, the Baidu location client
 * finds one and saveLocationId maps it to a region id. Both initScrollView and onRefresh fire
 * loadData and loadHomePageData together, and loadingFlag counts down their posted UI updates so
 * the progress dialog closes only after both have arrived. Clicks on categories, shops, promo
 * slots and products open the search, shop or goods detail screens.
 */
package com.garvenor.swanapp.view.main;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.adapter.ChoiceRecommendGoodsListAdapter;
import com.garvenor.swanapp.adapter.HomePageImagesAdapter;
import com.garvenor.swanapp.adapter.SlidingGridViewAdapter;
import com.garvenor.swanapp.constant.GlobalParameter;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.AppHomePage;
import com.garvenor.swanapp.model.Location;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.model.SearchList;
import com.garvenor.swanapp.service.LocationService;
import com.garvenor.swanapp.utils.AppUtil;
import com.garvenor.swanapp.utils.HomePageCache;
import com.garvenor.swanapp.utils.ImageLoader;
import com.garvenor.swanapp.utils.ScorllListViewHeightCalculate;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.view.LoadingProgressDialog;
import com.garvenor.swanapp.view.SearchListActivity;
import com.garvenor.swanapp.view.custom.XScrollView;
import com.garvenor.swanapp.view.main.goods.GoodsDetailActivity;
import com.garvenor.swanapp.view.main.shop.ShopDtsActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Must be hosted by MainActivity, because initScrollView and loadData cast the activity to it to
 * hand over lists.
 */
public class HomePageFragment extends Fragment implements AdapterView.OnItemClickListener, XScrollView.IXScrollViewListener {

	private Context context;
	private View view;
	
	private LoadingProgressDialog dialog;
	private FrameLayout mainFrameLayout;
	private LinearLayout switchCityLayout;
	private TextView switchCityTextView;
	private LinearLayout homePageSearchLayout;
	private XScrollView scrollView;
	
	private SlidingGridViewAdapter slidingGridViewAdapter;
	private HomePageImagesAdapter homePageImagesAdapter;
	private ChoiceRecommendGoodsListAdapter choiceRecommendGoodsListadapter;
	private ImageView typeThreeLarge;
	private ImageView typeThreeSmallOne;
	private ImageView typeThreeSmallTwo;
	private TextView typeThreeLargeId;
	private TextView typeThreeSmallOneId;
	private TextView typeThreeSmallTwoId;
	private ListView choiceRecommendGoodsList;
	private GridView slidingGridView;
	private GridView homeGridView;
	
	private SharedPreferences sharedPreferences;
	/**
	 * City name read from locationSave preferences; an empty value means no city has been picked
	 * or located yet.
	 */
	private String location;
	/**
	 * Region id sent with both home requests; it falls back to GlobalParameter.DEFAULT_CITY and
	 * saveLocationId replaces it.
	 */
	private String locationId;
	
	/**
	 * Bound to the looper of the thread that builds the fragment; callbacks post their view
	 * updates through it.
	 */
	private Handler handler = new Handler();
	
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	private LocationClientOption option;
	/**
	 * The typeOne list feeds the sliding category grid, typeTwo the shop image grid and typeThree
	 * the three fixed image slots; loadHomePageData clears and refills them in place.
	 */
	private List<AppHomePage> typeOnePage = new ArrayList<AppHomePage>();
	private List<AppHomePage> typeTwoPage = new ArrayList<AppHomePage>();
	private List<AppHomePage> typeThreePage = new ArrayList<AppHomePage>();
	/**
	 * Featured products in adapter order; onItemClick indexes it by row position.
	 */
	private List<SearchList> searchList = new ArrayList<SearchList>();
	/**
	 * Page 1 builds a fresh adapter in loadData; any other page only redraws the existing one.
	 */
	private int pageNo = 1;
	private int pageSize = 20;
	/**
	 * Counts the two pending UI updates: loadData posts 2 to 1, loadHomePageData posts 1 to 0, and
	 * only at 0 is the dialog dismissed, whichever request finishes first.
	 */
	private int loadingFlag = 2;
	/**
	 * Shared by the featured, version and region requests; loadHomePageData makes its own client
	 * so it can attach the cookie store.
	 */
	final HttpUtils http = new HttpUtils();

	private ImageLoader imageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		imageLoader = new ImageLoader(context);
		view = inflater.inflate(R.layout.fragment_main_homepage, container, false);

		// The Baidu map SDK is initialized with the application context before the location client
		// is created.
		SDKInitializer.initialize(getActivity().getApplicationContext());
		/***
		 * 定位部分
		 */
		mLocationClient = new LocationClient(getActivity());
		mLocationClient.registerLocationListener(myListener);
		option = new LocationClientOption();
		option.setOpenGps(true);
		option.setEnableSimulateGps(true); // 设置是否开启模拟GPS 打开，android 系统允许模拟GPS

		option.setIsNeedAddress(true); // 反显地址
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setScanSpan(9999999);
		option.setServiceName("com.baidu.location.service_v2.9");
		option.disableCache(false);
		
		switchCityLayout = (LinearLayout) view.findViewById(R.id.switch_city);
		switchCityLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, LocationSwitchActivity.class);
				// Opens the city picker with request code 1001; onResume re-reads the saved city,
				// so the label updates when the fragment resumes.
				startActivityForResult(intent, 1001);
			}
		});
		switchCityTextView = (TextView) view.findViewById(R.id.switch_city_text);
		homePageSearchLayout = (LinearLayout) view.findViewById(R.id.homePage_search);
		homePageSearchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passes an empty categoryId, while the category grid passes a real one.
				intent.putExtra("categoryId", "");
				intent.setClass(context,SearchListActivity.class);
				startActivity(intent);
			}
		});
		
		//下拉刷新控件
		scrollView = (XScrollView) view.findViewById(R.id.scrollView);
		// Only pull-down refresh is on, which calls onRefresh; pull-up loading stays off.
		scrollView.setPullLoadEnable(false);
		scrollView.setRefreshTime(getTime());
		scrollView.setIXScrollViewListener(this);
        scrollView.setPullRefreshEnable(true);
        // The image loader pauses while the view scrolls or flings, which keeps scrolling smooth.
        scrollView.setOnScrollListener(new PauseOnScrollListener(imageLoader.getImageLoader(), true, true));
        
        mainFrameLayout = (FrameLayout) view.findViewById(R.id.mainFrameLayout);
        // Stays hidden until the first successful loadHomePageData update makes it visible.
        mainFrameLayout.setVisibility(View.GONE);
        
        dialog = new LoadingProgressDialog(context);
        
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read on every resume so a city picked in LocationSwitchActivity or saved by the listener
		// takes effect.
		sharedPreferences = context.getSharedPreferences("locationSave", context.MODE_PRIVATE);
		location = sharedPreferences.getString("locationName", "");
		locationId = sharedPreferences.getString("locationId", GlobalParameter.DEFAULT_CITY);
		// With no saved name the label shows the prompt string, which lets MyLocationListener
		// recognise it and put the located city in its place.
		if (!("").equals(location)) {
			switchCityTextView.setText(location);
		} else {
			switchCityTextView.setText(R.string.locationChange);
			mLocationClient.setLocOption(option);
		}
		// Starts on every resume; onPause stops it.
		mLocationClient.start();
		
		initScrollView();
	}

	@Override
	public void onPause() {
		super.onPause();
		mLocationClient.stop();
	}

	private void initScrollView() {
		//嵌入ScrollView部分
		View view = LayoutInflater.from(context).inflate(R.layout.home_page_scroll_layout, null);
		if (view != null) {
			slidingGridView = (GridView) view.findViewById(R.id.slidingGridView);
			slidingGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity().getApplicationContext(), SearchListActivity.class);
					// Category id and name both come from the tapped item's category.
					intent.putExtra("categoryId", slidingGridViewAdapter.getItem(position).getCategory().getId());
					intent.putExtra("categoryName", slidingGridViewAdapter.getItem(position).getCategory().getCategoryName());
					startActivity(intent);
				}
			});
			
			// Cached sections appear at once; loadHomePageData later clears and refills these same
			// list objects.
			typeOnePage = new HomePageCache().getFirstSlidingCache();
			slidingGridViewAdapter = new SlidingGridViewAdapter(getActivity().getApplicationContext(), typeOnePage);
			slidingGridView.setAdapter(slidingGridViewAdapter);
			new ScorllListViewHeightCalculate().setGridViewHeightBasedOnChildren(slidingGridView);
			
			homeGridView = (GridView)view.findViewById(R.id.homeGridView);
			homeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					Intent intent = new Intent(getActivity().getApplicationContext(), ShopDtsActivity.class);
					// The seller id string is parsed to a long before it is passed as the extra.
					intent.putExtra("sellerId", Long.parseLong(((AppHomePage) homePageImagesAdapter.getItem(position)).getSeller().getId()));
					startActivity(intent);

				}
			});
			
			typeTwoPage = new HomePageCache().getSecSlidingCache();
			((MainActivity) getActivity()).typeTwoPage = typeTwoPage;
			homePageImagesAdapter = new HomePageImagesAdapter(getActivity().getApplicationContext(), typeTwoPage);
			homeGridView.setAdapter(homePageImagesAdapter);
			
			typeThreeLarge = (ImageView) view.findViewById(R.id.typeThreeLarge);
			typeThreeLargeId = (TextView) view.findViewById(R.id.typeThreeLargeId);
			typeThreeSmallOne = (ImageView) view.findViewById(R.id.typeThreeSmallOne);
			typeThreeSmallOneId = (TextView) view.findViewById(R.id.typeThreeSmallOneId);
			typeThreeSmallTwo = (ImageView) view.findViewById(R.id.typeThreeSmallTwo);
			typeThreeSmallTwoId = (TextView) view.findViewById(R.id.typeThreeSmallTwoId);
			
			choiceRecommendGoodsList = (ListView) view.findViewById(R.id.choiceRecommendGoodsList);
			// Row clicks go to this fragment's onItemClick.
			choiceRecommendGoodsList.setOnItemClickListener(HomePageFragment.this);
		}
		// The content is swapped in and scrolled to the top before the dialog shows and the loads
		// start; versionCodeUpdate does not touch loadingFlag.
		scrollView.setContentView((ViewGroup) view);
		scrollView.fullScroll(View.FOCUS_UP);
		dialog.show();
		loadData();
		loadHomePageData();
		versionCodeUpdate();
	}

	private void loadData() {
		// Region, the fixed category name, page and size go in the query string with no body; the
		// trailing random number makes each URL different.
		http.send(HttpRequest.HttpMethod.POST, getString(R.string.basePath) + "/app/homePage/getChoiceColumn?regionId=" + locationId+"&categoryName=精选&pageNo="+pageNo+"&pageSize="+pageSize+"&"+Math.random(), null, new RequestCallBack<String>() {

			public void onSuccess(ResponseInfo<String> info) {
				List<SearchList> list = new ArrayList<SearchList>();
				Gson gson = new Gson();
				AjaxResponse ajaxResponse = gson.fromJson(info.result, AjaxResponse.class);
				if (ajaxResponse.isOk()) {
					// Each product map is written back to JSON and parsed as SearchList to get a
					// typed object.
					List<Map> maps = (List<Map>)ajaxResponse.getReturnData().get("products");
					for (Map map : maps) {
						SearchList data = gson.fromJson(gson.toJson(map), SearchList.class);
						list.add(data);
					}
					// The list is replaced, not appended to, and shared with MainActivity.
					searchList = list;
					((MainActivity) context).searchList = searchList;
					if(pageNo == 1){
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The adapter wraps the same list that onItemClick reads by
								// position.
								choiceRecommendGoodsListadapter = new ChoiceRecommendGoodsListAdapter(context, searchList);
								choiceRecommendGoodsList.setAdapter(choiceRecommendGoodsListadapter);
								new ScorllListViewHeightCalculate().setListViewHeightBasedOnChildren(choiceRecommendGoodsList);
								loadingFlag--;
								if(loadingFlag <= 0){
									dialog.dismiss();
								}
							}
						});
					}else{
						handler.post(new Runnable() {
							@Override
							public void run() {
								// This branch expects the page-1 adapter to exist already and only
								// asks it to redraw.
								choiceRecommendGoodsListadapter.notifyDataSetChanged();
								new ScorllListViewHeightCalculate().setListViewHeightBasedOnChildren(choiceRecommendGoodsList);
								loadingFlag--;
								if(loadingFlag <= 0){
									dialog.dismiss();
								}
							}
						});
					}
					// Runs straight on the callback, outside the posted runnable, ending the
					// refresh indicator.
					onLoad();
				} else {
					// A rejected response closes the dialog at once without waiting for the other
					// request.
					dialog.dismiss();
					onLoad();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
				dialog.dismiss();
				Toast.makeText(context, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private void versionCodeUpdate() {
		// Fetches the server's Android version string; the random query value keeps each URL
		// different.
		http.send(HttpRequest.HttpMethod.GET,getString(R.string.basePath)+"/app/login/getFrontAndroidVersion.json?s="+Math.random(),new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				// Compares the server string with the installed app's version code.
				if(!stringResponseInfo.result.equals(AppUtil.getAPPVersionCodeFromAPP(context))) {
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				e.printStackTrace();
				Toast.makeText(context, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Ends both the refresh and load-more animations and stamps the current time as the last
	 * refresh.
	 */
	public void onLoad() {   
		scrollView.stopRefresh();
		scrollView.stopLoadMore();
	    scrollView.setRefreshTime(getTime());
	}
	private String getTime() {
	    // Produces month-day hour:minute, shown as the last refresh time.
	    SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
	    return format.format(new Date());
	}
	
	private void loadHomePageData() {
		HttpUtils http = new HttpUtils();
		// Attaches the shared cookie store so this request carries the session cookies.
		http.configCookieStore(Cookie.cookieStore);
		RequestParams params = new RequestParams();
		// The region id goes in the POST body, not the query.
		params.addBodyParameter("regionId", locationId);
		http.send(HttpRequest.HttpMethod.POST, getString(R.string.basePath) + "/app/homePage?"+Math.random(), params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				AjaxResponse ajaxResponse;
				ObjectMapper mapper = new ObjectMapper();
				try {
					// Jackson parses the envelope; an IOException here closes the dialog and shows
					// a toast instead of updating views.
					ajaxResponse = mapper.readValue(info.result, AjaxResponse.class);
					if (ajaxResponse.isOk()) {
						// Clearing keeps the list objects that the adapters and MainActivity hold,
						// so notifyDataSetChanged shows the new items.
						typeOnePage.clear();
						typeTwoPage.clear();
						typeThreePage.clear();
						Gson gson = new Gson();
						
						List<Map> typeOne = (List<Map>)ajaxResponse.getReturnData().get("typeOne");
						List<Map> typeTwo = (List<Map>)ajaxResponse.getReturnData().get("typeTwo");
						List<Map> typeThree = (List<Map>)ajaxResponse.getReturnData().get("typeThree");
						for (Map map : typeTwo) {
							AppHomePage appHomePage = gson.fromJson(gson.toJson(map), AppHomePage.class);
							typeTwoPage.add(appHomePage);
						}
						for (Map map : typeOne) {
							AppHomePage appHomePage = gson.fromJson(gson.toJson(map), AppHomePage.class);
							typeOnePage.add(appHomePage);
						}
						for (Map map : typeThree) {
							AppHomePage appHomePage = gson.fromJson(gson.toJson(map), AppHomePage.class);
							typeThreePage.add(appHomePage);
						}
						
						// On the handler the grids redraw, the three slots are filled, the main
						// frame appears and the countdown may close the dialog.
						handler.post(new Runnable() {
							@Override
							public void run() {
								slidingGridViewAdapter.notifyDataSetChanged();
								new ScorllListViewHeightCalculate().setGridViewHeightBasedOnChildren(slidingGridView);
								
								homePageImagesAdapter.notifyDataSetChanged();
								initThreeView(typeThreePage);
								onLoad();
								mainFrameLayout.setVisibility(View.VISIBLE);
								loadingFlag--;
								if(loadingFlag <= 0){
									dialog.dismiss();
								}
							}
						});
					} else {
						// A rejected response closes the dialog directly, regardless of
						// loadingFlag.
						dialog.dismiss();
						onLoad();
					}
				} catch (IOException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(context, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				Toast.makeText(context, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Each typeThree entry picks its image slot by sort value: 1 is the large image, 2 and 3 the
	 * two small ones; other values are ignored. The seller id goes into a matching TextView, which
	 * the click listener reads back. A slot the region's page leaves out shows the blank picture
	 * and opens nothing, so no other region's seller stays in it.
	 */
	private void initThreeView(List<AppHomePage> typeThreePage) {
		ImageView[] slots = {typeThreeLarge, typeThreeSmallOne, typeThreeSmallTwo};
		TextView[] slotIds = {typeThreeLargeId, typeThreeSmallOneId, typeThreeSmallTwoId};
		for (int i = 0; i < slots.length; i++) {
			slots[i].setImageResource(R.drawable.blank);
			slots[i].setOnClickListener(null);
			slotIds[i].setText("");
		}
		// When two entries share a sort value, the later one overwrites that slot's picture and
		// id.
		for (AppHomePage appHomePage : typeThreePage) {
			switch (appHomePage.getSort()) {
			case 1:
				typeThreeLarge.setOnClickListener(new TypeThreeOnclickListener());
				typeThreeLargeId.setText(appHomePage.getSeller().getId());
				imageLoader.loadImage(typeThreeLarge, appHomePage.getPicUrl());
				break;
			case 2:
				typeThreeSmallOne.setOnClickListener(new TypeThreeOnclickListener());
				imageLoader.loadImage(typeThreeSmallOne, appHomePage.getPicUrl());
				typeThreeSmallOneId.setText(appHomePage.getSeller().getId());
				break;
			case 3:
				typeThreeSmallTwo.setOnClickListener(new TypeThreeOnclickListener());
				imageLoader.loadImage(typeThreeSmallTwo, appHomePage.getPicUrl());
				typeThreeSmallTwoId.setText(appHomePage.getSeller().getId());
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows with id -1 are ignored; any other row's position indexes straight into searchList.
		if (id != -1) {
			String productId = StringUtil.getToStringOrEmpty(searchList.get(position).getId());
			Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
			intent.putExtra("productId", productId);
			startActivity(intent);
		}
	}
	
	/**
	 * One class serves all three slots, and the clicked view's id decides which id TextView is
	 * parsed. initThreeView sets it only on slots it filled, so the text holds a seller id when
	 * clicked.
	 */
	private class TypeThreeOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.typeThreeLarge:
				Intent intent = new Intent(getActivity().getApplicationContext(), ShopDtsActivity.class);
				intent.putExtra("sellerId",Long.parseLong(typeThreeLargeId.getText().toString()));
				startActivity(intent);
				break;
			case R.id.typeThreeSmallOne:
				Intent intent1 = new Intent(getActivity().getApplicationContext(), ShopDtsActivity.class);
				intent1.putExtra("sellerId",Long.parseLong(typeThreeSmallOneId.getText().toString()));
				startActivity(intent1);
				break;
			case R.id.typeThreeSmallTwo:
				Intent intent2 = new Intent(getActivity().getApplicationContext(), ShopDtsActivity.class);
				intent2.putExtra("sellerId", Long.parseLong(typeThreeSmallTwoId.getText().toString()));
				startActivity(intent2);
				break;
			default:
				break;
			}
		}
	}
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			String city = StringUtil.getToStringOrEmpty(location.getCity());
			
			// An empty city name changes nothing.
			if (!city.equals("")) {
				// The located city replaces the label only when the label is empty or still the
				// prompt, so a saved or picked city takes priority.
				if (StringUtil.getToStringOrEmpty(switchCityTextView.getText()).equals("")
						|| StringUtil.getToStringOrEmpty(switchCityTextView.getText()).equals(HomePageFragment.this.getResources().getString(R.string.locationChange))) {
					switchCityTextView.setText(location.getCity());
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("locationName", location.getCity());
					editor.commit();
					// The name is saved first; the region id follows asynchronously from the
					// region list.
					saveLocationId(city);
				}
			}
		}

	}

	/**
	 * 定位到的城市在地区列表中的 id 一并保存，首页按这个城市加载
	 */
	private void saveLocationId(final String city) {
		// Fetches the region list; unlike the other requests, this URL has no random suffix.
		http.send(HttpRequest.HttpMethod.GET, getString(R.string.basePath) + "/app/region/getReginListByLevel2", null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try {
					AjaxResponse ajaxResponse = new ObjectMapper().readValue(info.result, AjaxResponse.class);
					List<Map<String, Object>> regionList = (List<Map<String, Object>>) ajaxResponse.getReturnData().get("regionList");
					for (Location region : new LocationService().convertToModel(regionList)) {
						String regionId = String.valueOf(region.getId());
						// Matching is by prefix, so a located name such as "Hangzhou City" matches
						// a region named "Hangzhou". Every matching region writes its id, so the
						// last match in the list is the one kept.
						if (city.startsWith(region.getName())) {
							sharedPreferences.edit().putString("locationId", regionId).commit();
							// A reload happens only when the id changes; the first match updates
							// locationId, so a later match with the same id does not reload again.
							if (!regionId.equals(locationId)) {
								locationId = regionId;
								onRefresh();
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
			}
		});
	}

	@Override
	public void onRefresh() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				loadData();
				loadHomePageData();
			}
		};
		dialog.show();
		// Reset before the requests start, so both must post again before the dialog closes.
		loadingFlag = 2;
		// Both requests are started from a new thread; their view updates still go through the
		// handler.
		new Thread(runnable).start();
	}

	@Override
	public void onLoadMore() {
	}
}
