/*
 * Shows one seller's position on a Baidu map. The launching intent supplies a name, a longitude
 * and a latitude. setView first calls initLocation, which places the location dot and zooms the
 * camera onto that point, and then draws a marker and a text label at the same spot. The activity
 * forwards its resume, pause and destroy callbacks to the map view, and the search icon closes the
 * screen with result code 102.
 */
package com.garvenor.swanapp.view.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.garvenor.swanapp.R;

public class MapActivity extends Activity {
	private MapView mapView;
	private BaiduMap baiduMap;
	private ImageView searchCityImg;
	/**
	 * Holds the "longitude" extra, while laty holds "latitude"; every LatLng below is built as
	 * (laty, latx).
	 */
	private double latx;
	private double laty;
	String sellerName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK is initialized before setContentView because the layout inflates a
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_map);
		mapView = (MapView) findViewById(R.id.mapView);
		baiduMap = mapView.getMap();
		searchCityImg = (ImageView) findViewById(R.id.Search_city_img);
		// Returns result code 102 to the caller and closes the map.
		searchCityImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(102);
				finish();
			}
		});
		// Requires the intent to carry extras, since getExtras() is dereferenced directly; setView
		// must run after these three reads because it draws with them.
		sellerName=getIntent().getExtras().getString("sellerName");
		latx=getIntent().getExtras().getDouble("longitude");
		laty=getIntent().getExtras().getDouble("latitude");
		setView();
	}

	private void initLocation() {
		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);
		// 构造定位数据
		MyLocationData locData = new MyLocationData.Builder()
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.accuracy(100).direction(90).latitude(laty)
				.longitude(latx).build();

		// 获取最大缩放级别
		float f = baiduMap.getMaxZoomLevel();
		// 设置定位数据
		baiduMap.setMyLocationData(locData);
		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);

		/* 定位到商家位置 */
		LatLng ll = new LatLng(laty, latx);
		// Zooms to two levels below the map's maximum, so a maximum of 21 gives zoom 19, centred
		// on the seller.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, f - 2);
		baiduMap.animateMapStatus(u);
	}
	public void setView(){
		initLocation();
		/* 地图类型 NONE:无地图 NORMAL:普通地图 SATELLITE:卫星地图 */
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		/* 交通状况 */
		baiduMap.setTrafficEnabled(true);
		//标注点
		LatLng point = new LatLng(laty, latx);
		BitmapDescriptor bitmap=BitmapDescriptorFactory.fromResource(R.drawable.position);
		//构建MarkerOption，用于在地图上添加Marker  
		OverlayOptions option=new MarkerOptions().position(point).icon(bitmap);
		baiduMap.addOverlay(option);
		//文字显示
        LatLng llText=new LatLng(laty,latx);
		// The text overlay uses the same coordinate as the marker, so the seller's name is drawn
		// on top of the pin.
		OverlayOptions textOption=new TextOptions().bgColor(0xAAFFFF00).fontSize(28).fontColor(0xFFFF00FF).text(sellerName).rotate(0).position(llText);
		baiduMap.addOverlay(textOption);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onDestroy tolerates a null mapView, while onResume and onPause rely on onCreate having
		// assigned it.
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}
}
