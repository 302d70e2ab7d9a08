/*
 * Builds the "mine" tab: a grid of entries that open order lists, comments, follows, messages,
 * settings, assets, points and the profile. Each entry is guarded by Cookie.StoreMember being
 * non-null and otherwise opens LoginActivity. Launches go through the hosting activity with
 * request code 1011, and most first record MainActivity.MINE in MainActivity.RETURN_INDEX.
 * onResume refreshes the avatar and nickname from the shared Cookie.StoreMember every time the tab
 * comes back, so a login or logout done in another screen shows up without rebuilding the view.
 */
package com.garvenor.swanapp.view.main;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.model.Member;
import com.garvenor.swanapp.utils.ImageLoader;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.view.LoginActivity;
import com.garvenor.swanapp.view.SystemMessageActivity;
import com.garvenor.swanapp.view.SystemSettingActivity;
import com.garvenor.swanapp.view.main.mine.MineIntegralActivity;
import com.garvenor.swanapp.view.main.mine.MyAssetActivity;
import com.garvenor.swanapp.view.main.mine.MyCommentsActivity;
import com.garvenor.swanapp.view.main.mine.MyInformationActivity;
import com.garvenor.swanapp.view.main.mine.MyOrderActivity;
import com.garvenor.swanapp.view.main.mine.MyWatchActivity;
import com.garvenor.swanapp.view.main.mine.WaitCommentsActivity;

public class MineFragment extends Fragment {
	/**
	 * Assigned in onStart, after onCreateView has wired the listeners; the listeners only read it
	 * when clicked, by which time onStart has run.
	 */
	private Context context;
	private LinearLayout waitPay;
	private LinearLayout waitUse;
	private LinearLayout waitEvaluate;
	private LinearLayout returnMoney;
	private RelativeLayout myInformation;
	private LinearLayout my_watch;
	private TextView My_loginName;
    private LinearLayout My_comment;
    private RelativeLayout My_setting;
    private RelativeLayout myOder;
    private RelativeLayout myWaitComments;
    private RelativeLayout myAsset;
    private RelativeLayout myIntegral;
	private ImageView My_head;
	private ImageView my_goBack;
	private ImageView message;
	/**
	 * Rebuilt on every onResume rather than once per view.
	 */
	private ImageLoader imageLoader;

	@Override
	public void onStart() {
		super.onStart();
		context=getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Stored in the view field declared further down, because onResume looks up the header
		// views through it again.
		view = inflater.inflate(R.layout.fragment_main_mine, container,false);
		 myInformation = (RelativeLayout) view.findViewById(R.id.goMyHead);
		 myInformation.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View v) {
           if(Cookie.StoreMember!=null){
           // Every launch from this tab sets MainActivity.RETURN_INDEX to MINE first; keep that when
           // adding entries.
           MainActivity.RETURN_INDEX=MainActivity.MINE;
       	Intent intent=new Intent(context,MyInformationActivity.class);
       	// Started through getActivity() rather than the fragment, so the result for request 1011
       	// is delivered to the hosting activity's onActivityResult.
       	getActivity().startActivityForResult(intent,1011);
           }else{
              //跳转到登录或注册界面
               goLogin();
           }
       }
   });
		 waitPay=(LinearLayout)view.findViewById(R.id.waitPay);
		 waitPay.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if(Cookie.StoreMember==null){
                   //跳转到登录或注册界面
                   goLogin();
               }else{
                   MainActivity.RETURN_INDEX=MainActivity.MINE;
               	Intent intent=new Intent(context,MyOrderActivity.class);
               	// The order type goes as a String built from a MyOrderActivity constant, so the
               	// receiver must read the "flag" extra as a string; this entry opens the
               	// waiting-for-payment list.
               	intent.putExtra("flag", String.valueOf(MyOrderActivity.WAITING_PAY));
               	getActivity().startActivityForResult(intent,1011);
               }
           }
       });
		 waitUse=(LinearLayout)view.findViewById(R.id.waitUse);
		 waitUse.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if(Cookie.StoreMember==null){
                   //跳转到登录或注册界面
                   goLogin();
               }else{
                   MainActivity.RETURN_INDEX=MainActivity.MINE;
               	Intent intent=new Intent(context,MyOrderActivity.class);
               	// Same MyOrderActivity screen as the payment entry, differing only in the flag,
               	// here MyOrderActivity.USE.
               	intent.putExtra("flag", String.valueOf(MyOrderActivity.USE));
               	getActivity().startActivityForResult(intent,1011);
               }
           }
       });
		 waitEvaluate=(LinearLayout)view.findViewById(R.id.waitEvaluate);
		 waitEvaluate.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if(Cookie.StoreMember==null){
                   //跳转到登录或注册界面
                   goLogin();
               }else{
                   MainActivity.RETURN_INDEX=MainActivity.MINE;
               		// Opens the same WaitCommentsActivity as the myWaitComments row further down,
               		// with no extra.
               		Intent intent=new Intent(context,WaitCommentsActivity.class);
               		getActivity().startActivityForResult(intent,1011);
               }
           }
       });
		 returnMoney=(LinearLayout)view.findViewById(R.id.returnMoney);
		 returnMoney.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if(Cookie.StoreMember==null){
                   //跳转到登录或注册界面
                   goLogin();
               }else{
                   MainActivity.RETURN_INDEX=MainActivity.MINE;
               	Intent intent=new Intent(context,MyOrderActivity.class);
               	// Uses MyOrderActivity.BACK_ORDER as the flag, giving a third list from the same
               	// order screen.
               	intent.putExtra("flag", String.valueOf(MyOrderActivity.BACK_ORDER));
               	getActivity().startActivityForResult(intent,1011);
               }
           }
       });
		 
		 my_watch=(LinearLayout)view.findViewById(R.id.my_watch);
		 my_watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Cookie.StoreMember==null){
                    //跳转到登录或注册界面
                    goLogin();
                }else{
                MainActivity.RETURN_INDEX=MainActivity.MINE;
            	Intent intent=new Intent(context,MyWatchActivity.class);
            	getActivity().startActivityForResult(intent,1011);
                }
            }
        });
		 
		 myOder=(RelativeLayout)view.findViewById(R.id.myOrder);
		 myOder.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  if(Cookie.StoreMember==null){
                      //跳转到登录或注册界面
                      goLogin();
                  }else{
                  	Intent intent=new Intent(context,MyOrderActivity.class);
                  	intent.putExtra("flag", String.valueOf(MyOrderActivity.ALL));
                      MainActivity.RETURN_INDEX=MainActivity.MINE;
                  	// Unlike the other entries this uses startActivity, so no result for request
                  	// 1011 comes back from the full order list; it passes MyOrderActivity.ALL as
                  	// the flag.
                  	getActivity().startActivity(intent);
                  }
              }
          });
		 My_comment=(LinearLayout)view.findViewById(R.id.My_comment);
		 My_comment.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if(Cookie.StoreMember==null){
                   //跳转到登录或注册界面
                   goLogin();
               }else{
            	   MainActivity.RETURN_INDEX=MainActivity.MINE;
               	Intent intent=new Intent(context,MyCommentsActivity.class);
               	getActivity().startActivityForResult(intent,1011);
               }
           }
       });
		 message=(ImageView)view.findViewById(R.id.message_logo);
		 message.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if(Cookie.StoreMember==null){
                   //跳转到登录或注册界面
                   goLogin();
               }else{
                   MainActivity.RETURN_INDEX=MainActivity.MINE;
               	Intent intent=new Intent(context,SystemMessageActivity.class);
               	getActivity().startActivityForResult(intent,1011);
               }
           }
       });
		 My_setting=(RelativeLayout)view.findViewById(R.id.My_setting);
		 My_setting.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The only entry with no login check: settings open whether or not
               // Cookie.StoreMember is set.
               MainActivity.RETURN_INDEX=MainActivity.MINE;
            	Intent intent=new Intent(context,SystemSettingActivity.class);
            	getActivity().startActivityForResult(intent,1011);
           }
       });
		 myWaitComments=(RelativeLayout)view.findViewById(R.id.My_waitComments);
		 myWaitComments.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if(Cookie.StoreMember!=null){
                 	MainActivity.RETURN_INDEX=MainActivity.MINE;
                 	Intent intent=new Intent(context,WaitCommentsActivity.class);
                 	getActivity().startActivityForResult(intent,1011);
                 }else{
                 	 goLogin();
                 }
             }
         });
		 myAsset=(RelativeLayout)view.findViewById(R.id.myAsset);
		 myAsset.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if(Cookie.StoreMember!=null){
                 	// Here the intent is built before RETURN_INDEX is set; the order does not
                 	// matter because nothing reads the index between the two steps.
                 	Intent intent=new Intent(context,MyAssetActivity.class);
                 	MainActivity.RETURN_INDEX=MainActivity.MINE;
                 	getActivity().startActivityForResult(intent,1011);
                 }else{
                 	 goLogin();
                 }
             }
         });
		 myIntegral=(RelativeLayout)view.findViewById(R.id.myIntegral);
		 myIntegral.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if(Cookie.StoreMember!=null){
                 	Intent intent=new Intent(context,MineIntegralActivity.class);
                 	MainActivity.RETURN_INDEX=MainActivity.MINE;
                 	getActivity().startActivityForResult(intent,1011);
                 }else{
                 	 goLogin();
                 }
             }
         });
		return view;
	}

//跳转到登录或注册界面
      private void goLogin(){
          Intent intent=new Intent(context,LoginActivity.class);
          // Unlike the guarded entries this leaves MainActivity.RETURN_INDEX unchanged, and it
          // also reports to the hosting activity under request code 1011.
          getActivity().startActivityForResult(intent, 1011);
      }
	/**
	 * Shared between onCreateView, which inflates it, and onResume, which reads the header views
	 * from it.
	 */
	private View view;


	@Override
	public void onResume() {
		super.onResume();
		Member member =Cookie.StoreMember;
		// The same drawable is passed for both image arguments.
		imageLoader = new ImageLoader(getActivity()
				.getApplicationContext(), R.mipmap.main_index_my_normal, R.mipmap.main_index_my_normal);
	    // Looked up again on each resume through the stored view, so onCreateView must have run
	    // before this.
	    My_head=(ImageView)view.findViewById(R.id.My_head);
	    My_loginName=(TextView)view.findViewById(R.id.My_loginName);
		// Default label when no member is logged in.
		String nickName ="点击登录";
		// Reset to the default icon before checking the member, so after a logout the previous
		// user's avatar does not stay on screen.
		My_head.setImageResource(R.mipmap.main_index_my_normal);
			if (member != null) {
				// With no avatar the default icon stays; otherwise the image is fetched from the
				// avatar value.
				if (StringUtil.isNullOrEmpty(member.getAvatar())) { // 头像
					My_head.setImageResource(R.mipmap.main_index_my_normal);
				} else {
					imageLoader.loadImage(My_head, StringUtil.getToStringOrEmpty(member.getAvatar()));
				}
				StringUtil.getToStringOrEmpty(member.getUsuallyAddress());
				// The nickname replaces the login prompt once a member exists.
				nickName = StringUtil
						.getToStringOrEmpty(member.getNickname());
				HttpUtils http = new HttpUtils();
				member.getId();
				member.getId();
				http.configCookieStore(Cookie.cookieStore);
			}
			// A logged-in member whose nickname comes back empty sees the "please fill in
			// nickname" prompt instead. For example, a null member keeps "点击登录", and a member with
			// an empty nickname gets "请填写昵称".
			if (nickName.equals("")) {
				nickName = "请填写昵称";
			}
			My_loginName.setText(nickName);
	}

}
