/*
 * Switches the watchContent container between a ShopFragment and a GoodsFragment, with the seller
 * and goods header buttons choosing which one. The tab shown on start is held in the static Flag,
 * which onStart reads every time and onDestroy resets to SHOP. Clicks call setFragment without
 * changing Flag, so after a return to the foreground the screen goes back to Flag's tab. Both the
 * back key and the back button set result 102 before finishing.
 */
package com.garvenor.swanapp.view.main.mine;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.swanapp.R;

public class MyWatchActivity extends Activity implements View.OnClickListener {

    public static final int SHOP = 1;
    public static final int GOODS = 2;
    /**
     * Static start tab read by onStart; code that sets it before this screen starts picks the
     * first tab shown.
     */
    public static int Flag = SHOP;

    private RelativeLayout watchBack;
    private FragmentManager fragmentManager;

    private View shopUnderline, goodsUnderline;
    private LinearLayout goodsbtn,sellerBtn;
    private TextView goodsText, sellerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_mywatch);
        fragmentManager = getFragmentManager();

        shopUnderline = findViewById(R.id.shopUnderline);
        goodsUnderline = findViewById(R.id.goodsUnderline);
        sellerText = (TextView) findViewById(R.id.sellerText);
            goodsText = (TextView) findViewById(R.id.goodsText);

        sellerBtn = (LinearLayout) findViewById(R.id.seller_btn);
        goodsbtn = (LinearLayout) findViewById(R.id.goods_btn);

        sellerBtn.setOnClickListener(this);
        goodsbtn.setOnClickListener(this);

        watchBack = (RelativeLayout) findViewById(R.id.watchBack);
        watchBack.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            setResult(102);
            finish();
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so the fragment is rebuilt for Flag each time.
        setFragment(Flag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The next instance starts on SHOP unless Flag is set again before it starts.
        Flag = SHOP;
    }

    /**
     * 初始化
     */
    private void setFragment(int flag) {
        // Restyles the headers, then replaces watchContent with a new fragment; a flag other than
        // SHOP or GOODS commits an empty transaction.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        initBtns(flag);
        switch (flag) {
            case SHOP:
                ShopFragment shopFragment = new ShopFragment();
                fragmentTransaction.replace(R.id.watchContent, shopFragment);
                break;
            case GOODS:
                GoodsFragment goodsFragment = new GoodsFragment();
                fragmentTransaction.replace(R.id.watchContent, goodsFragment);
                break;
        }
        fragmentTransaction.commit();
    }

    /**
     * The chosen tab gets #FF6600 text and a visible underline, the other #666666 and a hidden
     * one; other flags change nothing.
     */
    private void initBtns(int flag) {
        switch (flag) {
            case SHOP:
                goodsUnderline.setVisibility(View.GONE);
                shopUnderline.setVisibility(View.VISIBLE);

                sellerText.setTextColor(Color.parseColor("#FF6600"));
                goodsText.setTextColor(Color.parseColor("#666666"));
                break;
            case GOODS:
                goodsUnderline.setVisibility(View.VISIBLE);
                shopUnderline.setVisibility(View.GONE);

                goodsText.setTextColor(Color.parseColor("#FF6600"));
                sellerText.setTextColor(Color.parseColor("#666666"));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.watchBack:
                // Same result code as the back key in onKeyDown.
                setResult(102);
                this.finish();
                break;
            case R.id.seller_btn:
                setFragment(SHOP);
                break;
            case R.id.goods_btn:
                setFragment(GOODS);
                break;
            default:
                break;
        }
    }
}
