/*
 * Shows the signed-in member's orders that are waiting for payment as a paged list with
 * pull-to-refresh and load-more, and lets a row's pay button start payment of one sub-order.
 * onResume, onRefresh and onLoadMore each set pageNo and then call loadData, which posts the page
 * request. Its callback turns the returned maps into ProductOrder objects and then either replaces
 * the list and adapter (page 1) or appends to them (later pages). paySubOrder asks the server to
 * prepare a sub-order payment and, when the server accepts, opens PayActivity with the amount and
 * balance it returns.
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
import com.garvenor.swanapp.adapter.OrderWaitingPayListAdapter;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.model.ProductOrder;
import com.garvenor.swanapp.view.LoadingProgressDialog;
import com.garvenor.swanapp.view.PayActivity;
import com.garvenor.swanapp.view.custom.XListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 待付款订单
 *
 * @Title: OrderWaitingPayFragment.java
 */
public class OrderWaitingPayFragment extends Fragment implements XListView.IXListViewListener {

    /**
     * Kept so the adapter and the toasts inside the asynchronous callbacks have a context after
     * onCreateView returns.
     */
    private Context context;
    private View view;
    private XListView orderList;

    /**
     * Orders parsed from the latest ok page response. It is rebuilt on each ok response and read
     * afterwards to decide whether the page came back short.
     */
    private List<ProductOrder> productOrderAppList;//本页订单
    /**
     * The adapter's backing list: on page 1 it becomes the very list object parsed for that page,
     * and orders from later pages are added to it in place.
     */
    public List<ProductOrder> dataList = new ArrayList<>();
    private OrderWaitingPayListAdapter adapter;

    /**
     * 1-based page to request next. It is set before each loadData call and stepped back by one
     * when a later page fails, so that it keeps pointing at the last page actually shown.
     */
    public int pageNo = 1;
    /**
     * Sent as the page size; a page with fewer orders than this is taken to mean there are no more
     * orders.
     */
    public int pageSize = 15;

    private LoadingProgressDialog loadingProgressDialog;

    /**
     * Built with the fragment, so posted runnables run on that thread's looper, where the adapter
     * and list view are changed.
     */
    private Handler handler = new Handler();

    /**
     * Status code sent as orderStatus so the server returns only waiting-for-payment orders.
     */
    private static final String WAITING_PAY = "1";   //待付款

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_order_all, container, false);

        orderList = (XListView) view.findViewById(R.id.orderList);
        // Gives the header a label before the first refresh; onLoad updates it after each finished
        // load.
        orderList.setRefreshTime(getTime());//刷新时间
        orderList.setPullRefreshEnable(true);//是否可是下拉刷新监听
        orderList.setPullLoadEnable(true);//是否可以加载更多，并设置是否显示加载更多的尾视图
        orderList.setAutoLoadEnable(true);//滑动到低端是否自动加载，并由用户手动触发数据加载
        orderList.setXListViewListener(this);

        // One dialog is created per view and shared by loadData and paySubOrder, which show and
        // dismiss it around their requests.
        loadingProgressDialog = new LoadingProgressDialog(context);
        return view;
    }

    private String getTime() {
        // Formats the current time as a two-digit month and day followed by 24-hour hours and
        // minutes, for the list's last-refresh label.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, from the first page, which replaces the list.
        pageNo = 1;
        loadData();
    }

    //刷新页面
    private void loadData() {
        // Shown for the whole request; the ok, not-ok, parse-error and network-failure paths each
        // dismiss it.
        loadingProgressDialog.show();
        HttpUtils http = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        // Requires a signed-in member in Cookie.StoreMember, because its id identifies whose
        // orders are listed.
        requestParams.addBodyParameter("memberId", Cookie.StoreMember.getId());
        requestParams.addBodyParameter("orderStatus", WAITING_PAY);//状态
        requestParams.addBodyParameter("pageSize", pageSize +"");
        requestParams.addBodyParameter("pageNo", pageNo +"");

        // Reuses the shared cookie store so the request carries the logged-in session.
        http.configCookieStore(Cookie.cookieStore);

        // The random s value makes each request URL distinct, so a cached response is not reused.
        http.send(HttpRequest.HttpMethod.POST, getString(R.string.basePath)+"/app/member/getMyOrderListPage.json?s=" + Math.random(), requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // A body that Jackson cannot parse throws IOException, which the catch below
                    // handles.
                    AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result,AjaxResponse.class);
                    if (ajaxResponse.isOk()){
                        Map<String, Object> map = ajaxResponse.getReturnData();

                        // returnData holds myOrderAppList, the orders as plain maps, and
                        // dictValueMap, which maps a status code to its display name.
                        List<Map> myOrderList = (List<Map>)map.get("myOrderAppList");
                        productOrderAppList = new ArrayList<>();
                        Map dictValueMap = (Map) map.get("dictValueMap");
                        Gson gson = new Gson();
                        for (Map temp : myOrderList) {
                            // Each order map is written back to JSON and read by Gson into a
                            // ProductOrder, which then gets the display name that dictValueMap
                            // gives for its status code.
                            ProductOrder productOrder = gson.fromJson(gson.toJson(temp), ProductOrder.class);
                            productOrder.setOrderStatusName((String)dictValueMap.get(productOrder.getOrderStatus()));
                            productOrderAppList.add(productOrder);
                        }

                        // Page 1 starts a new list; any other page extends the one on screen.
                        if (pageNo == 1){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                        // Replaces the list and adapter outright, so a refresh
                                        // drops pages that were appended earlier; the pay listener
                                        // is attached to each new adapter.
                                        dataList = productOrderAppList;
                                        adapter = new OrderWaitingPayListAdapter(context,dataList);
                                        orderList.setAdapter(adapter);
                                    adapter.setPayButtonListener(new OrderWaitingPayListAdapter.PayButtonListener() {
                                        @Override
                                        public void ButtonClickListener(String orderId, String subOrderId, String point) {
                                                paySubOrder(orderId,subOrderId,point);
                                        }
                                    });
                                }
                            });
                        }else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Adds this page's orders to the end of the shown list and has
                                    // the adapter redraw.
                                    dataList.addAll(productOrderAppList);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                        loadingProgressDialog.dismiss();
                    } else {
                        loadingProgressDialog.dismiss();
                        if (pageNo > 1) {
                            pageNo--; // the page that failed is asked for again by the next load
                        }
                        Toast.makeText(context, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
                    }
                    // Stops the refresh and load-more indicators for ok and not-ok responses
                    // alike.
                    OrderWaitingPayFragment.this.onLoad();
                    // A page shorter than pageSize ends paging: with pageSize 15 and 9 orders
                    // returned, loadComplete switches off further loading.
                    if (productOrderAppList != null && productOrderAppList.size() < pageSize){
                        orderList.loadComplete();
                    }
                } catch (IOException e) {
                    // On a parse error the dialog is dismissed and an error is shown, while pageNo
                    // and the list indicators are left as they are.
                    e.printStackTrace();
                    loadingProgressDialog.dismiss();
                    Log.e("tag", "OrderWaitPayFragment.loadData onSuccess 数据错误"+ e.getMessage());
                    Toast.makeText(context,"网络连接错误，请重试",Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure also stops the indicators and steps pageNo back, like a not-ok
                // response.
                loadingProgressDialog.dismiss();
                OrderWaitingPayFragment.this.onLoad();
                if (pageNo > 1) {
                    pageNo--; // the page that failed is asked for again by the next load
                }
                Log.e("tag", "OrderWaitPayFragment.loadData onFailure 网络连接超时"+ error.getMessage());
                Toast.makeText(context,"网络连接超时，请重试",Toast.LENGTH_LONG).show();
            }

        });
    }

    //待付款订单支付次级订单
    public void paySubOrder(String orderId,String subOrderId,String point){
        // Shows the shared dialog; both the success and failure callbacks dismiss it.
        loadingProgressDialog.show();
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", orderId);
        params.addBodyParameter("subOrderId", subOrderId);
        params.addBodyParameter("point", point);
        // The sub-order, its parent order, the point value and the member id are all sent
        // together.
        params.addBodyParameter("memberId", Cookie.StoreMember.getId());
        http.configCookieStore(Cookie.cookieStore);

        http.send(HttpRequest.HttpMethod.POST, Cookie.basePath +"/app/member/paySubOrder?" + Math.random(), params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try{
                    AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result,AjaxResponse.class);

                    if (ajaxResponse.isOk()){
                        // The static MyOrderActivity instance is used as the context for the
                        // intent and for every toast in these callbacks.
                        Intent intent = new Intent(MyOrderActivity.myOrderActivity, PayActivity.class);
                        // PayActivity receives the order id, the order's tradingAmount and the
                        // member's balance as strings. String.valueOf turns a missing value into
                        // the text null.
                        intent.putExtra("orderId", (String) ajaxResponse.getReturnData().get("orderId"));
                        intent.putExtra("tradingAmount",
                                String.valueOf(((Map) ajaxResponse.getReturnData().get("order")).get("tradingAmount")));
                        intent.putExtra("accountRemainMoney",
                                String.valueOf(ajaxResponse.getReturnData().get("balance")));
                        startActivity(intent);
                        // MyOrderActivity.FLAG is set to "1" only after PayActivity has been
                        // started.
                        MyOrderActivity.FLAG = String.valueOf(1) ;
                    }else if(ajaxResponse.isError()){
                        Toast.makeText(MyOrderActivity.myOrderActivity, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("tag", "OrderWaitPayFragment.paySubOrder onSuccess 数据错误"+ e.getMessage());
                    Toast.makeText(MyOrderActivity.myOrderActivity,"网络连接错误，请重试",Toast.LENGTH_LONG).show();
                }
                // Runs after both the ok and the error branch, whether or not parsing succeeded.
                loadingProgressDialog.dismiss();
            }
            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                Log.e("tag", "OrderWaitPayFragment.paySubOrder onFailure 网络连接超时"+ e.getMessage());
                Toast.makeText(MyOrderActivity.myOrderActivity, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                loadingProgressDialog.dismiss();
            }
        });
    }

    /**
     * Called after each page response or network failure, so the pull and load-more spinners stop
     * and the time label is updated.
     */
    public void onLoad() {
        orderList.stopRefresh();
        orderList.stopLoadMore();
        orderList.setRefreshTime(getTime());
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh always starts again from the first page, which replaces the list.
        pageNo = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page and appends it below the orders already shown; with no list yet
        // (its first page failed) the first page is loaded instead.
        pageNo = adapter == null ? 1 : pageNo + 1;
        loadData();
    }
}
