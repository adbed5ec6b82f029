/*
 * Shows one order's details and lets the user cancel, pay for or review it. onCreate reads
 * orderId, type and CdKey from the launching intent and picks which buttons to show. It then runs
 * an AsyncTask that fetches the order, fills the text views and stores the fields that the pay and
 * review buttons pass on. Cancelling runs on a plain thread: it stores the reply's MesssageType
 * and posts message 1 to the handler, which closes the page only when that type is "OK". The pay
 * and review buttons read fields that only onPostExecute sets.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import org.json.JSONException;
import org.json.JSONObject;

public class BOrderDemandDetails extends Activity implements View.OnClickListener {

	private TextView statu, ordernum, productname, position, time, yanzheng;

	private Intent intent;
	private Button back_orderform_details, pingjia, quxiao, zhifu;

	private AsyncTask<Void, Void, String> task1 = null;

	private RelativeLayout fuwuma_rel;

	/**
	 * Filled from the order's Data object in onPostExecute and copied into the extras of the pay
	 * and review screens.
	 */
	private String orderId, type, product, productid, OrderItemId, company_id, company_name, money, OrderNumber,
			CouponType, CdKey, AppointmentTime, ProductStatus;

	/**
	 * Written on the cancel thread and read by the handler after message 1 arrives, so the main
	 * thread sees it only through that message.
	 */
	private String MesssageType;
	private Dialog pb;

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * show a Toast and call finish.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Any other reply type, or none at all, leaves the page open without a message.
				if ("OK".equals(MesssageType)) {
					Toast.makeText(BOrderDemandDetails.this, "已取消", Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			}
		}
	};

	Runnable AbolishOrder = new Runnable() {

		@Override
		public void run() {
			// 需要做的事:发送消息
			String result = WebResponse.getAbolishOrder(orderId, "", "");
			if (result != null) {
				try {
					JSONObject js = new JSONObject(result);
					// A reply without this key throws here; the exception is caught, and
					// MesssageType keeps its previous value.
					MesssageType = js.getString("MesssageType");
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
			// Posted whether or not parsing worked, so the handler alone decides if the page
			// closes.
			handler.obtainMessage(1).sendToTarget();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_orderdemand_details);
		statu = (TextView) findViewById(R.id.status);
		ordernum = (TextView) findViewById(R.id.ordernum);
		productname = (TextView) findViewById(R.id.productname);
		position = (TextView) findViewById(R.id.location);
		time = (TextView) findViewById(R.id.time);

		back_orderform_details = (Button) findViewById(R.id.back_orderform_details);

		pingjia = (Button) findViewById(R.id.pingjia);
		quxiao = (Button) findViewById(R.id.quxiao);
		zhifu = (Button) findViewById(R.id.zhifu);
		yanzheng = (TextView) findViewById(R.id.yanzhengma);
		fuwuma_rel = (RelativeLayout) findViewById(R.id.fuwuma_rel);
		pb = Z_PopuWindou.createLoadingDialog(BOrderDemandDetails.this, "");

		pingjia.setOnClickListener(this);
		quxiao.setOnClickListener(this);
		zhifu.setOnClickListener(this);
		back_orderform_details.setOnClickListener(this);

		intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		type = intent.getStringExtra("type");
		CdKey = intent.getStringExtra("CdKey");

		// "kuan" shows cancel and pay, "ping" shows review, and any other type makes neither
		// visible here.
		if (type.equals("kuan")) {
			quxiao.setVisibility(View.VISIBLE);
			zhifu.setVisibility(View.VISIBLE);
		} else if (type.equals("ping")) {
			pingjia.setVisibility(View.VISIBLE);
		}

		// CdKey is compared with the literal text "null". Any other value is shown as the service
		// code, and its row is visible.
		if (!CdKey.equals("null")) {
			fuwuma_rel.setVisibility(View.VISIBLE);
			yanzheng.setText(CdKey);
		} else {
			fuwuma_rel.setVisibility(View.GONE);
		}

		task();
	}

	private void task() {
		task1 = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {

				pb.show();
			}

			@Override
			protected void onPostExecute(String result) {
				// On a null result the fields used by the pay and review buttons stay null.
				pb.dismiss();
				if (result != null) {
					Log.e("result", "" + result);
					try {
						JSONObject js = new JSONObject(result);
						// Data arrives as a JSON string, so it is parsed a second time into its
						// own object.
						JSONObject js1 = new JSONObject(js.getString("Data"));
						// If a key is missing, parsing stops there. Fields set before it keep
						// their values, and later ones stay null.
						product = js1.getString("ProductName");

						OrderItemId = js1.getString("OrderItemId");
						productid = js1.getString("ProductId");
						company_id = js1.getString("CompanyId");
						company_name = js1.getString("CompanyName");
						OrderNumber = js1.getString("OrderNumber");
						CouponType = js1.getString("CouponType");
						ProductStatus = js1.getString("ProductStatus");
						money = js1.getString("OrderProductAmt");
						Log.e("CouponType22222", "" + CouponType);
						AppointmentTime = js1.getString("AppointmentTime");
						productname.setText(js1.getString("ProductName"));
						statu.setText(js1.getString("OrderStatus"));
						ordernum.setText(js1.getString("OrderNumber"));
						position.setText(js1.getString("CompanyAddress"));
						time.setText(js1.getString("AppointmentTime"));
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}
			}

			@Override
			protected String doInBackground(Void... params) {

				return WebResponse.GetOrderInfo(orderId, "", "");
			}

		};
		task1.execute();
	}

	/**
	 * The request is cancelled, so its result never reaches a closed page (a rotation closes it
	 * with the dialog still up).
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		task1.cancel(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 取消订单
		case R.id.quxiao:
			// Each tap starts a new thread and a new cancel request.
			new Thread(AbolishOrder).start();

			break;
		// 支付
		case R.id.zhifu:
			// The pay screen gets the fields onPostExecute filled; before the order has loaded
			// (or when its load failed) there is nothing to pay yet.
			if (AppointmentTime == null) {
				break;
			}
			// Reuses the intent field, so later reads of intent get this outgoing intent rather
			// than the one that opened the page.
			intent = new Intent(BOrderDemandDetails.this, BZhiFuActivity.class);
			intent.putExtra("product", product);
			intent.putExtra("productid", productid);
			intent.putExtra("company_id", company_id);
			intent.putExtra("company_name", company_name);
			intent.putExtra("money", money);
			intent.putExtra("OrderNumber", OrderNumber);
			intent.putExtra("AppointmentTime", AppointmentTime);
			intent.putExtra("CouponType", CouponType);
			intent.putExtra("ProductStatus", ProductStatus);
			intent.putExtra("OrderItemId", OrderItemId);
			intent.putExtra("type", "order");
			startActivity(intent);

			break;
		// 评价
		case R.id.pingjia:
			// Passes the product id as ObjectsId and the order item id as ParentId, both taken
			// from the loaded order.
			intent = new Intent(BOrderDemandDetails.this, XProductEvaluation.class);
			intent.putExtra("CompanyName", company_name);
			intent.putExtra("ObjectsId", productid);
			intent.putExtra("ParentId", OrderItemId);
			intent.putExtra("companyId", company_id);
			intent.putExtra("ObjectsType", "1");
			startActivity(intent);
			break;
		// 返回上页面
		case R.id.back_orderform_details:
			finish();
			break;
		}
	}
}
