/*
 * Hosts four order tabs, USE, WAITING_PAY, BACK_ORDER and ALL, swapping a new fragment into
 * orderContent each time one is chosen. The starting tab comes from the "flag" extra, kept in the
 * static FLAG and parsed again on every onStart. Each time the screen comes back into view it
 * therefore returns to that tab, whatever was clicked before. setFragment restyles the tab headers
 * through initBtns before each replace, so the highlighted header and the shown list agree. The
 * latest instance is exposed through the static myOrderActivity field.
 */
package com.garvenor.swanapp.view.main.mine;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.swanapp.R;
import com.garvenor.swanapp.utils.StringUtil;

public class MyOrderActivity extends Activity implements View.OnClickListener {

    private FragmentManager fragmentManager;
    private LinearLayout inUseBtn, noPayBtn, refundBtn, allOrderBtn;
    private RelativeLayout orderBack;
    private TextView can_used, no_pay, return_money, all_order;
    private View canUseUnderline, waitPayUnderline, refundUnderline, allUnderline;

    /**
     * Tab ids, also the values the "flag" extra is parsed against: flag "2" opens BACK_ORDER.
     */
    public static final int USE = 0;
    public static final int WAITING_PAY = 1;
    public static final int BACK_ORDER = 2;
    public static final int ALL = 3;

    /**
     * Set in onCreate and overwritten by each new instance.
     */
    public static MyOrderActivity myOrderActivity;

    /**
     * Static, so it is shared by all instances, and a later launch overwrites it.
     */
    public static String FLAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_myorder);
        fragmentManager = getFragmentManager();

        myOrderActivity = this;

        orderBack = (RelativeLayout) findViewById(R.id.orderBack);
        orderBack.setOnClickListener(this);

        inUseBtn = (LinearLayout) findViewById(R.id.inUseBtn);
        noPayBtn = (LinearLayout) findViewById(R.id.noPayBtn);
        refundBtn = (LinearLayout) findViewById(R.id.refundBtn);
        allOrderBtn = (LinearLayout) findViewById(R.id.allOrderBtn);

        inUseBtn.setOnClickListener(this);
        noPayBtn.setOnClickListener(this);
        refundBtn.setOnClickListener(this);
        allOrderBtn.setOnClickListener(this);

        can_used = (TextView) findViewById(R.id.can_used);
        no_pay = (TextView) findViewById(R.id.no_pay);
        return_money = (TextView) findViewById(R.id.return_money);
        all_order = (TextView) findViewById(R.id.all_order);

        canUseUnderline = findViewById(R.id.canUseUnderline);
        waitPayUnderline = findViewById(R.id.waitPayUnderline);
        refundUnderline = findViewById(R.id.refundUnderline);
        allUnderline = findViewById(R.id.allUnderline);
        // Kept as a string; onStart converts it to a tab id each time it runs.
        FLAG = StringUtil.getToStringOrEmpty(getIntent().getStringExtra("flag"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回关闭我的页面
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A value outside 0 to 3, such as "7", falls to default and shows USE; because onStart
        // runs on each return to the foreground, a tab chosen by click is replaced by FLAG's tab
        // then.
        switch (Integer.parseInt(StringUtil.getStringOr0(FLAG))) { // no flag: USE
            case USE:
                setFragment(USE);
                break;
            case WAITING_PAY:
                setFragment(WAITING_PAY);
                break;
            case BACK_ORDER:
                setFragment(BACK_ORDER);
                break;
            case ALL:
                setFragment(ALL);
                break;
            default:
                setFragment(USE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.orderBack:
                finish();
                break;
            case R.id.inUseBtn:
                setFragment(USE);
                break;
            case R.id.noPayBtn:
                setFragment(WAITING_PAY);
                break;
            case R.id.refundBtn:
                setFragment(BACK_ORDER);
                break;
            case R.id.allOrderBtn:
                setFragment(ALL);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new fragment on every call, even for the tab already shown, and replace drops
     * whatever orderContent held; an unknown flag leaves the headers alone and commits an empty
     * transaction.
     */
    private void setFragment(int flag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        initBtns(flag);
        switch (flag) {
            case USE:
                OrderUseFragment orderUseFragment = new OrderUseFragment();
                fragmentTransaction.replace(R.id.orderContent, orderUseFragment);
                break;
            case WAITING_PAY:
                OrderWaitingPayFragment orderWaitingPayFragment = new OrderWaitingPayFragment();
                fragmentTransaction.replace(R.id.orderContent, orderWaitingPayFragment);
                break;
            case BACK_ORDER:
                OrderBackFragment orderBackFragment = new OrderBackFragment();
                fragmentTransaction.replace(R.id.orderContent, orderBackFragment);
                break;
            case ALL:
                OrderAllFragment orderAllFragment = new OrderAllFragment();
                fragmentTransaction.replace(R.id.orderContent, orderAllFragment);
                break;
            default:
                break;
        }
        fragmentTransaction.commit();
    }

    /**
     * Gives exactly one tab the #c4131f text and a VISIBLE underline, and the other three #666666
     * and GONE; an unknown flag changes nothing.
     */
    private void initBtns(int flag) {
        switch (flag) {
            case USE:
                can_used.setTextColor(Color.parseColor("#c4131f"));
                no_pay.setTextColor(Color.parseColor("#666666"));
                return_money.setTextColor(Color.parseColor("#666666"));
                all_order.setTextColor(Color.parseColor("#666666"));

                canUseUnderline.setVisibility(View.VISIBLE);
                waitPayUnderline.setVisibility(View.GONE);
                refundUnderline.setVisibility(View.GONE);
                allUnderline.setVisibility(View.GONE);
                break;
            case WAITING_PAY:
                can_used.setTextColor(Color.parseColor("#666666"));
                no_pay.setTextColor(Color.parseColor("#c4131f"));
                return_money.setTextColor(Color.parseColor("#666666"));
                all_order.setTextColor(Color.parseColor("#666666"));

                canUseUnderline.setVisibility(View.GONE);
                waitPayUnderline.setVisibility(View.VISIBLE);
                refundUnderline.setVisibility(View.GONE);
                allUnderline.setVisibility(View.GONE);
                break;
            case BACK_ORDER:
                can_used.setTextColor(Color.parseColor("#666666"));
                no_pay.setTextColor(Color.parseColor("#666666"));
                return_money.setTextColor(Color.parseColor("#c4131f"));
                all_order.setTextColor(Color.parseColor("#666666"));

                canUseUnderline.setVisibility(View.GONE);
                waitPayUnderline.setVisibility(View.GONE);
                refundUnderline.setVisibility(View.VISIBLE);
                allUnderline.setVisibility(View.GONE);
                break;
            case ALL:
                can_used.setTextColor(Color.parseColor("#666666"));
                no_pay.setTextColor(Color.parseColor("#666666"));
                return_money.setTextColor(Color.parseColor("#666666"));
                all_order.setTextColor(Color.parseColor("#c4131f"));

                canUseUnderline.setVisibility(View.GONE);
                waitPayUnderline.setVisibility(View.GONE);
                refundUnderline.setVisibility(View.GONE);
                allUnderline.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
    /**
     * Result code 3 opens ALL and any other code, cancel included, opens USE; if this screen was
     * stopped, this runs after onStart and before onResume, so this commit replaces the tab
     * onStart chose.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 3) {
            setFragment(ALL);
        } else {
            setFragment(USE);
        }
    }
}
