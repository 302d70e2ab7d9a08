/*
 * Shows a seller's details and photo grid. onCreate reads the "sellerId" extra and calls loadData
 * once, which POSTs it and binds the returned sellerInfo to the name, address, telephone and
 * business-hours views. The same seller image list feeds both the grid adapter and imageList of
 * picture URLs in the same order, so a grid position is also an index into imageList. Tapping a
 * cell opens ViewPageActivity with imageList and that position, and the back button closes with
 * result code 102.
 */
package com.garvenor.swanapp.view.main.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.adapter.ShopImagesAdapter;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Seller;
import com.garvenor.swanapp.model.SellerImage;
import com.garvenor.swanapp.view.LoadingProgressDialog;
import com.garvenor.swanapp.view.ViewPageActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商家详情显示更多图片的activity
 * 
 */
public class MoreShopDtsActivity extends Activity implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * 返回
	 */
	private LinearLayout back;


	/**
	 * The grid of seller photos; its touch listener keeps it from scrolling by itself.
	 */
	private GridView shopImg;

	private TextView shopMoreName;
	private TextView shopAddress;
	private TextView telephone;
	private TextView activeTime;
	private Long sellerId;
	private ShopImagesAdapter adapter;
	private LoadingProgressDialog dialog;
	private List<SellerImage> sellerImageList;

	/**
	 * Picture URLs in grid order, filled by loadData and passed whole to ViewPageActivity on each
	 * tap.
	 */
	private List<String> imageList = new ArrayList<String>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_more_dts);
		back = (LinearLayout) findViewById(R.id.shopDtsBack);
		back.setOnClickListener(this);
		shopImg = (GridView) findViewById(R.id.shopImg);
		shopImg.setOnItemClickListener(this);
		shopImg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Action 2 is MotionEvent.ACTION_MOVE, so returning true consumes drags and the
				// grid does not scroll; other actions return false and reach the grid's own
				// handling, so taps still select items.
				if (2 == event.getAction()) {
					return true;
				} else {
					return false;
				}
			}
		});
		shopMoreName = (TextView) findViewById(R.id.shopMoreName);
		shopAddress = (TextView) findViewById(R.id.shopAddress);
		telephone = (TextView) findViewById(R.id.telephone);
		activeTime = (TextView) findViewById(R.id.activeTime);
		// getLong yields 0 when the extras hold no "sellerId"; loadData sends the boxed value as
		// text.
		sellerId = this.getIntent().getExtras().getLong("sellerId");
		dialog = new LoadingProgressDialog(this);
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopDtsBack:
			this.setResult(102);
			this.finish();
			break;
		}
	}

	/**
	 * 初始化商家详情页面显示
	 */
	private void loadData() {
		dialog.show();
		HttpUtils http = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		// Sent as a form field; the random query value makes each request URL distinct, so no
		// cached response is reused.
		requestParams.addBodyParameter("sellerId", sellerId.toString());
		http.send(HttpRequest.HttpMethod.POST,
				getString(R.string.basePath)
						+ "/app/seller/appSeller/seller.json?s=" + Math.random(),
				requestParams, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
							try{
							AjaxResponse ajaxResponse = new ObjectMapper()
									.readValue(
											responseInfo.result,
											AjaxResponse.class);
							if(ajaxResponse.isOk()) {
								Map<String, Object> map = ajaxResponse.getReturnData();
								Gson gson = new Gson();
								// sellerInfo is serialized back to JSON and parsed again so Gson
								// can bind it to Seller.
								Seller sellerInfo = gson.fromJson(gson.toJson(map.get("sellerInfo")), Seller.class);
								shopMoreName.setText(sellerInfo.getSellerName());
								shopAddress.setText(sellerInfo.getDetailAddress());
								telephone.setText(sellerInfo.getTelephone());
								activeTime.setText(sellerInfo.getBusinessHours());

								sellerImageList = sellerInfo.getSellerImageList();
								// Built from the same list the adapter gets on the next line, so
								// URL order matches cell order.
								for(SellerImage temp : sellerImageList){
									imageList.add(temp.getPictureUrl());
								}
								adapter = new ShopImagesAdapter(MoreShopDtsActivity.this, sellerInfo.getSellerImageList());
								shopImg.setAdapter(adapter);
								dialog.dismiss();
							} else {
								// On a non-ok response the server's returnMsg is shown, and the
								// fields keep their layout defaults.
								dialog.dismiss();
								Toast.makeText(MoreShopDtsActivity.this, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
							}

							}catch (Exception e){
								e.printStackTrace();
								Toast.makeText(MoreShopDtsActivity.this, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
								Log.e("tag","MoreShopDtsActivity.loadData onSuccess 数据错误"+e.getMessage());
								dialog.dismiss();
							}
					}

                    @Override
                    public void onFailure(HttpException e, String s) {
						e.printStackTrace();
						Log.e("tag","MoreShopDtsActivity.loadData onFailure 网络连接超时"+e.getMessage());
                        Toast.makeText(MoreShopDtsActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ViewPageActivity.class);
		Bundle data = new Bundle();
		// The whole URL list goes in a Bundle under "imageData" with the tapped position as
		// "index", so the receiving activity gets every URL and the tapped index.
		data.putSerializable("imageList", (Serializable) imageList);
		intent.putExtra("imageData", data);
		intent.putExtra("index", position);
		startActivity(intent);
	}
}
