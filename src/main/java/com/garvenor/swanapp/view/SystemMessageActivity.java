/*
 * Shows a list of system messages fetched from the server. onCreate binds the list view, starts
 * DataThread, wires the back arrow and shows a loading dialog. DataThread sends a GET request
 * whose callback parses the reply, rebuilds dataList, installs a new SystemMessageListAdapter and
 * dismisses the dialog. Leaving by the back arrow or the Back key sets result code 102 before
 * finishing. onNewIntent runs onCreate again, so the whole setup and the request are repeated.
 */
package com.garvenor.swanapp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.garvenor.swanapp.adapter.SystemMessageListAdapter;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.AppSystemMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SystemMessageActivity extends Activity{
	
	
	private ImageView goBackButton;
	
	/**
	 * Replaced rather than appended to on each successful load, so the adapter only ever holds the
	 * messages from the latest reply.
	 */
	private List<AppSystemMessage> dataList = new ArrayList<AppSystemMessage>();
	
	private SystemMessageListAdapter systemMessageListAdapter;
	
	private ListView listView;
	
	private LoadingProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_system_message);
	    
	    listView = (ListView)findViewById(R.id.SystemMessageListView);
	    loadData();
	    goBackButton = (ImageView)findViewById(R.id.GoBackButton);
		goBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Result code 102 is also what the Back key sets, so the calling activity sees the
				// same result whichever way the user leaves.
				SystemMessageActivity.this.setResult(102);
				SystemMessageActivity.this.finish();
			}
		});
		dialog=new LoadingProgressDialog(this);
		dialog.show();
	    
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passing null means there is no saved state; the content view is set again, the views are
		// rebound, a new request is sent and another loading dialog is shown.
		onCreate(null);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
            // Returning true consumes the key, so the framework's own Back handling does not run
            // as well as this finish.
            if (keyCode == KeyEvent.KEYCODE_BACK) { 
            	SystemMessageActivity.this.setResult(102);
            	SystemMessageActivity.this.finish();
                return true;
            }
            else
            {
                return super.onKeyDown(keyCode, event);
            }
    }
	
	private void loadData() {
   	 DataThread dataThread = new DataThread();
   	 dataThread.start();
    }

	class DataThread extends Thread {
        @Override
        public void run() {
        	HttpUtils http = new HttpUtils();
        	RequestParams params = new RequestParams();
        	// The random s parameter gives each request a different URL.
        	http.send(HttpRequest.HttpMethod.GET, 
        			  SystemMessageActivity.this.getString(R.string.basePath)+"/app/systemMessageTime.json?s="+Math.random(),
        			  params,
        			  new RequestCallBack<String>() {

        				@Override
        				public void onSuccess(ResponseInfo<String> responseInfo) {
        					try {
        						ObjectMapper mapper = new ObjectMapper();
        						// Jackson reads the reply into the AjaxResponse envelope; a reply
        						// that is neither ok nor error leaves the list unchanged and shows
        						// no message.
        						AjaxResponse ajaxResponse = mapper.readValue(responseInfo.result, AjaxResponse.class);
        						if (ajaxResponse.isOk()) {
        							Gson gson = new Gson();
        							// The rows are expected as a list of maps under
        							// "systemMessageTimeList"; if that key is missing, the loop
        							// throws and the catch below shows the connection-error toast.
        							List<Map> list = (List<Map>) ajaxResponse.getReturnData().get("systemMessageTimeList");
        							dataList = new ArrayList<AppSystemMessage>();
        							for (Map m : list) {
        								
        								// Each loose map is written back to JSON and read again by
        								// Gson, which turns it into a typed AppSystemMessage by
        								// matching field names.
        								AppSystemMessage appSystemMessage = gson.fromJson(gson.toJson(m), AppSystemMessage.class);
        								
        								dataList.add(appSystemMessage);
									}
        							systemMessageListAdapter = new SystemMessageListAdapter(SystemMessageActivity.this,dataList);
        							listView.setAdapter(systemMessageListAdapter);
        							
        							dialog.dismiss();
        						}else if(ajaxResponse.isError()){
									Toast.makeText(SystemMessageActivity.this, "数据错误", Toast.LENGTH_LONG).show();
								}
        					} catch (Exception e) {
        						// Any exception from parsing, casting or binding the adapter lands
        						// here, so malformed data is reported as a network error.
        						Toast.makeText(SystemMessageActivity.this, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
        					}
        				}

        				@Override
        				public void onFailure(HttpException e, String s) {
        					e.printStackTrace();
        					// Reached for transport failures such as timeouts, as opposed to
        					// replies that arrive but cannot be parsed.
        					Toast.makeText(SystemMessageActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
        				}
        			 });
        }
	}

}
