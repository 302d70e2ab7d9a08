/*
 * Lets the member pick a recharge quantity, shows the total at 100.00 per unit, and pays that
 * total through Alipay or WeChat Pay. The pay button is debounced by ForbidRepeatOperateUtil, and
 * the checked radio button then decides whether aliPay or wxPay posts the amount and member id to
 * the server. The signed order data from the server is handed to AliPayService or WXPayService.
 * The Alipay outcome comes back through the PayCallback methods, where PAY_SUCCESS_RETURN_FLAG
 * decides where a successful payment leads. The total text is the amount actually sent, so add,
 * minus and the focus handler keep it in step with the quantity.
 */
package com.garvenor.swanapp.view.main.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.service.AliPayService;
import com.garvenor.swanapp.service.WXPayService;
import com.garvenor.swanapp.utils.ForbidRepeatOperateUtil;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.view.LoadingProgressDialog;

import java.util.Map;

public class RechargeActivity extends Activity implements AliPayService.PayCallback {

    /**
     * Public and static, and only read in this class. It starts as GO_MY_ASSERT, and aliPaySuccess
     * switches on it.
     */
    public static int PAY_SUCCESS_RETURN_FLAG = 1;

    public static final int GO_MY_ASSERT = 1;           //充值成功后, 跳转到我的资产界面
    public static final int GO_ORDER_WAITING_PAY = 2;   //充值成功后, 跳转到待付款列表

    /**
     * count holds the number of units typed or stepped; total shows their price, and its text is
     * sent as the recharge amount.
     */
    @ViewInject (R.id.count_value)      private EditText count;
    @ViewInject (R.id.total)      private TextView total;
    @ViewInject (R.id.more)      private RelativeLayout more;

    @ViewInject (R.id.aliPayRadio)      private RadioButton aliPayRadio;
    @ViewInject (R.id.wxPayRadio)      private RadioButton wxPayRadio;

    @ViewInject (R.id.minus_btn)       private RelativeLayout minus;
    @ViewInject (R.id.add_btn)       private RelativeLayout add;

    private AliPayService aliPayService;
    private WXPayService wxPayService;

    private LoadingProgressDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge);

        ViewUtils.inject(this);
        // Prepared before pay uses isRepeatPress to drop repeated taps.
        ForbidRepeatOperateUtil.init();
        // The activity passes itself as the PayCallback, so the Alipay result comes back to
        // aliPaySuccess, aliPayWaitingConfirm or aliPayFailure.
        aliPayService = new AliPayService(this,this);
        wxPayService = new WXPayService(this);
        dialog = new LoadingProgressDialog(this);
    }

    @OnClick(R.id.add_btn)
    public void add(View view) {
        // Empty text counts as 0 through getStringOr0, so the first press on an empty field gives
        // a count of 1 and a total of 100.00.
        int countV = Integer.parseInt(StringUtil.getStringOr0(count.getText().toString()));
        count.setText(Integer.toString(++countV));
        // Each unit costs 100.0: for count 3 this gives 300.0, which is formatted with two
        // decimals as 300.00.
        double allPirce = 100.0 * countV;
        total.setText(String.format("%.2f",Double.parseDouble(StringUtil.getToStringOrEmpty(allPirce))));   //精确到小数点后两位
    }

    @OnClick(R.id.minus_btn)
    public void minus(View view) {
        int countV = Integer.parseInt(StringUtil.getStringOr0(count.getText().toString()));
        // Never goes below 1; pressing at 1 leaves both count and total unchanged.
        if (countV > 1) {
            count.setText(Integer.toString(--countV));
            double allPirce = 100.0 * countV;
            total.setText(String.format("%.2f",Double.parseDouble(StringUtil.getToStringOrEmpty(allPirce))));   //精确到小数点后两位
        }
    }

    @OnClick(R.id.left)
    public void back(View view) {
        // Returns result code 102, the same code used when an Alipay payment succeeds with
        // GO_MY_ASSERT or is waiting for confirmation.
        setResult(102);
        finish();

    }
    @OnClick({R.id.aliPayRadio,R.id.wxPayRadio})
    public void selectPayWays(View view){
        // Clearing both buttons and then checking only the clicked one keeps at most one payment
        // method selected.
        aliPayRadio.setChecked(false);
        wxPayRadio.setChecked(false);
        switch (view.getId()){
            case R.id.aliPayRadio:
                aliPayRadio.setChecked(true);
                break;
            case R.id.wxPayRadio:
                wxPayRadio.setChecked(true);
                break;
        }
    }

    @OnClick(R.id.btn)
    public void showMorePayWays(View view){
        // The more row is hidden once its button is tapped.
        more.setVisibility(View.GONE);
    }


    @OnClick(R.id.btn_pay)
    public void pay(View view) {
        // Running the focus handler as if focus were lost hides the keyboard and recalculates
        // total from a typed count, before total is read as the amount.
        hideSoftInputOnFocusChange(view, false);
        // A press that ForbidRepeatOperateUtil counts as a repeat is ignored entirely.
        if(!ForbidRepeatOperateUtil.isRepeatPress()){
            if (aliPayRadio.isChecked()){
                aliPay();
            }else if (wxPayRadio.isChecked()){
                wxPay();
            }else {
                Toast.makeText(this,"请至少选择一种支付方式",Toast.LENGTH_LONG).show();
            }
        }
    }

    //微信支付调用
    private void wxPay(){

        // Stops before any request when the installed WeChat cannot pay, so the server never
        // creates a recharge for it.
        if (!wxPayService.isWeiXinSupportPay()){
            Toast.makeText(this,"当前微信不支持微信支付功能,请升级微信后重试 ",Toast.LENGTH_LONG).show();
            Log.e("tag", "当前微信不支持微信支付功能");
            return;
        }

        Log.i("tag", "当前微信支持微信支付功能...");
        dialog.show();
        // The amount sent is the displayed total text, for example 300.00.
        String price = total.getText().toString();
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("money",price);
        params.addBodyParameter("memberId",Cookie.StoreMember.getId());
        http.configCookieStore(Cookie.cookieStore);
        http.send(HttpRequest.HttpMethod.POST, getString(R.string.basePath) + "/app/memberRecharge/wxPay.json?s=" + Math.random(), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog closes as soon as any response arrives, before parsing.
                dialog.dismiss();
                try {
                    AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result,AjaxResponse.class);
                    if (ajaxResponse.isOk()){
                        // The server's content map is passed unchanged to WXPayService to start
                        // the WeChat payment.
                        Map<String,String> content = (Map<String,String>) ajaxResponse.getReturnData().get("content");
                        wxPayService.wxPay(content);
                    }else {
                        // On a not-ok response the reason is read from returnData under message.
                        String message = (String) ajaxResponse.getReturnData().get("message");
                        Toast.makeText(RechargeActivity.this,"充值失败 "+message,Toast.LENGTH_LONG).show();
                        Log.e("tag", "充值失败 "+message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("tag", "RechargeActivity.wxPay onSuccess 数据错误"+ e.getMessage());
                    Toast.makeText(RechargeActivity.this, "充值失败，请重试！", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                e.printStackTrace();
                Log.e("tag", "RechargeActivity.wxPay onFailure 网络连接超时"+ e.getMessage());
                Toast.makeText(RechargeActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
            }
        });

    }


    private void aliPay() {
        dialog.show();
        //调用支付宝支付
        String price = total.getText().toString();
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("money",price);
        params.addBodyParameter("memberId",Cookie.StoreMember.getId());
        http.configCookieStore(Cookie.cookieStore);
        http.send(HttpRequest.HttpMethod.POST, getString(R.string.basePath) + "/app/memberRecharge/aliPay.json?s=" + Math.random(), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                try {
                    AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result,AjaxResponse.class);
                    if (ajaxResponse.isOk()){
                        // Alipay needs both the order string and the server's signature for it.
                        String orderInfo = (String)ajaxResponse.getReturnData().get("orderInfo");
                        String sign = (String)ajaxResponse.getReturnData().get("sign");
                        aliPayService.aliPay(orderInfo, sign);
                    }else if(ajaxResponse.isError()){
                        Toast.makeText(RechargeActivity.this, "充值失败", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("tag", "RechargeActivity.aliPay onSuccess 数据错误"+ e.getMessage());
                    Toast.makeText(RechargeActivity.this, "充值失败，请重试！", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                e.printStackTrace();
                Log.e("tag", "RechargeActivity.aliPay onFailure 网络连接超时"+ e.getMessage());
                Toast.makeText(RechargeActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
            }
        });
    }

    @OnFocusChange(R.id.count_value)
    public void hideSoftInputOnFocusChange(View view,boolean hasFocus){
        // Acts only when focus leaves the field; gaining focus does nothing.
        if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
            // An empty field or a count below 1 leaves total at its last value. Typing 4 and
            // leaving the field shows 400.00.
            if (!count.getText().toString().equals("")){
                int countV = Integer.parseInt(StringUtil.getStringOr0(count.getText().toString()));
                if (countV >= 1){
                    double allPirce = 100.0 * countV;
                    total.setText(String.format("%.2f",Double.parseDouble(StringUtil.getToStringOrEmpty(allPirce))));   //精确到小数点后两位
                }
            }
        }
    }

    @Override
    public void aliPaySuccess() {
        // A flag value other than the two constants leaves the activity open.
        switch (PAY_SUCCESS_RETURN_FLAG){
            case GO_MY_ASSERT:
                setResult(102);
                finish();
                break;
            case GO_ORDER_WAITING_PAY:
                Intent intent = new Intent(this, MyOrderActivity.class);
                // Opens the order list with flag "1" and closes the recharge screen.
                intent.putExtra("flag",String.valueOf(1));
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void aliPayWaitingConfirm() {
        // A payment still waiting for confirmation is treated like going back, with result 102.
        setResult(102);
        finish();
    }

    @Override
    public void aliPayFailure() {
        // A failed payment closes the screen without setting a result.
        finish();
    }
}
