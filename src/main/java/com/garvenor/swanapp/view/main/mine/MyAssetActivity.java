/*
 * Shows the member's account balance and links to the recharge and income/expense detail screens.
 * Each time the screen resumes, it shows a loading dialog and posts the member id, with the shared
 * cookie store, to the account endpoint. The JSON reply is parsed into an AjaxResponse, and the
 * balance is written to the text view with two decimals. The back button and the hardware back key
 * both set result 102 and finish.
 */
package com.garvenor.swanapp.view.main.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.view.LoadingProgressDialog;

import java.io.IOException;
import java.util.Map;

/**
 * 我的资产
 */
public class MyAssetActivity extends Activity {
    //重回按钮
    private ImageView goBackButton;

    //账户余额
    private String account;

    //账户余额展示框
    private TextView accountText;

    //充值按钮
    private RelativeLayout addMoney;
    //资产收支明细按钮
    private RelativeLayout inOut;

    //进度条
    private LoadingProgressDialog dialog;


    //页面创建时的方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_asset);
        dialog = new LoadingProgressDialog(this);
        //充值
        addMoney = (RelativeLayout) findViewById(R.id.addMoney);
        addMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到充值页面
                Intent intent = new Intent(MyAssetActivity.this, RechargeActivity.class);
                // The static flag is set on RechargeActivity before it starts, so that screen can
                // read it. When this screen comes back, onResume fetches the balance again.
                RechargeActivity.PAY_SUCCESS_RETURN_FLAG = 1;
                startActivityForResult(intent, 1011);
            }
        });
        //账户余额
        accountText = (TextView) findViewById(R.id.account);
        //账户收支明细
        inOut = (RelativeLayout) findViewById(R.id.inOut);
        inOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到收支明细页面
                Intent intent = new Intent(MyAssetActivity.this, AssetInOutDetailActivity.class);
                MyAssetActivity.this.startActivity(intent);
            }
        });
        //返回按钮
        goBackButton = (ImageView) findViewById(R.id.goBackButton);
        goBackButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same result code as the hardware back key, so the caller sees
                        // one outcome whichever way the user leaves.
                        MyAssetActivity.this.setResult(102);
                        MyAssetActivity.this.finish();
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after recharge, so the balance shown is
        // refetched rather than kept. The dialog opened here is closed inside the request
        // callback.
        dialog.show();
        getData();
    }

    //keyDown监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyAssetActivity.this.setResult(102);
            MyAssetActivity.this.finish();
            // Returning true consumes the key, so the default back handling does not also run
            // after finish.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    //获取账户余额
    public void getData() {

        //请求
        HttpUtils httpUtils = new HttpUtils();
        // Uses the static cookie store, so the session cookies held there go with this request.
        httpUtils.configCookieStore(Cookie.cookieStore);
        //参数
        RequestParams params = new RequestParams();
        // The member id comes from Cookie.StoreMember. The URL built below adds "?s=" plus
        // Math.random(), so each call has a different address and a cached reply is not reused.
        params.addBodyParameter("id", Cookie.StoreMember.getId());
        //请求
        httpUtils.send(HttpRequest.HttpMethod.POST,
                getString(R.string.basePath) + "/app/asset/getAccount.json" + "?s=" + Math.random(),
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            ObjectMapper objectMapper = new ObjectMapper();
                            AjaxResponse response = objectMapper.readValue(
                                    responseInfo.result,
                                    AjaxResponse.class
                            );
                            // Only an ok response updates the balance. Otherwise the server's
                            // return message is shown as a toast.
                            if (response.isOk()) {
                                //请求成功
                                Map<String, Object> data = (Map<String, Object>) response.getReturnData().get("account");
                                // The raw balance is turned into a string and passed through
                                // StringUtil.getStringOr0 before parsing. For example, a balance
                                // of 12.5 becomes "12.5", parses to 12.5, and is formatted as
                                // "￥12.50".
                                MyAssetActivity.this.account =
                                        StringUtil.getStringOr0(
                                                StringUtil.getToStringOrEmpty(
                                                        data.get("balance")
                                                )
                                        );
                                //展示账户余额
                                MyAssetActivity.this.accountText.setText("￥" + String.format("%.2f", Double.parseDouble(account)));
                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
                                Toast.makeText(MyAssetActivity.this, response.getReturnMsg(), Toast.LENGTH_LONG).show();
                            }
                        } catch (IOException e) {
                            // An IOException here means the body could not be read as an
                            // AjaxResponse. The user is shown a network error message, and the
                            // dialog is closed.
                            e.printStackTrace();
                            Log.e("tag", "MyAssetActivity.getData onSuccess 数据错误" + e.getMessage());
                            Toast.makeText(MyAssetActivity.this, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Called when the HTTP request itself fails. The toast always reports a
                        // timeout, whatever the cause, and the dialog is dismissed so the screen
                        // is usable again.
                        e.printStackTrace();
                        Log.e("tag", "MyAssetActivity.getData onFailure 网络连接超时" + e.getMessage());
                        Toast.makeText(MyAssetActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                }
        );
    }
}
