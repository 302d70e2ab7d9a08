/*
 * Lets the user pick a city, either from a list loaded from the server or from the city found by
 * Baidu location, and saves the choice to the "locationSave" preferences before finishing.
 * onCreate configures the LocationClient, wires the views and starts DataThread, whose HTTP
 * callback fills data and oldData and posts INIT_DATA to handler, which builds the adapter and
 * closes the loading dialog. Edits to the search text filter data in place from oldData and post
 * SEARCH so the list redraws. Location results arrive as message 10, and handler writes the city
 * into locationName, which the GPS row later saves with an id looked up in oldData.
 */
package com.garvenor.swanapp.view.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.rey.material.widget.EditText;
import com.rey.material.widget.TextView;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.adapter.LocationSwitchAdapter;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Location;
import com.garvenor.swanapp.service.LocationService;
import com.garvenor.swanapp.utils.PinyinUtil;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.view.LoadingProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class LocationSwitchActivity extends Activity{
    private SharedPreferences sharedPreferences;

    /**
     * Full region list from the server; filtering only reads it and never changes it, so clearing
     * the search can restore every entry.
     */
    private List<Location> oldData = new ArrayList<>();
    /**
     * List the adapter shows; it is the same object the adapter was built with, so filtering must
     * clear and refill it rather than assign a new list.
     */
    private List<Location> data;
    private LocationSwitchAdapter adapter;
    private LoadingProgressDialog dialog;
    private StickyListHeadersListView locationList;
    private LinearLayout searchCityBack;
    private LinearLayout gpsLocation;
    private TextView locationName;
    private EditText searchText;

    /**
     * Message codes for handler; location updates use the literal 10 as a third code.
     */
    private final int INIT_DATA = 2;
    private final int SEARCH = 1;

    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = this.getSharedPreferences("locationSave", Context.MODE_PRIVATE);

        //初始化百度sdk和百度定位
        SDKInitializer.initialize(getApplicationContext());
        //声明LocationClient类
        mLocationClient = new LocationClient(this);
        //注册监听函数
        mLocationClient.registerLocationListener( myListener );
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setEnableSimulateGps(true);
        // Address details are requested because MyLocationListener reads only getCity() from each
        // result.
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setScanSpan(9999999);
        option.setServiceName("com.baidu.location.service_v2.9");
        option.disableCache(false);
        //需将配置好的LocationClientOption对象，通过setLocOption方法传递给LocationClient对象使用
        mLocationClient.setLocOption(option);

        setContentView(R.layout.activity_location_switch);
        locationList = (StickyListHeadersListView)this.findViewById(R.id.locationList);
        locationList.setOnItemClickListener(new LocationListItemClickListener());

        searchCityBack = (LinearLayout)this.findViewById(R.id.searchCityBack);
        searchCityBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        locationName = (TextView)this.findViewById(R.id.locationName);
        gpsLocation = (LinearLayout)this.findViewById(R.id.gpsLocation);
        gpsLocation.setOnClickListener(new GpsSelectListener());

        searchText = (EditText)this.findViewById(R.id.searchText);
        searchText.addTextChangedListener(new TextChangeLister());

        // The request is sent asynchronously; its callback fills data and oldData and posts
        // INIT_DATA, which dismisses the dialog shown just below.
        new DataThread().start();

        dialog = new LoadingProgressDialog(this);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates start here, after the listener and options were set in onCreate; each
        // result reaches handler as message 10.
        mLocationClient.start();
    }

    /**
     * Refills locations with the oldData entries whose name contains serText, or whose
     * PinyinUtil.getPingYin form contains that of serText, keeping oldData's order. For example,
     * names Aa, Ab and Ba with serText A keep Aa and Ab by the literal test, and Ba stays only if
     * the pinyin test matches.
     */
    private void getDataSub(List<Location> locations, String serText){
        locations.clear();
        for(Location location : this.oldData){
            if(location.getName().contains(serText)){
                locations.add(location);
            }else if(PinyinUtil.getPingYin(location.getName()).contains(PinyinUtil.getPingYin(serText))){
                locations.add(location);
            }
        }
    }

    /**
     * Finds the id of the oldData entry that matches the shown GPS city, either exactly or with
     * the shown text's last character dropped; every entry is checked, so the last match wins, and
     * "" is returned when none match. For example, shown text Abc matches an entry named Abc or
     * one named Ab.
     */
    private String getGPSLocationId(){
        String locationId = "";
        String locationNameValue = locationName.getText().toString();
        for(Location location : this.oldData){
            if(locationNameValue.equals(location.getName())){
                locationId = String.valueOf(location.getId());
            }else{
                if(locationNameValue.substring(0,locationNameValue.length()-1).equals(location.getName())){
                    locationId = String.valueOf(location.getId());
                }
            }
        }
        return locationId;
    }

    /**
     * Created on the activity's thread, so handleMessage runs there and can touch views and the
     * adapter even when messages come from the HTTP or location callbacks.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
                case SEARCH:
                    // TextChangeLister has already changed data in place, so only a redraw is
                    // needed.
                    adapter.notifyDataSetChanged();
                    break;
                case INIT_DATA:
                    adapter = new LocationSwitchAdapter(LocationSwitchActivity.this, data);
                    locationList.setAdapter(adapter);
                    dialog.dismiss();
                    break;
                case 10:
                    String location = msg.getData().getString("location");
                    // Only a non-empty city ending in 市 is shown, with that last character
                    // removed; any other value leaves locationName unchanged.
                    if(!StringUtil.getToStringOrEmpty(location).equals("") && location.substring(location.length()-1).equals("市")){
                        locationName.setText(location.substring(0,location.length() - 1));
                    }
                    break;
            }
        }
    };

    private class TextChangeLister implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Until INIT_DATA arrives, the adapter and data are still null, so edits made while
            // the list loads are ignored.
            if (adapter == null) {
                return; // the list is not loaded yet
            }
            String serText = searchText.getText().toString();
            if("".equals(serText)){
                data.clear();
                // An empty search restores the full list by copying oldData back into data.
                data.addAll(new ArrayList<Location>(oldData));
            }else{
                getDataSub(data, serText);
            }
            // The redraw goes through handler like the other view updates.
            handler.sendEmptyMessage(SEARCH);
        }
    }

    private class LocationListItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // position indexes data, the list as currently filtered, so the saved name and id are
            // those of the row tapped.
            editor.putString("locationName", data.get(position).getName());
            editor.putString("locationId", String.valueOf(data.get(position).getId()));
            // commit writes synchronously, so the choice is stored before finish runs.
            editor.commit();
            finish();
        }
    }

    private class GpsSelectListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Saves whatever text locationName holds, which may be its text from before any
            // location arrived, with an id that is "" when getGPSLocationId finds no match.
            editor.putString("locationName", locationName.getText().toString());
            editor.putString("locationId", getGPSLocationId());
            editor.commit();
            finish();
        }
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Passes the city through handler as message 10 instead of setting the view here, so
            // the view is changed only in handleMessage.
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("location", location.getCity());
            message.setData(bundle);
            message.what = 10;
            handler.sendMessage(message);
        }
    }

    class DataThread extends Thread{
        @Override
        public void run() {
            final HttpUtils http = new HttpUtils();
            final LocationService locationService = new LocationService();
            // The basePath resource supplies the server root; the request carries no parameters.
            String url = getString(R.string.basePath) + "/app/region/getReginListByLevel2";
            http.send(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try{
                        AjaxResponse ajaxResponse = new ObjectMapper().readValue(responseInfo.result, AjaxResponse.class);
                        if(ajaxResponse.isOk()){
                            // The "regionList" entry of returnData is read as a list of maps and
                            // turned into Location models by LocationService.
                            List<Map<String,Object>> map = (List<Map<String,Object>>)ajaxResponse.getReturnData().get("regionList");
                            data = locationService.convertToModel(map);
                            // oldData gets its own copy so later in-place filtering of data leaves
                            // it whole.
                            oldData = new ArrayList<>(data);
                            handler.sendEmptyMessage(INIT_DATA);
                        } else {
                            Toast.makeText(LocationSwitchActivity.this, ajaxResponse.getReturnMsg(), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    } catch (Exception e){
                        Toast.makeText(LocationSwitchActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Toast.makeText(LocationSwitchActivity.this, "网络连接超时，请重试", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });
        }
    };
}
