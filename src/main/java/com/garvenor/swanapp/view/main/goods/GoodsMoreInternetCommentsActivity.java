/*
 * Shows one product's reviews, chosen by the "productId" intent extra, in a pull-to-refresh list
 * that loads one page at a time. onResume, onRefresh and onLoadMore each set the shared pageNo,
 * show the dialog and start a LoadDataThread. That thread posts productId, pageSize and pageNo to
 * the comment endpoint. The success callback parses the reply and posts work to the handler: page
 * 1 replaces the list and adapter, and later pages append to the list already shown. The back
 * button and the Back key both finish with result code 102.
 */
package com.garvenor.swanapp.view.main.goods;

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
import com.garvenor.swanapp.adapter.GoodsCommentAdapter;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.GoodsDetail;
import com.garvenor.swanapp.utils.ImageLoader;
import com.garvenor.swanapp.utils.ScorllListViewHeightCalculate;
import com.garvenor.swanapp.view.LoadingProgressDialog;
import com.garvenor.swanapp.view.custom.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 商品网友点评界面
 */
public class GoodsMoreInternetCommentsActivity extends Activity implements XListView.IXListViewListener {

    
    //界面组件定义
    private XListView listView;
    private ImageView goBackButton;
    private GoodsCommentAdapter goodsCommentAdapter;
    /**
     * Empty-state panel: hidden at start, shown when page 1 returns no reviews, and hidden again
     * once a later page 1 has some.
     */
    private RelativeLayout noHaveComments;
    /**
     * Shown before each load and dismissed by the callbacks, whether the reply is good, a server
     * error, unparseable or a network failure.
     */
    private LoadingProgressDialog dialog;
    
    //商品ID
    private String productId;
  //分页参数
    private int pageNo = 1;    
    /**
     * Rows asked for per page; a reply with fewer rows than this tells the list there is nothing
     * more to load.
     */
    private int pageSize = 15;//分页参数
    private ImageLoader imageLoader;
    
    //商品信息列表
    private List<GoodsDetail> goodsDetailList; 
    
    /**
     * Created while the activity is built, so runnables posted to it update the views on that
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds the page just parsed: page 1 adopts this object as the shown list, and later pages
     * copy its items into that list.
     */
    private List<GoodsDetail> goodsDetailList2 = new ArrayList<GoodsDetail>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_internet_comments);
        
        imageLoader = new ImageLoader(GoodsMoreInternetCommentsActivity.this);
        
        listView = (XListView)findViewById(R.id.listView);
        // Seeds the list's refresh label with the current time as formatted by getTime.
        listView.setRefreshTime(getTime());
        listView.setPullLoadEnable(true);// 开启上拉加载
        listView.setPullRefreshEnable(true);// 开启刷新
        // Loading more waits for the user's pull-up gesture instead of starting on its own.
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);
        // Both flags are false, so image loading is not paused while scrolling or flinging.
        listView.setOnScrollListener(new PauseOnScrollListener(imageLoader.getImageLoader(), false, false));//添加图片滚动监听
        //设置Listview
        ScorllListViewHeightCalculate slc = new ScorllListViewHeightCalculate();
        slc.setListViewHeightBasedOnChildren(listView);
        
        // Read once here and reused by every later request the thread builds.
        productId = getIntent().getStringExtra("productId");
        goBackButton = (ImageView)findViewById(R.id.back);
        noHaveComments = (RelativeLayout)findViewById(R.id.noHaveComments);
        noHaveComments.setVisibility(View.GONE);
        dialog = new LoadingProgressDialog(this);
        goBackButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Same result code that the Back key returns in onKeyDown.
                setResult(102);
                finish();
                
            }
            
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads the list from page 1, including the first one after onCreate.
        pageNo = 1;
        dialog.show();
        LoadDataThread loadThread = new LoadDataThread();
        loadThread.start();
        
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    
    /**
     * Ends the pull-down and pull-up animations and stamps a new refresh time. The load callbacks
     * call it once a reply or failure arrives.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(getTime());
    }

    // 刷新
    @Override
    public void onRefresh() {
        // Going back to page 1 makes the callback replace the list instead of appending to it.
        pageNo = 1;
        dialog.show();
        LoadDataThread loadThread = new LoadDataThread();
        loadThread.start();
    }

    // 加载
    @Override
    public void onLoadMore() {
        // Raised before the thread runs, so the request asks for the next page. For example, with
        // page 1 shown, pulling up sends pageNo 2.
        pageNo++;
        dialog.show();
        LoadDataThread loadThread = new LoadDataThread();
        loadThread.start();
    }

    private String getTime() {
        // Month-day and 24-hour time without a year, for the list's refresh label.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
               Locale.CHINA);
        return format.format(new Date());
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the screen with result 102 and consumes the key; every other key gets the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(102);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }
    
    /**
     * 加载数据线程
     */
    class LoadDataThread extends Thread{
        public void run(){
            // Turns pageSize and pageNo into strings as the request is built, so later changes to
            // pageNo do not alter a request already sent.
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("productId", productId);
            params.addBodyParameter("pageSize", ""+pageSize);
            params.addBodyParameter("pageNo", ""+pageNo);
            // The random s value gives each request a different URL.
            http.send(HttpRequest.HttpMethod.POST, 
                getString(R.string.basePath) + "/app/getGoodsDetail/getComment.json?s="+Math.random(), 
                params, new RequestCallBack<String>() {
                
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        ObjectMapper om = new ObjectMapper();
                        // Jackson reads the reply envelope; a parse error goes to the catch below.
                        AjaxResponse ajaxResponse = om.readValue(responseInfo.result,AjaxResponse.class);
                        if (ajaxResponse.isOk()) {
                            Gson gson = new Gson();
                            // The comment list is serialised back to JSON and read by Gson as a
                            // typed List<GoodsDetail>.
                            goodsDetailList2 = gson.fromJson(gson.toJson(ajaxResponse.getReturnData().get("goodsCommentList")), 
                                    new TypeToken<List<GoodsDetail>>(){}.getType());
                            
                            // pageNo is read when the callback runs, and that decides whether the
                            // page replaces the list or is appended to it.
                            if (pageNo ==1) {
                                handler.post(new Runnable(){

                                    @Override
                                    public void run() {
                                        // The new ArrayList is dropped at once: the shown list
                                        // becomes the parsed page itself, and later pages append
                                        // into that same object.
                                        goodsDetailList = new ArrayList<GoodsDetail>();
                                        goodsDetailList = goodsDetailList2;
                                        goodsCommentAdapter = new GoodsCommentAdapter(GoodsMoreInternetCommentsActivity.this,
                                                goodsDetailList,false);
                                        listView.setAdapter(goodsCommentAdapter);
                                        if (goodsDetailList.size() == 0) {
                                            noHaveComments.setVisibility(View.VISIBLE);
                                            // With no reviews there is nothing to page through, so
                                            // pull-up loading is turned off.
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
                                handler.post(new Runnable(){

                                    @Override
                                    public void run() {
                                        // Appending needs an earlier page-1 reply to have set
                                        // goodsDetailList and the adapter.
                                        goodsDetailList.addAll(goodsDetailList2);
                                        goodsCommentAdapter.notifyDataSetChanged();
                                        dialog.dismiss();
                                        
                                    }
                                    
                                });
                                
                            }
                            onLoad();
                            // A short page ends paging. With pageSize 15, a reply of 9 rows calls
                            // loadComplete, while a full 15 leaves pull-up loading open.
                            if (goodsDetailList2.size() < pageSize) {
                                listView.loadComplete();
                            }
                            
                            
                        }else if(ajaxResponse.isError()){
                            // The server reported an error. The list stops loading, and a later
                            // page is stepped back as noted below.
                            Toast.makeText(GoodsMoreInternetCommentsActivity.this, "加载数据错误", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                            onLoad();
                            if (pageNo > 1) {
                                pageNo--; // the page that failed is asked for again by the next load
                            }
                        }
                        // Reached on every path through the try, including a reply that is neither
                        // ok nor an error.
                        dialog.dismiss();
                        } catch (Exception e) {
                        // Any exception from parsing or handling the reply is reported as a
                        // connection error; pageNo is not stepped back here.
                        Toast.makeText(GoodsMoreInternetCommentsActivity.this, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                        Log.e("tag","GoodsMoreInternetCommentsActivity.LoadDataThread onSuccess 数据错误"+e.getMessage());
                        dialog.dismiss();
                        onLoad();
                        }
                    
                }
                
                @Override
                public void onFailure(HttpException error, String msg) {
                    error.printStackTrace();
                    Log.e("tag", "GoodsMoreInternetCommentsActivity.LoadDataThread onFailure 网络连接超时"+error.getMessage());
                    // The request itself failed: the dialog and list animations stop before the
                    // page number is rolled back.
                    dialog.dismiss();
                    onLoad();
                    if (pageNo > 1) {
                        pageNo--; // the page that failed is asked for again by the next load
                    }
                    Toast.makeText(GoodsMoreInternetCommentsActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                }
            });
        }
    }


}
