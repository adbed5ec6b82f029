/*
 * Shows a business, product and price taken from the launching Intent, lets the user pick an
 * appointment date, and drives order placement and payment. Clicks start background Runnables that
 * call WebResponse, store the parsed MesssageType values in activity fields and post a code to the
 * handler, which updates views or opens payment on the main thread. When type is "order" the order
 * already exists, so pay first saves the edited time through EditAppointTime and then pays.
 * Otherwise the order button runs PlaceOrder, which stores OrderNumber and reveals the pay button.
 * A zero price with CouponType "1" leads to a zero-amount payment instead of the payment-method
 * chooser.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.baidu.paySdk.demo.EbPayDemo;
import com.jx.chebaobao.R;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.CommunalDialog;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BZhiFuActivity extends Activity implements View.OnClickListener {
	private TextView business, product, money, zhifu, time, xDingDan;
	private EditText mEdit;
	private String price, company, productname, type, companyId,
			AppointmentTime, AppTime;
	private String data1, productId, Mess, OrderItemId, MesssageType, Messsage,
			OrderNumber;
	private RelativeLayout llAppointment_time, xiche;
	private String CouponType = "", ProductStatus;
	/**
	 * Empty until a voucher comes back in onActivityResult; it is sent with both PlaceOrder and
	 * PayOffLineOrder.
	 */
	private String VoucherItemId = "";
	private Button back_order_payment;
	private Dialog pb;
	/**
	 * Holds the most recently created instance; set in onCreate.
	 */
	public static Activity Act;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_order_payment);
		Act = this;
		pb = Z_PopuWindou.createLoadingDialog(this, "");
		business = (TextView) findViewById(R.id.business_name);
		product = (TextView) findViewById(R.id.product_name);
		time = (TextView) findViewById(R.id.select_time);
		mEdit = (EditText) findViewById(R.id.desc);
		money = (TextView) findViewById(R.id.money);
		zhifu = (TextView) findViewById(R.id.zhifubtn);
		llAppointment_time = (RelativeLayout) findViewById(R.id.llAppointment_time);
		xiche = (RelativeLayout) findViewById(R.id.xichequan);

		back_order_payment = (Button) findViewById(R.id.back_order_payment);
		back_order_payment.setOnClickListener(this);

		xDingDan = (TextView) findViewById(R.id.dingdan);

		time.setOnClickListener(this);
		zhifu.setOnClickListener(this);
		xDingDan.setOnClickListener(this);
		xiche.setOnClickListener(this);
		Intent intent = getIntent();
		price = intent.getStringExtra("money");
		company = intent.getStringExtra("company_name");
		productname = intent.getStringExtra("product");
		type = intent.getStringExtra("type");
		CouponType = intent.getStringExtra("CouponType");
		ProductStatus = intent.getStringExtra("ProductStatus");
		Log.e("CouponType3333333333", "" + CouponType);
		// For an existing order the order button is hidden and pay is shown at once, and the
		// stored time, order number and item id come from the Intent.
		if (type.equals("order")) {
			xDingDan.setVisibility(View.GONE);
			zhifu.setVisibility(View.VISIBLE);
			OrderNumber = intent.getStringExtra("OrderNumber");
			AppTime = intent.getStringExtra("AppointmentTime");
			OrderItemId = intent.getStringExtra("OrderItemId");
			time.setText(AppTime);
		}
		if (CouponType.equals("1")) {
			xiche.setVisibility(View.VISIBLE);
		}
		money.setText(price);
		business.setText(company);
		product.setText(productname);
		companyId = intent.getStringExtra("company_id");
		productId = intent.getStringExtra("productid");

		// data1 holds today's date in yyyy-MM-dd; onClick parses it to compare against the chosen
		// appointment day.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		data1 = formatter.format(curDate);
	}

	Date xDate, dDate;

	@Override
	public void onClick(View v) {
		// Read on every click, so the dingdan branch and the Runnables see the current text of the
		// time view.
		AppointmentTime = time.getText().toString();
		switch (v.getId()) {
		case R.id.zhifubtn:
			AppointmentTime = time.getText().toString();
			try {
				// Both dates are parsed with the same day-only pattern, so the comparison ignores
				// the time of day.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				xDate = sdf.parse(AppointmentTime);
				dDate = sdf.parse(data1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (type.equals("order")) {
				// Same-day appointments are accepted; only earlier days are rejected. The time is
				// saved on the server first, and the TIME_EDITED handler then opens payment.
				if (xDate.after(dDate) || xDate.equals(dDate)) {
					pb.show();
					new Thread(EditAppointTime).start();
				} else {
					Toast.makeText(this, "预约时间不能小于当前时间，请重新选择！",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Price is matched as text: only the exact strings 0, 0.0 and 0.00 count as free,
				// so for example 0.000 goes to payment().
				if (CouponType.equals("1") && (price.equals("0")
						|| price.equals("0.0") || price.equals("0.00"))) {
					payment1();
				} else {
					payment();
				}
			}

			break;
		case R.id.back_order_payment:
			finish();
			break;
		case R.id.select_time:
			// showDialog with DATA_PICKER_ID is answered by onCreateDialog below.
			showDialog(DATA_PICKER_ID);
			break;
		case R.id.xichequan:
			Intent intent = new Intent(BZhiFuActivity.this,
					XUseWashingVolumeActivity.class);
			intent.putExtra("type", "YES");
			intent.putExtra("productId", productId);
			// Request code 10 is sent, while onActivityResult checks the result code 10.
			startActivityForResult(intent, 10);
			break;
		case R.id.dingdan:
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				xDate = sdf.parse(AppointmentTime);
				dDate = sdf.parse(data1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The time view still shows its placeholder text when no date was picked, and that is
			// checked before the date comparison decides.
			if (AppointmentTime.equals("请选择预约时间")) {
				Toast.makeText(this, "请选择预约时间！", Toast.LENGTH_SHORT).show();
			} else {
				if (xDate.after(dDate) || xDate.equals(dDate)) {
					pb.show();
					new Thread(PlaceOrder).start();
					// Date picking is disabled once the order request starts, so the shown time
					// stays the one that was sent.
					time.setEnabled(false);
				} else {
					Toast.makeText(this, "预约时间不能小于当前时间，请重新选择！",
							Toast.LENGTH_SHORT).show();
				}
			}
		default:
			break;
		}
	}

	/**
	 * ORDER_PLACED signals that an order was placed. TIME_EDITED signals that the appointment time
	 * was edited.
	 */
	private static final int ORDER_PLACED = 1;
	private static final int TIME_EDITED = 2;
	/**
	 * Created on the main thread, so messages posted by the Runnables run their view updates
	 * there.
	 */
	private Handler hander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ORDER_PLACED:// 提交订单成功
				// The loading dialog is dismissed; the pay button is shown only when the server
				// answered "OK".
				pb.dismiss();
				if ("OK".equals(MesssageType)) {
					xDingDan.setVisibility(View.GONE);
					zhifu.setVisibility(View.VISIBLE);
				}

				break;
			case TIME_EDITED:
				pb.dismiss();
				if ("OK".equals(Mess)) {// 修改时间
					if (CouponType.equals("1")
							&& (price.equals("0") || price.equals("0.0") || price
									.equals("0.00"))) {
						payment1();
					} else {
						payment();
					}
				}
				break;
			// Code 3 carries the zero-amount payment result from PayOffLineOrder; success closes
			// this screen.
			case 3:// 0元支付结果
				if ("OK".equals(Messsage)) {
					Toast.makeText(BZhiFuActivity.this, "支付成功！",
							Toast.LENGTH_SHORT).show();
					BZhiFuActivity.this.finish();
				} else {
					Toast.makeText(BZhiFuActivity.this, "支付异常！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Pays OrderNumber with the selected voucher and posts code 3 whether or not a response
	 * arrived; the handler then reads Messsage.
	 */
	Runnable PayOffLineOrder = new Runnable() {
		@Override
		public void run() {
			String result = WebResponse.PayOffLineOrder(OrderNumber,
					VoucherItemId, "", "");
			if (result != null) {
				try {
					JSONObject js = new JSONObject(result);
					Messsage = js.getString("MesssageType");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			hander.obtainMessage(3).sendToTarget();
		}
	};
	Runnable EditAppointTime = new Runnable() {
		@Override
		public void run() {
			String result = WebResponse.getEditAppointTime(1, AppointmentTime,
					OrderItemId);
			// Cleared so that a failed edit is not read as an earlier "OK".
			Mess = null;
			if (result != null) {
				try {
					JSONObject js = new JSONObject(result);
					Mess = js.getString("MesssageType");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			hander.obtainMessage(TIME_EDITED).sendToTarget();
		}
	};

	/**
	 * Reads the remark text plus the fields gathered earlier; the response's Data field is itself
	 * a JSON string, parsed a second time to get the OrderNumber that payment() later forwards.
	 */
	Runnable PlaceOrder = new Runnable() {

		@Override
		public void run() {
			String customerId = EApplication.getCustomerId();
			String Remarks = mEdit.getText().toString();
			String result = WebResponse.getPlaceOrder(CouponType,
					VoucherItemId, companyId, customerId, AppointmentTime,
					productId, Remarks, "", "");
			if (result != null) {
				Log.e("result", "" + result);
				try {
					JSONObject js = new JSONObject(result);
					JSONObject js1 = new JSONObject(js.getString("Data"));
					MesssageType = js.getString("MesssageType");
					OrderNumber = js1.getString("OrderNumber");
					Log.e("MesssageType", "" + MesssageType);
					Log.e("OrderNumber", "" + OrderNumber);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			hander.obtainMessage(ORDER_PLACED).sendToTarget();
		}
	};

	/**
	 * A product with ProductStatus "0" only gets a toast; otherwise a chooser opens, and positions
	 * 0 and 1 start the matching payment activity with price, names, OrderNumber and type CP, then
	 * close this screen.
	 */
	private void payment() {
		if (ProductStatus.equals("0")) {
			Toast.makeText(BZhiFuActivity.this, "该产品已下架！", Toast.LENGTH_SHORT)
					.show();
		} else {
			String[] str = new String[] { "支付宝支付", "百度钱包支付", "取消" };
			final CommunalDialog dialog = new CommunalDialog(BZhiFuActivity.this,
					str);
			dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:// 支付宝支付
						intent = new Intent(BZhiFuActivity.this,
								PayDemoActivity.class);
						intent.putExtra("price", price);
						intent.putExtra("company", company);
						intent.putExtra("productname", productname);
						intent.putExtra("OrderNumber", OrderNumber);
						intent.putExtra("type", "CP");
						BZhiFuActivity.this.startActivity(intent);
						dialog.dismiss();
						BZhiFuActivity.this.finish();
						break;
					case 1:// 百度支付
						intent = new Intent(BZhiFuActivity.this, EbPayDemo.class);
						intent.putExtra("price", price);
						intent.putExtra("company", company);
						intent.putExtra("productname", productname);
						intent.putExtra("OrderNumber", OrderNumber);
						intent.putExtra("type", "CP");
						BZhiFuActivity.this.startActivity(intent);
						dialog.dismiss();
						BZhiFuActivity.this.finish();

						break;
					case 2:
						dialog.dismiss();
						break;

					default:
						break;
					}
				}
			});
		}

	}

	/**
	 * Same status check as payment(); position 0 runs PayOffLineOrder in the background, and its
	 * result arrives as handler code 3.
	 */
	private void payment1() {
		if (ProductStatus.equals("0")) {
			Toast.makeText(BZhiFuActivity.this, "该产品已下架！", Toast.LENGTH_SHORT)
					.show();
		} else {
			String[] str = new String[] { "0元支付", "取消" };
			final CommunalDialog dialog = new CommunalDialog(BZhiFuActivity.this,
					str);
			dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:// 0元支付
						new Thread(PayOffLineOrder).start();
						dialog.dismiss();
						break;
					case 1:
						dialog.dismiss();
						break;

					default:
						break;
					}
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10 means a voucher was picked: its price replaces the shown amount and
		// CouponType becomes "1", so a voucher that brings the price to 0 leads to payment1().
		if (resultCode == 10) {
			price = data.getExtras().getString("price");
			VoucherItemId = data.getExtras().getString("VoucherItemId");
			CouponType = "1";
			money.setText(price);
		}
	}

	private static final int DATA_PICKER_ID = 1;
	int year, month, day;

	@Override
	protected Dialog onCreateDialog(int id) {
		// 在这里实例化Calendar
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// Rebuilds today's date without zero padding, for example month index 2 and day 5 give
		// year-3-5; the day-only parser in onClick still reads this form.
		data1 = year + "-" + (month + 1) + "-" + day;
		Dialog dialog = null;

		switch (id) {
		// The picker opens on today's date.
		case DATA_PICKER_ID:
			dialog = new DatePickerDialog(this, onDateSetListener, year, month,
					day);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear counts from zero, so 1 is added; onClick later parses this text as the
			// appointment date.
			time.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		}
	};

}
