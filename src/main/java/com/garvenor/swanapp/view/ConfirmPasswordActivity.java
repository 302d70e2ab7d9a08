/*
 * Finishes a password reset: it takes the phone number passed as "username" and checks that the
 * two password fields are filled and equal. It then posts the phone number and an upper-case MD5
 * hex digest of the new password to the server. The request reuses the static Cookie.cookieStore,
 * which ForgetPasswordActivity fills after a successful SMS send, so that activity has to run
 * first in the same process. When the server accepts the change, the screen opens LoginActivity
 * and closes itself.
 */
package com.garvenor.swanapp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ConfirmPasswordActivity extends Activity implements View.OnClickListener{
    private Button sure;
    private Button cancel;
    private EditText newPasswordEditText;
    private EditText confirmNewPasswordEditText;
    private ImageView searchCityImg;
    /**
     * Filled from the "username" extra, which ForgetPasswordActivity sets to the verified phone
     * number.
     */
    private String  phoneNumber;
    private LoadingProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_confirm);
        newPasswordEditText = (EditText) findViewById(R.id.newPasswordEditText);
        confirmNewPasswordEditText = (EditText) findViewById(R.id.confirmNewPasswordEditText);
        searchCityImg = (ImageView) findViewById(R.id.Search_city_img);
        searchCityImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 102 is also what ForgetPasswordActivity returns on back.
                setResult(102);
                finish();
            }
        });
        sure = (Button) findViewById(R.id.sure);
        cancel = (Button) findViewById(R.id.cancel);
        sure.setOnClickListener(this);
        cancel.setOnClickListener(this);
        phoneNumber = getIntent().getStringExtra("username");
        dialog = new LoadingProgressDialog(ConfirmPasswordActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sure:
                getNewPassword();
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }

    //获取新密码
    private void getNewPassword() {
        // The checks run in order (new password empty, confirmation empty, mismatch), and only the
        // first failure is shown.
        if (StringUtil.isNullOrEmpty(newPasswordEditText.getText().toString())){
            Toast.makeText(ConfirmPasswordActivity.this, getString(R.string.password_hint), Toast.LENGTH_LONG).show();
        }else if(StringUtil.isNullOrEmpty(confirmNewPasswordEditText.getText().toString())){
            Toast.makeText(ConfirmPasswordActivity.this, getString(R.string.new_password_confirm_hint), Toast.LENGTH_LONG).show();
        }else if(!newPasswordEditText.getText().toString().equals(confirmNewPasswordEditText.getText().toString())) {
            Toast.makeText(ConfirmPasswordActivity.this, getString(R.string.not_equals), Toast.LENGTH_LONG).show();
        }else {
            // The dialog is dismissed in both onSuccess and onFailure.
            dialog.show();
            final HttpUtils http = new HttpUtils();
            RequestParams params= new RequestParams();
            params.addBodyParameter("phone", phoneNumber);
            params.addBodyParameter("password", getMd5(newPasswordEditText.getText().toString()));
            // Sends the cookies captured when the SMS code was requested, so this call joins the
            // same server session.
            http.configCookieStore(Cookie.cookieStore);
            // Appending Math.random() as a query string makes every request URL different, which
            // keeps caches from answering with an earlier response.
            http.send(HttpRequest.HttpMethod.POST,
                    getString(R.string.basePath)+"/app/forgetPwd/getNewPassword?" + Math.random(),
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                ObjectMapper objectMapper = new ObjectMapper();
                                // Malformed JSON throws here and lands in the catch, which shows
                                // internet_error.
                                AjaxResponse ajaxResponse = objectMapper.readValue(responseInfo.result,AjaxResponse.class);
                                if(ajaxResponse.isOk()){
                                    Toast.makeText(ConfirmPasswordActivity.this, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(ConfirmPasswordActivity.this,LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }else if(ajaxResponse.isError()){
                                    Toast.makeText(ConfirmPasswordActivity.this, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                Toast.makeText(ConfirmPasswordActivity.this, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            e.printStackTrace();
                            dialog.dismiss();
                            Toast.makeText(ConfirmPasswordActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                        }
                    }
            );
        }
    }
    //md5算法
    private String getMd5(String value) {
        MessageDigest md5 = null;
        try {
            // If MD5 is unavailable, the method returns an empty string instead of throwing.
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        char[] charArray = value.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            // Each char is cast to a byte, keeping only its low 8 bits. ASCII input hashes exactly
            // as its characters.
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuilder hexValue = new StringBuilder();
        for (int i = 0; i < md5Bytes.length; i++) {
            // The mask turns the signed byte into 0 to 255. For example, byte -1 becomes 255,
            // which is hex "ff".
            int val = ((int) md5Bytes[i]) & 0xff;
            // Pads values below 16, so each byte gives two digits. For example, 10 becomes "0a",
            // and the 16 digest bytes always give 32 characters.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        // Upper-cases the hex, so "0a" is sent as "0A".
        return hexValue.toString().toUpperCase();

    }
}
