/*
 * Registers a new account by phone number and then logs straight in. The user first asks for an
 * SMS code through GetMessageThread; the server returns the code, which is kept in
 * verificationCode, while a 60-second countdown locks the button and the phone field. doRegister
 * checks the form locally, posts the registration and, once the server accepts it, starts a
 * prepared thread that posts the same phone number and MD5 password to the login endpoint. A
 * successful login stores the session in Cookie, saves the credentials in the "userInfo"
 * preferences and opens MainActivity. A single LoadingProgressDialog is shared by all three
 * requests and is dismissed by whichever callback ends a request chain.
 */
package com.garvenor.swanapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.rey.material.widget.CheckBox;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.model.Member;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.utils.TextViewTimerUtil;
import com.garvenor.swanapp.view.main.MainActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

public class UserAddActivity extends Activity{

	/**
	 * Holds the phone number, which is typed into the view whose id is emailEditText.
	 */
	@ViewInject(R.id.emailEditText)
	private EditText phone;
	
	@ViewInject(R.id.passwordEditText)
	private EditText password;
	
	@ViewInject(R.id.confirmPasswordEditText)
	private EditText confirmPassword;
	
	/**
	 * Holds the SMS code the user types; validate compares it with verificationCode.
	 */
	@ViewInject(R.id.usernameEditText)
	private EditText message;	 
	
	@ViewInject(R.id.messageBtn)
	private Button messageBtn;
	
	@ViewInject(R.id.switches_cb1)
	private CheckBox checkBox;
	
	private LoadingProgressDialog dialog;
	
	private SharedPreferences sharedPreferences;
	
	private Long time;
	
	/**
	 * Set from the server's reply when a code is sent; it stays null until then, so validate
	 * rejects registration before any code has been requested.
	 */
	private String verificationCode;
	
	private TextViewTimerUtil textViewTimerUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_user_add);
	    ViewUtils.inject(this);
	    dialog=new LoadingProgressDialog(this);
	    // This is the same preference file that a successful login writes the user name, hashed
	    // password and AUTO_ISCHECK flag into.
	    sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
	    textViewTimerUtil=new TextViewTimerUtil(this,messageBtn);
	    // beginCountdown greys out and disables the button; endCountdown restores its colour and
	    // text and re-enables the phone field, which GetMessageThread disables so that the number
	    // cannot change while a code is pending.
	    textViewTimerUtil.setCountdownCallback(new TextViewTimerUtil.CountdownCallback() {
			
			@Override
			public void endCountdown() {
				UserAddActivity.this.messageBtn.setEnabled(true);
				UserAddActivity.this.messageBtn.setBackgroundColor(getResources().getColor(R.color.mainColor));
				UserAddActivity.this.messageBtn.setText("获取验证码");
				UserAddActivity.this.phone.setEnabled(true);
			}
			
			@Override
			public void beginCountdown() {
				UserAddActivity.this.messageBtn.setEnabled(false);
				UserAddActivity.this.messageBtn.setBackgroundColor(Color.GRAY);
			}
		});
	    time=0L;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
            if (keyCode == KeyEvent.KEYCODE_BACK) { 
            	UserAddActivity.this.setResult(102);
            	UserAddActivity.this.finish();
                return true;
            }
            else
            {
                return super.onKeyDown(keyCode, event);
            }
    }
	
	@OnClick(R.id.usernameText)
    public void goLogin(View view) {
     	// The link back to login behaves like the Back key: it sets result 102 and finishes.
     	UserAddActivity.this.setResult(102);
     	UserAddActivity.this.finish();
    }
	
	@OnClick(R.id.registered)
	public void getMesssage(View view) {
		// The phone number is checked before the dialog is shown, so an invalid number only
		// produces a toast and no request.
		if(validatePhone()){
			dialog.show();
				GetMessageThread getMessageThread=new GetMessageThread();
				getMessageThread.start();
			
			
		};
	}
	
	@OnClick(R.id.loginButton)
	public void doRegister(View view) {

		// Because && short-circuits, validatePhone runs only if validate passes, so the user sees
		// one error toast at a time, with code and password problems reported first.
		if(validate()&&validatePhone()){
			
			 // 注册成功后执行的登录线程
			 final Thread t =new Thread(new Runnable() {   
			    @Override
			    public void run() {
			     final HttpUtils loginHttp = new HttpUtils();
			        final RequestParams loginParams = new RequestParams();
			        loginParams.addBodyParameter("username", phone.getText().toString().trim());
			        // The password is sent as the uppercase MD5 hex of the trimmed text, the same
			        // hash used at registration, so the login matches what was just stored.
			        loginParams.addBodyParameter("password",getMd5(password.getText().toString().trim()));

			        loginHttp.send(HttpRequest.HttpMethod.POST, 
			                       UserAddActivity.this.getString(R.string.basePath)+"/app/login.json?s="+Math.random(),
			                       loginParams, 
			                       new RequestCallBack<String>() {

			                @Override
			                public void onSuccess(ResponseInfo<String> responseInfo) {
			                    try {
			                        ObjectMapper mapper = new ObjectMapper();
			                        AjaxResponse ajaxResponse = mapper.readValue(responseInfo.result, AjaxResponse.class);
			    					if (ajaxResponse.isOk()) {
			                            // returnData is expected to hold a "member" map and a
			                            // separate "regionName"; the map goes through a Gson round
			                            // trip into Member, and the region name is then set on it.
			                            Map map = (Map) ajaxResponse.getReturnData().get("member");
			                            String regionName=(String) ajaxResponse.getReturnData().get("regionName");
			                            Gson gson = new Gson();
			                            
			                            Member member = gson.fromJson(gson.toJson(map), Member.class);
										member.setRegionName(regionName);
			                            // The cast gives access to this client's cookie store; it
			                            // is kept in the static Cookie fields together with the
			                            // base path and the member, so later requests can reuse
			                            // the session.
			                            DefaultHttpClient dh = (DefaultHttpClient) loginHttp.getHttpClient();
			                            Cookie.cookieStore = dh.getCookieStore();
			                            Cookie.basePath = UserAddActivity.this.getString(R.string.basePath);
			                            Cookie.StoreMember = member;                          
			                            dialog.dismiss();
			                            UserAddActivity.this.setResult(102);
			                            SharedPreferences.Editor editor = sharedPreferences.edit();
			                            editor.putString("userName",phone.getText().toString().trim());
			                            editor.putString("password", getMd5(password.getText().toString().trim()));
										// All three puts share one editor, so this commit writes
										// all three values; the commit that follows has nothing
										// new to write.
										editor.putBoolean("AUTO_ISCHECK", true)
												.commit();
			                            editor.commit();
			                            dialog.dismiss();
			                            Intent intent = new Intent(UserAddActivity.this,MainActivity.class);
			                     		UserAddActivity.this.startActivity(intent);
			                     		UserAddActivity.this.finish();
			                        }else if(ajaxResponse.isError()){
			                        	dialog.dismiss();
										// If the server gives an empty message, a generic "wrong
										// phone or password" toast is shown instead.
										if(ajaxResponse.getReturnMsg().equals("")){
											Toast.makeText(UserAddActivity.this, "手机号或密码不正确", Toast.LENGTH_LONG).show();
										}else{
											Toast.makeText(UserAddActivity.this, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
										}
			                        	
									}
			                    }catch (Exception e) {
			                        e.printStackTrace();
			                        dialog.dismiss();
			                        Toast.makeText(UserAddActivity.this, "登录失败，请稍后重试！", Toast.LENGTH_LONG).show();
			                    }
			                }

			                @Override
			                public void onFailure(HttpException e, String s) {
			                    e.printStackTrace();
			                    dialog.dismiss();
	                        	Toast.makeText(UserAddActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
			                }
			            });
			        }
			    });      
			    // The dialog is shown before the registration request; on success it stays up
			    // through the login and is dismissed only by the login callbacks.
			    dialog.show();
			    
				RequestParams params = new RequestParams();
		    	params.addBodyParameter("phone", phone.getText().toString().trim());
		    	params.addBodyParameter("password",getMd5(password.getText().toString().trim()));
		    	HttpUtils http = new HttpUtils();
	        	http.send(HttpRequest.HttpMethod.POST, 
	        			  UserAddActivity.this.getString(R.string.basePath)+"/app/userRegistered.json?s="+Math.random(),
	        			  params,
	        			  new RequestCallBack<String>() {

	        				@Override
	        				public void onSuccess(ResponseInfo<String> responseInfo) {
	        					try {
	        						ObjectMapper mapper = new ObjectMapper();
	        						AjaxResponse ajaxResponse = mapper.readValue(responseInfo.result, AjaxResponse.class);
	        						if (ajaxResponse.isOk()) {
	        							Toast.makeText(UserAddActivity.this, "注册成功", Toast.LENGTH_LONG).show();
	        							// t is a new local thread on every click, so start is
	        							// called at most once for each thread.
	        							t.start();
	        						}else if(ajaxResponse.isError()){
										Toast.makeText(UserAddActivity.this, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
										dialog.dismiss();
									}
	        					} catch (Exception e) {
	        						e.printStackTrace();
	        						Toast.makeText(UserAddActivity.this, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
	        						dialog.dismiss();
	        					}
	        				}

	        				@Override
	        				public void onFailure(HttpException e, String s) {
	        					e.printStackTrace();
	        					Toast.makeText(UserAddActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
	        					dialog.dismiss();
	        				}
	        			 });
	        	System.out.println("执行登录");
	        	System.out.println("执行登录已结束");
			}
	}
	
	class GetMessageThread extends Thread {
        @Override
        public void run() {           	
        	   	RequestParams params = new RequestParams();
            	// The number is sent untrimmed here, while the registration and login requests
            	// trim it.
            	params.addBodyParameter("mobile", phone.getText().toString());
            
            	HttpUtils http = new HttpUtils();
            	http.send(HttpRequest.HttpMethod.POST, 
            			  UserAddActivity.this.getString(R.string.basePath)+"/app/userRegistered/sendShortMessage.json?s="+Math.random(),
            			  params,
            			  new RequestCallBack<String>() {

            				@Override
            				public void onSuccess(ResponseInfo<String> responseInfo) {
            					try {
            						ObjectMapper mapper = new ObjectMapper();
            						AjaxResponse ajaxResponse = mapper.readValue(responseInfo.result, AjaxResponse.class);
            						if (ajaxResponse.isOk()) {
            							Toast.makeText(UserAddActivity.this, "验证码已发送，请查收", Toast.LENGTH_LONG).show();
            							// This is the value validate checks the typed code
            							// against.
            							verificationCode=(String) ajaxResponse.getReturnData().get("verificationCode");
            							time=System.currentTimeMillis();
            							// Starts the countdown whose begin and end callbacks, set
            							// up in onCreate, lock and later restore the button.
            							UserAddActivity.this.textViewTimerUtil.startCountdown(60, "", "s");
            							// Stays disabled until endCountdown, so the number used
            							// for registration is the one the code was sent to.
            							UserAddActivity.this.phone.setEnabled(false);
            							dialog.dismiss();
            						}else if(ajaxResponse.isError()){
                            			UserAddActivity.this.dialog.dismiss();
            							Toast.makeText(UserAddActivity.this, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
									}
            					} catch (Exception e) {
            						e.printStackTrace();
                                	Toast.makeText(UserAddActivity.this, "发送验证码失败", Toast.LENGTH_LONG).show();
                                	UserAddActivity.this.dialog.dismiss();
            					}
            				}

            				@Override
            				public void onFailure(HttpException e, String s) {
            					e.printStackTrace();
            					Toast.makeText(UserAddActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
            					UserAddActivity.this.dialog.dismiss();
            				}
            			});
        }
	}
	
	private boolean validatePhone(){
		boolean b=false;
		// Every check works on the trimmed text and each failure shows the same toast. Length of
		// at least 2 is checked before substring(1, 2), so short input cannot throw. For example,
		// "13812345678" passes (starts with 1, second digit 3, 11 digits); "12345678901" fails on
		// the second digit; "1381234567" fails on length.
		if(StringUtil.getToStringOrEmpty(phone.getText()).trim().equals("")||StringUtil.getToStringOrEmpty(phone.getText()).trim().length()<2||!StringUtil.getToStringOrEmpty(phone.getText()).trim().substring(0, 1).equals("1")){
			Toast.makeText(UserAddActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
		}else{
			String temp=StringUtil.getToStringOrEmpty(phone.getText()).trim().substring(1, 2);
			if(!temp.equals("3")&&!temp.equals("4")&&!temp.equals("5")&&!temp.equals("6")&&!temp.equals("7")&&!temp.equals("8")&&!temp.equals("9")){
				Toast.makeText(UserAddActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
			}else{
				if(StringUtil.getToStringOrEmpty(phone.getText()).trim().length()!=11){
					Toast.makeText(UserAddActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
				}else{
					b=true;
				}
			}
		}
		return b;
	}
	
	private boolean validate(){
		boolean b=false;
		// Checks run in order and stop at the first failure; the code is compared after trimming
		// both sides, so a typed " 4821 " matches a stored "4821".
		if(StringUtil.getToStringOrEmpty(verificationCode).trim().equals("")){
			Toast.makeText(this, "请获取验证码！", Toast.LENGTH_LONG).show();
		}else if(!StringUtil.getToStringOrEmpty(verificationCode).trim().equals(StringUtil.getToStringOrEmpty(message.getText()).trim())){
			Toast.makeText(this, "验证码输入错误！", Toast.LENGTH_LONG).show();
		}else if(StringUtil.getToStringOrEmpty(message.getText()).trim().equals("")){
			Toast.makeText(this, "请输入正确的验证号", Toast.LENGTH_LONG).show();
		}else if(StringUtil.getToStringOrEmpty(password.getText()).trim().equals("")||StringUtil.getToStringOrEmpty(confirmPassword.getText()).trim().equals("")){
			Toast.makeText(UserAddActivity.this, "密码字段不可为空", Toast.LENGTH_LONG).show();
		}else if(!StringUtil.getToStringOrEmpty(password.getText()).trim().equals(StringUtil.getToStringOrEmpty(confirmPassword.getText()).trim())){
			Toast.makeText(UserAddActivity.this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
        }else if (!checkBox.isChecked()) {
			Toast.makeText(this, "请选择同意条约", Toast.LENGTH_LONG).show();
		}else if (StringUtil.getToStringOrEmpty(password.getText()).length()<6) {
			Toast.makeText(this, "密码至少6位！", Toast.LENGTH_LONG).show();
		}  else {
			b=true;
		}
		return b;
	}
	
	/** 
    *  
    * @param mstr 
    *            要计算MD5的字符串 
    * @return 大写十六进制的MD5值 
    */  
   private String getMd5(String mstr) {  

   	 // If MD5 is unavailable, the method returns an empty string rather than throwing.
   	 MessageDigest md5 = null;  
       try {  
           md5 = MessageDigest.getInstance("MD5");  
       } catch (NoSuchAlgorithmException e) {  
       	
           e.printStackTrace();  
           return "";
       }  
      
       char [] charArray = mstr.toCharArray();  

       byte [] byteArray = new byte[charArray.length];  
       for(int i=0;i<charArray.length;i++){  
           // Each char is narrowed to its low 8 bits, so characters above U+00FF do not map one to
           // one; for ASCII text the bytes equal the ASCII codes.
           byteArray[i] = (byte)charArray[i];  
       }  
       byte [] md5Bytes = md5.digest(byteArray);  
      
       StringBuilder hexValue = new StringBuilder();   
       for (int i = 0; i < md5Bytes.length; i++) {  
           // The mask turns a signed byte into 0 to 255, so byte -1 becomes 255 and then "ff";
           // values below 16 get a leading zero, so 10 becomes "0a", which keeps the result at 32
           // characters before upper-casing.
           int val = ((int) md5Bytes[i]) & 0xff;  
           if (val < 16) {  
               hexValue.append("0");  
           }  
           hexValue.append(Integer.toHexString(val));  
       }  
      
       return hexValue.toString().toUpperCase();    
   }  
	
	@OnFocusChange({R.id.emailEditText,R.id.iconImage,R.id.usernameEditText,R.id.passwordEditText})
	public void hideSoftInputOnFocusChange(View view,boolean hasFocus){
		// The keyboard is hidden only when a listed view loses focus, using that view's own window
		// token.
		if(!hasFocus){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
