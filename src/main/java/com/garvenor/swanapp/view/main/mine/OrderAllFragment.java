/*
 * Shows the signed-in member's orders of every status in a pull-to-refresh list that loads more
 * pages as it scrolls, fetching each page from the server by POST. loadData sends the member id, a
 * fixed status value, pageSize and pageNo. A first page replaces the list and builds a fresh
 * adapter, while later pages are appended to it. The shared pageNo field is reset to 1 by onResume
 * and onRefresh, advanced by onLoadMore, and stepped back when a later page fails. Delete and pay
 * buttons in the adapter call deleteSubOrder and paySubOrder, and tapping a row opens the order
 * details for two statuses.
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
import com.garvenor.swanapp.view.PayActivity;
import com.garvenor.swanapp.view.custom.XListView;
import com.garvenor.swanapp.view.main.order.OrderDtsActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the XListView listener, so pull-down calls onRefresh and reaching the bottom calls
 * onLoadMore.
 */
public class OrderAllFragment extends Fragment implements XListView.IXListViewListener {
    private Context context;
    private View view;
    /**
     * A tap on a row opens the details screen only for orders whose status equals this code or
     * ORDER_STATUS_USED.
     */
    private static final String ORDER_STATUS_PAID = "2";
    private static final String ORDER_STATUS_USED = "6";
    /**
     * Sent unchanged as the orderStatus parameter of every list request made by this fragment.
     */
    private static final String ALL = "3";
    private XListView orderList;
    /**
     * The adapter holds this same list object, so additions and removals made here appear once
     * notifyDataSetChanged is called. Its reference is replaced whenever page 1 loads.
     */
    public List<ProductOrder> dataList = new ArrayList<>();
    private OrderListAdapter adapter;
    /**
     * One-based page number for the next or current request. It is shared by the refresh,
     * load-more and failure paths.
     */
    public int pageNo = 1;
    /**
     * A response holding fewer rows than this is treated as the last page.
     */
    public int pageSize = 15;
    private LoadingProgressDialog loadingProgressDialog;
    /**
     * Most recently parsed page. The posted runnables and the end-of-list check read it after the
     * parse loop has run.
     */
    private List<ProductOrder> productOrderAppList;
    /**
     * Bound to the looper of the thread that creates the fragment, so the posted runnables touch
     * the list view on that thread.
     */
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_order_all, container, false);
        orderList = (XListView) view.findViewById(R.id.orderList);
        orderList.setOnItemClickListener(new ListOnitemClickListener());
        orderList.setRefreshTime(getTime());
        orderList.setPullRefreshEnable(true);
        orderList.setPullLoadEnable(true);
        orderList.setAutoLoadEnable(true);
        orderList.setXListViewListener(this);
        // Created once here, but the delete confirmation replaces it with a new dialog before
        // deleteSubOrder dismisses it.
        loadingProgressDialog = new LoadingProgressDialog(context);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        pageNo = 1; // a return reloads the list from its first page
        loadData();
    }

    /**
     * Formats the current time as two-digit month and day followed by 24-hour hours and minutes,
     * for the list's "last refreshed" label.
     */
    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * Shows the loading dialog and requests page pageNo. For example, with pageNo 2 and 12 rows
     * returned, the rows are appended, and since 12 < 15 the list is marked complete.
     */
    private void loadData() {
        loadingProgressDialog.show();
        HttpUtils http = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("memberId", Cookie.StoreMember.getId());
        requestParams.addBodyParameter("orderStatus", ALL);
        requestParams.addBodyParameter("pageSize", pageSize + "");
        requestParams.addBodyParameter("pageNo", pageNo + "");
        // Uses the shared cookie store so the request carries the logged-in session.
        http.configCookieStore(Cookie.cookieStore);
        // The random number appended to the query makes every request URL distinct.
        http.send(HttpRequest.HttpMethod.POST,
                getString(R.string.basePath) + "/app/member/getMyOrderListPage.json?s=" + Math.random(), requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result, AjaxResponse.class);
                            if (ajaxResponse.isOk()) {
                                Map<String, Object> map = ajaxResponse.getReturnData();
                                List<Map> myOrderList = (List<Map>) map.get("myOrderAppList");

                                // A new list for each response, so page 1 hands the adapter a list
                                // that no earlier page shares.
                                productOrderAppList = new ArrayList<>();
                                // Maps each status code to the display name stored on each order.
                                Map<String, String> dictValueMap = (Map<String, String>) map.get("dictValueMap");
                                Gson gson = new Gson();
                                for (Map temp : myOrderList) {
                                    // Serialising the loosely typed map and parsing it back lets
                                    // Gson fill ProductOrder's fields by name.
                                    ProductOrder productOrder = gson.fromJson(gson.toJson(temp), ProductOrder.class);
                                    productOrder.setOrderStatusName(dictValueMap.get(productOrder.getOrderStatus()));
                                    productOrderAppList.add(productOrder);
                                }
                                // Page 1 rebuilds the adapter and its button listeners. Later
                                // pages reuse the adapter created by an earlier page-1 load.
                                if (pageNo == 1) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dataList = productOrderAppList;
                                            adapter = new OrderListAdapter(context, dataList);
                                            adapter.setDeleteButtonListener(new OrderListAdapter.DeleteButtonListener() {
                                                @Override
                                                public void ButtonClickListener(final String subOrderId, final int position) {
                                                    new AlertDialog.Builder(context).setTitle("系统提示").setMessage("确定删除该订单?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // A fresh dialog replaces the field, and
                                                            // deleteSubOrder dismisses it on each of its paths.
                                                            loadingProgressDialog = new LoadingProgressDialog(context);
                                                            loadingProgressDialog.show();
                                                            deleteSubOrder(subOrderId, position);
                                                        }
                                                    }).setNegativeButton("取消", null).show();
                                                }
                                            });
                                            orderList.setAdapter(adapter);
                                            // Reattached together with the new adapter, so taps
                                            // keep reading the current dataList.
                                            orderList.setOnItemClickListener(new ListOnitemClickListener());
                                            adapter.setPayButtonListener(new OrderListAdapter.PayButtonListener() {
                                                @Override
                                                public void ButtonClickListener(String orderId, String subOrderId, String point) {
                                                    paySubOrder(orderId, subOrderId, point);
                                                }
                                            });
                                        }
                                    });

                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Needs the adapter from a prior page-1 load;
                                            // onLoadMore requests page 1 instead whenever adapter
                                            // is still null.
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
                            // Stops the refresh and load-more indicators on the ok and not-ok
                            // paths alike.
                            onLoad();
                            // productOrderAppList is null only until a response has parsed
                            // successfully. On a not-ok reply it still holds the previous page, so
                            // its size decides the check.
                            if (productOrderAppList != null && productOrderAppList.size() < pageSize) {
                                orderList.loadComplete();
                            }

                        } catch (IOException e) {
                            // The body could not be parsed: the dialog is dismissed and a toast
                            // shown, while pageNo keeps its current value.
                            e.printStackTrace();
                            loadingProgressDialog.dismiss();
                            Log.e("tag", "OrderAllFragment.loadData onSuccess " + "数据错误" + e.getMessage());
                            Toast.makeText(context, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Transport failure: the spinners are stopped and a later page is given
                        // back, as on the not-ok path.
                        loadingProgressDialog.dismiss();
                        onLoad();
                        if (pageNo > 1) {
                            pageNo--; // the page that failed is asked for again by the next load
                        }
                        Log.e("tag", "OrderAllFragment.loadData onFailure " + "网络连接超时" + error.getMessage());
                        Toast.makeText(context, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Asks the server to delete one sub-order; position is the dataList index of the row whose
     * delete button was pressed. The row is removed locally only when the server answers ok.
     */
    public void deleteSubOrder(String subOrderId, final int position) {
        final HttpUtils http = new HttpUtils();
        RequestParams p = new RequestParams();
        p.addBodyParameter("subOrderId", subOrderId);
        http.configCookieStore(Cookie.cookieStore);
        Log.i("tag", "删除订单访问地址:" + Cookie.basePath + "/p/order/myOrder/deleteOrderById/" + subOrderId);
        // The id travels both in the URL path and as a body parameter of the DELETE request.
        http.send(HttpRequest.HttpMethod.DELETE, Cookie.basePath + "/p/order/myOrder/deleteOrderById/" + subOrderId, p, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result, AjaxResponse.class);
                    if (ajaxResponse.isOk()) {
                        Log.i("tag", "删除订单成功");
                        Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
                        // The index was captured when the dialog opened. If a refresh replaced
                        // dataList in the meantime, it may now refer to another row.
                        dataList.remove(position);
                        adapter.notifyDataSetChanged();
                        loadingProgressDialog.dismiss();
                        // Returning here skips the shared dismiss at the end, which the other
                        // outcomes fall through to.
                        return;
                    } else if (ajaxResponse.isError()) {
                        Log.e("tag", "删除订单失败1" + ajaxResponse.getReturnMsg());
                        Toast.makeText(context, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("tag", "OrderAllFragment.deleteSubOrder onSuccess " + "数据错误" + e.getMessage());
                    Toast.makeText(context, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                }
                loadingProgressDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                Log.e("tag", "OrderAllFragment.deleteSubOrder onFailure " + "网络连接超时" + e.getMessage());
                loadingProgressDialog.dismiss();
                Toast.makeText(context, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        pageNo = 1;        //每次刷新都从第一页开始查询
        loadData();
    }

    @Override
    public void onLoadMore() {
        // pageNo is advanced before the request; with no list yet (its first page failed) the
        // first page is loaded instead. A failed load gives the page number back.
        pageNo = adapter == null ? 1 : pageNo + 1;
        loadData();
    }

    /**
     * Creates the payment on the server for one sub-order and, when the answer is ok, opens
     * PayActivity. Toasts and the intent use MyOrderActivity's static instance as their context.
     */
    public void paySubOrder(String orderId, String subOrderId, String point) {
        HttpUtils http = new HttpUtils();
        RequestParams p = new RequestParams();
        p.addBodyParameter("orderId", orderId);
        p.addBodyParameter("subOrderId", subOrderId);
        p.addBodyParameter("point", point);
        p.addBodyParameter("memberId", Cookie.StoreMember.getId());
        http.configCookieStore(Cookie.cookieStore);
        http.send(HttpRequest.HttpMethod.POST, Cookie.basePath + "/app/member/paySubOrder?" + Math.random(), p, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result, AjaxResponse.class);
                    if (ajaxResponse.isOk()) {
                        Intent intent = new Intent(MyOrderActivity.myOrderActivity, PayActivity.class);
                        // The extras come from returnData: orderId, the nested order map's
                        // tradingAmount, and balance. String.valueOf turns a missing value into
                        // the text "null".
                        intent.putExtra("orderId", (String) ajaxResponse.getReturnData().get("orderId"));
                        intent.putExtra("tradingAmount", String.valueOf(((Map) ajaxResponse.getReturnData().get("order")).get("tradingAmount")));
                        intent.putExtra("accountRemainMoney", String.valueOf(ajaxResponse.getReturnData().get("balance")));
                        startActivity(intent);
                        // Stores the ALL value in MyOrderActivity.FLAG before leaving, as the
                        // details tap does.
                        MyOrderActivity.FLAG = String.valueOf(MyOrderActivity.ALL);
                    } else if (ajaxResponse.isError()) {
                        Toast.makeText(MyOrderActivity.myOrderActivity, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("tag", "OrderAllFragment.paySubOrder onSuccess " + "数据错误" + e.getMessage());
                    Toast.makeText(MyOrderActivity.myOrderActivity, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                Log.e("tag", "OrderAllFragment.paySubOrder onFailure " + "网络连接超时" + e.getMessage());
                Toast.makeText(MyOrderActivity.myOrderActivity, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Ends whichever indicator is active and stamps the refresh label with the current time.
     */
    public void onLoad() {
        orderList.stopRefresh();
        orderList.stopLoadMore();
        orderList.setRefreshTime(getTime());
    }


    /**
     * Maps a tapped row to its order and opens details only for the two statuses named above.
     */
    private class ListOnitemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The click position runs one ahead of the dataList index, so a tap at position 1
            // reads dataList.get(0).
            String orderStatus = dataList.get(position - 1).getOrderStatus();    //获取订单状态
            if (ORDER_STATUS_PAID.equals(orderStatus) || ORDER_STATUS_USED.equals(orderStatus)) {
                Intent intent = new Intent(getActivity().getApplicationContext(), OrderDtsActivity.class);
                // Passes the adapter's item id for the same index; getItemId returns a long, so
                // the extra is stored as a long.
                intent.putExtra("subOrderId", adapter.getItemId(position - 1));
                MyOrderActivity.FLAG = String.valueOf(MyOrderActivity.ALL);
                startActivity(intent);
            }
        }
    }
}
