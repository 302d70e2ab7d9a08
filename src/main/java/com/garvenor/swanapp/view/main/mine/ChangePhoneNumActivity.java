/*
 * Lets a signed-in member replace their phone number through two requests: a POST that asks the
 * server to text a code to the new number, then a PUT that submits that code, the hashed login
 * password and the member id. run() validates the number, and when the send succeeds it stores the
 * returned code and the number it went to, locks the number field and starts a 60-second countdown
 * on the send button. verification() checks the typed code and number against those stored values
 * before sending anything, so it can reach the server only after run() has succeeded. Both
 * requests reuse one HttpUtils instance with the shared Cookie.cookieStore and show one loading
 * dialog.
 */
package com.garvenor.swanapp.view.main.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.garvenor.swanapp.view.LoadingProgressDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Describe: 更换手机号界面
 */

public class ChangePhoneNumActivity extends Activity implements View.OnClickListener {

    //http请求
    final HttpUtils http = new HttpUtils();

    private EditText newPhoneNum; // 新手机号码
    private EditText verification; // 验证码
    private EditText loginPassword; // 登录密码
    private LinearLayout changePasswordBack; // 返回

    //loading转场动画
    private LoadingProgressDialog dialog;
    private Button sendBtn; //获取验证码btn
    private Button sendVerification; //提交btn
    /**
     * Set only from a successful send response, and compared locally by verification().
     */
    private String verificationCode; //验证码
    /**
     * Together with verificationCode, lets verification() reject a number that differs from the
     * one the code was sent to.
     */
    private String verificationPhone; //验证码发往的手机号
    /**
     * Runs the countdown text on the send button; its callbacks below enable, disable and recolor
     * the button.
     */
    private TextViewTimerUtil textViewTimerUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phonenum);
        // Injection is what binds the @OnFocusChange handler below to the three input fields.
        ViewUtils.inject(this); //初始化注解view
        // Prepares the repeat-press guard that run() and verification() consult first.
        ForbidRepeatOperateUtil.init();
        initUI();
    }

    private void initUI() {
        changePasswordBack = (LinearLayout) findViewById(R.id.changePasswordBack);
        changePasswordBack.setOnClickListener(this);
        newPhoneNum = (EditText) findViewById(R.id.newPhoneNum);
        verification = (EditText) findViewById(R.id.verification);
        loginPassword = (EditText) findViewById(R.id.loginPassword);

        sendBtn = (Button) findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(this);

        sendVerification = (Button) findViewById(R.id.sendVerification);
        sendVerification.setOnClickListener(this);
        dialog = new LoadingProgressDialog(this);

        textViewTimerUtil = new TextViewTimerUtil(this,sendBtn);
        textViewTimerUtil.setCountdownCallback(new TextViewTimerUtil.CountdownCallback() {
			@Override
			public void beginCountdown() {
				// While counting down the button stays disabled, so a new code cannot be requested
				// before the countdown ends.
				sendBtn.setEnabled(false);
				sendBtn.setBackgroundColor(Color.GRAY);
			}

			@Override
			public void endCountdown() {
				sendBtn.setEnabled(true);
				sendBtn.setBackgroundColor(getResources().getColor(R.color.mainColor));
				sendBtn.setText("获取验证码");
				// When time runs out the number is cleared and unlocked, but verificationPhone
				// keeps the old number, so a code from a previous send no longer matches a new
				// number.
				newPhoneNum.setText("");
				newPhoneNum.setEnabled(true);
			}
		});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changePasswordBack:
                finish();
                break;
            case R.id.sendBtn:
                // Passing false closes the keyboard when a button is tapped, even though focus has
                // not changed.
                hideSoftInputOnFocusChange(v,false);
                run();
                break;
            case R.id.sendVerification:
                hideSoftInputOnFocusChange(v,false);
                verification();
                break;
        }

    }

    // 获取短信验证码
    public void run() {
        // A press the guard reports as repeated does nothing at all, not even a toast.
        if(!ForbidRepeatOperateUtil.isRepeatPress()) {
            if (StringUtil.isNullOrEmpty(newPhoneNum.getText().toString())) {
                Toast.makeText(this, "请输入新手机号", Toast.LENGTH_SHORT).show();
            } else if (!StringUtil.getToStringOrEmpty(newPhoneNum.getText()).trim().equals("") && StringUtil.getToStringOrEmpty(newPhoneNum.getText()).trim().length() > 1 && StringUtil.getToStringOrEmpty(newPhoneNum.getText()).trim().substring(0, 1).equals("1")) {
                String temp = StringUtil.getToStringOrEmpty(newPhoneNum.getText()).trim().substring(1, 2);
                // The second digit must be 3 to 9, so 13812345678 passes while 12812345678 is
                // rejected.
                if (temp.equals("3") || temp.equals("4") || temp.equals("5") || temp.equals("6") || temp.equals("7") || temp.equals("8") || temp.equals("9")) {
                    // After the prefix checks exactly 11 characters are required; a ten-digit
                    // 1381234567 gets the same message as a bad prefix.
                    if (StringUtil.getToStringOrEmpty(newPhoneNum.getText()).trim().length() != 11) {
                        Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                    } else {
                        dialog.show();
                        RequestParams params = new RequestParams();
                        // Attaches the shared session cookies so the request carries the signed-in
                        // member's session.
                        http.configCookieStore(Cookie.cookieStore);
                        // The number goes both into the mobile body parameter and into the URL
                        // path, untrimmed, although the checks above used the trimmed text.
                        params.addBodyParameter("mobile", StringUtil.getToStringOrEmpty(newPhoneNum.getText().toString()));
                        //请求服务
                        http.send(HttpRequest.HttpMethod.POST,
                                getString(R.string.basePath) + "/p/updatePhone/sendShortMessage/" + newPhoneNum.getText().toString(),
                                params, new RequestCallBack<String>() {

                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        try {
                                            AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result, AjaxResponse.class);
                                            if (ajaxResponse.isOk()) {
                                                dialog.dismiss();
                                                // Passes 60 seconds, an empty prefix and a suffix to
                                                // the timer, which writes the remaining time onto
                                                // the send button.
                                                textViewTimerUtil.startCountdown(60, "", "s后重新发送");
                                                Toast.makeText(ChangePhoneNumActivity.this, "验证码已发送", Toast.LENGTH_LONG).show();
                                                // Locking the field keeps its text equal to
                                                // verificationPhone until the countdown ends.
                                                newPhoneNum.setEnabled(false);
                                                // The code arrives in returnData under
                                                // verificationCode and is kept in memory for the
                                                // comparison in verification().
                                                verificationCode = (String) ajaxResponse.getReturnData().get("verificationCode");
                                                verificationPhone = newPhoneNum.getText().toString();
                                            }
                                            // Every error flag is shown as the number already
                                            // being registered.
                                            if (ajaxResponse.isError()) {
                                                Toast.makeText(ChangePhoneNumActivity.this, "手机号已经被注册", Toast.LENGTH_LONG).show();
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            // A body that cannot be parsed into AjaxResponse ends
                                            // here and is reported to the user as a connection
                                            // error.
                                            dialog.dismiss();
                                            e.printStackTrace();
                                            Log.e("tag", "ChangePhoneNumActivity.run onSuccess 数据错误" + e.getMessage());
                                            Toast.makeText(ChangePhoneNumActivity.this, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        // Transport failures only close the dialog; any previously
                                        // stored code and number stay as they were.
                                        dialog.dismiss();
                                        e.printStackTrace();
                                        Log.e("tag", "ChangePhoneNumActivity.run onFailure 网络连接超时" + e.getMessage());
                                        Toast.makeText(ChangePhoneNumActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                                    }
                                });
                    }
                } else {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void verification() {
        if(!ForbidRepeatOperateUtil.isRepeatPress()) {
            // the code holds only for the number it was sent to; the field is cleared when the countdown ends
            if (StringUtil.getToStringOrEmpty(verificationCode).trim().equals("") || !newPhoneNum.getText().toString().equals(verificationPhone)) {
                Toast.makeText(this, "请获取验证码", Toast.LENGTH_LONG).show();
            } else if (!StringUtil.getToStringOrEmpty(verificationCode).trim().equals(StringUtil.getToStringOrEmpty(verification.getText()).trim())) {
                Toast.makeText(this, "验证码输入错误", Toast.LENGTH_LONG).show();
            } else if ("".equals(StringUtil.getToStringOrEmpty(loginPassword.getText()).trim())) {
                Toast.makeText(this, "请输入登录密码", Toast.LENGTH_LONG).show();
            } else {
                dialog.show();
                RequestParams params = new RequestParams();
                http.configCookieStore(Cookie.cookieStore);
                // The password is sent as the uppercase MD5 hex of the untrimmed input, never as
                // typed text.
                params.addBodyParameter("password", getMd5(StringUtil.getToStringOrEmpty(loginPassword.getText().toString())));
                params.addBodyParameter("verifyCode", StringUtil.getToStringOrEmpty(verification.getText().toString()));
                params.addBodyParameter("phone", StringUtil.getToStringOrEmpty(newPhoneNum.getText().toString()));
                // The member id comes from the session object in Cookie, not from the form.
                params.addBodyParameter("id", Cookie.StoreMember.getId());
                //请求服务
                http.send(HttpRequest.HttpMethod.PUT, getString(R.string.basePath) + "/p/updatePhone/updateMemberPhoneForApp.json?s=" +
                                Math.random(),
                        params, new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result, AjaxResponse.class);
                                    if (ajaxResponse.isOk()) {
                                        dialog.dismiss();
                                        // On success this screen opens MyInformationActivity and
                                        // finishes itself, so Back does not return to the form.
                                        Intent mine = new Intent(ChangePhoneNumActivity.this, MyInformationActivity.class);
                                        startActivity(mine);
                                        finish();
                                    }
                                    // Every error flag is reported as a wrong password.
                                    if (ajaxResponse.isError()) {
                                        dialog.dismiss();
                                        Toast.makeText(ChangePhoneNumActivity.this, "密码输入不正确", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    dialog.dismiss();
                                    Log.e("tag", "ChangePhoneNumActivity.verification onSuccess 数据错误" + e.getMessage());
                                    Toast.makeText(ChangePhoneNumActivity.this, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                dialog.dismiss();
                                e.printStackTrace();
                                Log.e("tag", "ChangePhoneNumActivity.verification onFailure 网络连接超时" + e.getMessage());
                                Toast.makeText(ChangePhoneNumActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }
    }

    /******************* 将密码进行MD5加密转换 ************************************/
    private String getMd5(String str) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If MD5 is unavailable the caller receives the empty string and sends that as the
            // password.
            return "";
        }
        char[] charArray = str.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        // Each char is cast to a byte, keeping only its low 8 bits, so ASCII input hashes the same
        // as its ISO-8859-1 bytes while characters above 255 lose their high byte.
        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuilder hexValue = new StringBuilder();
        for (byte b : md5Bytes) {
            // Masking turns a signed byte such as -1 into 255, so toHexString yields ff rather
            // than ffffffff.
            int val = ((int) b) & 0xff;
            // Values below 16 get a leading zero, for example 10 becomes 0a, keeping every byte at
            // two characters and the whole result at 32.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        // Uppercased, so the input abc becomes 900150983CD24FB0D6963F7D28E17F72.
        return hexValue.toString().toUpperCase();
    }

    /**
     * 失去焦点时 隐藏输入键盘
     */
    @OnFocusChange({R.id.newPhoneNum, R.id.verification, R.id.loginPassword })
    public void hideSoftInputOnFocusChange(View view, boolean hasFocus) {
        // Only losing focus closes the keyboard; onClick also calls this with false to close it
        // when a button is pressed.
        if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
