/*
 * Shows an order for a plan whose price, vendor, name and details arrive as Intent extras, lets
 * the user pick an appointment day, and then places or pays for the order. The "type" extra picks
 * the mode: "details" shows the place-order button, whose click runs task() and, on an "OK" reply,
 * swaps in the purchase button; "order" shows the purchase button at once, whose click sends the
 * appointment day from a worker thread and lets the Handler open the payment choice. payment()
 * offers Alipay, Baidu wallet or offline payment, the last handled by task1(). Click handlers,
 * background work and callbacks share state through fields such as data, data1, Mess and
 * ProgramNumber.
 */
package com.jx.chebaobao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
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

public class XOrderPaymentActivity extends Activity implements
		View.OnClickListener {
	/**
	 * DATA_PICKER_ID is matched in onCreateDialog and TIME_EDITED in the Handler; both equal 1 but
	 * are used in separate places, so they do not clash.
	 */
	private static final int DATA_PICKER_ID = 1;
	private static final int TIME_EDITED = 1;
	private TextView tvVendor_name;
	private TextView tvProduct_name;
	private TextView tvProgramDetails;
	private TextView orderProgramPrice;
	private TextView tvAppointment_time;
	private EditText etNote;
	private TextView back_order_payment, xiadingdan;
	private Dialog pb;
	private RelativeLayout llAppointment_time;
	private TextView btnOrderConfirm_purchase;
	// 程序方案的id
	String programId;
	// 程序单子块数信息
	String ProgramPrice;
	// 程序方案的中文名称
	String ProgramName;
	// 公司的名称
	String CompanyName;
	// 程序开发中的id
	String RequirementsId;
	// 程序方案具体过程
	String ProgramDetails;
	/**
	 * Holds the launching Intent at first; payment() later reuses the field for the outgoing
	 * payment Intents.
	 */
	Intent intent;
	// 方案下单的类型
	String type;
	// 方案订单号
	String ProgramNumber;
	// 方案预约时间
	String ProgramAddTime;
	String ordernote;
	// 参数消息(ok,)
	String MesssageType;
	/**
	 * Result code of the offline payment; Mess below holds the appointment-update result, written
	 * on a worker thread and read by the Handler.
	 */
	String xxMesssageType;
	// 预约时间
	String data;
	// 当前
	String data1;
	// 用户id
	String custormerId;
	String Mess;
	/**
	 * Holds whichever AsyncTask task() or task1() last started; each call replaces it.
	 */
	private AsyncTask<Void, Void, String> task1 = null;
	public static Activity Act;
	/**
	 * dDate is today and xDate the chosen day, both parsed in onClick just before they are
	 * compared.
	 */
	Date dDate;
	Date xDate;
	/**
	 * Filled from the current Calendar in onCreateDialog; month is zero-based, as Calendar gives
	 * it.
	 */
	int year;
	int month;
	int day;

	@SuppressLint("SimpleDateFormat")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_order_payment);
		Act = this;
		pb = Z_PopuWindou.createLoadingDialog(this, "");

		tvVendor_name = (TextView) findViewById(R.id.tvVendor_name);
		tvProduct_name = (TextView) findViewById(R.id.tvProduct_name);
		tvProgramDetails = (TextView) findViewById(R.id.tvProgramDetails);
		//设置文本框可以滚动
		tvProgramDetails.setMovementMethod(new ScrollingMovementMethod());

		orderProgramPrice = (TextView) findViewById(R.id.orderProgramPrice);
		tvAppointment_time = (TextView) findViewById(R.id.tvAppointment_time);
		etNote = (EditText) findViewById(R.id.etNote);
		llAppointment_time = (RelativeLayout) findViewById(R.id.llAppointment_time);
		btnOrderConfirm_purchase = (TextView) findViewById(R.id.btnOrderConfirm_purchase);
		xiadingdan = (TextView) findViewById(R.id.xiadingdan);
		back_order_payment = (Button) findViewById(R.id.back_order_payment);

		llAppointment_time.setOnClickListener(this);
		btnOrderConfirm_purchase.setOnClickListener(this);
		back_order_payment.setOnClickListener(this);
		xiadingdan.setOnClickListener(this);

		// 获取列表传过来的值
		intent = getIntent();
		programId = intent.getStringExtra("programId");
		ProgramPrice = intent.getStringExtra("ProgramPrice");
		ProgramName = intent.getStringExtra("ProgramName");
		CompanyName = intent.getStringExtra("CompanyName");
		ProgramDetails = intent.getStringExtra("ProgramDetails");
		type = intent.getStringExtra("type");
		// 获取用户id
		custormerId = EApplication.getCustomerId();

		orderProgramPrice.setText(ProgramPrice);
		tvVendor_name.setText(CompanyName);
		tvProduct_name.setText(ProgramName);
		tvProgramDetails.setText(ProgramDetails);

		// Only the "details" and "order" modes show a button; any other type shows neither.
		if (type.equals("details")) {
			xiadingdan.setVisibility(View.VISIBLE);
		} else if (type.equals("order")) {
			ProgramNumber = intent.getStringExtra("ProgramNumber");
			RequirementsId = intent.getStringExtra("RequirementsId");
			btnOrderConfirm_purchase.setVisibility(View.VISIBLE);
			ProgramAddTime = intent.getStringExtra("ProgramAddTime");
			tvAppointment_time.setText(ProgramAddTime);
		}
		// 获取系统当前时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		data1 = formatter.format(curDate);
	}

	/**
	 * Created on the main thread, so handleMessage runs there and payment() can build its dialog
	 * after the worker thread finishes.
	 */
	private Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIME_EDITED:
				if ("OK".equals(Mess)) {
					payment();
				}
				break;
			}
		}
	};

	/**
	 * 预约时间提交回调
	 */
	Runnable EditAppointTime = new Runnable() {
		@Override
		public void run() {
			// Runs on a plain Thread, off the UI thread, sending the fixed value 2 with the chosen
			// day and RequirementsId.
			String result = WebResponse.getEditAppointTime(2, data,
					RequirementsId);
			// Cleared first so that an "OK" left over from an earlier click cannot open the
			// payment choice again.
			Mess = null;
			if (result != null) {
				try {
					JSONObject js = new JSONObject(result);
					Mess = js.getString("MesssageType");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Posted even when the request failed or the JSON could not be read, in which case
			// Mess is null and no payment is offered.
			hander.obtainMessage(TIME_EDITED).sendToTarget();
		}
	};

	@Override
	public void onClick(View v) {
		// The note and the chosen day are read on every click, so the requests started below send
		// the values currently shown.
		ordernote = etNote.getText().toString().trim();
		data = tvAppointment_time.getText().toString().trim();
		switch (v.getId()) {
		case R.id.back_order_payment:
			finish();
			break;
		case R.id.llAppointment_time:
			// showDialog calls onCreateDialog only the first time for this id; after that the
			// cached dialog is reused.
			showDialog(DATA_PICKER_ID);
			break;
		case R.id.btnOrderConfirm_purchase:
			data = tvAppointment_time.getText().toString().trim();
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Parsing accepts unpadded numbers, so text such as "year-3-7" from the picker
				// parses as well as padded text.
				xDate = sdf.parse(data);
				dDate = sdf.parse(data1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (type.equals("order")) {
				// Both values carry only a day part, so picking today counts as equal and is
				// allowed.
				if (xDate.after(dDate) || xDate.equals(dDate)) {
					//提交预约时间服务器
					new Thread(EditAppointTime).start();
				} else {
					Toast.makeText(this, "预约时间不能小于当前时间，请重新选择！",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				// In "details" mode this button appears only after task() succeeds, so
				// ProgramNumber then holds the number from the server.
				payment();
			}
			break;
		case R.id.xiadingdan:
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				xDate = sdf.parse(data);
				dDate = sdf.parse(data1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The placeholder text means no day has been picked yet.
			if (data.equals("请选择预约时间")) {
				Toast.makeText(this, "请选择预约时间！",
						Toast.LENGTH_SHORT).show();
			} else if (xDate.after(dDate) || xDate.equals(dDate)) {
				//初次进入详情页	下单
				task();
				// Locks the date row once the order is sent, so the day cannot change after it is
				// submitted.
				llAppointment_time.setEnabled(false);

			} else {
				Toast.makeText(this, "预约时间不能小于当前时间，请重新选择！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 支付类型选择
	 */
	private void payment() {
		// 支付类型数组
		String[] str = { "支付宝支付", "百度钱包支付", "到店支付", "取消" };
		// The list position chosen maps straight to the index in str: 0 Alipay, 1 Baidu wallet, 2
		// offline, 3 cancel.
		final CommunalDialog dialog = new CommunalDialog(
				XOrderPaymentActivity.this, str);
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					// 支付宝
					intent = new Intent(XOrderPaymentActivity.this,
							PayDemoActivity.class);
					intent.putExtra("price", ProgramPrice);
					intent.putExtra("company", CompanyName);
					intent.putExtra("productname", ProgramName);
					intent.putExtra("OrderNumber", ProgramNumber);
					// Only the Alipay screen receives the "FA" type extra.
					intent.putExtra("type", "FA");
					startActivity(intent);
					dialog.dismiss();
					// The screen closes after it hands over, so pressing back from the payment
					// screen does not return here.
					finish();
					break;
				case 1:
					// 百度钱包
					intent = new Intent(XOrderPaymentActivity.this,
							EbPayDemo.class);
					intent.putExtra("price", ProgramPrice);
					intent.putExtra("company", CompanyName);
					intent.putExtra("productname", ProgramName);
					intent.putExtra("OrderNumber", ProgramNumber);
					startActivity(intent);
					dialog.dismiss();
					finish();
					break;
				case 2:
					// 到店支付
					task1();
					dialog.dismiss();
					break;
				case 3:
					// 取消
					dialog.dismiss();
					break;

				}

			}

		});
	}

	/**
	 * 初次下单，
	 */
	private void task() {
		// Places the first order with the chosen day, the note and the price while the loading
		// dialog is shown.
		task1 = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				pb.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				// The last two arguments are always sent as empty strings.
				return WebResponse.getOptions(custormerId, programId,
						data, ordernote, ProgramPrice, "", "");
			}

			@Override
			protected void onPostExecute(String result) {
				pb.dismiss();
				if (result != null) {
					try {
						JSONObject js = new JSONObject(result);
						// "Data" holds its own JSON text, so it is parsed a second time to read
						// ProgramNumber.
						JSONObject js1 = new JSONObject(js.getString("Data"));
						ProgramNumber = js1.getString("ProgramNumber");
						MesssageType = js.getString("MesssageType");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The place-order button gives way to the purchase button only on "OK"; the
				// ProgramNumber read above then goes into the payment Intents.
				if ("OK".equals(MesssageType)) {
					xiadingdan.setVisibility(View.GONE);
					btnOrderConfirm_purchase.setVisibility(View.VISIBLE);
				} 
			}
		};
		task1.execute();
	}

	/**
	 * 到店线下支付
	 */
	private void  task1() {
		task1 = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				pb.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				// Sends programId, not the order number, with two empty strings.
				return WebResponse.getOfflinePayment(programId, "", "");
			}

			@Override
			protected void onPostExecute(String result) {
				pb.dismiss();
				xxMesssageType = null;
				if (result != null) {
					try {
						JSONObject js = new JSONObject(result);
						xxMesssageType = js.getString("MesssageType");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A readable reply other than "OK" is reported as an order already paid offline;
				// no reply or an unreadable one as a network failure.
				if("OK".equals(xxMesssageType)){
					Toast.makeText(XOrderPaymentActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					finish();
				}else if(xxMesssageType != null){
					Toast.makeText(XOrderPaymentActivity.this, "该订单已经线下支付了！",
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(XOrderPaymentActivity.this, "网络连接异常",
							Toast.LENGTH_SHORT).show();
				}
				
			}
		};
		task1.execute();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Calendar c = Calendar.getInstance();

		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		// Rebuilds today's text without zero padding, e.g. month index 2 and day 7 give
		// "year-3-7".
		data1 = new StringBuilder().append(year)
				.append("-").append((month + 1)).append("-")
				.append(day).toString();

		switch (id) {
		case DATA_PICKER_ID:
			// The picker opens on today's day, passing the zero-based month as Calendar gives it.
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
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Adds 1 because picker months start at 0, e.g. monthOfYear 0 and dayOfMonth 5 give
			// "year-1-5"; onClick reads this text back as data.
			tvAppointment_time.setText(new StringBuilder().append(year)
					.append("-").append((monthOfYear + 1)).append("-")
					.append(dayOfMonth).toString());

		}
	};
}
