/*
 * Lists a member's account money movements page by page and shows the account balance. onResume
 * loads page 1 and onLoadMore loads the next page; both go through loadData, which posts the
 * stored member id with the shared cookie store. Its callback turns each returned map into a
 * MemberAccountDetail. Page 1 replaces the list, builds the adapter with the returned dictionary
 * map, fills in the balance and turns on row clicks, while later pages are appended. Tapping a row
 * whose change type is "2" opens order details for its business id.
 */
package com.garvenor.swanapp.view.main.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.adapter.AssetInOutDetailAdapter;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.model.MemberAccountDetail;
import com.garvenor.swanapp.utils.ImageLoader;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.view.LoadingProgressDialog;
import com.garvenor.swanapp.view.custom.XListView;
import com.garvenor.swanapp.view.main.order.OrderDtsActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handles both list paging and row clicks; the click listener is set only after page 1 has
 * arrived.
 */
public class AssetInOutDetailActivity extends Activity implements XListView.IXListViewListener,AdapterView.OnItemClickListener {
    //界面组件定义
    private XListView detailList;
    private TextView account;
    private ImageView goBackButton;
    private AssetInOutDetailAdapter adapter;
    private LoadingProgressDialog dialog;
    
    /**
     * Rows asked for per page; a shorter reply tells the list to stop loading more.
     */
    private int pageSize = 15;
    private int pageNo = 1;
    ImageLoader imageLoader;
    
    /**
     * Page parsed by the latest reply; the posted runnable reads it to either adopt it or append
     * it.
     */
    private List<MemberAccountDetail> tempList;
    private MemberAccountDetail temp;
    private Handler handler = new Handler();
    /**
     * Rows behind the list, used by onItemClick to index into them. Starts empty and is replaced
     * by each page-1 reply.
     */
    private List<MemberAccountDetail> data = new ArrayList<MemberAccountDetail>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_in_out_detail);
        
        account = (TextView) findViewById(R.id.account);
        goBackButton = (ImageView) findViewById(R.id.goBackButton);
        goBackButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                setResult(102);
                finish();
            }
            
        });
        imageLoader = new ImageLoader(this);
        detailList = (XListView) findViewById(R.id.detailList);
        // Pull-down refresh is off, so onRefresh stays empty and a full reload happens only in
        // onResume.
        detailList.setPullRefreshEnable(false);// 关闭下拉刷新
        detailList.setPullLoadEnable(true);// 开启上拉加载
        detailList.setAutoLoadEnable(true);
        detailList.setXListViewListener(this);
        detailList.setOnScrollListener(new PauseOnScrollListener(imageLoader.getImageLoader(), false, false));//添加图片滚动监听
        
        dialog = new LoadingProgressDialog(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(102);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }
    
    @Override
    protected void onResume() {
        super.onResume();
        dialog.show();
        // Each resume reloads the list from page 1.
        pageNo = 1;
        loadData();
    }
    
    //开始刷新时调用的动作No need for pull down to refresh
    @Override
    public void onRefresh() {
        
    }

    //开始加载时调用的动作
    @Override
    public void onLoadMore() {
        // Raised before loadData builds the request, which reads it as a string at that point.
        pageNo++;
        dialog.show();
        loadData();
    }
    
    //item点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        //查看订单详情
        if (id != -1 && data.get(position - 1).getChangeType().equals("2")) {
            // position counts the list's header row, hence the minus one. ListView gives header
            // and footer rows id -1, so they are skipped.
            String subOrderId = StringUtil.getToStringOrEmpty(data.get(position - 1).getBusinessId());
            Intent intent = new Intent(AssetInOutDetailActivity.this,OrderDtsActivity.class);
            // Long.parseLong throws if businessId turns into an empty or non-numeric string.
            intent.putExtra("subOrderId", Long.parseLong(subOrderId));
            startActivity(intent);
        }
    }
    
    //刷新或加载动作完成后的动作
    private void onLoad() {
        // Stops both list animations; unlike the review list, no refresh time is updated.
        detailList.stopRefresh();
        detailList.stopLoadMore();
    }
    
    //加载资金记录数据
    public void loadData(){
        HttpUtils http = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        // Needs a logged-in member in Cookie.StoreMember, and the shared cookie store is sent with
        // the request.
        requestParams.addBodyParameter("id", Cookie.StoreMember.getId());
        requestParams.addBodyParameter("pageSize", ""+pageSize);
        requestParams.addBodyParameter("pageNo", ""+pageNo);
        http.configCookieStore(Cookie.cookieStore);
        // The random s value makes each request URL distinct.
        http.send(HttpRequest.HttpMethod.POST, getString(R.string.basePath)+"/app/asset/getAccountDetail.json?s="+Math.random(), requestParams, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try{
                    ObjectMapper om = new ObjectMapper();
                    AjaxResponse ajaxResponse = om.readValue(responseInfo.result,AjaxResponse.class);
                    if (ajaxResponse.isOk()) {
                        // 通过转换获得到详情信息
                        ArrayList<Map> accountDetailMap = (ArrayList<Map>) ajaxResponse
                                .getReturnData().get("accountDetail");
                        // The dictionary map is handed to the adapter unchanged.
                        Map dictValue = (Map)ajaxResponse.getReturnData().get("dictValue");
                        
                        // Holds the balance shown in the account header.
                        Map accountMap = (Map)ajaxResponse.getReturnData().get("account");
                        // 创建Gson对象
                        Gson gson = new Gson();
                        // Each detail map is serialised back to JSON and read by Gson as one
                        // MemberAccountDetail.
                        tempList = new ArrayList<MemberAccountDetail>();
                        for (Map m : accountDetailMap) {
                            temp = gson.fromJson(gson.toJson(m), MemberAccountDetail.class);
                            tempList.add(temp);
                        }
                        
                        // pageNo is read when the reply arrives: page 1 rebuilds the list, and any
                        // other page appends to it.
                        if (pageNo == 1) {
                            handler.post(new Runnable(){

                                @Override
                                public void run() {
                                    // The shown list becomes this page's list, and later pages
                                    // append into it.
                                    data = tempList;
                                    adapter = new AssetInOutDetailAdapter(AssetInOutDetailActivity.this,data,dictValue);
                                    detailList.setAdapter(adapter);
                                    // The balance passes through the StringUtil helpers and shows
                                    // with two decimals; for example, 1234.5 becomes ￥1234.50.
                                    account.setText("￥" + String.format("%.2f", Double.parseDouble(StringUtil.getStringOr0(StringUtil.getToStringOrEmpty(accountMap.get("balance"))))));
                                    detailList.setOnItemClickListener(AssetInOutDetailActivity.this);
                                }
                                
                            });
                        } else {
                            handler.post(new Runnable(){

                                @Override
                                public void run() {
                                    // Appending relies on a page-1 reply having set data and the
                                    // adapter first.
                                    data.addAll(tempList);
                                    adapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                                
                            });
                            
                        }
                        onLoad();
                        // A short page ends paging: with pageSize 15, a 4-row reply calls
                        // loadComplete.
                        if (tempList.size() < pageSize) {
                            detailList.loadComplete();
                        }
                        // Closes the dialog for the page-1 path, whose runnable does not dismiss
                        // it.
                        dialog.dismiss();
                    } else {
                        // Any reply that is not ok shows the server's own message, and pageNo is
                        // not stepped back here.
                        dialog.dismiss();
                        onLoad();
                        Toast.makeText(AssetInOutDetailActivity.this, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
                    }
                    
                }catch(IOException e){
                    // Jackson read failures land here and are shown as a connection error.
                    e.printStackTrace();
                    dialog.dismiss();
                    Log.e("tag", "AssetInOutDetailActivity.loadData onSuccess 数据错误"+e.getMessage());
                    Toast.makeText(AssetInOutDetailActivity.this, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                }
                
            }
            
            @Override
            public void onFailure(HttpException error, String msg) {
                // The request itself failed: the dialog and list animations stop before the page
                // number is rolled back.
                error.printStackTrace();
                dialog.dismiss();
                onLoad();
                if (pageNo > 1) {
                    pageNo--; // the page that failed is asked for again by the next load
                }
                Log.e("tag", "AssetInOutDetailActivity.loadData onFailure 网络连接超时"+error.getMessage());
                Toast.makeText(AssetInOutDetailActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
            }
        });
    }
}
