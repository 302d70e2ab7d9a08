/*
 * Lets the user switch push notifications on or off and keeps that choice in the local settings
 * store. onCreate injects the views, loads the Setting through SystemSettingDbService and shows
 * the matching switch image. Each tap flips the value and resumes or stops JPush at once, while
 * saveChange writes the Setting back only when the user leaves by the back arrow or the Back key.
 * Both of those exits also set result code 102.
 */
package com.garvenor.swanapp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.Setting;
import com.garvenor.swanapp.service.SystemSettingDbService;

public class SystemSettingActivity extends Activity{

	/**
	 * 开启
	 */
	public static final String open="1";
	/**
	 * 关闭
	 */
	public static final String close="0";
	
	@ViewInject(R.id.activityBtn)
	private ImageView activityBtn;
	
	@ViewInject(R.id.GoBackButton)
	private ImageView goBackButton;
	
	private SystemSettingDbService systemSettingDbService;
	
	private Setting setting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_setting);
	    // Must run before goBackButton or activityBtn is used, because both fields stay null until
	    // the annotations are processed here.
	    ViewUtils.inject(this);
	    goBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SystemSettingActivity.this.setResult(102);
				SystemSettingActivity.this.saveChange();
				SystemSettingActivity.this.finish();
			}
		});
	    systemSettingDbService=new SystemSettingDbService(this);
	    // The loaded Setting is kept in a field and edited in place by taps, so saveChange writes
	    // whatever state the last tap left.
	    setting=systemSettingDbService.getSetting();
	    activityBtn.setImageResource(setting.getActivity().equals(open)?R.drawable.turn_on:R.drawable.turn_off);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
            if (keyCode == KeyEvent.KEYCODE_BACK) { 
            	SystemSettingActivity.this.setResult(102);
            	// Saving happens before finish so the toggled state is stored whenever the user
            	// leaves by Back.
            	SystemSettingActivity.this.saveChange();
            	SystemSettingActivity.this.finish();
                return true;
            }
            else
            {
                return super.onKeyDown(keyCode, event);
            }
    }
    
    @OnClick(R.id.activityBtn)
	public void changeActivityState(View view){
    	// Flips between "1" and "0"; a stored value that is neither becomes "1" on the first tap.
    	this.setting.setActivity(this.setting.getActivity().equals(open)?close:open);
    	activityBtn.setImageResource(setting.getActivity().equals(open)?R.drawable.turn_on:R.drawable.turn_off);
    	// JPush follows the new value immediately, even though the database is only updated when
    	// the screen is left.
    	if(setting.getActivity().equals(open)){
    		JPushInterface.resumePush(getApplicationContext());
    	}else{
    		JPushInterface.stopPush(getApplicationContext());
    	}
	}
    
    public void saveChange(){
    	systemSettingDbService.setSetting(setting);
    }
}
