/*
 * Builds an order for one product passed in the starting intent: the user sets a quantity and a
 * unit price, the screen shows the subtotal and a discounted total, and submitting posts the order
 * for the logged-in member, then opens PayActivity with the returned order id, trading amount and
 * balance. It relies on Cookie.StoreMember having been filled by a prior login, and starts a
 * request for the member's amount while being created. The unit price field is limited by an
 * InputFilter, afterTextChanged recomputes the total and records currentMoney, and the plus and
 * minus buttons recompute subtotal and total from the new quantity.
 */
package com.garvenor.swanapp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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
import com.garvenor.swanapp.R;
import com.garvenor.swanapp.model.AjaxResponse;
import com.garvenor.swanapp.model.Cookie;
import com.garvenor.swanapp.utils.StringUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Serves as its own TextWatcher for the unit price field; only afterTextChanged does any work.
 */
public class OrderSubmitActivity extends Activity implements TextWatcher
{
	@ViewInject(R.id.add_btn)
	private RelativeLayout add;
	@ViewInject(R.id.add_value)
	private TextView addValue;
	@ViewInject(R.id.count_value)
	private EditText count;
	@ViewInject(R.id.minus_btn)
	private RelativeLayout minus;
	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.phone_number)
	private TextView phoneNumber;
	@ViewInject(R.id.one_price)
	private EditText onePrice;
	@ViewInject(R.id.total)
	private TextView total;
	@ViewInject(R.id.txt_discount)
	private TextView txt_discount;
	private String productId;
	private String productName;
	private String productPrice;
	/**
	 * Read from the intent with a default of 1; used as a percentage in the totals (price × count
	 * × discount / 100) and divided by 10 for the label.
	 */
	private float discount;
	private LoadingProgressDialog dialog;
	/**
	 * Last accepted unit price text, changed only by afterTextChanged; it stays "0" until the user
	 * types, which makes orderSubmit refuse the order.
	 */
	private String currentMoney = "0";
	/**
	 * Set only from an OK getAmount response.
	 */
	private String amount;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_submit);
		ViewUtils.inject(this);
		productId = getIntent().getStringExtra("productId");
		productName = getIntent().getStringExtra("productName");
		productPrice = getIntent().getStringExtra("productPrice");
		discount = getIntent().getFloatExtra("discount", 1f);
		dialog = new LoadingProgressDialog(this);
		// For discount 85 the label reads "8.5折"; the default of 1 gives "0.1折".
		txt_discount.setText(discount / 10 + "折");
		// Asynchronous, so onCreate continues while it runs; Cookie.StoreMember must already be
		// set or getId throws.
		getAmount();
		name.setText(StringUtil.getToStringOrEmpty(productName));
		onePrice.addTextChangedListener(this);
		// The subtotal starts as the product price with two decimals, e.g. "12.5" shows as
		// "12.50".
		addValue.setText(String.format("%.2f", Double.parseDouble(StringUtil.getStringOr0(productPrice))));
		phoneNumber.setText(Cookie.StoreMember.getPhone());
		onePrice.setFilters(new InputFilter[] { filters });
	}

	@OnClick(R.id.add_btn)
	public void add(View v)
	{
		// The count is incremented before multiplying, so both figures use the new quantity: unit
		// 20, count 2 to 3, subtotal 60.00, and with discount 85 a total of 51.00.
		int countV = Integer.parseInt(StringUtil.getStringOr0(count.getText().toString()));
		count.setText(Integer.toString(++countV));
		double one = Double.parseDouble(StringUtil.getStringOr0(onePrice.getText().toString()));
		one = one * countV;
		addValue.setText(String.format("%.2f", Double.parseDouble(Double.toString(one))));
		total.setText(String.format("%.2f", Double.parseDouble(StringUtil.getToStringOrEmpty(one * discount / 100))));

	}

	@OnClick(R.id.minus_btn)
	public void minus(View v)
	{
		int countV = Integer.parseInt(StringUtil.getStringOr0(count.getText().toString()));
		// The button never takes the quantity below 1; at 1 nothing changes.
		if (countV > 1)
		{
			count.setText(Integer.toString(--countV));
			double one = Double.parseDouble(StringUtil.getStringOr0(onePrice.getText().toString()));
			one = one * countV;
			addValue.setText(String.format("%.2f", Double.parseDouble(Double.toString(one))));
			total.setText(String.format("%.2f", Double.parseDouble(StringUtil.getToStringOrEmpty(one * discount / 100))));
		}

	}

	@OnClick(R.id.order_submit)
	public void orderSubmit(View v)
	{
		// Checks stop at the first failure; once the phone text has at least 11 characters, the
		// one-character substring for the leading "1" check cannot go out of range.
		if (StringUtil.getToStringOrEmpty(phoneNumber.getText()).trim().equals(""))
		{
			Toast.makeText(this, "请您输入手机号码！", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.getToStringOrEmpty(phoneNumber.getText()).trim().length() < 11)
		{
			Toast.makeText(this, "手机号码长度为11位！", Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.getToStringOrEmpty(phoneNumber.getText()).trim().substring(0, 1).equals("1"))
		{
			Toast.makeText(this, "手机号码格式不正确！", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.getToStringOrEmpty(count.getText()).trim().equals("0") || StringUtil.getToStringOrEmpty(count.getText()).trim().equals(""))
		{
			Toast.makeText(this, "数量不可为空！", Toast.LENGTH_SHORT).show();
		} else if (onePrice.getText().toString().equals(""))
		{
			Toast.makeText(this, "请您输入金额！", Toast.LENGTH_SHORT).show();
		} else if (Float.parseFloat(currentMoney) == 0)
		{
			Toast.makeText(this, "金额不可为0！", Toast.LENGTH_SHORT).show();
		} else
		{
			dialog.show();
			final HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("quantity", count.getText().toString());
			params.addBodyParameter("memberId", Cookie.StoreMember.getId());
			params.addBodyParameter("productId", productId);
			// totalPrice carries the unit price text, while discountPrice carries the displayed
			// discounted total for the whole quantity.
			params.addBodyParameter("totalPrice", currentMoney);
			params.addBodyParameter("discountPrice", total.getText().toString());
			http.send(HttpRequest.HttpMethod.POST, this.getString(R.string.basePath) + "/app/order.json?s=" + Math.random(), params,
					new RequestCallBack<String>()
					{

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo)
						{
							try
							{
								AjaxResponse ajaxResponse;
								ObjectMapper objectMapper = new ObjectMapper();
								ajaxResponse = objectMapper.readValue(responseInfo.result, AjaxResponse.class);
								if (ajaxResponse.isOk())
								{
									DefaultHttpClient dh = (DefaultHttpClient) http.getHttpClient();
									// This client's cookies go into payCookeStore, a separate
									// field from the store saved at login.
									Cookie.payCookeStore = dh.getCookieStore();
									dialog.dismiss();
									Intent intent = new Intent(OrderSubmitActivity.this, PayActivity.class);
									intent.putExtra("orderId", (String) ajaxResponse.getReturnData().get("orderId"));
									intent.putExtra("tradingAmount",
											String.valueOf(((Map<String, Object>) ajaxResponse.getReturnData().get("order")).get("tradingAmount")));
									intent.putExtra("accountRemainMoney", String.valueOf(ajaxResponse.getReturnData().get("balance")));
									startActivity(intent);
									// Finishing removes this screen from the back stack, so
									// leaving PayActivity does not return here.
									OrderSubmitActivity.this.finish();
								} else if (ajaxResponse.isError())
								{
									dialog.dismiss();
									Toast.makeText(OrderSubmitActivity.this, "提交订单失败，请重试！", Toast.LENGTH_LONG).show();
								}
							} catch (Exception e)
							{
								e.printStackTrace();
								dialog.dismiss();
								Log.e("tag", "OrderSubmitActivity.orderSubmit onSuccess 数据错误" + e.getMessage());
								Toast.makeText(OrderSubmitActivity.this, "提交订单失败，请重试！", Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(HttpException e, String msg)
						{
							e.printStackTrace();
							Log.e("tag", "OrderSubmitActivity.orderSubmit onFailure 网络连接超时" + e.getMessage());
							dialog.dismiss();
							Toast.makeText(OrderSubmitActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
						}
					});
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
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

	@OnClick(R.id.backTextView)
	public void back(View v)
	{
		this.setResult(102);
		this.finish();
	}

	/**
	 * Posts the member id; on an OK response stores returnData's "amount" in the amount field, and
	 * the dialog is dismissed on OK, error, exception and network failure alike.
	 */
	public void getAmount()
	{
		dialog.show();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberId", Cookie.StoreMember.getId());
		http.send(HttpRequest.HttpMethod.POST, this.getString(R.string.basePath) + "/app/order/getAmount.json?s=" + Math.random(), params,
				new RequestCallBack<String>()
				{

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						try
						{
							ObjectMapper objectMapper = new ObjectMapper();
							AjaxResponse ajaxResponse = objectMapper.readValue(responseInfo.result, AjaxResponse.class);
							if (ajaxResponse.isOk())
							{
								// A non-string amount makes this cast throw, which lands in the
								// catch with a connection-error toast.
								amount = (String) ajaxResponse.getReturnData().get("amount");
							} else if (ajaxResponse.isError())
							{
								Toast.makeText(OrderSubmitActivity.this, "数据错误", Toast.LENGTH_LONG).show();
							}
							dialog.dismiss();
						} catch (Exception e)
						{
							e.printStackTrace();
							dialog.dismiss();
							Toast.makeText(OrderSubmitActivity.this, "网络连接错误，请重试", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(HttpException e, String msg)
					{
						e.printStackTrace();
						dialog.dismiss();
						Toast.makeText(OrderSubmitActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
		// A lone "." would fail parseFloat, so it is skipped and the total and currentMoney keep
		// their old values; otherwise total = price × count × discount / 100, e.g. "12.5" × 2 × 85
		// / 100 gives 21.25.
		if (!editable.toString().equals("."))
		{
			total.setText(String.format("%.2f", Float.parseFloat(StringUtil.getStringOr0(editable.toString()))
					* Integer.parseInt(StringUtil.getStringOr0(count.getText().toString())) * discount / 100));
			currentMoney = StringUtil.getStringOr0(editable.toString());
		}
	}

	// Rejects edits whose result is not up to 9 integer digits with at most 2 decimals
	InputFilter filters = new InputFilter()
	{
		// Rebuilds the text the edit would produce and tests it; returning null keeps the edit,
		// returning "" replaces the inserted characters with nothing.
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			String sourceText = source.toString();
			String destText = dest.toString();
			// An empty source means a deletion, so the replaced range is just cut out of the
			// current text.
			if ("".equals(sourceText) || end == 0)
			{
				destText = destText.substring(0, dstart) + destText.substring(dend, destText.length());
			} else
			{
				destText = destText.substring(0, dstart) + sourceText + destText.substring(dend, destText.length());
			}
			System.out.println(destText);
			// With "12.3" and "4" typed at the end, "12.34" matches and is kept; a further "5"
			// gives "12.345", which fails, so that keystroke is dropped.
			Pattern p = Pattern.compile("^\\d{0,9}(?:\\.\\d{0,2})?$");
			Matcher m = p.matcher(destText);
			if (m.find())
			{
				System.out.println("a" + destText);
				return null;
			}
			System.out.println("b" + dest.toString());
			return "";
		}
	};
}
