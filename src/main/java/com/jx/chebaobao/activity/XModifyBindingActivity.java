/*
 * Runs a two-stage phone rebinding flow. First the user requests and confirms an SMS code for the
 * currently bound number, which swaps the visible panel. Then the user enters a new number, which
 * is checked for prior registration, sent its own code and finally bound. Each network call runs
 * as a Runnable on a new thread, stores its parsed reply in a field, and posts a numbered message
 * (1 to 5) to the handler, which reads that field on the main thread. The loading dialog is shown
 * before each thread starts and dismissed in the handler, and two 60-second timers lock the two
 * request buttons after a code is sent.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改绑定
 */
public class XModifyBindingActivity extends Activity implements View.OnClickListener {

	/**
	 * Passed unchanged as the customer type argument of the final binding request.
	 */
	int CustomerType = 2;
	/**
	 * Starts as the stored customer id and is replaced by the id returned from the safe-code
	 * check, so the bind request uses the server's value once stage one succeeds.
	 */
	String CustomerId;
	String Verification;
	String Verification1;
	String aqVerification;
	private Button back_modify_binding;
	private Button btnVerification_obtain_modify;
	private Button btnVerification_modify;
	private TextView tvVerification_modify;
	private EditText etMobile_modify;
	private EditText etVerification_modify1;
	private EditText etMobile_modify1;
	private LinearLayout xgLVerification1;
	private LinearLayout aqLVerification;
	private Dialog pb;
	private TimeCount time;
	private Button btnVerification_obtain;
	private Button btnVerification;
	private xgTimeCount time1;
	private Button hehe;
	Intent intent;
	/**
	 * Reply status fields like this one are written on worker threads and read in the handler,
	 * where each is compared with "OK".
	 */
	String aqMesssageType;
	String xgMesssageType;
	String anquan;
	String xgMesssageType_verification;
	String xgPhone;
	String xgVerification;
	/**
	 * Number that the last successful new-phone code was sent to; the confirm branch binds only
	 * when the typed number still equals it.
	 */
	String zc;
	String aqPhone;
	String aqMesssageType_verification;
	String onlyMesssageType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_modify_binding);
		CustomerId = EApplication.getCustomerId();
		aqPhone = EApplication.getMobile();
		// 计时器
		time = new TimeCount(60000, 1000);
		// Both timers run 60 s with 1 s ticks; time locks the safe-phone request button and time1
		// the new-phone one.
		time1 = new xgTimeCount(60000, 1000);
		pb = Z_PopuWindou.createLoadingDialog(this, "");
		hehe = (Button) findViewById(R.id.hehe);
		back_modify_binding = (Button) findViewById(R.id.back_modify_binding);
		btnVerification_obtain_modify = (Button) findViewById(R.id.btnVerification_obtain_modify);//安全验证---原来的手机号
		btnVerification_modify = (Button) findViewById(R.id.btnVerification_modify);//安全验证
		btnVerification_obtain = (Button) findViewById(R.id.btnVerification_obtain_modify1);//新手机验证---获取验证码 
		btnVerification = (Button) findViewById(R.id.btnVerification_modify1);//新手机验证---确认
		aqLVerification = (LinearLayout) findViewById(R.id.llVerification);//安全验证
		xgLVerification1 = (LinearLayout) findViewById(R.id.llVerification1);//新手机验证
		tvVerification_modify = (TextView) findViewById(R.id.tvVerification_modify);//安全手机号
		tvVerification_modify.setText(aqPhone);
		etMobile_modify = (EditText) findViewById(R.id.etMobile_modify);//安全验证码
		etVerification_modify1 = (EditText) findViewById(R.id.etVerification_modify1);//新的手机号
		etMobile_modify1 = (EditText) findViewById(R.id.etMobile_modify1);//获取的验证码

		// 事件
		back_modify_binding.setOnClickListener(this);
		btnVerification_obtain_modify.setOnClickListener(this);//获取安全验证
		btnVerification_modify.setOnClickListener(this);//确认安全验证
		btnVerification_obtain.setOnClickListener(this);//获取验证
		btnVerification.setOnClickListener(this);//确认
	}

	public void onClick(View v) {
		// All three inputs are read on every click, before the branch, so the worker started by
		// this click sees the values as typed at this moment.
		aqVerification = etMobile_modify.getText().toString().trim();
		xgPhone = etVerification_modify1.getText().toString().trim();
		xgVerification = etMobile_modify1.getText().toString().trim();
		Log.e("xgPhone",""+xgPhone);
		// Computed for every button but consulted only by the new-phone request branch, after its
		// empty check.
		boolean Phone = checkPhone(xgPhone);//判断手机号码是否合法
		switch (v.getId()) {
		case R.id.back_modify_binding://返回
			finish();
			break;
		
		case R.id.btnVerification_obtain_modify://获取安全验证----以前的验证码
			if (isNetworkAvailable(this)) {
				pb.show();
				new Thread(aqVerification_obtain).start();
			} else {
				Toast.makeText(getApplicationContext(), "当前没有可用网络！", Toast.LENGTH_LONG).show();
				pb.dismiss();
			}
			break;
		case R.id.btnVerification_modify://确认---安全验证完成
			if (isNetworkAvailable(this)) {
				if (aqVerification.equals("")) {
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else {
					pb.show();
					new Thread(check_verification).start();
				}
				
			} else {
				Toast.makeText(getApplicationContext(), "当前没有可用网络！", Toast.LENGTH_LONG).show();
				pb.dismiss();
			}
			break;
		
		case R.id.btnVerification_obtain_modify1://获取验证码---发送短息给新的手机，以前的隐藏
			if (isNetworkAvailable(this)) {
			if (xgPhone.equals("")) {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (Phone) {
					// Refuses a code request for the number already bound, which is the one shown
					// on screen as aqPhone.
					if (!xgPhone.equals(aqPhone)) {
						pb.show();
						// Checks registration first; the code itself is sent from message 5 when
						// the number is free.
						new Thread(only).start();
					} else {
						Toast.makeText(this, "该手机已经绑定", Toast.LENGTH_SHORT).show();
					}
					
				} else {
					Toast.makeText(this, "请输入正确格式的手机号", Toast.LENGTH_SHORT).show();
				}
				}
			} else {
				Toast.makeText(getApplicationContext(), "当前没有可用网络！", Toast.LENGTH_LONG).show();
				pb.dismiss();
			}
			break;
			
			
		case R.id.btnVerification_modify1://确认---
			if (isNetworkAvailable(this)) {
				
				if (xgPhone.equals("")) {
					Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if (!xgVerification.equals("")) {

					if (xgPhone.equals("")) {
						Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
					} else {

						// zc is set by message 3 only after a code was sent, so if the user edits
						// the number afterwards, the mismatch blocks binding a number that never
						// received the code.
						if (zc.equals(xgPhone)) {
							Log.e("xgPhone",""+xgPhone);
							pb.show();
							new Thread(xgbd).start();
						} else {
							Toast.makeText(this, "两次输入手机号码要一致！", Toast.LENGTH_SHORT).show();
						}
					}
				}else {
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				}
				}
					
			} else {
				Toast.makeText(getApplicationContext(), "当前没有可用网络！", Toast.LENGTH_LONG).show();
				pb.dismiss();
			}
			break;
		default:
			break;
		}
	}

	public static boolean checkPhone(String etPhone) {
		// Each pattern is tried with matches(), which needs the whole input to fit. For example,
		// 13812345678 fits the first pattern and 17712345678 the fifth, while 12812345678 fits
		// none.
		String regex = "^13\\d{9}||15[8,9]\\d{8}$";
		String regex1 = "^15\\d{9}||15[8,9]\\d{8}$";
		String regex2 = "^18\\d{9}||15[8,9]\\d{8}$";
		String regex3 = "^14\\d{9}||15[8,9]\\d{8}$";
		String regex4 = "^17\\d{9}||15[8,9]\\d{8}$";
		Pattern p = Pattern.compile(regex);
		Pattern p1 = Pattern.compile(regex1);
		Pattern p2 = Pattern.compile(regex2);
		Pattern p3 = Pattern.compile(regex3);
		Pattern p4 = Pattern.compile(regex4);
		Matcher m = p.matcher(etPhone);
		Matcher m1 = p1.matcher(etPhone);
		Matcher m2 = p2.matcher(etPhone);
		Matcher m3 = p3.matcher(etPhone);
		Matcher m4 = p4.matcher(etPhone);
		return m.matches() || m1.matches() || m2.matches() || m3.matches()
				|| m4.matches();
	}

	/**
	 * Runs on the main thread, so all view changes after a request happen here; msg.what tells
	 * which worker finished.
	 */
	private Handler hander = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://获取安全验证码结果
				// This field is null when the request failed or its reply did not parse, which
				// falls to the not-registered toast.
				if ("OK".equals(aqMesssageType)) {
				// Starts the lock countdown only on success, so a failed request leaves the button
				// usable at once.
				time.start();
				btnVerification_obtain_modify
						.setBackgroundResource(R.drawable.verification_h);
				pb.dismiss();
					
				} else {
					Toast.makeText(XModifyBindingActivity.this, "您的手机还未注册,请注册！", Toast.LENGTH_SHORT).show();
				pb.dismiss();
				}
				
				break;
			case 2://检查安全验证状态
				if ("OK".equals(aqMesssageType_verification)) {
				// Hides the safe-phone panel and shows the new-phone panel, moving the user to
				// stage two.
				aqLVerification.setVisibility(View.GONE);
				xgLVerification1.setVisibility(View.VISIBLE);
				pb.dismiss();
				}else {
					Toast.makeText(XModifyBindingActivity.this, "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
					pb.dismiss();
				}
				break;
				
			case 3://获取验证码-----发送短信给新的手机
				if ("OK".equals(xgMesssageType)) {
					time1.start();
					btnVerification_obtain
							.setBackgroundResource(R.drawable.verification_h);
					hehe.setVisibility(View.GONE);//隐藏
					btnVerification.setVisibility(View.VISIBLE);
					// Remembers which number received the code, for the comparison in the confirm
					// branch.
					zc = xgPhone;
					pb.dismiss();
				}
				break;
			case 4://绑定新手机号结果
				if ("OK".equals(xgMesssageType_verification)) {
					// After binding, the user is sent to login and this screen is finished, so
					// Back does not return to it.
					intent = new Intent(XModifyBindingActivity.this,
							XLoginActivity.class);
					startActivity(intent);
					
					Toast.makeText(XModifyBindingActivity.this, "新手机号绑定成功，请重新登录！",
							Toast.LENGTH_SHORT).show();
					pb.dismiss();
					finish();
				} else {
					Toast.makeText(XModifyBindingActivity.this, "验证码错误，或您的手机号已经注册！", Toast.LENGTH_SHORT)
							.show();
					pb.dismiss();
				}
				break;
			case 5://手机号码是否存在
				if (isNetworkAvailable(XModifyBindingActivity.this)) {
					// OK here means the number is already registered, so no code is sent. Any
					// other result, including null from a failed request, goes on to send the
					// code.
					if ("OK".equals(onlyMesssageType)) {
						Toast.makeText(XModifyBindingActivity.this, "您的手机号已经注册！",
								Toast.LENGTH_LONG).show();
				pb.dismiss();
					}else {
						// The dialog is dismissed while the send is still running, and message 3
						// does not show it again.
						new Thread(xgVerification_obtain).start();
						pb.dismiss();
					}
				} else {
					Toast.makeText(getApplicationContext(), "当前没有可用网络！",
							Toast.LENGTH_LONG).show();
				pb.dismiss();
				}
				
				break;
			default:
				break;
			}
		}

	};
	Runnable xgVerification_obtain = new Runnable() {
		public void run() {
			// Reset before the request so a null reply or parse error leaves it null and message 3
			// skips its success branch.
			xgMesssageType = null;
			String result = WebResponse.getbdVerification_obtain(aqPhone,xgPhone,"","");// 获取验证码
			if (result != null) {
				try {
					JSONObject js = new JSONObject(result);
					// Read before Data, so a reply lacking Data still keeps its status.
					xgMesssageType = js.getString("MesssageType");
					JSONObject js1 = js.getJSONObject("Data");
					Verification1 = js1.getString("Verification");
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			hander.obtainMessage(3).sendToTarget();
		}
	};
	Runnable aqVerification_obtain = new Runnable() {
		public void run() {
			// Same reset as above; a failed request then reaches the not-registered toast in
			// message 1.
			aqMesssageType = null;
			String result = WebResponse.getVerification_obtain(aqPhone,"","");// 获取验证码
			if (result != null) {
				try {
					JSONObject js = new JSONObject(result);
					aqMesssageType = js.getString("MesssageType");
					JSONObject js1 = js.getJSONObject("Data");
					Verification = js1.getString("Verification");
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			hander.obtainMessage(1).sendToTarget();
		}
	};
	Runnable check_verification = new Runnable() {
		public void run() {
			String result = WebResponse.getCheck_verification(aqPhone,aqVerification,"","");// 检查
			if (result != null) {
				try {
					JSONObject js = new JSONObject(result);
					aqMesssageType_verification = js.getString("MesssageType");
					JSONObject js1 = js.getJSONObject("Data");
					// Overwrites the customer id later sent by the bind request in xgbd.
					CustomerId = js1.getString("CustomerId");
					Log.e("---CustomerId---",CustomerId+"");
					anquan = js1.getString("Verification");
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			hander.obtainMessage(2).sendToTarget();
		}
	};
	Runnable xgbd = new Runnable() {
		public void run() {
			// Binds using the code and number read at the confirm click, plus the customer id from
			// the safe-code check.
			String result = WebResponse.getbdVerification(xgVerification,xgPhone,CustomerId,CustomerType,"","");// 绑定新手机号
			if (result != null) {
				try {
					JSONObject js = new JSONObject(result);
					xgMesssageType_verification = js.getString("MesssageType");
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			hander.obtainMessage(4).sendToTarget();
		}
	};
	
	Runnable only = new Runnable() {
		public void run() {
			onlyMesssageType = null;
			String result = WebResponse.getVerify_mobile(xgPhone,"","");
			if (result != null) {
				try {
					JSONObject js = new JSONObject(result);
					onlyMesssageType = js.getString("MesssageType");
					Log.e("MesssageType",onlyMesssageType+"");
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			hander.obtainMessage(5).sendToTarget();
		}
	};
	/**
	 * Locks the safe-phone request button while counting. onFinish clears the text, restores white
	 * text and the normal background, and makes the button clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnVerification_obtain_modify.setText("");
			btnVerification_obtain_modify.setTextColor(Color.WHITE);
			btnVerification_obtain_modify
					.setBackgroundResource(R.drawable.verification_l);
			btnVerification_obtain_modify.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnVerification_obtain_modify.setClickable(false);
			// Integer division shows whole seconds; for example, 59500 ms left shows 59秒.
			btnVerification_obtain_modify.setText(millisUntilFinished / 1000
					+ "秒");
		}
	}
	
	/**
	 * Same countdown as TimeCount, applied to the new-phone request button.
	 */
	class xgTimeCount extends CountDownTimer {
		public xgTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnVerification_obtain.setText("");
			btnVerification_obtain.setTextColor(Color.WHITE);
			btnVerification_obtain
			.setBackgroundResource(R.drawable.verification_l);
			btnVerification_obtain.setClickable(true);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnVerification_obtain.setClickable(false);
			btnVerification_obtain.setText(millisUntilFinished / 1000
					+ "秒");
		}
	}
	
	/**
	 * 判断当前设备的网络是否可用
	 * 
	 * @param context
	 *            一般为Activity
	 * @return 是否有已连接的网络
	 */
	public boolean isNetworkAvailable(Activity context) {
		// Returns true as soon as any reported network is CONNECTED; a null manager, a null or
		// empty array, or no connected entry gives false.
		ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		if (cm == null) {
			return false;
		} else {
			// 如果仅仅是用来判断网络连接
			// 则可以使用 cm.getActiveNetworkInfo().isAvailable();
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					// Logs each network's state and type while scanning.
					System.out.println(i + "===状态===" + info[i].getState());
					System.out.println(i + "===类型===" + info[i].getTypeName());
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
