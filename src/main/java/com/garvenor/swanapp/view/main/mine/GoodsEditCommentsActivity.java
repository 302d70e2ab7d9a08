/*
 * Lets a user edit an existing product comment. On start it fetches the saved comment for the
 * order item named in the launching intent, then fills the rating bar, text box and image grid
 * from it. The star level is kept in field i, set by the rating bar listener. The image count is
 * kept in k, and the add-photo paths refuse once it reaches five. The bitmaps list feeds the grid
 * adapter, while filePath holds only local files added in this session. Camera and gallery results
 * arrive in onActivityResult, which appends to both lists, and the save button posts the fields
 * and local files through FileUpLoadUtil.
 */
package com.garvenor.swanapp.view.main.mine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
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
import com.garvenor.swanapp.constant.GlobalParameter;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Comment;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.utils.FileUpLoadUtil;
import com.garvenor.swanapp.utils.ImageLoader;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.utils.WebImageLoader;
import com.garvenor.swanapp.view.LoadingProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 编辑点评：添加相册照片
 */
public class GoodsEditCommentsActivity extends Activity {
	@ViewInject(R.id.content)
	private EditText content;
	@ViewInject(R.id.Login_title_txt)
	private TextView title;
	@ViewInject(R.id.user_add)
	private TextView userAdd;
	@ViewInject(R.id.ratingBar1)
	private RatingBar ratingBar;
	@ViewInject(R.id.photoLayout)
	private RelativeLayout photoLayout;
	@ViewInject(R.id.LocalPhoto)
	private TextView localPhoto;
	@ViewInject(R.id.takePhoto)
	private ImageView takePhoto;
	@ViewInject(R.id.gridView1)
	private GridView gridview;
	@ViewInject(R.id.tip)
	private TextView tip;
	
	private WebImageLoader webImageLoader;
	private String productId;
	private String orderProductId;
	private boolean isShowDelete;
	/**
	 * Chosen star level, truncated from the rating bar; 0 means no star is chosen and blocks
	 * saving.
	 */
	private int i = 0;
	/**
	 * Number of images in the grid, counting both loaded web images and new photos; the add paths
	 * refuse at 5 and the delete mark lowers it.
	 */
	private int k = 0;
	private Comment comment;
	private ImageAdapter imageAdapter;
	/**
	 * Filesystem paths of photos added in this session; only these are uploaded on save.
	 */
	private List<String> filePath = new ArrayList<String>();
	/**
	 * Bitmaps shown by ImageAdapter, one per grid position, holding both loaded comment images and
	 * new photos.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private LoadingProgressDialog loadingProgressDialog;
	/**
	 * Last URI handed to the camera or returned by the gallery picker.
	 */
	private Uri uri;
	/**
	 * Path the camera is told to write to; onActivityResult decodes this file for request code 2.
	 */
	private String shopCommentsPhoto;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		comment = new Comment();
		imageAdapter = new ImageAdapter(this);
		setContentView(R.layout.activity_goods_edit_comments);
		ViewUtils.inject(this);
		gridview.setAdapter(imageAdapter);
		gridview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInputOnFocusChange(gridview, false);
				// Returning true only for ACTION_MOVE (2) consumes drag events so the grid does
				// not scroll, while other events still reach it; every touch first hides the
				// keyboard.
				return 2 == event.getAction();
			}
		});
        localPhoto.setVisibility(View.GONE);
        takePhoto.setVisibility(View.GONE);
        tip.setVisibility(View.GONE);
        photoLayout.setVisibility(View.GONE);
        
		title.setText("编辑点评");
		userAdd.setText("保存");
		// getExtras() must be non-null; a missing key leaves the id null, which String.valueOf
		// later sends as the text "null".
		productId = (String) getIntent().getExtras().get("productId");
		orderProductId = (String) getIntent().getExtras().get("orderProductId");

		userAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideSoftInputOnFocusChange(userAdd, false);

				// i stays 0 until the rating bar reports a star, either from the user or from
				// setRating when the loaded comment is applied.
				if (i == 0) {
					Toast.makeText(GoodsEditCommentsActivity.this,
							"请选择星级", Toast.LENGTH_SHORT).show();
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("memberId", Cookie.StoreMember.getId());
					map.put("content", content.getText().toString());
					map.put("starLevel", String.valueOf(i));
					map.put("productId", String.valueOf(productId));
					map.put("orderProductId", String.valueOf(orderProductId));
					map.put("isAnonymity", "0");
					map.put("status", "1");
					// Counts every grid image, loaded or new, while only the filePath entries are
					// uploaded.
					map.put("hasImage", bitmaps.isEmpty() ? "0" : "1");
					String time = getTime();
					map.put("createTime", time);
					// The HTTP verb is also sent as an ordinary form field.
					map.put("method", "POST");
					// Hands the target URL, the local file paths and the field map to
					// FileUpLoadUtil, and execute starts the upload.
					FileUpLoadUtil upload = new FileUpLoadUtil(Cookie.basePath
							+ "/app/myComment/editComment", filePath,
							GoodsEditCommentsActivity.this, true, map);
					upload.execute();
				}
			}
		});

		ratingBar.setMax(5);
		// Starting at 0 keeps i at 0 until a real rating arrives.
		ratingBar.setRating(0);
		ratingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar arg0, float arg1,
							boolean arg2) {
						hideSoftInputOnFocusChange(arg0, false);

						// 平均每一颗星星代表的星级数
						int numStars = arg0.getNumStars();
						float stepSize = ratingBar.getStepSize();
						// 获得星数
						i = (int) ratingBar.getRating();
					}
				});

		webImageLoader = new WebImageLoader(GoodsEditCommentsActivity.this);
		loadingProgressDialog = new LoadingProgressDialog(
				GoodsEditCommentsActivity.this);
		// The dialog stays up until the success or failure callback of loadComment dismisses it.
		loadingProgressDialog.show();
		loadComment();

	}

	/**
	 * EditText焦点发生变化的时候进行的操作
	 * 
	 * @param hasFocus
	 */
	@OnFocusChange(R.id.content)
	public void hideSoftInputOnFocusChange(View view, boolean hasFocus) {
		// Runs both as the focus callback for the content box and as a direct call with false from
		// other handlers, and a false value always hides the keyboard for that view's window.
		if (!hasFocus) {
			// 得到InputMethodManager的实例
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			//隐藏键盘
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

	}

	private void loadComment() {
		HttpUtils http = new HttpUtils();
		http.configCookieStore(Cookie.cookieStore);
		// The random number appended after & makes each request URL unique; the shared
		// Cookie.cookieStore supplies the cookies.
		http.send(HttpRequest.HttpMethod.GET, this.getString(R.string.basePath)
				+ "/p/commentFront/goMyComment?orderProductId="
				+ orderProductId + "&" + Math.random(),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							AjaxResponse ajaxResponse = new ObjectMapper()
									.readValue(responseInfo.result,
											AjaxResponse.class);
							// When isOk is false nothing is filled in and the form stays empty,
							// but the dialog is still dismissed below.
							if (ajaxResponse.isOk()) {
								Map rd = (Map) ajaxResponse.getReturnData().get(
										"commentFront");
								comment.setId(StringUtil.getToStringOrEmpty(rd
										.get("id")));
								comment.setProductId(StringUtil
										.getToStringOrEmpty(rd.get("productId")));
								comment.setStarLevel(StringUtil
										.getToStringOrEmpty(rd.get("starLevel")));
								comment.setContent(StringUtil.getToStringOrEmpty(rd
										.get("content")));
								comment.setCreateTime(StringUtil
										.getToStringOrEmpty(rd.get("createTime")));
								// A missing image list throws a NullPointerException in the loop,
								// which the catch turns into the retry toast.
								List<Map> imageList = (List<Map>) rd
										.get("commentFrontImageList");
								StringBuilder sb = new StringBuilder();
								for (Map map : imageList) {
									// URLs are joined with a trailing comma, so two images give
									// "a.jpg,b.jpg,"; setComment splits this back apart.
									sb.append(map.get("imageUrl")).append(",");
								}
								comment.setArrayImageURL(sb.toString());
								setComment();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("tag",
									"GoodsEditCommentsActivity.loadComment onSuccess 数据错误"
											+ e.getMessage());
							Toast.makeText(GoodsEditCommentsActivity.this,
									"网络连接错误，请重试", Toast.LENGTH_LONG).show();
						}
						// Reached after both the success path and a parse error, so the dialog
						// closes either way.
						loadingProgressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						Log.e("error", s);
						Log.e("tag",
								"GoodsEditCommentsActivity.loadComment onFailure 网络连接超时"
										+ e.getMessage());
						loadingProgressDialog.dismiss();
						Toast.makeText(GoodsEditCommentsActivity.this,
								"网络连接超时，请重试", Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Called from the loadComment callback; any exception here, such as parseFloat on a
	 * non-numeric starLevel, lands in that callback's catch.
	 */
	private void setComment() throws IOException {
		// setRating also notifies the rating listener, which copies the level into i.
		ratingBar.setRating(Float.parseFloat(comment.getStarLevel()));
		content.setText(comment.getContent());
		// Places the cursor after the loaded text.
		content.setSelection(content.getText().length());
		// k is rebuilt from zero to the number of loaded images.
		k=0;
		String arrayImageURl = comment.getArrayImageURL();
		if (!StringUtil.getToStringOrEmpty(arrayImageURl).equals("")) {
			// String.split drops trailing empty strings, so "a.jpg,b.jpg," yields two entries; the
			// check below skips any empty ones in between.
			String[] arr = arrayImageURl.split(",");
			for (String imageUrl : arr) {
				if (!"".equals(imageUrl)) {
					// Each image is fetched through WebImageLoader and appended in order, so grid
					// positions follow the server's image order.
					Bitmap bmp = this.webImageLoader
							.getBitMapByWebImageUrl(imageUrl);
					k++;
					bitmaps.add(bmp);
				}
			}
		}
		imageAdapter.notifyDataSetChanged();
	}

	/** 获取系统时间 */
	private String getTime() {
		// Gives month-day then hour:minute, with no year or seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		Date curDate = new Date();
		return sdf.format(curDate);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key finishes with result code 102 and consumes the key; the title-bar
			// return button finishes without setting a result, so the caller sees the default
			// RESULT_CANCELED.
			setResult(102);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Caches an inflated grid cell and its two image views; it is stored as the cell's tag for
	 * reuse.
	 */
	class ViewHolder {
		private ImageView deleteView;
		private View convertView;
		private ImageView img;
	}

	/**
	 * Reads the activity's bitmaps list directly, so changes to it show only after
	 * notifyDataSetChanged.
	 */
	public class ImageAdapter extends BaseAdapter {
		private boolean isShowDelete;
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		/**
		 * Switches the delete marks on every cell and redraws the grid.
		 */
		public void setIsShowDelete(boolean isShowDelete) {
			this.isShowDelete = isShowDelete;
			notifyDataSetChanged();
		}

		public int getCount() {
			return bitmaps.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// New cells are inflated once and tagged with their holder, and recycled cells reuse
			// the holder's views.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fragmet_grid_item, null);
				holder = new ViewHolder();
				holder.convertView = convertView;
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.deleteView = (ImageView) convertView
						.findViewById(R.id.delete_markView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (isShowDelete) {
				holder.deleteView.setVisibility(View.VISIBLE);
			} else {
				holder.deleteView.setVisibility(View.GONE);
			}
			// The listener is replaced each time a cell is bound, so its captured position always
			// matches the bitmap the cell currently shows.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes only the grid bitmap and lowers k, then hides the delete marks
					// again.
					bitmaps.remove(position);
					k--;
					imageAdapter.notifyDataSetChanged();
					setIsShowDelete(false);
				}
			});
			holder.img.setImageBitmap(bitmaps.get(position));
			return convertView;
		}
	}
	
	@OnClick(R.id.Login_title_return)
	public void returnFront(View view) {
		finish();
	}
	
	/**
	 * Numbers each file's parts from 0, so the path "/a/b/x.jpg" at index 0 becomes file0 with
	 * fileName0 "x.jpg".
	 */
	private void setFileParam(RequestParams param) {
		for (int i = 0; i < filePath.size(); i++) {
			param.addBodyParameter("file" + i, new File(filePath.get(i)));
			param.addBodyParameter("fileName" + i,
					filePath.get(i).substring(
							filePath.get(i).lastIndexOf("/") + 1));
		}
	}
	
	@OnClick(R.id.takePhoto)
	public void takePhoto(View view) {
		hideSoftInputOnFocusChange(view, false);
		// At five images no camera is launched.
		if (k >= 5) {
			Toast.makeText(this, getString(R.string.no_upload),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (shopCommentsPhoto != null) {

			}
			// A fresh UUID name for each capture keeps earlier photos from being overwritten, and
			// the parent directory is created if it is missing.
			shopCommentsPhoto = GlobalParameter.COMMENTS_PHOTO
					+ UUID.randomUUID() + ".jpg";
			File photo = new File(shopCommentsPhoto);
			File dir = photo.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}

			uri = Uri.fromFile(photo);
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// EXTRA_OUTPUT makes the camera write the image to shopCommentsPhoto, and request code
			// 2 routes the result in onActivityResult.
			startActivityForResult(intent1, 2);
		}
	}
	@OnClick(R.id.LocalPhoto)
	public void callLocalPhoto(View view) {
		hideSoftInputOnFocusChange(view, false);
		if (k >= 5) {
			Toast.makeText(this, getString(R.string.no_upload),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra("crop", true);
			intent.putExtra("return-data", true);
			// Request code 1 routes the picked image to the gallery branch of onActivityResult.
			startActivityForResult(intent, 1);
		}

	}
	/**
	 * Inside this method the Intent parameter is named i and hides the star-level field i. Results
	 * other than RESULT_OK are ignored.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);

		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				String imagePath = "";
				uri = i.getData();
				System.out.println(uri.getPath());
				ContentResolver cr = this.getContentResolver();
				InputStream inputStream = null;
				try {
					// If the stream cannot be opened, the exception is only printed and a null
					// stream goes to getSmallBitmap.
					inputStream = cr.openInputStream(uri);
				} catch (FileNotFoundException FileNotFound) {
					FileNotFound.printStackTrace();
				}

				Bitmap bmp = ImageLoader.getSmallBitmap(inputStream);
				try {
					// Resolves a filesystem path for the upload; the bitmap above is already
					// decoded from the stream.
					if (DocumentsContract.isDocumentUri(this, uri)) {

						String wholeID = DocumentsContract.getDocumentId(uri);
						// Media document ids have a type:number form, so "image:42" gives id "42",
						// which is then looked up by _ID in external media.
						String id = wholeID.split(":")[1];
						String[] column = { MediaStore.Images.Media.DATA };

						String sel = MediaStore.Images.Media._ID + "=?";

						Cursor cursor = this
								.getContentResolver()
								.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										column, sel, new String[] { id }, null);

						int columnIndex = cursor.getColumnIndex(column[0]);

						if (cursor.moveToFirst()) {
							imagePath = cursor.getString(columnIndex);
						}
						cursor.close();

					} else {

						// Other content URIs are asked for their DATA column directly; the result
						// of moveToFirst is not checked, so an empty cursor throws and falls to
						// the catch.
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = this.getContentResolver()
								.query(uri, proj, null, null, null);

						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

						actualimagecursor.moveToFirst();
						imagePath = actualimagecursor
								.getString(actual_image_column_index);
						actualimagecursor.close();
					}

				} catch (final Throwable t) {
					// Catching Throwable also catches Errors, and it catches NullPointerExceptions
					// from a null cursor or an id without a colon. With an authority, the direct
					// DATA query is retried; without one, as for a file URI, the URI path itself
					// is used.
					if (!StringUtil.isNullOrEmpty(uri.getAuthority())) {

						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = this.getContentResolver()
								.query(uri, proj, null, null, null);

						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

						actualimagecursor.moveToFirst();
						imagePath = actualimagecursor
								.getString(actual_image_column_index);
						actualimagecursor.close();
					} else {
						imagePath = uri.getPath();
					}

				}
				// The limit is checked again before the image is added, and at five the picked
				// image is dropped.
				if (k >= 5) {
					Toast.makeText(this, getString(R.string.no_upload),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					filePath.add(imagePath);
					bitmaps.add(bmp);
					k++;
					imageAdapter.notifyDataSetChanged();
					// Each successful pick replaces the grid click listener with one that toasts
					// the tapped position.
					gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View v,
								int position, long id) {
							Toast.makeText(GoodsEditCommentsActivity.this, "" + position, Toast.LENGTH_SHORT).show();
						}

					});
				}

			} else if (requestCode == 2) {
				if (k >= 5) {
					Toast.makeText(this, getString(R.string.no_upload),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					k++;
					// Decodes the file the camera wrote with BitmapFactory directly, rather than
					// through ImageLoader as the gallery branch does.
					bitmaps.add(BitmapFactory.decodeFile(shopCommentsPhoto));
					imageAdapter.notifyDataSetChanged();
					filePath.add(shopCommentsPhoto);
					// The camera branch installs a click listener that does nothing, which
					// replaces any listener set by a gallery pick.
					gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		                public void onItemClick(AdapterView<?> parent, View v,
		                        int position, long id) {
		                	
		                }

		            });
				}
			}
		}
	}
}
