/*
 * Lists the signed-in member's orders with status code "2", page by page, with pull-to-refresh,
 * load-more and deletion. onResume, onRefresh and onLoadMore set pageNo and then call loadData,
 * which POSTs the page request. A page-1 reply installs a new list and adapter, and later pages
 * are appended to dataList. Refused or failed loads step pageNo back. The adapter's delete button
 * asks for confirmation, then deleteSubOrder removes the row by position once the server agrees.
 * List and adapter changes are posted through a Handler, so they run on the thread that created
 * the fragment.
 */
package com.garvenor.swanapp.view.main.mine;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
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
import com.garvenor.swanapp.adapter.OrderListAdapter;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.model.ProductOrder;
import com.garvenor.swanapp.view.LoadingProgressDialog;
import com.garvenor.swanapp.view.custom.XListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrderBackFragment extends Fragment implements XListView.IXListViewListener{
    private Context context;
    private View view;
    private LoadingProgressDialog loadingProgressDialog;
    /**
     * Sent as orderStatus; the server uses it to choose which orders this list receives.
     */
    private static final String BACK_ORDER = "2";
    private XListView orderList;
    /**
     * Rows currently shown. The page-1 list replaces it, later pages grow it, and the delete
     * positions from the adapter index into it.
     */
    public List<ProductOrder> dataList = new ArrayList<>();
    /**
     * Orders parsed from the latest accepted reply. It stays null until the first one, and a
     * refused reply leaves the previous page's rows in place.
     */
    private List<ProductOrder> productOrderAppList;
    /**
     * 1-based page sent to the server. onResume and onRefresh reset it to 1, onLoadMore advances
     * it, and failed loads step it back.
     */
    public int pageNo = 1;
    /**
     * Rows asked for per page; a reply with fewer rows than this tells the list there are no
     * further pages.
     */
    public int pageSize = 15;
    /**
     * Null until the first page-1 reply has been applied; onLoadMore checks it to decide between
     * advancing and starting over.
     */
    private OrderListAdapter adapter;
    /**
     * Built with the fragment, so its runnables run on the looper of the thread that constructed
     * the fragment.
     */
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_order_all, container, false);
        orderList = (XListView) view.findViewById(R.id.orderList);
        // Seeds the header's last-refresh text before any load has run.
        orderList.setRefreshTime(getTime());
        orderList.setPullRefreshEnable(true);//设置下拉刷新
        orderList.setPullLoadEnable(true);//设置上拉加载
        orderList.setAutoLoadEnable(true);//设置自动加载
        // Routes pull-down to onRefresh and pull-up or auto-load to onLoadMore.
        orderList.setXListViewListener(this);
        // Created here because onResume, which runs after this, calls loadData, and loadData shows
        // the dialog at once.
        loadingProgressDialog = new LoadingProgressDialog(context);

        return view;
    }

    /**
     * Two-digit month and day, then 24-hour hour and minute, used for the list header's refresh
     * stamp.
     */
    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    @Override
    public void onResume() {
        // Every resume reloads from the first page, which replaces the list.
        super.onResume();
        pageNo = 1;
        loadData();

    }

    /**
     * Requests page pageNo and applies the reply. Whether the rows replace or extend the list
     * depends on pageNo when the reply arrives, not when the request was sent.
     */
    private void loadData() {
        loadingProgressDialog.show();
        HttpUtils http = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        // The member id and session cookies are read from the static Cookie holder each time a
        // request is built.
        requestParams.addBodyParameter("memberId", Cookie.StoreMember.getId());
        requestParams.addBodyParameter("orderStatus", BACK_ORDER);
        requestParams.addBodyParameter("pageSize", ""+pageSize);
        requestParams.addBodyParameter("pageNo", ""+pageNo);
        http.configCookieStore(Cookie.cookieStore);
        // The random query value makes every URL distinct, so a cache keyed by URL can't hand back
        // an earlier page.
        http.send(HttpRequest.HttpMethod.POST,
                getString(R.string.basePath)+"/app/member/getMyOrderListPage.json?s="+ Math.random(),
                requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // Reads the whole body as an AjaxResponse; malformed JSON throws
                            // IOException and goes to the catch below.
                            AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result, AjaxResponse.class);
                            if (ajaxResponse.isOk()) {
                                Map<String, Object> map = ajaxResponse.getReturnData();
                                // Each order arrives as a raw map. Gson writes it back to JSON and
                                // reads it as a ProductOrder, so its keys must match
                                // ProductOrder's fields.
                                List<Map> myOrderList = (List<Map>) map.get("myOrderAppList");
                                productOrderAppList = new ArrayList<>();
                                Map dictValueMap = (Map) map.get("dictValueMap");
                                Gson gson = new Gson();
                                for (Map temp : myOrderList
                                        ) {
                                    ProductOrder productOrder = gson.fromJson(gson.toJson(temp), ProductOrder.class);
                                    // The display name is looked up by the order's status code; a
                                    // code missing from dictValueMap leaves the name null.
                                    productOrder.setOrderStatusName((String) dictValueMap.get(productOrder.getOrderStatus()));
                                    productOrderAppList.add(productOrder);
                                }
                                // Page 1 replaces both the list and the adapter. After pages 1 to
                                // 3 (up to 45 rows), a refresh shows only the new first 15.
                                if (pageNo == 1) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            // The parsed list itself becomes the backing list, so
                                            // later pages append into the same object the adapter
                                            // holds.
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
                                                                    // A fresh dialog replaces the field, and
                                                                    // deleteSubOrder's callbacks dismiss whichever
                                                                    // dialog the field holds at that time.
                                                                    loadingProgressDialog = new LoadingProgressDialog(context);
                                                                    loadingProgressDialog.show();
                                                                    deleteSubOrder(subOrderId, position);
                                                                }
                                                            }).setNegativeButton("取消", null)
                                                            .show();
                                                }
                                            });
                                            orderList.setAdapter(adapter);
                                        }
                                    });

                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Appends into the adapter's own list, then notifies
                                            // it; no new adapter is made for later pages.
                                            dataList.addAll(productOrderAppList);
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                                // Dismissed at once, before the posted runnable has put the rows
                                // on screen.
                                loadingProgressDialog.dismiss();
                            } else {
                                loadingProgressDialog.dismiss();
                                // Page 1 is never stepped below 1; a refused page-1 reply leaves
                                // the shown list unchanged.
                                if (pageNo > 1) {
                                    pageNo--; // the page that failed is asked for again by the next load
                                }
                                Toast.makeText(context, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
                            }
                            // Stops both indicators for refused replies as well as accepted ones.
                            onLoad();
                            // With pageSize 15, a page of 9 rows marks the list complete, while a
                            // full 15 keeps load-more on. The null check covers a refusal before
                            // any page was parsed.
                            if (productOrderAppList != null && productOrderAppList.size() < pageSize) {
                                orderList.loadComplete();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            loadingProgressDialog.dismiss();
                            Log.e("tag", "OrderBackFragment.loadData onSuccess 数据错误" + e.getMessage());
                            Toast.makeText(context, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // An HTTP-level failure takes the same recovery as a refused reply:
                        // indicators stop and the page number is given back.
                        loadingProgressDialog.dismiss();
                        onLoad();
                        if (pageNo > 1) {
                            pageNo--; // the page that failed is asked for again by the next load
                        }
                        Log.e("tag", "OrderBackFragment.loadData onFailure 网络连接超时" + error.getMessage());
                        Toast.makeText(context, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Deletes one sub-order with an HTTP DELETE whose URL ends in the id, which is also sent as a
     * body parameter. position must still index the same row of dataList when the reply arrives.
     */
    public void  deleteSubOrder(final String subOrderId, final int position) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("subOrderId", subOrderId);
        http.configCookieStore(Cookie.cookieStore);
        Log.i("tag", "删除订单访问地址:"+Cookie.basePath+"/p/order/myOrder/deleteOrderById/"+subOrderId);
        // The base comes from Cookie.basePath, whereas loadData builds its URL from the basePath
        // string resource.
        http.send(HttpRequest.HttpMethod.DELETE,
                Cookie.basePath+"/p/order/myOrder/deleteOrderById/"+subOrderId,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try
                        {
                            AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result, AjaxResponse.class);
                            if (ajaxResponse.isOk()) {
                                Log.i("tag", "删除订单成功");
                                Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
                                // Removal is by index, so the row list must not have been replaced
                                // or shortened between the tap and this reply.
                                dataList.remove(position);
                                adapter.notifyDataSetChanged();
                                loadingProgressDialog.dismiss();
                                // Returns early so that the shared dismiss below runs only for the
                                // other outcomes.
                                return;
                            }
                            // A reply that is neither ok nor error shows no message; only the
                            // dialog is dismissed.
                            if(ajaxResponse.isError()){
                                Log.e("tag","删除订单失败1" + ajaxResponse.getReturnMsg() );
                                Toast.makeText(context, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("tag", "OrderBackFragment.deleteSubOrder onSuccess 数据错误" + e.getMessage());
                            Toast.makeText(context, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                        }
                        loadingProgressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        Log.e("tag", "OrderBackFragment.deleteSubOrder onFailure 网络连接超时" + e.getMessage());
                        loadingProgressDialog.dismiss();
                        Toast.makeText(context, "网络连接超时，请重试", Toast.LENGTH_LONG).show();

                    }
                });
    }

    /**
     * Called from loadData's reply handlers to end both the pull-down and pull-up indicators and
     * to refresh the header stamp.
     */
    public void onLoad() {
        orderList.stopRefresh();//停止刷新
        orderList.stopLoadMore();//停止加载
        orderList.setRefreshTime(getTime());//设置刷新时间
    }

    @Override
    public void onRefresh() {
        // Pull-down always starts again at page 1, which replaces the list and the adapter.
        pageNo = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Advances before loading, so the response is appended; with no list yet (its first page
        // failed) the first page is loaded instead. A failed load gives the page number back.
        pageNo = adapter == null ? 1 : pageNo + 1;
        loadData();
    }
}
