/*
 * Shows an order's payment details and lets the user confirm payment with a verification code,
 * resend that code, or go top up their balance. onCreate reads the order id, amount and balance
 * from the launching Intent and computes the balance left after paying. From that result,
 * initContentViewData shows either the pay controls or the recharge button. confirmPay and
 * resendVerification each post to the server through xUtils HttpUtils with a stored cookie store
 * and parse the JSON reply into AjaxResponse with Jackson. They answer on the UI with toasts, the
 * countdown on the resend button, or a dialog that moves to the order list.
 */
package com.garvenor.swanapp.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.rey.material.widget.Button;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.utils.ForbidRepeatOperateUtil;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.utils.TextViewTimerUtil;
import com.garvenor.swanapp.view.main.mine.MyOrderActivity;
import com.garvenor.swanapp.view.main.mine.RechargeActivity;

/**
 * 订单确认支付 显示交易明细 有些基础数据是从前一页面传过来的
 */
public class PayActivity extends Activity {

    //需要付款的money
    private String tradingAmountMoney;

    //当前用户的账户余额
    private String accountRemainMoney;

    //付款后的账户余额
    private String afterPayRemainMoney;

    // 订单id
    private String orderId;

    // 重新发送验证码倒计时类
    private TextViewTimerUtil textViewTimerUtil;

    @ViewInject(R.id.payMoneyTextView)
    private TextView payMoneyTextView; // 付款金额

    @ViewInject(R.id.remainMoneyTextView)
    private TextView remainMoneyTextView; // 当前用户的账户余额

    @ViewInject(R.id.afterPayRemainMoneyTextView)
    private TextView afterPayRemainMoneyTextView; // 付款之后的账户余额

    @ViewInject(R.id.verification)
    private LinearLayout verification; // 付款验证码的整个区域

    @ViewInject(R.id.verificationEditText)
    private EditText verificationEditText; // 付款验证码

    @ViewInject(R.id.rechargeBtn)
    private Button rechargeBtn; // 前去充值

    @ViewInject(R.id.confirmBtn)
    private Button confirmBtn; // 确认支付按钮

    @ViewInject(R.id.resendVerificationBtn)
    private Button resendVerificationBtn; // 重新发送按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay);
        //设备默认弹出软键盘是底部遮挡 修改默认设置防止遮挡
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Must run after setContentView, which supplies the views to bind, and before the timer
        // below, which is handed resendVerificationBtn and would otherwise receive null.
        ViewUtils.inject(this);

        // 用来控制防止重复提交的类初始化
        ForbidRepeatOperateUtil.init();
        // The timer drives the resend button's countdown text. The callback greys out and disables
        // the button while counting, then restores the main colour and the resend label when the
        // count ends, so a new code cannot be requested mid-countdown.
        textViewTimerUtil = new TextViewTimerUtil(this, resendVerificationBtn);
        textViewTimerUtil.setCountdownCallback(new TextViewTimerUtil.CountdownCallback() {
            @Override
            public void beginCountdown() {
                resendVerificationBtn.setEnabled(false);
                resendVerificationBtn.setBackgroundColor(Color.GRAY);
            }

            @Override
            public void endCountdown() {
                resendVerificationBtn.setEnabled(true);
                resendVerificationBtn.setBackgroundColor(getResources().getColor(R.color.mainColor));
                resendVerificationBtn.setText("重新发送付款验证码");
            }
        });

        // 从上一个页面获取数据
        orderId = getIntent().getStringExtra("orderId");
        tradingAmountMoney = getIntent().getStringExtra("tradingAmount");
        accountRemainMoney = getIntent().getStringExtra("accountRemainMoney");
        // Computed before initContentViewData, which reads it. Example: balance "100" and amount
        // "35.5" give 64.5, formatted as "64.50"; balance "20" and amount "35.5" give "-15.50".
        // Both extras must be numeric strings: a missing extra is null and makes
        // Double.parseDouble throw here.
        afterPayRemainMoney = String.format("%.2f", (Double.parseDouble(accountRemainMoney) - Double.parseDouble(tradingAmountMoney)));

        // 初始化界面需要显示的数据
        initContentViewData();
    }

    /**
     * 初始化contentView的布局内容
     */
    private void initContentViewData () {
        payMoneyTextView.setText("￥" + String.format("%.2f", Double.parseDouble(tradingAmountMoney)));
        remainMoneyTextView.setText("￥" + String.format("%.2f", Double.parseDouble(accountRemainMoney)));
        // The sign is read off the formatted text. "-15.50" takes this branch and swaps the pay
        // controls for the recharge button, while "64.50" or "0.00" keeps them.
        if (afterPayRemainMoney.contains("-")) { // 负数也就是余额不足
            afterPayRemainMoneyTextView.setText("余额不足");
            afterPayRemainMoneyTextView.setTextColor(Color.RED);

            resendVerificationBtn.setVisibility(View.GONE); // 重新发送、付款验证码栏、确认支付按钮隐藏
            verification.setVisibility(View.GONE);
            confirmBtn.setVisibility(View.GONE);
            rechargeBtn.setVisibility(View.VISIBLE); // 前去充值按钮显示
        } else {
            // Only a notice to the user; this method sends no request.
            Toast.makeText(PayActivity.this, "付款验证码已发送,请查收", Toast.LENGTH_SHORT).show();
            afterPayRemainMoneyTextView.setText("￥" + String.format("%.2f", Double.parseDouble(afterPayRemainMoney)));
        }
    }

    /**
     * 确认支付
     */
    @OnClick(R.id.confirmBtn)
    public void confirmPay (View view) {
        if (!ForbidRepeatOperateUtil.isRepeatPress(view.getId())) { // 判断重复点击
            // Only empty input is rejected here; any other text is posted as typed for the server
            // to check.
            if ("".equals(verificationEditText.getText().toString())) {
                Toast.makeText(PayActivity.this, "付款验证码不能为空!", Toast.LENGTH_LONG).show();
            } else { // 请求确认支付接口
                HttpUtils http = new HttpUtils();
                RequestParams params = new RequestParams();
                params.addBodyParameter("confirmVerifyCodeApp", verificationEditText.getText().toString());
                // Uses Cookie.payCookeStore when it is set and falls back to the general
                // Cookie.cookieStore when it is null.
                if(Cookie.payCookeStore==null){
                    http.configCookieStore(Cookie.cookieStore);
                }else{
                    http.configCookieStore(Cookie.payCookeStore);
                }
                // The random number appended after "?" makes every request URL differ from the
                // previous one.
                http.send(HttpRequest.HttpMethod.POST,
                    getString(R.string.basePath) + "/app/order/confirmVerifyCodeApp?" + Math.random(),
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                ObjectMapper mapper = new ObjectMapper();
                                AjaxResponse ajaxResponse = mapper.readValue(responseInfo.result, AjaxResponse.class);

                                // A reply that is neither ok nor error produces no feedback at
                                // all. A body Jackson cannot map to AjaxResponse lands in the
                                // catch below and shows the connection-error toast.
                                if (ajaxResponse.isOk()) {
                                    Toast.makeText(PayActivity.this, "付款验证成功!", Toast.LENGTH_LONG).show();
                                    new android.app.AlertDialog.Builder(PayActivity.this)
                                            .setTitle("系统提示")
                                            .setMessage("已成功付款!")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Opens the order list with flag MyOrderActivity.USE
                                                    // passed as a String, then finishes so Back does not
                                                    // return to this already-paid screen.
                                                    Intent intent = new Intent(PayActivity.this,MyOrderActivity.class);
                                                    intent.putExtra("flag",String.valueOf(MyOrderActivity.USE));
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }).show();
                                } else if (ajaxResponse.isError()) {
                                    Toast.makeText(PayActivity.this, "付款验证码错误", Toast.LENGTH_LONG).show();
                                    verificationEditText.setText(""); // 验证码错误的话，输入框也要置空
                                }

                            } catch (Exception exception) {
                                exception.printStackTrace();
                                Toast.makeText(PayActivity.this, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Reached on transport failures such as timeouts; the request is not
                            // retried and the typed code is kept.
                            error.printStackTrace();
                            Toast.makeText(PayActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                        }
                });
            }
        }
    }

    /**
     * 重新发送付款验证码
     */
    @OnClick(R.id.resendVerificationBtn)
    public void resendVerification (View view) {
        if (!ForbidRepeatOperateUtil.isRepeatPress(view.getId())) { // 判断重复点击
            StringUtil.getNumber("");
            HttpUtils http = new HttpUtils();
            // Unlike confirmPay, this call always uses the general cookie store, never
            // payCookeStore.
            http.configCookieStore(Cookie.cookieStore);
            http.send(HttpRequest.HttpMethod.POST,
                getString(R.string.basePath) + "/app/order/resendVerificationCode.json?s=" + Math.random(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            AjaxResponse ajaxResponse = mapper.readValue(responseInfo.result, AjaxResponse.class);
                            if (ajaxResponse.isOk()) {
                                Toast.makeText(PayActivity.this, "重新发送成功!", Toast.LENGTH_SHORT).show();
                                // Starts a 60-second countdown on the resend button;
                                // beginCountdown disables it until endCountdown restores it. The
                                // input is cleared because the earlier code has been replaced.
                                textViewTimerUtil.startCountdown(60, "", "s后重新发送");
                                verificationEditText.setText(""); // 重新发送验证码后 先置空输入框内容
                            } else if (ajaxResponse.isError()) {
                                Toast.makeText(PayActivity.this, "数据错误", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(PayActivity.this, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        Toast.makeText(PayActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                    }
            });
        }
    }

    /**
     * 返回
     */
    @OnClick(R.id.back)
    public void back(View view) {
        // The launching screen receives result code 102 when the user backs out without paying.
        setResult(102);
        finish();
    }

    /**
     * 跳转到个人用户充值页面
     */
    @OnClick(R.id.rechargeBtn)
    public void goRecharge (View view) {
        Intent intent=new Intent(PayActivity.this,RechargeActivity.class);
        // This static flag is set before the launch so RechargeActivity can read it when it
        // starts.
        RechargeActivity.PAY_SUCCESS_RETURN_FLAG = 2;
        startActivityForResult(intent, 1011);
        // This screen finishes right after launching recharge, so it is not left behind with the
        // old balance figures.
        finish();
    }

    /**
     * 失去焦点时隐藏软键盘
     */
    @OnFocusChange(R.id.verificationEditText)
    public void hideSoftInputOnFocusChange (View view, boolean hasFocus) {
        // Hides the keyboard only when focus leaves the code field; gaining focus changes nothing.
        if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏软键盘
        }
    }
}
