/*
 * Shows the welcome screen for two seconds, then opens MainActivity, and can log in in the
 * background first. onCreate starts the push service and reads the private "userInfo" preferences.
 * When AUTO_ISCHECK is set, it calls login, which posts the saved username and password. On an ok
 * reply, login stores the member, the client's cookie store and the base path in static fields of
 * Cookie. The delayed message fires after 2000 ms whether or not that reply has arrived.
 */
package com.garvenor.swanapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.model.Member;
import com.garvenor.swanapp.view.main.MainActivity;

import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

public class WelcomeActivity extends Activity{
    private SharedPreferences sharedPreferences;
    private Context context;
    /**
     * A single HttpUtils is kept so that login can later read its client's cookie store, which
     * holds the cookies of the login request.
     */
    private HttpUtils http=new HttpUtils();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //调试模式
        JPushInterface.setDebugMode(true);
        //初始化
        JPushInterface.init(this);
        //获取RegistrationID
        JPushInterface.getRegistrationID(this);
        //通知栏最多保留最近3条通知
        JPushInterface.setLatestNotificationNumber(this, 3);

        setContentView(R.layout.activity_welcome);
        context=this;
        // Auto-login reads "AUTO_ISCHECK", "userName" and "password" from here; missing keys give
        // false and empty strings.
        sharedPreferences= getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if(sharedPreferences.getBoolean("AUTO_ISCHECK",false)){
            login();
        }
        // The handler ignores the message content, so message 0 only marks the moment, 2000 ms
        // from now, to leave this screen.
        handler.sendEmptyMessageDelayed(0, 2000);
    }
    /**
     * Returns true only on the first call for this preferences file: the absent flag defaults to
     * true, is stored as false and committed synchronously, so every later call returns false.
     */
    private boolean isFirstTimeInitiate() {
        if (sharedPreferences.getBoolean("isFirstTimeInit", true)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isFirstTimeInit", false);
            editor.commit();
            return true;
        }
        return false;
    }
    private void login(){
        RequestParams params=new RequestParams();
        params.addBodyParameter("username",sharedPreferences.getString("userName", ""));
        params.addBodyParameter("password", sharedPreferences.getString("password", ""));
        // The random number sent as parameter s makes each login URL differ.
        http.send(HttpRequest.HttpMethod.POST, getString(R.string.basePath) + "/app/login.json?s=" + Math.random(), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    AjaxResponse ajaxResponse = objectMapper.readValue(responseInfo.result, AjaxResponse.class);
                     if (ajaxResponse.isOk()){
                         // The member object arrives as a nested map; it is written back to JSON
                         // with Gson and read as a Member.
                         Map<String,Object> map =(Map<String,Object>)ajaxResponse.getReturnData().get("member");
                         String regionName=(String)ajaxResponse.getReturnData().get("regionName");
                         Gson gson = new Gson();
                         Member member=gson.fromJson(gson.toJson(map), Member.class);
                         member.setRegionName(regionName);
                         DefaultHttpClient dh = (DefaultHttpClient) http.getHttpClient();
                         // Cookie keeps these values in static fields, where other code can reach
                         // the logged-in session's cookies.
                         Cookie.cookieStore =dh.getCookieStore();
                         Cookie.basePath=getString(R.string.basePath);
                         Cookie.StoreMember =member;
                         setResult(102);
                     }else if(ajaxResponse.isError()){
                         Toast.makeText(WelcomeActivity.this, "自动登录失败，请重新登录", Toast.LENGTH_LONG).show();
                     }
                } catch (Exception e) {
                    Toast.makeText(WelcomeActivity.this,"自动登录失败，请重新登录",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                Toast.makeText(WelcomeActivity.this,"网络连接超时，请重新登录",Toast.LENGTH_LONG).show();
            }
        });

    }
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Uses the context saved in onCreate, and finish removes the welcome screen from the
            // back stack.
            Intent intent=new Intent(context,MainActivity.class);
            context.startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
