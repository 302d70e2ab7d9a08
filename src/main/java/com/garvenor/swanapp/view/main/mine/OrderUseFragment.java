/*
 * Lists the member's orders with status code "0", page by page, with pull-to-refresh, load-more,
 * deletion, and a tap that opens an order's detail screen. onResume, onRefresh and onLoadMore set
 * pageNo and then call loadData, which POSTs the page request. Through the Handler, a page-1 reply
 * installs a new list, adapter and item listener, and later pages are appended to dataList.
 * Refused or failed loads step pageNo back. The delete button asks for confirmation, then
 * deleteSubOrder removes the row by position. The item listener reads the current adapter to find
 * the order id it passes on.
 */
package com.garvenor.swanapp.view.main.mine;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.garvenor.swanapp.adapter.OrderListAdapter;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.model.ProductOrder;
import com.garvenor.swanapp.view.LoadingProgressDialog;
import com.garvenor.swanapp.view.custom.XListView;
import com.garvenor.swanapp.view.main.order.OrderDtsActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrderUseFragment extends Fragment implements XListView.IXListViewListener{
    private Context context;
    private View view;
    private LoadingProgressDialog loadingProgressDialog;
    /**
     * Sent as orderStatus, choosing which orders this list receives; it is also written to
     * MyOrderActivity.FLAG when a row is opened.
     */
    private static final String USE = "0";
    public XListView orderList;
    /**
     * Rows currently shown. The page-1 list replaces it, later pages grow it, and delete positions
     * from the adapter index into it.
     */
    public List<ProductOrder> dataList = new ArrayList<>();
    /**
     * Orders from the latest accepted reply; null until the first one arrives.
     */
    private List<ProductOrder> productOrderAppList;
    /**
     * 1-based page sent to the server. onResume and onRefresh reset it to 1, onLoadMore advances
     * it, and failed loads step it back.
     */
    public int pageNo = 1;
    /**
     * Rows per page; a reply with fewer rows than this marks the list complete.
     */
    public int pageSize = 15;
    /**
     * Null until the first page-1 reply is applied. onLoadMore and the item listener both read it.
     */
    private OrderListAdapter adapter;
    /**
     * Built with the fragment, so posted runnables run on the looper of the thread that
     * constructed it.
     */
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_order_all, container, false);
        orderList = (XListView) view.findViewById(R.id.orderList);
        // Installed here and again after each page-1 adapter swap in loadData.
        orderList.setOnItemClickListener(new ListOnitemClickListener());
        orderList.setRefreshTime(getTime());

        orderList.setPullRefreshEnable(true);//设置下拉刷新
        orderList.setPullLoadEnable(true);//设置上拉加载
        orderList.setAutoLoadEnable(true);//设置自动加载
        orderList.setXListViewListener(this);

        // Must exist before onResume, because loadData shows it at once.
        loadingProgressDialog = new LoadingProgressDialog(context);

        return view;
    }

    private String getTime() {
        // Two-digit month and day, then 24-hour hour and minute, for the header's refresh stamp.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Every resume reloads from the first page, which replaces the list.
        super.onResume();
        pageNo = 1;

        loadData();
    }

    /**
     * Requests page pageNo and applies the reply. Whether rows replace or extend the list depends
     * on pageNo when the reply arrives.
     */
    public void loadData() {
        loadingProgressDialog.show();

        HttpUtils http = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        // The member id and session cookies come from the static Cookie holder whenever a request
        // is built.
        requestParams.addBodyParameter("memberId", Cookie.StoreMember.getId());
        requestParams.addBodyParameter("orderStatus", USE);
        requestParams.addBodyParameter("pageSize", ""+pageSize);
        requestParams.addBodyParameter("pageNo", ""+pageNo);
        http.configCookieStore(Cookie.cookieStore);
        // The random query value gives each request its own URL, so a cache keyed by URL can't
        // serve an earlier page.
        http.send(HttpRequest.HttpMethod.POST,
                getString(R.string.basePath)+"/app/member/getMyOrderListPage.json?s="+ Math.random(),
                requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // Malformed JSON makes this throw IOException, which is handled by the
                            // catch below.
                            AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result, AjaxResponse.class);
                            if (ajaxResponse.isOk()) {
                                Map<String, Object> map = ajaxResponse.getReturnData();
                                // Each raw order map goes through Gson to become a ProductOrder,
                                // so its keys must match ProductOrder's fields.
                                List<Map> myOrderList = (List<Map>) map.get("myOrderAppList");
                                productOrderAppList = new ArrayList<ProductOrder>();
                                Map dictValueMap = (Map) map.get("dictValueMap");
                                Gson gson = new Gson();
                                for (Map temp : myOrderList
                                        ) {
                                    ProductOrder productOrder = gson.fromJson(gson.toJson(temp), ProductOrder.class);
                                    // The display name is looked up by status code; a code that is
                                    // not in dictValueMap leaves the name null.
                                    productOrder.setOrderStatusName((String) dictValueMap.get(productOrder.getOrderStatus()));
                                    productOrderAppList.add(productOrder);
                                }
                                // Page 1 replaces the list and the adapter, so a refresh after
                                // three pages (up to 45 rows) shows only the new first 15.
                                if (pageNo == 1) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The parsed list becomes the backing list, so later
                                            // pages append into the object the adapter holds.
                                            dataList = productOrderAppList;
                                            adapter = new OrderListAdapter(context, dataList);

                                            adapter.setDeleteButtonListener(new OrderListAdapter.DeleteButtonListener() {
                                                @Override
                                                public void ButtonClickListener(final String subOrderId, final int position) {
                                                    new AlertDialog.Builder(context)
                                                            .setTitle("系统提示")
                                                            .setMessage("确定删除该订单?")
                                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // A new dialog replaces the field; deleteSubOrder's
                                                                    // callbacks dismiss whatever dialog the field holds
                                                                    // then.
                                                                    loadingProgressDialog = new LoadingProgressDialog(context);
                                                                    loadingProgressDialog.show();
                                                                    deleteSubOrder(subOrderId, position);
                                                                }
                                                            }).setNegativeButton("取消", null)
                                                            .show();
                                                }
                                            });

                                            orderList.setAdapter(adapter);
                                            // The listener reads the adapter field, which by this
                                            // point refers to the adapter just created.
                                            orderList.setOnItemClickListener(new ListOnitemClickListener());
                                        }
                                    });

                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Appends into the adapter's own list and notifies it;
                                            // later pages keep the same adapter.
                                            dataList.addAll(productOrderAppList);
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }

                                // A refused or failed reply stops the indicators too, below.
                                onLoad();
                                // This branch has just parsed the list, so it is never null here.
                                // With pageSize 15, a 9-row page marks the list complete.
                                if (productOrderAppList.size() < pageSize) {
                                    orderList.loadComplete();
                                }

                                // Dismissed before the posted runnable has put the rows on screen.
                                loadingProgressDialog.dismiss();
                            } else {
                                loadingProgressDialog.dismiss();
                                onLoad();
                                // Page 1 is never stepped below 1, and a refused page-1 reply
                                // leaves the shown list as it was.
                                if (pageNo > 1) {
                                    pageNo--; // the page that failed is asked for again by the next load
                                }
                                Toast.makeText(context, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
                            }
                        } catch (IOException e) {
                            // A parse error dismisses the dialog and shows a message, leaving
                            // pageNo and the indicators as they were.
                            e.printStackTrace();
                            loadingProgressDialog.dismiss();
                            Log.e("tag", "OrderUseFragment.loadData onSuccess 数据错误" + e.getMessage());
                            Toast.makeText(context, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // An HTTP-level failure recovers in the same way as a refused reply.
                        loadingProgressDialog.dismiss();
                        onLoad();
                        if (pageNo > 1) {
                            pageNo--; // the page that failed is asked for again by the next load
                        }
                        Log.e("tag", "OrderUseFragment.loadData onFailure 网络连接超时" + error.getMessage());
                        Toast.makeText(context, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Deletes one sub-order by HTTP DELETE. position must still index the same row of dataList
     * when the reply arrives, because the row is removed by index.
     */
    public void  deleteSubOrder(final String subOrderId, final int position) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // The body parameter carries the trimmed id, while the URL path and the log use the id
        // exactly as given.
        params.addBodyParameter("subOrderId", subOrderId.trim());
        http.configCookieStore(Cookie.cookieStore);
        Log.i("tag", "删除订单访问地址:"+Cookie.basePath+"/p/order/myOrder/deleteOrderById/"+subOrderId);
        http.send(HttpRequest.HttpMethod.DELETE,
                Cookie.basePath+"/p/order/myOrder/deleteOrderById/"+subOrderId,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result, AjaxResponse.class);
                            if (ajaxResponse.isOk()) {
                                Log.i("tag", "删除订单成功");
                                Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
                                // Removal is by index, so the list must not have been replaced or
                                // shortened since the tap.
                                dataList.remove(position);
                                adapter.notifyDataSetChanged();
                                loadingProgressDialog.dismiss();
                                // Returns early so the shared dismiss below runs only for the
                                // other outcomes.
                                return;
                            }
                            // A reply that is neither ok nor error shows no message and only
                            // dismisses the dialog.
                            if (ajaxResponse.isError()) {
                                Log.e("tag", "删除订单失败1" + ajaxResponse.getReturnMsg());
                                 Toast.makeText(context, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("tag", "OrderUseFragment.deleteSubOrder onSuccess 数据错误" + e.getMessage());
                            Toast.makeText(context, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                        }
                        loadingProgressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        Log.e("tag", "OrderUseFragment.deleteSubOrder onFailure 网络连接超时" + e.getMessage());
                        loadingProgressDialog.dismiss();
                        Toast.makeText(context, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Opens the detail screen for a tapped row, passing the adapter's id for it as "subOrderId".
     */
    private class ListOnitemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(OrderUseFragment.this.getActivity().getApplicationContext(), OrderDtsActivity.class);
            // The adapter index is the list position minus one, so tapping list position 1 asks
            // for item 0. The extra is a long, because getItemId returns long.
            intent.putExtra("subOrderId", adapter.getItemId(position-1));
            // Stores this tab's status value in MyOrderActivity's static FLAG before the detail
            // screen starts.
            MyOrderActivity.FLAG = String.valueOf(USE);
            OrderUseFragment.this.startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-down always starts again at page 1, replacing the list and the adapter.
        pageNo = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; with no list yet (its first page failed) the first page
        // is loaded instead. A failed load gives the page number back.
        pageNo = adapter == null ? 1 : pageNo + 1;
        loadData();
    }
    /**
     * Called from loadData's reply handlers to end both indicators and refresh the header stamp.
     */
    public void onLoad() {
        orderList.stopRefresh();//停止刷新
        orderList.stopLoadMore();//停止加载
        orderList.setRefreshTime(getTime());//设置刷新时间
    }
}
