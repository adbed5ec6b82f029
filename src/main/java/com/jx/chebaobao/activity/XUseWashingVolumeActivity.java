/*
 * Lists the customer's usable vouchers and hands the chosen one back to the caller. One background
 * task first reads the product's sale price for the "productId" extra, then fetches the voucher
 * list. The price it stores is used later when a voucher row is tapped. If the price lookup
 * throws, the task returns null and the screen shows the network error, so no list appears without
 * a price. Each voucher becomes a tappable row added to llGong. A tap sets the result and closes
 * the screen.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用洗车券: lists the customer's vouchers. A tap returns the voucher to BZhiFuActivity with
 * result code 10 and the extras "price" (the amount left to pay: the product's price less the
 * voucher's value, as the server charges it) and "VoucherItemId".
 */
public class XUseWashingVolumeActivity extends Activity {
	private Button back_washing;
	private LinearLayout llGong;
	private Dialog pb;
	/**
	 * Written in doInBackground before the voucher list is fetched, and read only by row taps.
	 * Rows exist only after onPostExecute, so the value is set by the time any row is tapped.
	 */
	private double productPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_use_washing_volume);
		back_washing = (Button) findViewById(R.id.back_washing);
		llGong = (LinearLayout) findViewById(R.id.llGong);
		back_washing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pb = Z_PopuWindou.createLoadingDialog(this, "");
		task();
	}

	private void task() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				pb.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				// Data is itself a JSON string, so it is parsed a second time to reach
				// ProductSalePrice.
				try {
					productPrice = new JSONObject(new JSONObject(WebResponse.GetProductInfo(getIntent()
							.getStringExtra("productId"), EApplication.getCustomerId(), "", ""))
							.getString("Data")).getDouble("ProductSalePrice");
				} catch (Exception e) {
					return null;
				}
				// A null from here also ends as the network-error toast, the same as a failed
				// price lookup.
				return WebResponse.getUseWashing(EApplication.getCustomerId(), "", "");
			}

			@Override
			protected void onPostExecute(String result) {
				pb.dismiss();
				if (result == null) {
					Toast.makeText(XUseWashingVolumeActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject js = new JSONObject(result);
					// An error reply counts as no vouchers.
					JSONArray array = js.getString("MesssageType").equals("OK") ? js
							.getJSONArray("Data") : new JSONArray();
					// An empty list and a non-OK reply give the same "no vouchers" toast and leave
					// the layout empty.
					if (array.length() == 0) {
						Toast.makeText(XUseWashingVolumeActivity.this, "暂无可用的洗车券", Toast.LENGTH_SHORT).show();
						return;
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						addVoucher(item.getString("VoucherItemId"), item.getString("VoucherName"),
								item.getString("VoucherPrice"), item.getString("EndTime"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	// 每张洗车券一行，点击即使用
	private void addVoucher(final String voucherItemId, String name, final String price,
			String endTime) {
		TextView row = new TextView(this);
		row.setBackgroundColor(0xFFFFFFFF);
		row.setTextColor(0xFF333333);
		row.setTextSize(16);
		row.setPadding(32, 24, 32, 24);
		row.setText(name + "    ￥" + price + "\n有效期至 " + endTime);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = 2;
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Clamped at zero and formatted to two decimals. For example, a price of 45.5 with
				// a voucher of "20" gives "25.50", and a price of 30 with a voucher of "50" gives
				// max(0, -20), which is "0.00".
				data.putExtra("price", String.format("%.2f",
						Math.max(0, productPrice - Double.parseDouble(price))));
				data.putExtra("VoucherItemId", voucherItemId);
				setResult(10, data);
				finish();
			}
		});
		llGong.addView(row, lp);
	}
}
