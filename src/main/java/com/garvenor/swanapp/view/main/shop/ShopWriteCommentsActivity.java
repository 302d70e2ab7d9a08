/*
 * Lets a member post a star rating and a text comment for one seller. onCreate reads sellerId from
 * the intent, and onClick refuses a rating below one whole star. submit posts the seller, member,
 * star level and content to the server with the shared login cookies while a loading dialog shows.
 * The reply closes the dialog, then either finishes the screen on success or shows the server's
 * message or a network message.
 */
package com.garvenor.swanapp.view.main.shop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.view.LoadingProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 点评店铺：星级和内容
 */
public class ShopWriteCommentsActivity extends Activity implements View.OnClickListener {

    /**
     * Taken from the sellerId extra; 0 when the launching intent carries none.
     */
    private long sellerId;
    private RatingBar ratingBar;
    private EditText content;
    private LoadingProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_write_comments);
        sellerId = getIntent().getLongExtra("sellerId", 0);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        content = (EditText) findViewById(R.id.content);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        dialog = new LoadingProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // The cast drops the fraction, so a half star counts as 0 and is refused, and 3.5
                // stars is sent as 3.
                if ((int) ratingBar.getRating() == 0) {
                    Toast.makeText(this, "请选择星级", Toast.LENGTH_SHORT).show();
                } else {
                    submit();
                }
                break;
        }
    }

    private void submit() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sellerId", String.valueOf(sellerId));
        // Requires a logged-in member in Cookie.StoreMember.
        params.addBodyParameter("memberId", Cookie.StoreMember.getId());
        params.addBodyParameter("starLevel", String.valueOf((int) ratingBar.getRating()));
        params.addBodyParameter("content", content.getText().toString());
        dialog.show();
        HttpUtils http = new HttpUtils();
        // Shares the app's cookie store so the request carries the login session.
        http.configCookieStore(Cookie.cookieStore);
        // The random query value makes every URL different, so no cache can answer the request.
        http.send(HttpRequest.HttpMethod.POST, getString(R.string.basePath) + "/app/seller/addComment.json?s=" + Math.random(),
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The dialog is closed first so it goes away whether or not the reply
                        // parses.
                        dialog.dismiss();
                        try {
                            AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result, AjaxResponse.class);
                            if (ajaxResponse.isOk()) {
                                Toast.makeText(ShopWriteCommentsActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(ShopWriteCommentsActivity.this, ajaxResponse.getReturnMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A body that does not parse as an AjaxResponse is reported as a
                            // network error.
                            e.printStackTrace();
                            Toast.makeText(ShopWriteCommentsActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Any transport failure, not only a timeout, shows the timeout message.
                        dialog.dismiss();
                        Toast.makeText(ShopWriteCommentsActivity.this, "网络连接超时，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
