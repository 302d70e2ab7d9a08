/*
 * Lets the signed-in member edit nickname, usual address and gender, and replace the avatar.
 * onStart reads the member and the gender dictionary from the launching Intent and posts message
 * 1, which fills the fields and dismisses the loading dialog shown in onCreate. Tapping the
 * picture starts a gallery pick (request 1), whose result goes to the system crop action (request
 * 2); the cropped bitmap is shown, written to small.jpg in the app's files folder and uploaded at
 * once, and the returned URL is stored on Cookie.StoreMember. Saving validates the inputs, then
 * posts the text fields and the gender code mapped through genders, updating Cookie.StoreMember
 * and closing the screen on an ok reply.
 */
package com.garvenor.swanapp.view.main.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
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
import com.garvenor.swanapp.view.custom.WheelView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChangMyInformationActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Both image arguments are the same mipmap that the handler also sets when the member has no
	 * avatar.
	 */
	private ImageLoader imageLoader = new ImageLoader(this,
			R.mipmap.main_index_my_normal, R.mipmap.main_index_my_normal);
	/**
	 * Dictionary entries from the Intent extra "gender"; getGenderCode maps the label shown on
	 * screen (getDictValue) to the code sent to the server.
	 */
	private List<DictValue> genders;
	private ImageView MyBackButton;// 返回按钮
	private TextView changeMyPicture;// 添加图片
	private TextView saveMember;// 保存成员信息
	private TextView gender;// 个人性别
	private ImageView MyPicture;// 个人头像
	private EditText nicknameEditText;// 用户昵称
	private EditText regionNameEditText;// 所在城市
	private LoadingProgressDialog dialog;
	/**
	 * File URI of small.jpg under getFilesDir, set in startPhotoZoom; setImageToView writes the
	 * cropped bitmap to its path and getUploadParams reads the same path, so it must be set before
	 * request 2 returns.
	 */
	private Uri uritempFile;
	/**
	 * Gender labels for the wheel; being non-null also marks that onStart has already filled the
	 * fields once.
	 */
	private ArrayList<String> PLANETS;

	/**
	 * Label picked in the wheel, reset to the first item each time the gender dialog opens.
	 */
	private String genderName;
	/**
	 * Message 1 fills the fields from a Member in the message data; message 2 shows genderName on
	 * the gender label. Both end by dismissing the loading dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				Member  member= (Member) msg.getData().getSerializable("member");
				nicknameEditText.setText(member.getNickname());
				regionNameEditText.setText(member.getUsuallyAddress());
				// Without a gender to show, the label keeps its layout text, which checkEmpty
				// treats as "not chosen"; the darker colour marks a real value.
				if (!StringUtil.isNullOrEmpty(member.getGenderShow())) {
					gender.setTextColor(Color.parseColor("#515151"));
					gender.setText(member.getGenderShow());
				}
				if (StringUtil.isNullOrEmpty(member.getAvatar()))
					MyPicture.setImageResource(R.mipmap.main_index_my_normal);
				else
					imageLoader
							.loadImage(MyPicture,StringUtil.getToStringOrEmpty( member.getAvatar()));
				break;
			case 2:
				gender.setTextColor(Color.parseColor("#515151"));
				gender.setText(genderName);
				break;
			default:
				break;
			}
			// Runs for every message, so the first fill also closes the dialog shown in onCreate.
			dialog.dismiss();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chang_my_information);
		MyBackButton = (ImageView) findViewById(R.id.MyBackButton);
		MyBackButton.setOnClickListener(this);
		saveMember = (TextView) findViewById(R.id.saveMember);
		changeMyPicture = (TextView) findViewById(R.id.changeMyPicture);
		changeMyPicture.setOnClickListener(this);
		saveMember.setOnClickListener(this);
		nicknameEditText = (EditText) findViewById(R.id.nicknameEditText);
		regionNameEditText = (EditText) findViewById(R.id.regionNameEditText);
		gender = (TextView) findViewById(R.id.gender);
		gender.setOnClickListener(this);
		MyPicture = (ImageView) findViewById(R.id.MyPicture);
		MyPicture.setOnClickListener(this);
		dialog = new LoadingProgressDialog(this);
		// Stays visible until message 1 posted from onStart has been handled.
		dialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent data = getIntent();
		genders = (List<DictValue>) data.getSerializableExtra("gender");
		Bundle bundleData = data.getBundleExtra("member");
		// The member arrives nested: a Bundle extra "member" holding a Serializable under the same
		// key, next to the "genderList" labels.
		Member member = (Member) bundleData.getSerializable("member");
		if (PLANETS != null)
			return; // the fields were filled at the first start and may hold edits since
		PLANETS = bundleData.getStringArrayList("genderList");
		Message message = Message.obtain();
		message.what = 1;
		Bundle bundle = new Bundle();
		bundle.putSerializable("member",member);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.MyBackButton:
			finish();
			break;
		case R.id.saveMember:
			// checkEmpty toasts and blocks the request when the nickname is empty or no gender was
			// chosen.
			if (checkEmpty())
				new SaveDataThread().start();
			break;
		case R.id.MyPicture:// 修改成员头像
			// The picture and the changeMyPicture text start the same pick with request code 1,
			// which onActivityResult sends on to cropping.
			Intent intent = new Intent("android.intent.action.PICK");
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, 1);
			break;
		case R.id.changeMyPicture:// 修改成员头像
			Intent intent1 = new Intent("android.intent.action.PICK");
			intent1.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent1, 1);
			break;
		case R.id.gender:// 选择性别
			View outerView = LayoutInflater.from(this).inflate(
					R.layout.dialog_gender_select, null);
			WheelView wv = (WheelView) outerView
					.findViewById(R.id.genderWheelView);
			wv.setOffset(2);
			wv.setItems(PLANETS);
			wv.setSeletion(0);
			// Preset to the first label, so confirming without moving the wheel keeps that label.
			genderName = PLANETS.get(0);
			wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
				@Override
				public void onSelected(int selectedIndex, String item) {
					genderName = item;
				}
			});
			new AlertDialog.Builder(this)
					.setTitle("选择性别")
					.setView(outerView)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Handler case 2 reads genderName from the field, not from the
									// message data.
									Message message = Message.obtain();
									message.what=2;
									Bundle bundle = new Bundle();
									bundle.putString("gender",genderName);
									handler.sendMessage(message);
								}
							}).show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the gallery pick and request 2 the crop; only RESULT_CANCELED is skipped.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 1:// 拿到imageUri
				startPhotoZoom(data.getData());
				break;
			case 2:// 接受裁剪完的图片，
				// setImageToView must run before uploadFile because it writes the file the upload
				// sends.
				if (data != null)
					try {
						// 显示到控件上
						setImageToView(data);
						// 上传文件
						uploadFile();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 */
	public void startPhotoZoom(Uri uri) {
		// A null uri is only logged; the crop intent is still built and sent.
		if (uri == null) {
			Log.i("tag", "The uri is not exist.");
		}
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// 设置裁剪
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 320);
			intent.putExtra("outputY", 320);
			// Asks the crop app to put the bitmap in the "data" extra, which setImageToView reads.
			intent.putExtra("return-data", true);
			intent.putExtra("scale", true);// 黑边
			intent.putExtra("scaleUpIfNeeded", true);// 黑边
			uritempFile = Uri.parse("" + Uri.fromFile(this.getFilesDir())
					+ "/small.jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
					.toString());
			startActivityForResult(intent, 2);
		} catch (Exception e) {
			try {
				MediaStore.Images.Media.getBitmap(
						getContentResolver(), uri);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 显示裁剪之后的图片
	 *
	 * @param data
	 */
	private void setImageToView(Intent data) throws FileNotFoundException {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			MyPicture.setImageBitmap(photo);
			// the crop app cannot write into this app's folder: the picture it returns is what is uploaded
			try (FileOutputStream out = new FileOutputStream(uritempFile.getPath())) {
				// Quality 100; FileOutputStream truncates, so each crop replaces the previous
				// small.jpg.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True only when the nickname is non-empty and the gender label differs from the placeholder
	 * "设置性别"; the address may be empty.
	 */
	private boolean checkEmpty() {
		boolean isPass = false;
		if (StringUtil.isNullOrEmpty(nicknameEditText.getText().toString())) {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
		} else {
			if (gender.getText().toString().equals("设置性别")) {
				Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
			} else {
				isPass = true;
			}
		}
		return isPass;
	}

	/**
	 * 获取上传图片的params
	 */
	private RequestParams getUploadParams() {
		RequestParams params = new RequestParams();
		// The form field "upload" carries small.jpg as written by setImageToView.
		params.addBodyParameter("upload", new File(uritempFile.getPath()));
		return params;
	}

	/*上传文件方法*/
	private void uploadFile() {
		HttpUtils http = new HttpUtils();
		http.configCookieStore(Cookie.cookieStore);
		// The member id ends the path, e.g. id 42 posts to basePath +
		// "/app/member/uploadImages/42"; the shared cookie store keeps the login session.
		http.send(HttpRequest.HttpMethod.POST,
				Cookie.basePath + "/app/member/uploadImages/" + Cookie.StoreMember.getId(),
				getUploadParams(), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result, AjaxResponse.class);
							// On an ok reply the "fileUrl" from returnData is shown and stored on
							// StoreMember; a reply that is not ok changes nothing.
							if (ajaxResponse.isOk()) {
							    String url=ajaxResponse.getReturnData().get("fileUrl").toString();
								imageLoader.loadImage(url, MyPicture);
								Cookie.StoreMember.setAvatar(url);
								dialog.dismiss();
							}
						} catch (IOException e) {
							dialog.dismiss();
							e.printStackTrace();
							Log.e("tag", "ChangMyInformationActivity.uploadFile onSuccess 数据错误" + e.getMessage());
							Toast.makeText(ChangMyInformationActivity.this,
									"网络连接错误，请重试", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						dialog.dismiss();
						Log.e("tag", "ChangMyInformationActivity.uploadFile onFailure 网络连接超时" + error.getMessage());
						Toast.makeText(ChangMyInformationActivity.this,
								"网络连接超时，请重试", Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Only builds and sends the update request; the callbacks handle the outcome.
	 */
	class SaveDataThread extends Thread {
		@Override
		public void run() {
			super.run();
			HttpUtils http = new HttpUtils();
			http.configCookieStore(Cookie.cookieStore);
			http.send(HttpRequest.HttpMethod.POST,
					Cookie.basePath + "/app/member/updateMemberBaseInfo",
					getParams_2(), new RequestCallBack<String>() {
						@Override
						public void onSuccess(
								final ResponseInfo<String> responseInfo) {
							try {
								AjaxResponse ajaxResponse = new ObjectMapper()
										.readValue(responseInfo.result,
												AjaxResponse.class);
								if (ajaxResponse.isOk()) {
									Toast.makeText(ChangMyInformationActivity.this, "修改成功",
											Toast.LENGTH_SHORT).show();
									// StoreMember gets the same values that getParams_2 posted.
									Cookie.StoreMember.setNickname(nicknameEditText
											.getText().toString());
									Cookie.StoreMember.setGender(getGenderCode());
									Cookie.StoreMember.setUsuallyAddress(regionNameEditText.getText().toString());
									// An InterruptedException from this sleep falls to the generic
									// catch below.
									Thread.sleep(1000);
									dialog.dismiss();
									finish();
								}
							} catch (Exception e) {
								e.printStackTrace();
								dialog.dismiss();
								Log.e("tag", "ChangMyInformationActivity.SaveDataThread onSuccess 数据错误" + e.getMessage());
								Toast.makeText(ChangMyInformationActivity.this,
										"网络连接错误，请重试", Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							error.printStackTrace();
							dialog.dismiss();
							Log.e("tag", "ChangMyInformationActivity.SaveDataThread onFailure 网络连接超时" + error.getMessage());
							Toast.makeText(ChangMyInformationActivity.this,
									"网络连接超时，请重试", Toast.LENGTH_LONG).show();
						}
					});
		}
	}

	/**
	 * 获取更新数据的params
	 */
	private RequestParams getParams_2() {
		RequestParams params = new RequestParams();
		// The gender value is the dictionary code from getGenderCode, not the shown label.
		params.addBodyParameter("id", Cookie.StoreMember.getId());
		params.addBodyParameter("nickname", nicknameEditText.getText().toString());
		params.addBodyParameter("gender", getGenderCode());
		params.addBodyParameter("usuallyAddress",regionNameEditText.getText().toString());
		return params;
	}

	/**
	 * Linear search of genders for the entry whose dictValue equals the gender label; the first
	 * match's dictCode is returned, and null if no entry matches.
	 */
	private String getGenderCode() {
		String code = null;
		for (DictValue d : genders) {
			if (gender.getText().toString().equals(d.getDictValue())) {
				code = d.getDictCode();
				break;
			}
		}
		return code;
	}
}
