/*
 * Confirmation screen shown after an order is submitted, offering two exits. One goes back to
 * MainActivity; the other opens MyOrderActivity with flag MyOrderActivity.WAITING_PAY. Each button
 * starts its target and finishes this screen so Back does not return here.
 */
package com.garvenor.swanapp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.view.main.MainActivity;
import com.garvenor.swanapp.view.main.mine.MyOrderActivity;

/**
 * 提交成功页
 */
public class SubmitSuccessActivity extends Activity{

    private Button toMainBtn;//返回首页

    private Button toMyOrderBtn;//去我的订单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_success);
        toMainBtn = (Button) findViewById(R.id.toMainBtn);
        toMyOrderBtn = (Button) findViewById(R.id.toMyOrderBtn);
        toMainBtn.setOnClickListener(new View.OnClickListener() {//返回首页button
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubmitSuccessActivity.this,MainActivity.class);
                startActivity(intent);
                finish();//结束当前页面
            }
        });
        toMyOrderBtn.setOnClickListener(new View.OnClickListener() {//去我的订单button
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubmitSuccessActivity.this,MyOrderActivity.class);
                // The flag is passed as a String, not an int, the same way PayActivity passes
                // MyOrderActivity.USE.
                intent.putExtra("flag",String.valueOf(MyOrderActivity.WAITING_PAY));
                startActivity(intent);
                finish();//结束当前页面
            }
        });
        ViewUtils.inject(this);//使用第三方框架注入
    }
}
