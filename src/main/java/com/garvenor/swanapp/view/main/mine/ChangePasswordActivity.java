/*
 * Changes the signed-in member's password. checkInputs compares the uppercase-hex MD5 of the
 * old-password field with the hash held on Cookie.StoreMember, then requires a non-empty new
 * password, a matching confirmation and at least six characters. Only then is the loading dialog
 * shown and ChangePasswordThread posts the member id and the MD5 of the new password. On an ok
 * reply the new hash goes to StoreMember and to the "userInfo" preferences with AUTO_ISCHECK set,
 * and the screen closes.
 */
package com.garvenor.swanapp.view.main.mine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.view.LoadingProgressDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {

    private Button changePasswordBtn;

    private EditText oldPassword, newPassword, rePassword;
    private LinearLayout changePasswordBack;

    private LoadingProgressDialog dialog;

    /**
     * The "userInfo" preferences, where a successful change stores the new hash.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Binds the @OnFocusChange handler to the three password fields; the views are then looked
        // up by findViewById.
        ViewUtils.inject(this);
        changePasswordBtn = (Button) findViewById(R.id.changePasswordBtn);
        oldPassword = (EditText) findViewById(R.id.oldPassword);
        newPassword = (EditText) findViewById(R.id.newPassword);
        rePassword = (EditText) findViewById(R.id.rePassword);
        changePasswordBtn.setOnClickListener(this);
        changePasswordBack = (LinearLayout) findViewById(R.id.changePasswordBack);
        changePasswordBack.setOnClickListener(this);
        sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        dialog=new LoadingProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changePasswordBack:
                finish();
                break;
            case R.id.changePasswordBtn:
                // Called directly with hasFocus false, so each save tap hides the keyboard using
                // the button's window token.
                hideSoftInputOnFocusChange(changePasswordBtn, false);
                if (checkInputs()) {
                    dialog.show();
                    new ChangePasswordThread().start();
                }
                break;
        }

    }

    @OnFocusChange({R.id.oldPassword, R.id.newPassword, R.id.rePassword})
    public void hideSoftInputOnFocusChange(View view, boolean hasFocus) {
        // Acts only when a field loses focus; gaining focus leaves the keyboard alone.
        if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
        }
    }

    /**
     * MD5加密
     */
    private String getMd5(String str) {
        // Returns "" if MD5 is unavailable. Each char is cast to a byte keeping only its low 8
        // bits, so ASCII input hashes the same bytes as UTF-8 but characters above U+00FF do not.
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            return "";
        }
        char[] charArray = str.toCharArray();
        byte[] byteArray = new byte[charArray.length];
        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = md.digest(byteArray);
        StringBuilder hexValue = new StringBuilder();
        for (byte md5Byte : md5Bytes) {
            // Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255 and prints "ff";
            // values below 16 get a leading 0, e.g. 10 prints "0a", so the 16 digest bytes always
            // give 32 hex digits.
            int val = ((int) md5Byte) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
       // Uppercase so it matches the hash form held on StoreMember, which this class also writes
       // through getMd5.
       return hexValue.toString().toUpperCase();
    }

    /**
     * 检查输入数据
     */
    private boolean checkInputs() {
        boolean isPass = false;
        // The old-password check comes first and a mismatch skips all other checks; an empty field
        // is still hashed and compared.
        if(!getMd5(oldPassword.getText().toString()).equals(  Cookie.StoreMember.getPassword()))
        {
            Toast.makeText(ChangePasswordActivity.this,"原密码输入不符",Toast.LENGTH_SHORT).show();
        }else{
            if (StringUtil.isNullOrEmpty(newPassword.getText().toString())) {
                Toast.makeText(ChangePasswordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
            } else if (StringUtil.isNullOrEmpty(rePassword.getText().toString())) {
                Toast.makeText(ChangePasswordActivity.this, "请确认新密码", Toast.LENGTH_SHORT).show();
            } else if (!newPassword.getText().toString().equals(rePassword.getText().toString())) {
                Toast.makeText(ChangePasswordActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
            } else if (StringUtil.getToStringOrEmpty(newPassword.getText()).length() < 6) {
                Toast.makeText(this, "密码至少6位！", Toast.LENGTH_LONG).show();
            }else {
                isPass = true;
            }
        }

        return isPass;
    }

    /**
     * 获取更新数据的params
     */
    private RequestParams getParams_2() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", Cookie.StoreMember.getId());
        // Only the hash of the new password is sent, never the plain text.
        params.addBodyParameter("password", getMd5(newPassword.getText().toString()));
        return params;
    }

    class ChangePasswordThread extends Thread {
        @Override
        public void run() {
            super.run();
            HttpUtils http = new HttpUtils();
            http.configCookieStore(Cookie.cookieStore);
            // Appending Math.random() as the query string makes each request URL differ; the base
            // path comes from the string resource rather than Cookie.basePath.
            http.send(HttpRequest.HttpMethod.POST,
                    getString(R.string.basePath) + "/app/member/updateMemberPassword?" + Math.random(),
                    getParams_2(),
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(final ResponseInfo<String> responseInfo) {
                            try {
                                AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result, AjaxResponse.class);
                                if (ajaxResponse.isOk()) {
                                    // The new hash is recomputed from the field, which still holds
                                    // the value that was sent.
                                    Cookie.StoreMember.setPassword(getMd5(newPassword.getText().toString()));
                                    Toast.makeText(ChangePasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("password",getMd5(newPassword.getText().toString()));
                                    // AUTO_ISCHECK is set to true together with the new stored
                                    // hash.
                                    editor.putBoolean("AUTO_ISCHECK", true).commit();
                                    editor.commit();
                                    dialog.dismiss();
                                    finish();
                                } else {
                                    Toast.makeText(ChangePasswordActivity.this, ajaxResponse.getReturnMsg(), Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                // Parse errors and anything thrown while storing the result end
                                // here; the inputs are kept.
                                e.printStackTrace();
                                Log.e("tag", "ChangePasswordActivity.ChangePasswordThread onSuccess 数据错误" + e.getMessage());
                                Toast.makeText(ChangePasswordActivity.this, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // The inputs remain, so the user can tap again after the dialog
                            // closes.
                            Log.e("tag", "ChangePasswordActivity.ChangePasswordThread onFailure 网络连接超时" + error.getMessage());
                            Toast.makeText(ChangePasswordActivity.this, "网络连接超时，请重试", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
        }
    }
}
