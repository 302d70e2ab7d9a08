/*
 * Runs the first step of a password reset. The user enters a phone number, which is checked
 * locally before an SMS code is requested from the server. On success, the HTTP client's cookie
 * store is saved into the static Cookie.cookieStore, the phone field is locked and a countdown
 * takes over the send button. Submitting posts the entered code with that same cookie store, so a
 * successful send must come before submit. If the code is accepted, the activity passes the phone
 * number to ConfirmPasswordActivity as "username" and finishes.
 */
package com.garvenor.swanapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.utils.ForbidRepeatOperateUtil;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.utils.TextViewTimerUtil;

import org.apache.http.impl.client.DefaultHttpClient;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener{
    private LoadingProgressDialog dialog;
    private EditText verifyCode;
    private EditText phoneNumberText;
    private Button verify;
    private Button submit;
    private ImageView goBack;
    private TextViewTimerUtil textViewTimerUtil;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        // Injection binds the @OnFocusChange handler at the end of the class; the views are still
        // looked up by hand below.
        ViewUtils.inject(this);

        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        verify = (Button) findViewById(R.id.verify);
        verify.setOnClickListener(this);
        goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(this);
        verifyCode = (EditText) findViewById(R.id.verifyCode);
        phoneNumberText = (EditText) findViewById(R.id.phoneNumberText);
        dialog = new LoadingProgressDialog(ForgetPasswordActivity.this);
        // The timer drives the verify button's text, and the callback below switches the button
        // between its waiting and ready states.
        textViewTimerUtil = new TextViewTimerUtil(this,verify);
        textViewTimerUtil.setCountdownCallback(new TextViewTimerUtil.CountdownCallback() {
            @Override
            public void beginCountdown() {
                // Disabling the button during the countdown stops another code request until it
                // ends.
                verify.setEnabled(false);
                verify.setBackgroundColor(Color.GRAY);
            }

            @Override
            public void endCountdown() {
                // When the countdown ends, the button is restored and the phone field is cleared
                // and unlocked, so the number must be typed again.
                verify.setEnabled(true);
                verify.setBackgroundColor(getResources().getColor(R.color.mainColor));
                verify.setText("发送验证码");
                phoneNumberText.setText("");
                phoneNumberText.setEnabled(true);
            }
        });

    }

    //实体返回键响应
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key acts like the goBack image: it returns result 102, and returning
        // true consumes the key event.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            setResult(102);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.goBack:
                setResult(102);
                finish();
                break;
            case  R.id.verify:
                sendVerifyCode();
                if (ForbidRepeatOperateUtil.isRepeatPress(2131558552L)) {
                    return ;
                }
                break;
            case  R.id.submit:
                submitCheck();
                break;
        }
    }

    //发送验证码
    private void sendVerifyCode() {
        // An empty field is reported before validatePhone runs.
        if (StringUtil.isNullOrEmpty(phoneNumberText.getText().toString())){
            Toast.makeText(ForgetPasswordActivity.this, getString(R.string.phone_number_hint), Toast.LENGTH_LONG).show();
        }else if(!validatePhone()){
            Toast.makeText(ForgetPasswordActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
        }else {
            dialog.show();
            final HttpUtils http = new HttpUtils();
            RequestParams params= new RequestParams();
            params.addBodyParameter("telephone", phoneNumberText.getText().toString());
            http.send(HttpRequest.HttpMethod.POST,
                    getString(R.string.basePath)+"/app/forgetPwd/sendShortMessage?" + Math.random(),
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                ObjectMapper objectMapper = new ObjectMapper();
                                AjaxResponse ajaxResponse = objectMapper.readValue(responseInfo.result, AjaxResponse.class);
                                if (ajaxResponse.isOk()) {
                                    // The cookie store is saved into the static
                                    // Cookie.cookieStore, which later requests from submitCheck
                                    // and ConfirmPasswordActivity reuse.
                                    DefaultHttpClient httpClient = (DefaultHttpClient) http.getHttpClient();
                                    Cookie.cookieStore = httpClient.getCookieStore();
                                    // Locking the field keeps the phone number fixed while the
                                    // code sent to it is pending.
                                    phoneNumberText.setEnabled(false);
                                    // Starts the countdown with 60 on the verify button;
                                    // endCountdown above restores the button when it finishes.
                                    textViewTimerUtil.startCountdown(60,"","s后重新发送");
                                } else if (ajaxResponse.isError()) {
                                    Toast.makeText(ForgetPasswordActivity.this, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                Toast.makeText(ForgetPasswordActivity.this, getString(R.string.send_fail), Toast.LENGTH_LONG).show();
                            }
                            // The dialog is dismissed whether parsing succeeded or threw.
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            e.printStackTrace();
                            dialog.dismiss();
                            Toast.makeText(ForgetPasswordActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                        }
                    }
            );
        }
    }

    //判断手机号是否正确
    private boolean validatePhone(){
        // The trimmed text passes only if it is at least 2 characters long, starts with "1", has a
        // second character from 3 to 9 and is exactly 11 characters long; each failure shows a
        // toast. For example, "13812345678" passes, "12812345678" fails on the second digit and
        // "1381234567" fails on length.
        boolean isPhoneValide = false;

        // The length check runs first, so substring(1,2) below always has a second character to
        // read.
        if (StringUtil.getToStringOrEmpty(phoneNumberText.getText()).trim().length() < 2
                ||
                !StringUtil.getToStringOrEmpty(phoneNumberText.getText()).trim().substring (0,1).equals("1")) {
            Toast.makeText(ForgetPasswordActivity.this, "请输入正确的手机号",Toast.LENGTH_LONG).show();
        } else {
            String temp = StringUtil.getToStringOrEmpty(phoneNumberText.getText()).trim().substring(1,2);
            if (!temp.equals("3") &&
                    !temp.equals("4") &&
                    !temp.equals("5") &&
                    !temp.equals("6") &&
                    !temp.equals("7") &&
                    !temp.equals("8") &&
                    !temp.equals("9")) {
                Toast.makeText(ForgetPasswordActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
            } else {
                if (StringUtil.getToStringOrEmpty(phoneNumberText.getText()).trim().length()!=11) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入正确的手机号",Toast.LENGTH_LONG).show();
                } else {
                    isPhoneValide = true;
                }
            }
        }

        return isPhoneValide;
    }
    //验证验证码参数验证
    private void submitCheck(){
        // An empty branch is enough here, because validatePhone already showed its own toast.
        if(!validatePhone()){
        }else if (verifyCode.getText().toString().trim().equals("")) {
            Toast.makeText(ForgetPasswordActivity.this, "请输入正确的验证码",Toast.LENGTH_LONG).show();
        }else {
            dialog.show();
            final HttpUtils http = new HttpUtils();
            RequestParams params= new RequestParams();
            // Only the code is posted. The phone number is not sent, so the request is tied to the
            // earlier send only through the saved cookie store.
            params.addBodyParameter("confirmVerifyCodeApp", verifyCode.getText().toString());
            http.configCookieStore(Cookie.cookieStore);
            http.send(HttpRequest.HttpMethod.POST,
                    getString(R.string.basePath)+"/app/forgetPwd/confirmVerifyCodeApp?" + Math.random(),
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                ObjectMapper objectMapper = new ObjectMapper();
                                AjaxResponse ajaxResponse = objectMapper.readValue(responseInfo.result, AjaxResponse.class);
                                if (ajaxResponse.isOk()) {
                                    // The phone number is forwarded as "username", which
                                    // ConfirmPasswordActivity posts as "phone".
                                    Intent confrim = new Intent(ForgetPasswordActivity.this,ConfirmPasswordActivity.class);
                                    confrim.putExtra("username",phoneNumberText.getText().toString());
                                    startActivity(confrim);
                                    // Finishing removes this screen, so back from the confirm
                                    // screen does not return to it.
                                    finish();
                                } else if (ajaxResponse.isError()) {
                                    // A rejected code shows the fixed verify_code_error string
                                    // rather than the server's message.
                                    Toast.makeText(ForgetPasswordActivity.this, getString(R.string.verify_code_error), Toast.LENGTH_LONG).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                Toast.makeText(ForgetPasswordActivity.this, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            e.printStackTrace();
                            dialog.dismiss();
                            Toast.makeText(ForgetPasswordActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                        }
                    }
            );
        }
    }
    /**
     * Hides the soft keyboard whenever either input loses focus.
     */
    @OnFocusChange({R.id.phoneNumberText,R.id.verifyCode})
    public void hideSoftInputOnFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
