/*
 * Runs a paged keyword search that shows either sellers or products, choosing between them by the
 * text of the filter button's label and posting the keyword with region, category, coordinates and
 * an optional sort. The shared RequestParams field, pageNo and the two result lists tie the flow
 * together. changSearch builds the params and calls getStoreData or getGoodsData. Their callbacks
 * replace the list and rebuild the region and category panels on page 1, or append rows on later
 * pages. Searches are started by each location fix, the Enter key, the search button,
 * pull-to-refresh and load-more. Four drop-down panels share one dimming cover, and tapping a row
 * opens a product or seller detail screen.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
 * Acts as its own row-click listener and XListView listener, so onItemClick, onRefresh and
 * onLoadMore below receive events from listView directly.
 */
public class SearchListActivityTemp extends Activity implements AdapterView.OnItemClickListener, XListView.IXListViewListener{
    private ImageView SearchListGoBack;// 返回按钮
    private TextView auto_filter;// 商家还是商品name
    private LinearLayout filterBtn;// 商家还是商品的筛选按钮
    private FrameLayout filter;// 商家还是商品的筛选容器
    private FrameLayout category;// 分类内容容器
    private LinearLayout categoryBtn;// 分类选择按钮
    private TextView auto_category;// 分类内容选择
    private LinearLayout sortBtn;// 排序按钮
    private TextView auto_sort;// 排序名称
    private FrameLayout sort;// 侧弹框内容容器
    private FrameLayout cover;// 黑影
    /**
     * Sent as sellerCategoryId on every search; it stays empty unless the starting intent carries
     * a non-empty categoryId.
     */
    public String categoryId="";// 分类id
    private String categoryName = "";// 分类name
    private EditText searchBox;// 搜索框
    private XListView listView;// 搜索页面内容list
    private ImageView search_btn;// 搜索按钮
    /**
     * Created together with the activity, so the Runnables posted to it from the response
     * callbacks run on the thread of the activity's looper, where the adapters are set and
     * notified.
     */
    private Handler handler=new Handler();
    private LoadingProgressDialog dialog;
    // vip置顶按钮区域
    private LinearLayout autoSortBtn; // 置顶按钮
    private TextView autoSort; // 置顶名称
    private FrameLayout autoSortFrame;
    private LayoutInflater inflater;
    
    /**
     * Started in onStart and stopped in onStop, by the up button and by the back key; its listener
     * is what starts the first search.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    private SharedPreferences sharedPreferences;
    
    private String latitude="";
    private String longitude="";
    public String sortField = null;
    public String sortOrder = null;
    
    /**
     * Product rows behind SearchListAdapter. Page 1 swaps in a new list and later pages append to
     * it, so the adapter built on page 1 sees the appended rows.
     */
    private List<Product> data = new ArrayList<Product>();
    /**
     * Seller rows, handled the same way for StoreListAdapter; onItemClick reads from this list
     * whenever the filter label is not the product one.
     */
    private List<Seller> sellerData = new ArrayList<Seller>();
    private SearchListAdapter searchListadapter;// 适配器
    
    /**
     * One-based page counter shared by every search path. A new search, refresh or location fix
     * resets it to 1, load-more raises it, and a failed later page lowers it again.
     */
    public int pageNo =1;
    public String regionId;// 地区ID
    /**
     * Replaced by changSearch before each request. getStoreData and getGoodsData send whatever it
     * holds, so they must run after changSearch has filled it.
     */
    public RequestParams params = new RequestParams();
    ImageLoader imageLoader;
    
    // 适配器
    private StoreListAdapter storeListAdapter;
    
    //获取intent传过来的categoryId或categoryName
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nothing here starts a search. The location client and its options are configured, the
        // views are wired, and the first search waits for a location fix.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        imageLoader = new ImageLoader(this);
        
        inflater = LayoutInflater.from(SearchListActivityTemp.this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //定位获取城市id
        sharedPreferences = this.getSharedPreferences("locationSave",MODE_PRIVATE);
        // The city id saved under locationId becomes regionId, with the current global default as
        // the fallback; that result is then written back into the global default.
        regionId=sharedPreferences.getString("locationId",GlobalParameter.DEFAULT_CITY);
        GlobalParameter.DEFAULT_CITY= regionId;

        // The map SDK is initialized with the application context before the location client is
        // built and configured.
        SDKInitializer.initialize(this.getApplicationContext());
        
        mLocationClient = new LocationClient( this );
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        
        
        // 从intent获取categoryId或者是categoryName 
        if(!StringUtil.getToStringOrEmpty(getIntent().getExtras().get("categoryId")).equals("")){
            // Only a value whose string form is non-empty replaces the empty default; categoryName
            // below follows the same rule and later labels the category button.
            String categoryIdTran = String.valueOf(getIntent().getExtras().get("categoryId"));
            categoryId= categoryIdTran;
        }
        if(!StringUtil.getToStringOrEmpty(getIntent().getExtras().get("categoryName")).equals("")){
            String categoryNameTran =String.valueOf(getIntent().getExtras().get("categoryName")); 
            categoryName = categoryNameTran; 
        }
        
        
        option.setOpenGps(true); // 打开gps
        option.setEnableSimulateGps(true);// GPS模拟
        option.setIsNeedAddress(true); // 定位地址信息
        option.setIsNeedLocationDescribe(true); // 定位方位语义化
        option.setIsNeedLocationPoiList(true); // poi信息
        option.setScanSpan(120);
        option.setServiceName("com.baidu.location.service_v2.9");    //位置提供者标示
        option.disableCache(false );
        
        // The option is applied here, before onStart calls start, so the first fix already uses
        // these settings.
        mLocationClient.setLocOption(option);
        
        // 返回按钮返回上一页
        SearchListGoBack = (ImageView) findViewById(R.id.searchListGoBackButton);
        // The up button ends the screen the same way as the hardware back key in onKeyDown: result
        // code 102, page reset, location stopped, then finish.
        SearchListGoBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // 销毁activity，可以正常返回到上一页
                SearchListActivityTemp.this.setResult(102);
                pageNo = 1;
                mLocationClient.stop();
                
                finish();
            }
        });
        
        //搜索框输入的回车事件
        searchBox = (EditText) findViewById(R.id.searchBox);
        // Only Enter is consumed. Every other key returns false so the EditText still handles it.
        searchBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result=false;
                 // 回车搜索时关闭软键盘以及掉接口
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    
                    // Enter resets to page 1, so the keyword starts a fresh result list rather
                    // than extending the old one.
                    pageNo = 1;
                    changSearch();
                    
                    result = true;
                }
                return result;
            }
        });
        
      //搜索框失去焦点软键盘隐藏
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v,boolean hasFocus) {
                // Reads searchBox's own focus state after the change; once it has lost focus, the
                // keyboard is hidden from the window of the view that changed.
                if(!searchBox.hasFocus()){
                    InputMethodManager  imm = (InputMethodManager)v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);    
                    if(imm.isActive()){
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                }
                
            }
        });
        
        //搜索按钮
        search_btn = (ImageView) findViewById(R.id.search_btn);
        // The search button closes every open panel and the cover before a fresh page-1 search,
        // while Enter in the box searches without touching the panels.
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                sort.setVisibility(View.GONE);
                filter.setVisibility(View.GONE);
                cover.setVisibility(View.GONE);
                category.setVisibility(View.GONE);
                // 置顶隐藏
                autoSortFrame.setVisibility(View.GONE);
                // 置顶隐藏end
                pageNo = 1;
                changSearch();
            }
        });
        //搜索按钮end
        
        // 当前搜索是商家还是商品
        filterBtn = (LinearLayout) findViewById(R.id.filterBtn);
        // Each of the four panel buttons gets its own SortListener instance; the clicked view's id
        // picks which panel opens.
        filterBtn.setOnClickListener(new SortListener());
        auto_filter = (TextView) findViewById(R.id.auto_filter);
        filter = (FrameLayout) findViewById(R.id.filter);
        // All four panel containers and the cover start hidden and are shown only through
        // SortListener.
        filter.setVisibility(View.GONE);
      
        
        //取得sort按钮名称
        sortBtn = (LinearLayout) findViewById(R.id.sortBtn);
        sortBtn.setOnClickListener(new SortListener());
        auto_sort = (TextView) findViewById(R.id.auto_sort);
        sort = (FrameLayout) findViewById(R.id.sort);
        sort.setVisibility(View.GONE);
        //取得sort按钮名称
        
      //取得category按钮名称
        categoryBtn = (LinearLayout) findViewById(R.id.CategoryBtn);
        categoryBtn.setOnClickListener(new SortListener());
        auto_category = (TextView) findViewById(R.id.auto_category);
        // 商品列表页面传过来的categoryName的时候
        if(!"".equals(categoryName)){
            // A category name passed in the intent is shown on the category button; otherwise the
            // layout's own text stays.
            auto_category.setText(categoryName);
        }
        // 商品列表页面传过来的categoryName的时候end
        category = (FrameLayout) findViewById(R.id.category);
        category.setVisibility(View.GONE);
      
        // 置顶
        autoSortBtn = (LinearLayout) findViewById(R.id.autoSortBtn);
        autoSortBtn.setOnClickListener(new SortListener());
        autoSort = (TextView) findViewById(R.id.autoSort);
        autoSortFrame = (FrameLayout) findViewById(R.id.autoSortFrame);
        autoSortFrame.setVisibility(View.GONE);
        
        
        cover = (FrameLayout) findViewById(R.id.cover);
        cover.setVisibility(View.GONE);
        // Tapping the dimmed cover closes all four panels and the cover itself, so an open panel
        // can be dismissed without choosing anything.
        cover.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                sort.setVisibility(View.GONE);
                filter.setVisibility(View.GONE);
                cover.setVisibility(View.GONE);
                category.setVisibility(View.GONE);
                // 置顶隐藏
                autoSortFrame.setVisibility(View.GONE);
                // 置顶隐藏end
            }
        });
        
        listView = (XListView) findViewById(R.id.listView);
        
        // The list shows a last-refresh time label from getTime; pull-to-refresh and pull-to-load
        // call onRefresh and onLoadMore on this activity.
        listView.setRefreshTime(getTime());  
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // Any change of scroll state hides the keyboard; onScroll does nothing.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view,
                    int scrollState) {
                // 滚动隐藏键盘
                
                InputMethodManager  imm = (InputMethodManager)view.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);    
                if(imm.isActive()){
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view,
                    int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                
            }
        
        
        });

        // The filter panel's fragment is added once here. The sort and category panels get new
        // fragments from each successful page-1 reply, and the top panel gets one from each page-1
        // search.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SearchFilterFragment searchFilterFragment = new SearchFilterFragment();
        ft.replace(R.id.filter,searchFilterFragment);
        ft.commit();
        
        //对话框
        dialog = new LoadingProgressDialog(SearchListActivityTemp.this);
        // The dialog stays up until a search is triggered and its reply, failure or error path
        // dismisses it.
        dialog.show();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Location updates start with the activity becoming visible and stop when it is no
        // longer visible.
        mLocationClient.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping location updates while the screen is hidden also stops the searches that each
        // fix would trigger.
        mLocationClient.stop();
    }
    
    @Override
    protected void onResume() {
        // The soft input mode is set on every resume. It is hidden when the intent came with a
        // category id or name and visible otherwise, so a plain search screen opens with the
        // keyboard up.
        super.onResume();
        // 如果获取intent有categoryId 和 categoryName 是不弹出软键盘
        if(!StringUtil.getToStringOrEmpty(getIntent().getExtras().get("categoryId")).equals("")||!StringUtil.getToStringOrEmpty(getIntent().getExtras().get("categoryName")).equals(""))
              this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        else
          getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    
    //操作手机返回键，返回到主页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key so the default back handling does not run after finish;
        // all other keys go to the superclass.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(102);
            pageNo = 1;
            mLocationClient.stop();
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    
    //操作屏幕，收起键盘，取消EditText光标

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no view consumed reach here. When a view has focus, the keyboard is
        // hidden and the result of that call is returned instead of the default handling.
        boolean result = true;
        if (getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            result =mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 
        } else {
            result=super.onTouchEvent(event);
        }
        return result;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    
    /**
     * Formats the current time as month-day hours:minutes in 24-hour form for the list's
     * last-update label.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }
    
    //获取搜索框内容，如果是商家的话就取商家数据，商品就取商品数据
    public void changSearch() {
        // A new RequestParams is built on each call so values from an earlier search never carry
        // over; pageSize is fixed at 10 and pageNo is sent as text.
        RequestParams paramsTemp = new RequestParams();
        paramsTemp.addBodyParameter("keyword", searchBox.getText().toString());
        paramsTemp.addBodyParameter("pageSize", "10");
        paramsTemp.addBodyParameter("pageNo", String.valueOf(pageNo));
        paramsTemp.addBodyParameter("regionId", regionId);
        paramsTemp.addBodyParameter("sellerCategoryId", categoryId);
        paramsTemp.addBodyParameter("longitude", longitude);
        paramsTemp.addBodyParameter("latitude", latitude);
        // Sorting is sent only when both sortField and sortOrder are non-null; if either one is
        // null, neither is sent.
        if(sortField != null && sortOrder != null){
            paramsTemp.addBodyParameter("sortField", sortField);
            paramsTemp.addBodyParameter("sortOrder", sortOrder);
        }
        // params is replaced before the mode check. If the filter label matches neither string
        // resource, no request follows and the dialog is not shown, but the next load still sees
        // these values.
        params = paramsTemp;
        
        // 置顶隐藏
        AutoSortFragment autoSortFragment = new AutoSortFragment();
        // The fragment, bundle and transaction are created on every call but committed only for
        // page 1, so load-more keeps the current top panel.
        Bundle bundle = new Bundle();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 置顶隐藏end
        
        // 当前筛选框的内容
        if (auto_filter.getText().toString().equals(getString(R.string.seller_search))) {
            
            //对话框
            dialog.show();
            searchBox.setHint("输入商家名，地点");
            
            // 置顶写入start
            if(pageNo == 1){
                // The seller branch passes initType 2 and the product branch passes 1 to
                // AutoSortFragment; sortType carries the current text of the top button.
                bundle.putInt("initType", 2);
                bundle.putString("sortType", StringUtil.getToStringOrEmpty(autoSort.getText()));
                autoSortFragment.setArguments(bundle);
                transaction.replace(R.id.autoSortFrame, autoSortFragment).commit();
            }
            // 置顶写入end
            getStoreData();
        } else if (auto_filter.getText().toString().equals(getString(R.string.goods_search))) {
            // 对话框
            dialog.show();
            
            // Same sequence as the seller branch, with the product hint, initType 1 and
            // getGoodsData.
            searchBox.setHint("输入商品名，地点");
            
            // 置顶写入start
            if(pageNo == 1){
                bundle.putInt("initType", 1);
                bundle.putString("sortType", StringUtil.getToStringOrEmpty(autoSort.getText()));
                autoSortFragment.setArguments(bundle);
                transaction.replace(R.id.autoSortFrame, autoSortFragment).commit();
            }
            // 置顶写入end
            getGoodsData();
        }
    }
    
    
    //获取商家数据
    private void getStoreData(){
        HttpUtils http = new HttpUtils();
        
        // The URL appends s= with a random number on each call, so every request has a distinct
        // query string.
        http.send(HttpRequest.HttpMethod.POST,
                getString(R.string.basePath) + "/app/search/storeSearch.json?s=" + Math.random() ,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // The whole reply is read with Jackson into AjaxResponse; isOk decides
                            // between building rows and showing its returnMsg.
                            AjaxResponse ajaxResponse = new ObjectMapper()
                                    .readValue(responseInfo.result,
                                            AjaxResponse.class);
                            if (ajaxResponse.isOk()) {
                                Map<String, Object> map = ajaxResponse
                                        .getReturnData();
                                
                                // 组装商家数据 
                                List<Map> sellerList = (List<Map>) map.get("sellerList");
                                List<Seller> sellerList1 = new ArrayList<Seller>();
                                Gson gson2 = new Gson();
                                
                                // Each raw map is written back to JSON and parsed by Gson into a
                                // Seller, so field mapping follows Seller's Gson names; the same
                                // round trip builds the categories and regions.
                                for (Map map2 : sellerList) {
                                    Seller seller = gson2.fromJson(
                                            gson2.toJson(map2), Seller.class);
                                    sellerList1.add(seller);
                                }
                                
                                //组装商家分类数据
                                List<Map> categoryList = (List<Map>) map.get("sellerCategoryList");
                                List<SellerCategory> sellerCategories = new ArrayList<SellerCategory>();
                                for(Map map2 : categoryList){
                                    SellerCategory sellerCategory = gson2.fromJson(gson2.toJson(map2),SellerCategory.class);
                                    sellerCategories.add(sellerCategory);
                                }
                                
                             //组装地区数据
                                List<Map> regionMaps=(List<Map>) map.get("regionList");
                                List<Region> regionList=new ArrayList<Region>();
                                for(Map map2:regionMaps){
                                    Region region=gson2.fromJson(gson2.toJson(map2), Region.class);
                                    regionList.add(region);
                                   
                                }

                                // Page 1 replaces sellerData with a new list, so a new
                                // StoreListAdapter is built and the region and category panels are
                                // rebuilt from this reply; later pages append and only notify.
                                if (pageNo == 1) {
                                    sellerData = sellerList1;
                                    handler.post(

                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            storeListAdapter = new StoreListAdapter(SearchListActivityTemp.this, sellerData);
                                            listView.setAdapter(storeListAdapter);
                                            listView.setOnItemClickListener(SearchListActivityTemp.this);
                                            //关闭对话框
                                            dialog.dismiss();
                                        }
                                    });
                                    // These fragment commits run directly in the callback, while
                                    // the adapter swap above is posted to handler and runs later.
                                    initSearchRegion(regionList);
                                    initSearchCategory(sellerCategories);
                                } else {
                                    // Appending relies on a storeListAdapter created by an earlier
                                    // page-1 reply, since only the page-1 branch creates it.
                                    sellerData.addAll(sellerList1);
                                    handler.post(new Runnable(){

                                        @Override
                                        public void run() {
                                            storeListAdapter.notifyDataSetChanged();
                                            //关闭对话框
                                            dialog.dismiss();
                                        }
                                        
                                    });
                                }
                                // A refused or failed reply runs onLoad too. Rows are applied
                                // through handler.post, so they may appear after the indicators
                                // have already stopped.
                                onLoad();
                                // 当请求不到数据时不再可加载
                                if(sellerList1.size() == 0){
                                    listView.loadComplete();
                                }
                            } else {
                                dialog.dismiss();
                                onLoad();
                                Toast.makeText(SearchListActivityTemp.this, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
                            }
                        }catch(Exception e){
                            // Parse failures, missing lists and failed casts all end here, with a
                            // toast and the dialog closed.
                            Toast.makeText(SearchListActivityTemp.this, "连接错误，请重试", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    }
                    
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        error.printStackTrace();

                        //关闭对话框
                        dialog.dismiss();
                        onLoad();
                        // pageNo is never lowered below 1, so a failed first page or refresh
                        // leaves it at 1.
                        if (pageNo > 1) {
                            pageNo--; // the page that failed is asked for again by the next load
                        }
                        Toast.makeText(SearchListActivityTemp.this, "网络连接超时，请重试",Toast.LENGTH_LONG).show();
                    }
                });
    }
    
    //获取商品数据
    public void getGoodsData() {
        // Same request flow as getStoreData with the shared params, but against the product
        // endpoint and building Product rows.
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                getString(R.string.basePath) + "/app/search/goods.json?s="
                , params,
                
                new RequestCallBack<String>() {
                    
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            AjaxResponse ajaxResponse = new ObjectMapper()
                                    .readValue(responseInfo.result,
                                            AjaxResponse.class);
                            Gson gson = new Gson();

                            if (ajaxResponse.isOk()) {
                                Map<String, Object> map = ajaxResponse.getReturnData();
                    
                                // productList is read here but converted only after the categories
                                // and regions, so a missing category or region list throws before
                                // any product is parsed.
                                List<Map> productList = (List<Map>) map.get("productList");
                                
                                //组装商品分类数据
                                List<Map> categoryList = (List<Map>) map.get("sellerCategoryList");
                                List<SellerCategory> sellerCategories = new ArrayList<SellerCategory>();
                                for(Map map2 : categoryList){
                                    SellerCategory sellerCategory = gson.fromJson(gson.toJson(map2),SellerCategory.class);
                                    sellerCategories.add(sellerCategory);
                                }
                                
                                //组装地区数据
                                List<Map> regionMaps=(List<Map>) map.get("regionList");
                                List<Region> regionList=new ArrayList<Region>();
                                for(Map map2:regionMaps){
                                    Region region=gson.fromJson(gson.toJson(map2), Region.class);
                                    regionList.add(region);
                                }
                                
                                List<Product> productList1 = new ArrayList<Product>();
                                for (Map map2 : productList) {
                                    Product product = gson.fromJson(gson.toJson(map2), Product.class);
                                    productList1.add(product);
                                }
    
                                // Unlike the seller path, page 1 commits the region and category
                                // fragments before the adapter swap is posted; data is reassigned
                                // so the new SearchListAdapter wraps the fresh list.
                                if (pageNo == 1) {
                                    initSearchRegion(regionList);
                                    initSearchCategory(sellerCategories);
                                    data = productList1;
                                    
                                    handler.post(
                                            
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            searchListadapter = new SearchListAdapter(SearchListActivityTemp.this, data);
                                            listView.setAdapter(searchListadapter);
                                            listView.setOnItemClickListener(SearchListActivityTemp.this);
                                            
                                            //关闭对话框
                                            dialog.dismiss();
                                        }
                                    });

                                } else {
                                    // addAll changes the same list that searchListadapter holds,
                                    // so notifyDataSetChanged in the posted Runnable shows the new
                                    // rows.
                                    data.addAll(productList1);
                                    
                                    handler.post(
                                            
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            searchListadapter.notifyDataSetChanged();
                                            
                                            //关闭对话框
                                            dialog.dismiss();
                                        }
                                    });
                                    
                                }
                            
                                onLoad();
                                // 当请求不到数据时不再可加载
                                if(productList1.size() == 0){
                                    listView.loadComplete();
                                }
                            } else {
                                dialog.dismiss();
                                onLoad();
                                Toast.makeText(SearchListActivityTemp.this, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
                            }
                            
                        }catch(Exception e){
                            // Any exception while parsing or converting closes the dialog without
                            // a message.
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        error.printStackTrace();
                        //关闭对话框
                        dialog.dismiss();
                        onLoad();
                        if (pageNo > 1) {
                            pageNo--; // the page that failed is asked for again by the next load
                        }
                        Toast.makeText(SearchListActivityTemp.this, "网络连接超时，请重试",Toast.LENGTH_LONG).show();
                    }
                });
    }
    
    //商品页面的地区列表
    private void initSearchRegion(List<Region> regionList){
        // Region data goes into the panel in the sort container. The caller builds the list as an
        // ArrayList, so the Serializable cast holds.
        Bundle bundle = new Bundle();
        
        bundle.putSerializable("regionList", (Serializable) regionList);
        // The sort button's current label goes along as sortType.
        bundle.putString("sortType", StringUtil.getToStringOrEmpty(auto_sort.getText()));
        
        FragmentManager fragmentManager = getFragmentManager(); 
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();  
        SearchSortFragment searchSortFragment = new SearchSortFragment();
        searchSortFragment.setArguments(bundle);
        // replace drops whatever fragment the sort container held, so each page-1 reply rebuilds
        // the panel from fresh data.
        fragmentTransaction.replace(R.id.sort, searchSortFragment);
        fragmentTransaction.commit();
    }
    
    //商品页面的分类列表
    private void initSearchCategory(List<SellerCategory> categoryList){
        FragmentManager fragmentManager = getFragmentManager(); 
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();  
        SearchCategoryFragment searchCategoryFragment = new SearchCategoryFragment();
        Bundle bundle = new Bundle();
        // Categories go to the category container with the current category label under sortType,
        // the same key the region panel uses.
        bundle.putSerializable("categoryList", (Serializable) categoryList);
        bundle.putString("sortType", StringUtil.getToStringOrEmpty(auto_category.getText()));
        searchCategoryFragment.setArguments(bundle);
        
        fragmentTransaction.replace(R.id.category, searchCategoryFragment);
        fragmentTransaction.commit();
    }
    
    /**
     * Shows the cover and exactly one of the four panels for the clicked button, hiding the other
     * three and the keyboard; an unknown id only shows the cover.
     */
    private class SortListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            
            cover.setVisibility(View.VISIBLE);
            switch(v.getId()){
            case R.id.filterBtn:
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                sort.setVisibility(View.GONE);
                filter.setVisibility(View.VISIBLE);
                category.setVisibility(View.GONE);
                autoSortFrame.setVisibility(View.GONE);
                break;
            case R.id.sortBtn:
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                sort.setVisibility(View.VISIBLE);
                filter.setVisibility(View.GONE);
                category.setVisibility(View.GONE);
                autoSortFrame.setVisibility(View.GONE);
                break;
            case R.id.CategoryBtn:
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                sort.setVisibility(View.GONE);
                filter.setVisibility(View.GONE);
                category.setVisibility(View.VISIBLE);
                autoSortFrame.setVisibility(View.GONE);
                break;
            case R.id.autoSortBtn:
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
    
    // 页面跳转
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Rows whose id is -1 open nothing. The index is position minus one, so list row 1 reads
        // element 0 of data or sellerData.
        if (id != -1) {
            // The current filter label decides which list is read, using the same test as
            // changSearch; any label other than the product one is treated as sellers.
            if (auto_filter.getText().toString().equals(getString(R.string.goods_search))){
                String productId = StringUtil.getToStringOrEmpty(data.get(position - 1).getId());
                
                Intent intent = new Intent(SearchListActivityTemp.this, GoodsDetailActivity.class);
                intent.putExtra("productId", productId);
                startActivity(intent);
            }else{
                // Long.valueOf yields a boxed Long, so putExtra stores sellerId as a Serializable
                // extra rather than a primitive long.
                Long sellerId = Long.valueOf(sellerData.get(position - 1).getId());
                
                Intent intent = new Intent(SearchListActivityTemp.this, ShopDtsActivity.class);
                
                intent.putExtra("sellerId", sellerId);
                startActivity(intent);
            }
        }
    }
    
    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 1, which replaces the rows and rebuilds the panels.
        pageNo = 1;
        changSearch();
    }

    @Override
    public void onLoadMore() {
        // Load-more asks for the next page; if the reply fails, pageNo is lowered again.
        pageNo ++;
        changSearch();
    }
    
    private void onLoad() {
        // Stops both pull indicators and stamps the current time; the success, refused and failed
        // reply paths call it.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(getTime());
    }
    
    /**
     * Product list adapter; it keeps the list reference passed in, so changes to data show after
     * notifyDataSetChanged.
     */
    class SearchListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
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
        public Object getItem(
            int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(
            int position) {
            // Row ids come from parsing the product id as a long; a non-numeric id throws
            // NumberFormatException.
            return Long.parseLong(list.get(position).getId());
        }

        @Override
        public View getView(
            int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is inflated only when no recycled view is offered; its child views are
            // cached in a ViewHolder tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.search_result_item,null);

                holder = new ViewHolder();
                holder.convertView = convertView;
                holder.pic = (ImageView) convertView.findViewById(R.id.pic);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.area = (TextView) convertView.findViewById(R.id.area);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.goodsType = (TextView) convertView.findViewById(R.id.goodsType);
                holder.productTitle = (TextView) convertView.findViewById(R.id.productTitle);
                holder.distance = (TextView) convertView.findViewById(R.id.distance);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();

            }

            // All text fields are set on every bind, so a reused row never shows an earlier
            // product's text.
            Product item = this.list.get(position);
            holder.text.setText(item.getProductName());
            holder.area.setText(item.getRegionName());
            holder.price.setText(item.getProductPrice());
            String distance = item.getDistance();
            // Distances longer than six characters are cut to their first five: a seven-character
            // value such as 3.14159 shows as 3.141, while a six-character 12.345 is kept whole.
            if(distance != null && distance.length() > 6){
                distance = distance.substring(0, 5);
            }
            holder.distance.setText(distance);
            holder.goodsType.setText(item.getCategoryName());
            holder.productTitle.setText(item.getProductTitle());

            // The picture is loaded only for a non-empty URL and then stretched with FIT_XY to
            // fill the view.
            if(!StringUtil.getToStringOrEmpty(item.getPictureUrl()).equals("")){
                imageLoader.loadImage(holder.pic, item.getPictureUrl());
                holder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            return convertView;
        }

        /**
         * Holds the looked-up child views of one row; convertView refers back to the row itself.
         */
        class ViewHolder {

            public View convertView;
            public ImageView pic;
            public TextView text;
            public TextView area;
            public TextView price;
            public TextView goodsType;
            public TextView productTitle;
            public TextView distance;
        }

    }
    
    /**
    * 实现定位回调监听
    */
    public class MyLocationListener implements BDLocationListener {
        private int index = 0;
        
        /**
         * Every location fix triggers a new search from page 1 with the coordinates. Until the
         * first fix arrives, latitude and longitude are sent as empty strings.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 获取经纬度
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
            
            // 获取初始数据
            pageNo = 1;
            // Each callback resets to page 1, so any pages already appended by load-more are
            // replaced by the new first page.
            changSearch();
        }
    }
}
