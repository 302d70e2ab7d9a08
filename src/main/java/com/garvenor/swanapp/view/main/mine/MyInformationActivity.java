/*
 * Shows the logged-in member's profile and links to screens for editing it, changing the phone
 * number or password, and to log out. Each onResume shows the loading dialog and starts a
 * DataThread, which GETs the member record for the id in Cookie.StoreMember using the shared
 * Cookie.cookieStore. When the server reports success, the thread refills genderList and posts the
 * parsed Member to handler, which stores it in the member field and writes it into the text and
 * image views. On a request failure it posts the cached Cookie.StoreMember instead, so the fields
 * still fill. The edit screen receives whatever member and genderList the latest load left behind.
 */
package com.garvenor.swanapp.view.main.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.model.DictValue;
import com.garvenor.swanapp.model.Member;
import com.garvenor.swanapp.utils.ImageLoader;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.view.LoadingProgressDialog;
import com.garvenor.swanapp.view.LoginActivity;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyInformationActivity extends Activity implements View.OnClickListener {

    private ImageView myBackButton,editMember,MyPicture;
    private RelativeLayout changeMyPassword,myTelNum;
    private SharedPreferences sharedPreferences;

    private LoadingProgressDialog dialog;

    /**
     * Filled only by a successful load, cleared first each time; stays empty until then and is
     * passed whole to the edit screen.
     */
    private List<DictValue> genderList = new ArrayList<>();

    /**
     * Uses the same default avatar resource that handleMessage sets when the member has no avatar.
     */
    private ImageLoader imageLoader = new ImageLoader(this,
            R.mipmap.main_index_my_normal, R.mipmap.main_index_my_normal);

    private TextView mobile, nickName, gender, regionName;

    /**
     * Assigned only in handleMessage; null until the first message arrives, so the edit screen
     * gets null if opened before then.
     */
    private Member member;

    private Button logOutBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_myinformation);
        ViewUtils.inject(this);

        //返回
        myBackButton = (ImageView) findViewById(R.id.MyBackButton);
        // Sets result 102 and finishes, the same as the back key in onKeyDown, so the caller sees
        // one result code either way.
        myBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(102);
                finish();
            }
        });

        //修改会员信息
        editMember = (ImageView) findViewById(R.id.editMember);
        nickName = (TextView) findViewById(R.id.nickName);
        mobile = (TextView) findViewById(R.id.mobile);
        gender = (TextView) findViewById(R.id.gender);
        regionName = (TextView) findViewById(R.id.regionName);

        editMember.setOnClickListener(this);

        //修改密码
        changeMyPassword = (RelativeLayout) findViewById(R.id.changeMyPassword);
        changeMyPassword.setOnClickListener(this);

        //注销按钮
        logOutBtn = (Button) findViewById(R.id.logOutBtn);
        logOutBtn.setOnClickListener(this);

        // 修改手机号码
        myTelNum = (RelativeLayout)findViewById(R.id.My_telNum);
        myTelNum.setOnClickListener(this);

        //个人用户图标
        MyPicture = (ImageView) findViewById(R.id.MyPicture);

        // These "userInfo" preferences hold the saved login fields that logOut blanks.
        sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        dialog = new LoadingProgressDialog(this);
        // Shown again in onResume; only the request callbacks dismiss it.
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       //返回键
        if(keyCode == KeyEvent.KEYCODE_BACK){
            setResult(102);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        dialog.show();
        // A new load on every resume, so coming back from the edit, phone or password screen
        // re-fetches the profile.
        new DataThread().start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.editMember:
                Intent intent = new Intent(this, ChangMyInformationActivity.class);

                Bundle bundle1 = new Bundle();
                // The Member goes inside a nested Bundle under "member" together with the gender
                // display names; the DictValue list itself goes separately as the "gender" extra.
                bundle1.putSerializable("member", member);
                bundle1.putStringArrayList("genderList", getGenderName());

                intent.putExtra("member",bundle1);
                intent.putExtra("gender", (Serializable) genderList);

                startActivity(intent);
                break;

            case R.id.My_telNum:
                Intent changePhoneNum = new Intent(this,ChangePhoneNumActivity.class);
                startActivity(changePhoneNum);
                break;

            case R.id.changeMyPassword:
                Intent changePassword = new Intent(this, ChangePasswordActivity.class);
                startActivity(changePassword);
                break;

            case R.id.logOutBtn:
                logOut();
                break;

            default:
                break;
        }
    }

    /**
     * 注销
     */
    private void logOut() {
        // Clears the session held in Cookie's static fields, then blanks the saved user name and
        // password and turns AUTO_ISCHECK off in "userInfo".
        Cookie.StoreMember = null;
        Cookie.cookieStore = null;
        Cookie.payCookeStore = null;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userName", "");
        editor.putString("password", "");
        editor.putBoolean("AUTO_ISCHECK", false).commit();
        editor.commit();
        Intent intent = new Intent(this, LoginActivity.class);
        // With CLEAR_TOP, if LoginActivity is already in the task, the activities above it are
        // closed and it is brought forward; this screen then finishes as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * Builds the names in genderList order, so name i matches genderList.get(i); an empty
     * genderList gives an empty list.
     */
    private ArrayList<String> getGenderName() {
        ArrayList<String > genderNameList = new ArrayList<>();
        for (DictValue d : genderList) {
            genderNameList.add(d.getDictValue());
        }
        return genderNameList;
    }

    /**
     * Created without a Looper argument, so it is bound to the thread building the activity, and
     * handleMessage updates the views there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // 获取值
            member = (Member)bundle.getSerializable("member");
            // Each field falls back to the no_setting text when StringUtil.isNullOrEmpty holds for
            // the value.
            if(StringUtil.isNullOrEmpty(member.getNickname())){
                nickName.setText(getString(R.string.no_setting));
            }else{
                nickName.setText(member.getNickname());
            }
            if(StringUtil.isNullOrEmpty(member.getPhone())){
                mobile.setText(getString(R.string.no_setting));
            }else{
                mobile.setText(member.getPhone());
            }
            if(StringUtil.isNullOrEmpty(member.getGenderShow())){

                    gender.setText(getString(R.string.no_setting));

            }else{

                gender.setText(member.getGenderShow());

            }
            if(StringUtil.isNullOrEmpty(member.getUsuallyAddress())){
                regionName.setText(getString(R.string.no_setting));
            }else{
                regionName.setText(member.getUsuallyAddress());
            }
            // With no avatar the default resource is set directly; otherwise the avatar URL goes
            // to imageLoader.
            if (StringUtil.isNullOrEmpty(member.getAvatar())) {
                MyPicture.setImageResource(R.mipmap.main_index_my_normal);
            } else {
                imageLoader.loadImage(MyPicture, StringUtil.getToStringOrEmpty(member.getAvatar()));
            }
        }
    };

    /**
     * 后台系统的API
     */
    class DataThread extends Thread{
        @Override
        public void run() {
            super.run();
            // The request uses the shared session cookies, and Cookie.StoreMember must be set
            // because its id forms the URL path.
            HttpUtils http = new HttpUtils();
            http.configCookieStore(Cookie.cookieStore);

            // For id 42 the URL is basePath + "/app/member/42?0.7315..."; the random query makes
            // each request URL different.
            http.send(HttpRequest.HttpMethod.GET,
                    getString(R.string.basePath) + "/app/member/" + Cookie.StoreMember.getId() + "?" + Math.random(),
                    null, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result, AjaxResponse.class);
                                if (ajaxResponse.isOk()) {

                                    // Both values come from the returnData map of the
                                    // Jackson-parsed response: "memberApp" holds the member fields
                                    // and "genderList" the gender options.
                                    Map map = (Map) ajaxResponse.getReturnData().get("memberApp");
                                    List<Map> maps = (List<Map>) ajaxResponse.getReturnData().get("genderList");

                                    Gson gson = new Gson();

                                    // Cleared before refilling so repeated resumes don't append
                                    // duplicate options.
                                    genderList.clear();
                                    for (Map m : maps) {
                                        // Each untyped map is turned into JSON and back with Gson
                                        // to build a typed DictValue.
                                        DictValue exchangeGoods = gson.fromJson(gson.toJson(m), DictValue.class);
                                        genderList.add(exchangeGoods);
                                    }

                                    Member member = gson.fromJson(gson.toJson(map), Member.class);
                                    // The region name comes from the cached session member, not
                                    // from the response.
                                    member.setRegionName(Cookie.StoreMember.getRegionName());

                                    // Sent under the "member" key, the one handleMessage reads.
                                    Message message = Message.obtain();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("member",member);
                                    message.setData(bundle);
                                    handler.sendMessage(message);
                                    dialog.dismiss();
                                } else {
                                    // On a not-ok reply the server's returnMsg is shown and no
                                    // message is posted, so the views keep their earlier values.
                                    dialog.dismiss();
                                    Toast.makeText(MyInformationActivity.this, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                                dialog.dismiss();
                                Log.e("tag", "MyInformationActivity.DataThread onSuccess 数据错误"+e.getMessage());
                                Toast.makeText(MyInformationActivity.this, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {

                            // Posts the cached session member so the fields still show its values
                            // when the request fails.
                            Message message = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("member",Cookie.StoreMember);
                            message.setData(bundle);
                            handler.sendMessage(message);

                            error.printStackTrace();
                            dialog.dismiss();
                            Log.e("tag", "MyInformationActivity.DataThread onFailure 网络连接超时"+error.getMessage());
                            Toast.makeText(MyInformationActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                        }
                    });

        }
    }
}
