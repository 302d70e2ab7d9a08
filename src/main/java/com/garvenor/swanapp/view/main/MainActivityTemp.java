/*
 * Drives a bottom navigation bar of four tabs, each backed by a fragment placed in
 * fragmentContent, and changes tabs by hiding every other fragment and showing the chosen one in
 * one transaction. onStart adds the home, mine and business fragments if absent, shows the tab
 * held in the static RETURN_INDEX and then sets it back to home. Picking the select tab replaces
 * its fragment with one built from searchList. A second back press within two seconds of the first
 * exits.
 */
package com.garvenor.swanapp.view.main;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.AppHomePage;
import com.garvenor.swanapp.model.SearchList;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTemp extends FragmentActivity {
    /**
     * Set by ViewUtils.inject in onCreate; that call needs setContentView to have run first so the
     * ids exist.
     */
    @ViewInject(R.id.homePageImage)
    private ImageView homePageImage;
    @ViewInject(R.id.homePageText)
    private TextView homePageText;
    @ViewInject(R.id.mineImage)
    private ImageView mineImage;
    @ViewInject(R.id.mineText)
    private TextView mineText;
    @ViewInject(R.id.selectImage)
    private ImageView selectImage;
    @ViewInject(R.id.selectText)
    private TextView selectText;
    @ViewInject(R.id.businessImage)
    private ImageView businessImage;
    @ViewInject(R.id.businessText)
    private TextView businessText;

    private HomePageFragment homePageFragment;
    private MineFragment mineFragment;
    private SelectFragment selectFragment;
    private BusinessFragmentTemp businessFragment;

    /**
     * Static, so callers can set which tab the next onStart shows; it is used once and then reset
     * to HOME_PAGE.
     */
    public static int RETURN_INDEX = 0;
    private static final int HOME_PAGE = 0;
    public static final int MINE = 1;
    public static final int BUSINESS = 2;
    public static final int SELECT = 3;
    private FragmentManager fragmentManager;
    /**
     * Handed to every SelectFragment made by SelectFragment.newInstance, which receives its
     * contents as they stand at that call.
     */
    public List<SearchList> searchList = new ArrayList<>();
    /**
     * Milliseconds of the most recent back press that showed the exit hint; 0 before any press.
     */
    private long exitTime = 0;
    public List<AppHomePage> typeTwoPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        fragmentManager = this.getFragmentManager();
        homePageFragment = new HomePageFragment();
        mineFragment = new MineFragment();
        // Created up front so setFragmentByIndex can hide it before the select tab is first
        // chosen; only the SELECT case adds it to the container.
        selectFragment = SelectFragment.newInstance(searchList);
        businessFragment = new BusinessFragmentTemp();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // isAdded keeps a repeated onStart, such as one after onRestart, from adding the same
        // fragment twice.
        if (!homePageFragment.isAdded()) {
            fragmentTransaction.add(R.id.fragmentContent, homePageFragment);
        }
        if (!mineFragment.isAdded()) {
            fragmentTransaction.add(R.id.fragmentContent, mineFragment);
        }
        if (!businessFragment.isAdded()) {
            fragmentTransaction.add(R.id.fragmentContent, businessFragment);
        }
        fragmentTransaction.commit();
        // Committed after the add transaction, so the hide and show calls find those fragments in
        // place.
        setFragmentByIndex(RETURN_INDEX);
        // Reset so the next onStart opens the home tab unless RETURN_INDEX is set again.
        RETURN_INDEX = HOME_PAGE;

    }

    @OnClick(R.id.homePage)
    public void onClickHomePage(View view) {
        setFragmentByIndex(HOME_PAGE);
    }

    @OnClick(R.id.mine)
    public void onClickMine(View view) {
        setFragmentByIndex(MINE);
    }

    @OnClick(R.id.select)
    public void onClickSelect(View view) {
        setFragmentByIndex(SELECT);
    }

    @OnClick(R.id.business)
    public void onClickBusiness(View view) {
        setFragmentByIndex(BUSINESS);
    }

    //选中底部导航栏
    private void setFragmentByIndex(int index) {

        // Marks every tab inactive, then activates the chosen icon and label and shows its
        // fragment while hiding the others; an index matching none of the four constants leaves
        // all tabs inactive with nothing shown or hidden.
        fragmentManager = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        initImageText(); //初始化全部未选中
        switch (index) {
            case HOME_PAGE:
                homePageImage.setImageResource(R.mipmap.homeindex_active_ghw);
                homePageText.setTextColor(getResources().getColor(R.color.mainColor));
                fragmentTransaction.hide(businessFragment);
                fragmentTransaction.hide(selectFragment);
                fragmentTransaction.hide(mineFragment).show(homePageFragment);
                break;
            case MINE:
                mineImage.setImageResource(R.mipmap.mineindex_active_ghw);
                mineText.setTextColor(getResources().getColor(R.color.mainColor));
                fragmentTransaction.hide(homePageFragment);
                fragmentTransaction.hide(selectFragment);
                fragmentTransaction.hide(businessFragment).show(mineFragment);
                break;
            case BUSINESS:
                businessImage.setImageResource(R.mipmap.businessindex_active_ghw);
                businessText.setTextColor(getResources().getColor(R.color.mainColor));
                fragmentTransaction.hide(homePageFragment);
                fragmentTransaction.hide(selectFragment);
                fragmentTransaction.hide(mineFragment).show(businessFragment);
                break;
            case SELECT:
                selectImage.setImageResource(R.mipmap.selectindex_active_ghw);
                selectText.setTextColor(getResources().getColor(R.color.mainColor));
                // A new SelectFragment is built from the current searchList and added each time
                // this tab is picked, in place of the one before.
                fragmentTransaction.remove(selectFragment);
                selectFragment = SelectFragment.newInstance(searchList);
                fragmentTransaction.add(R.id.fragmentContent, selectFragment);
                fragmentTransaction.hide(mineFragment);
                fragmentTransaction.hide(businessFragment);
                fragmentTransaction.hide(homePageFragment).show(selectFragment);
                break;
        }
        fragmentTransaction.commit();
    }

    //初始化底部导航栏
    private void initImageText() {
        homePageImage.setImageResource(R.mipmap.homeindex_inactive_ghw);
        homePageText.setTextColor(getResources().getColor(R.color.navigray));
        mineImage.setImageResource(R.mipmap.mineindex_inactive_ghw);
        mineText.setTextColor(getResources().getColor(R.color.navigray));
        selectImage.setImageResource(R.mipmap.selectindex_inactive_ghw);
        selectText.setTextColor(getResources().getColor(R.color.navigray));
        businessImage.setImageResource(R.mipmap.businessindex_inactive_ghw);
        businessText.setTextColor(getResources().getColor(R.color.navigray));
    }

    //实现按两次才退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Acts only on the key-down event of the back key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Example: exitTime is 0, a press at 20000 ms shows the hint and stores 20000; a press
            // at 21000 ms is 1000 ms later, so the activity finishes and System.exit stops the
            // process; a press at 23000 ms would instead show the hint again.
            if((System.currentTimeMillis()-exitTime) > 2000){
                Toast.makeText(getApplicationContext(),this.getString(R.string.exit), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                this.finish();
                System.exit(0);
            }
            // Both branches return true, so the system's own back handling is skipped.
            flag = true;
        }else{
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
