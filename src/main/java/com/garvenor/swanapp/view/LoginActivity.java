/*
 * Signs a user in by posting the trimmed username and an upper-case MD5 hex of the password to the
 * login endpoint. On an OK response it fills the static Cookie holder with this client's cookie
 * store, the base path and a Member built from the response, saves the credentials in the
 * "userInfo" preferences, and opens MainActivity. Fields and handlers are bound by xUtils
 * annotations, so ViewUtils.inject must run in onCreate before any handler reads username or
 * password. The back button, the back key and a successful login each set result code 102; the
 * register and find-password links open their own activities.
 */
package com.garvenor.swanapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.model.Member;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.view.main.MainActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

public class LoginActivity extends Activity
{
	/**
	 * Opened in onCreate as the private "userInfo" file; only a successful login writes to it.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Shown before the login request is sent and dismissed from the response callbacks.
	 */
	private LoadingProgressDialog dialog;
	@ViewInject(R.id.usernameEditText1)
	private EditText username;
	@ViewInject(R.id.passwordEditText1)
	private EditText password;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		dialog = new LoadingProgressDialog(this);
		sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Binds the @ViewInject fields and the @OnClick and @OnFocusChange handlers; until this
		// runs, username and password are null.
		ViewUtils.inject(this);
	}

	@OnClick(R.id.backTextView)
	public void back(View v)
	{
		// Same code as the back key and a successful login, so the caller gets 102 whichever way
		// this screen finishes.
		this.setResult(102);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		// Consumes the back key so the default handling does not also run; the result code is set
		// before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.setResult(102);
			this.finish();
			result = true;
		} else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@OnClick(R.id.registerTextView1)
	public void goUserAdd(View v)
	{
		Intent intent = new Intent(this, UserAddActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.findPasswordTextView1)
	public void goFindPassword(View v)
	{
		Intent intent = new Intent(this, ForgetPasswordActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.loginButton1)
	public void goMainActivity(final View v)
	{
		// Called directly with hasFocus false to force the keyboard closed, using the login
		// button's window token.
		hideSoftInputOnFocusChange(v, false);
		// Only emptiness is checked; a blank or all-space entry shows a toast and no request is
		// sent.
		if (StringUtil.getToStringOrEmpty(username.getText()).trim().equals(""))
		{
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
		} else if (StringUtil.getToStringOrEmpty(password.getText()).trim().equals(""))
		{
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
		} else
		{
			dialog.show();
			final HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("username", username.getText().toString().trim());
			// The password is trimmed before hashing, so leading or trailing spaces never reach
			// the hash.
			params.addBodyParameter("password", getMd5(password.getText().toString().trim()));
			// The random query value gives each request a distinct URL, e.g.
			// login.json?s=0.4172...; the send is asynchronous and the callbacks run after this
			// method has returned.
			http.send(HttpRequest.HttpMethod.POST, this.getString(R.string.basePath) + "/app/login.json?s=" + Math.random(), params,
					new RequestCallBack<String>()
					{
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo)
						{
							try
							{
								AjaxResponse ajaxResponse;
								ObjectMapper objectMapper = new ObjectMapper();
								// A parse failure, a failing cast or a null value below throws
								// into the catch, which dismisses the dialog and shows a generic
								// failure toast.
								ajaxResponse = objectMapper.readValue(responseInfo.result, AjaxResponse.class);
								if (ajaxResponse.isOk())
								{
									Map<String, String> map = (Map<String, String>) ajaxResponse.getReturnData().get("member");
									String regionName = (String) ajaxResponse.getReturnData().get("regionName");
									Gson gson = new Gson();
									// Round-trips the member map through JSON so Gson can bind it
									// onto Member's fields.
									Member member = gson.fromJson(gson.toJson(map), Member.class);
									member.setRegionName(regionName);
									// Read from this same HttpUtils client after the response, so
									// the store holds the cookies that client received;
									// OrderSubmitActivity later reads Cookie.StoreMember for the
									// member id and phone.
									DefaultHttpClient dh = (DefaultHttpClient) http.getHttpClient();
									Cookie.cookieStore = dh.getCookieStore();
									Cookie.basePath = LoginActivity.this.getString(R.string.basePath);
									Cookie.StoreMember = member;
									dialog.dismiss();
									LoginActivity.this.setResult(102);
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putString("userName", username.getText().toString().trim());
									// Saves the same hash that was sent, not the typed password.
									editor.putString("password", getMd5(password.getText().toString().trim()));
									editor.putBoolean("AUTO_ISCHECK", true).commit();
									editor.commit();

									Intent intent = new Intent(LoginActivity.this, MainActivity.class);
									startActivity(intent);
									finish();
								} else if (ajaxResponse.isError())
								{
									dialog.dismiss();
									// A null message throws here and lands in the catch, giving
									// the generic failure toast.
									if (ajaxResponse.getReturnMsg().equals(""))
									{
										Toast.makeText(LoginActivity.this, "手机号或密码不正确", Toast.LENGTH_LONG).show();
									}else{
										Toast.makeText(LoginActivity.this,
												ajaxResponse.getReturnMsg(),
												Toast.LENGTH_LONG).show();
									}

								}
							} catch (Exception e)
							{
								e.printStackTrace();
								dialog.dismiss();
								Toast.makeText(LoginActivity.this, "登录失败，请稍后重试！", Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(HttpException e, String msg)
						{
							e.printStackTrace();
							dialog.dismiss();
							Toast.makeText(LoginActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
						}
					});
		}

	}

	@OnFocusChange({ R.id.usernameEditText1, R.id.passwordEditText1 })
	public void hideSoftInputOnFocusChange(View view1, boolean hasFocus)
	{
		if (!hasFocus)
		{
			InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view1.getWindowToken(), 0);
		}
	}

	// Upper-case hex MD5 of the password, each char truncated to one byte
	private String getMd5(String pwd)
	{
		MessageDigest md;
		try
		{
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			// Without an MD5 provider the result is the empty string, which is then sent and saved
			// as the password.
			return "";
		}
		char[] charArray = pwd.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];
		byte[] digest = md.digest(byteArray);
		StringBuilder hexValue = new StringBuilder();

		for (int i = 0; i < digest.length; i++)
		{
			// Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255 and prints "ff";
			// values under 16 get a leading zero, so 10 prints "0a", and each of the 16 digest
			// bytes yields exactly two characters, 32 in all.
			int val = ((int) digest[i]) & 0xff;
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString().toUpperCase();
	}
}
