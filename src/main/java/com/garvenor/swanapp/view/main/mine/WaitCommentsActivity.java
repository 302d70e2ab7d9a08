/*
 * Lists the member's order items still awaiting a comment, ten per page, in a pull-to-refresh list
 * view with auto-load. getGoodsData sends a GET that carries isComment, member id, page number and
 * page size in the query, using the shared cookie store. It converts each returned map to a
 * MyComment through Gson, replaces the data on page 1 and appends it on later pages. Each row's
 * comment button opens the write-comment screen with the product and order-product ids, and
 * leaving by the back button or key finishes with result code 102.
 */
package com.garvenor.swanapp.view.main.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.adapter.WaitCommentsListAdapter;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.model.MyComment;
import com.garvenor.swanapp.utils.ImageLoader;
import com.garvenor.swanapp.view.LoadingProgressDialog;
import com.garvenor.swanapp.view.custom.XListView;
import com.garvenor.swanapp.view.main.GoodsWriteCommentsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WaitCommentsActivity extends Activity implements XListView.IXListViewListener {
    private XListView listView;
    private Button commentBtn;
    private ImageView myGoBackButton;
    /**
     * Rows parsed from the latest response only.
     */
    private List<MyComment> commentList;
    private WaitCommentsListAdapter waitCommentsListAdapter;
    ImageLoader imageLoader;
    /**
     * Backs the adapter: replaced by page 1, extended by later pages.
     */
    private List<MyComment> listData = new ArrayList<MyComment>();
    private LoadingProgressDialog dialog;
    private Handler handler = new Handler();
    /**
     * One-based page in the query; reset to 1 by onResume and onRefresh, raised by onLoadMore and
     * lowered again by a failed load.
     */
    public int pageNo = 1;
    /**
     * Sent as the isComment query value; this class leaves it at 0.
     */
    public int isComment = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_comments);

        imageLoader = new ImageLoader(WaitCommentsActivity.this);

        listView = (XListView) findViewById(R.id.listView);
        listView.setRefreshTime(getTime());
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // Together with pull-load, lets the list ask for the next page through onLoadMore.
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);

        // With both flags false, image loading pauses neither while scrolling nor while flinging.
        listView.setOnScrollListener(new PauseOnScrollListener(imageLoader.getImageLoader(), false, false));

        commentBtn = (Button) findViewById(R.id.commentBtn);

        myGoBackButton = (ImageView) findViewById(R.id.MyGoBackButton);
        myGoBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 102 tells the calling screen this one was left through back
                // navigation.
                setResult(102);
                finish();
            }
        });
        dialog = new LoadingProgressDialog(WaitCommentsActivity.this);
    }

    //重写返回键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key ends the same way as the on-screen back button, with result 102.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(102);
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    //每次返回到该页面时重新加载数据
    @Override
    public void onResume() {
        // Each resume reloads the list from page 1.
        super.onResume();
        pageNo = 1;
        getGoodsData();
    }

    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(getTime());
    }

    /**
     * Reloads with whatever pageNo already holds; callers set it first.
     */
    public void setPageNo() {
        getGoodsData();
    }

    public void getGoodsData() {
        dialog.show();
        HttpUtils httpUtils = new HttpUtils();
        // Shares Cookie.cookieStore so the stored session cookies go with the request.
        httpUtils.configCookieStore(Cookie.cookieStore);
        // Query values are joined into the URL as they are; the random s makes each URL distinct.
        httpUtils.send(HttpRequest.HttpMethod.GET,this.getString(R.string.basePath) + "/app/waitComment/getMyComment.json?"
                        + "isComment=" + isComment + "&memberId=" + Cookie.StoreMember.getId() + "&pageNo=" + pageNo + "&pageSize=10&s=" + Math.random(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            //将后台发送过来的json数据转为ajaxResponse对象
                            AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result, AjaxResponse.class);
                            Gson gson = new Gson();
                            if (ajaxResponse.isOk()) {
                                List<Map> waitCommentList = (List<Map>)ajaxResponse.getReturnData().get("myCommentList");
                                commentList = new ArrayList<MyComment>();
                                for(Map m : waitCommentList){
                                    // Each map is written back to JSON and parsed into MyComment,
                                    // so the mapping follows Gson's matching of JSON keys to
                                    // MyComment field names.
                                    MyComment myComment = gson.fromJson(gson.toJson(m), MyComment.class);
                                    commentList.add(myComment);
                                }
                                if (pageNo == 1) {
                                    // Replaced on the callback thread before the post; only the
                                    // adapter creation waits for the runnable.
                                    listData = commentList;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            waitCommentsListAdapter = new WaitCommentsListAdapter(WaitCommentsActivity.this, listData);
                                            listView.setAdapter(waitCommentsListAdapter);
                                            // The button listener is attached to each new adapter,
                                            // so every page-1 reload sets it again.
                                            waitCommentsListAdapter.setCommentButtonListener(new WaitCommentsListAdapter.CommentButtonListener() {
                                                @Override
                                                public void ButtonClickListener(String productId,String orderProductId) {
                                                    Intent intent = new Intent(WaitCommentsActivity.this,GoodsWriteCommentsActivity.class);
                                                    intent.putExtra("productId",productId);
                                                    intent.putExtra("orderProductId",orderProductId);
                                                    startActivity(intent);
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    // Appended at once; only the redraw is posted.
                                    listData.addAll(commentList);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            waitCommentsListAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                                onLoad();
                                // Fewer than ten rows, the page size in the query, marks the last
                                // page.
                                if (commentList.size() < 10) {
                                    listView.loadComplete();
                                }
                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
                                onLoad();
                                Toast.makeText(WaitCommentsActivity.this, ajaxResponse.getReturnMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            dialog.dismiss();
                            Log.e("tag", "WaitCommentsActivity.getGoodsData onSuccess 数据错误" + e.getMessage());
                            Toast.makeText(WaitCommentsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        dialog.dismiss();
                        onLoad();
                        // For example, a failed load of page 3 sets pageNo back to 2, and the next
                        // pull-up asks for 3 again; page 1 stays 1.
                        if (pageNo > 1) {
                            pageNo--; // the page that failed is asked for again by the next load
                        }
                        Log.e("tag", "WaitCommentsActivity.getGoodsData onFailure 网络连接超时" + e.getMessage());
                        Toast.makeText(WaitCommentsActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Pull-down starts again from page 1, so the adapter is rebuilt.
        pageNo = 1;
        setPageNo();
    }

    @Override
    public void onLoadMore() {
        // pageNo moves forward before the request; a failed request gives it back.
        pageNo++;
        setPageNo();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
