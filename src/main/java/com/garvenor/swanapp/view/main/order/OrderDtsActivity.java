/*
 * Shows one purchased sub-order. onCreate reads the "subOrderId" extra and calls loadData, which
 * GETs the order detail and turns each entry of returnData "commentDetail" into a MyOrderApp. That
 * list goes to the main-thread handler inside a Message bundle. The handler fills the header views
 * from the first entry and hands the whole list to UseCodeAdapter, which shows one use code per
 * entry. The field app holds the last parsed entry, and the product row click reads it to open
 * GoodsDetailActivity with its productId.
 */
package com.garvenor.swanapp.view.main.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.model.MyOrderApp;
import com.garvenor.swanapp.utils.ImageLoader;
import com.garvenor.swanapp.utils.ScorllListViewHeightCalculate;
import com.garvenor.swanapp.utils.StringUtil;
import com.garvenor.swanapp.view.LoadingProgressDialog;
import com.garvenor.swanapp.view.main.goods.GoodsDetailActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 已购买产品订单详情
 * 
 */
public class OrderDtsActivity extends Activity implements View.OnClickListener {

	private LinearLayout orderDtsBack;
	private ImageView imagePic;
	private TextView productName;
	private ListView groupNumber;
	private TextView orderTime;
	private TextView productNumber;
	private TextView productPrice;
	private TextView orderNumber;
	private ImageLoader imageLoader;
	/**
	 * Set only while a successful response is parsed, so it stays null until then; after a load it
	 * refers to the last entry of the list.
	 */
	private MyOrderApp app;
	private long subOrderId;
	private LinearLayout order;
	private Context context;
	private LoadingProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_dts);
		context = this;
		orderDtsBack = (LinearLayout) findViewById(R.id.orderDtsBack);
		orderDtsBack.setOnClickListener(this);
		imageLoader = new ImageLoader(this);
		imagePic = (ImageView) findViewById(R.id.imagePic);
		productName = (TextView) findViewById(R.id.productName);
		productNumber = (TextView) findViewById(R.id.productNumber);
		productPrice = (TextView) findViewById(R.id.productPrice);
		orderNumber = (TextView) findViewById(R.id.orderNumber);
		orderTime = (TextView) findViewById(R.id.orderTime);
		groupNumber = (ListView) findViewById(R.id.groupNumber);
		order = (LinearLayout) findViewById(R.id.order);
		order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (app == null) {
					return; // the order has not loaded
				}
				Intent intent = new Intent(context, GoodsDetailActivity.class);
				intent.putExtra("productId", app.getProductId());
				startActivity(intent);
			}
		});
		// getLongExtra falls back to 0 when the caller passed no "subOrderId", and the request
		// then asks for order 0.
		subOrderId = this.getIntent().getLongExtra("subOrderId", 0);
		dialog = new LoadingProgressDialog(context);
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderDtsBack:
			finish();
			break;
		}
	}

	private void loadData() {
		dialog.show();
		HttpUtils http = new HttpUtils();
		http.configCookieStore(Cookie.cookieStore);
		// The random number after "?" makes every request URL different, so no earlier cached
		// response is reused; cookies come from the static Cookie.cookieStore.
		http.send(HttpRequest.HttpMethod.GET, getString(R.string.basePath)
				+ "/app/member/getOrderDetail/" + subOrderId + "?"
				+ Math.random(), null, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				List<MyOrderApp> orderApps = new ArrayList<MyOrderApp>();
				AjaxResponse ajaxResponse = gson.fromJson(responseInfo.result,
						AjaxResponse.class);
				// On a non-ok response the server's returnMsg is shown as is, and the views keep
				// their layout defaults.
				if (ajaxResponse.isOk()) {
					List<Map> maps = (List<Map>) ajaxResponse.getReturnData()
							.get("commentDetail");
					for (Map map : maps) {
						// Each raw map is serialized back to JSON and parsed again so Gson can
						// bind it to MyOrderApp fields; the field app is overwritten on every
						// pass.
						app = gson.fromJson(gson.toJson(map), MyOrderApp.class);
						orderApps.add(app);
					}
					dialog.dismiss();
					Message message = Message.obtain();
					Bundle bundle = new Bundle();
					// The list crosses to the handler as a Serializable in the message bundle
					// under "orderDts", the key handleMessage reads.
					bundle.putSerializable("orderDts", (Serializable) orderApps);
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					dialog.dismiss();
					Toast.makeText(OrderDtsActivity.this, ajaxResponse.getReturnMsg(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
				dialog.dismiss();
				Toast.makeText(OrderDtsActivity.this, "网络连接超时，请重试",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * main looper, where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			List<MyOrderApp> apps = (List<MyOrderApp>) msg.getData().get(
					"orderDts");
			// Header fields come from the first entry only; every entry, the first included, also
			// becomes a row in groupNumber.
			MyOrderApp app = apps.get(0);
			imageLoader.loadImage(app.getImageUrl(), imagePic);
			productName.setText(app.getProductName());
			productNumber.setText("x" + app.getCount());
			productPrice.setText(app.getTotalPrice());
			orderTime.setText(app.getCreateTime());
			orderNumber.setText(app.getSubOrderId());
			UseCodeAdapter adapter = new UseCodeAdapter(apps);
			groupNumber.setAdapter(adapter);
			dialog.dismiss();
			// Runs after setAdapter, so the rows the adapter supplies are in place when it is
			// called.
			new ScorllListViewHeightCalculate().setListViewHeightBasedOnChildren(groupNumber);
		}
	};

	/**
	 * Binds each MyOrderApp to a row that shows only its use code.
	 */
	private class UseCodeAdapter extends BaseAdapter {

		private List<MyOrderApp> data;

		public UseCodeAdapter(List<MyOrderApp> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates use_code_item only when no recycled row is offered, and keeps the TextView
			// in a ViewHolder tag so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.use_code_item, null);
				viewHolder = new ViewHolder();
				viewHolder.securities = (TextView) convertView
						.findViewById(R.id.securities);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MyOrderApp myOrderApp = data.get(position);
			// getToStringOrEmpty lets a null status be compared without throwing; a status equal
			// to "已使用" draws the code with a strike-through line.
			if (StringUtil
					.getToStringOrEmpty(myOrderApp.getStatus())
					.equals("已使用")) {
				viewHolder.securities.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
			}
			viewHolder.securities.setText(myOrderApp.getUseCode());
			return convertView;
		}

		class ViewHolder {
			public TextView securities;
		}

	}
}
