/*
 * Runs a three-step password reset: check that the entered mobile number is registered, request an
 * SMS code and confirm it, then submit a new password. Button clicks in onClick validate input and
 * start one of four Runnables on a new thread; each one calls WebResponse, stores the parsed
 * "MesssageType" in a shared field and posts a numbered message to hander. hander then reacts on
 * the main thread by showing toasts, switching panels or moving on to the login screen. The code
 * request is started only after the registration check succeeds, and the password panel appears
 * only after the code is accepted.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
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
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.http.WebResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * * 忘记密码界面
 */
public class XPassForgetActivity extends Activity implements View.OnClickListener {
	private Button back_pass_forget,btnVerification,btnVerification_obtain,btnVerification1,btnConfirm_change;
	private EditText etMobile,etVerification,etForget_set,etForget_confirm;
	/**
	 * Countdown that locks the get-code button for the resend interval; started only when the
	 * registration check returns "OK".
	 */
	private TimeCount time;
	private LinearLayout llVerification,llModify;
	String Verification,CustomerId;
	String customerMobile,checkVerification,verification;
	String setPassword,newPassword;
	/**
	 * Result fields written by the worker Runnables and read later in hander; "OK" is the only
	 * value treated as success, and null or any other value is shown as a failure.
	 */
	String MesssageType,MesssageType_passforget,MesssageType_verification,MesssageType_register;
	Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_pass_forget);

		// 60000 ms in total with a tick every 1000 ms, so the button counts down from about 59 to
		// 0 seconds.
		time = new TimeCount(60000, 1000);
		btnVerification1 = (Button) findViewById(R.id.btnVerification1);
		back_pass_forget = (Button) findViewById(R.id.back_pass_forget);
		btnVerification_obtain = (Button) findViewById(R.id.btnVerification_obtain);
		btnVerification = (Button) findViewById(R.id.btnVerification);
		btnConfirm_change = (Button) findViewById(R.id.btnConfirm_change);
		etVerification = (EditText) findViewById(R.id.etVerification);
		etMobile = (EditText) findViewById(R.id.etMobile);
		etForget_set = (EditText) findViewById(R.id.etForget_set);
		etForget_confirm = (EditText) findViewById(R.id.etForget_confirm);
		llVerification = (LinearLayout) findViewById(R.id.llVerification);
		llModify = (LinearLayout) findViewById(R.id.llModify);
		
		back_pass_forget.setOnClickListener(this);
		btnVerification_obtain.setOnClickListener(this);
		btnVerification.setOnClickListener(this);
		btnConfirm_change.setOnClickListener(this);
	}
	/**
	 * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED, printing
	 * each network's state and type to stdout along the way; returns false if there is no
	 * ConnectivityManager or no connected network.
	 */
	public boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			NetworkInfo[] networkInfo = connectivityManager
					.getAllNetworkInfo();
			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					System.out.println(i + "===状态==="
							+ networkInfo[i].getState());
					System.out.println(i + "===类型==="
							+ networkInfo[i].getTypeName());
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}

			
		}
		return false;
	}
	/**
	 * Created with the no-argument constructor during field initialisation, so it is bound to the
	 * main thread's looper and its handleMessage can touch views; the message number tells which
	 * Runnable finished (1 code request, 2 registration check, 3 code check, 4 password change).
	 */
	private Handler hander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				// Connectivity is checked only after the request has returned, so with no network
				// the user sees the network toast instead of the request's failure toast.
				if(isNetworkAvailable(XPassForgetActivity.this))
				{
					// A successful code request shows nothing; only a non-"OK" result produces a
					// toast.
					if ("OK".equals(MesssageType)) {
						
					}
					else {
						Toast.makeText(XPassForgetActivity.this, "获取验证码失败！",
								Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "当前没有可用网络！",Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				if(isNetworkAvailable(XPassForgetActivity.this))
				{
					// "OK" here means the number is registered, and only then is the countdown
					// started and the SMS code requested.
					if ("OK".equals(MesssageType_register)) {
						time.start();
						btnVerification_obtain.setBackgroundResource(R.drawable.verification_h);
						new Thread(Verification_obtain).start();
						btnVerification.setVisibility(View.VISIBLE);
						// Swaps the placeholder button for the real verify button, so the code can
						// be checked only after a code request has been started.
						btnVerification1.setVisibility(View.GONE);
					}
					else {
						Toast.makeText(XPassForgetActivity.this, "您的手机还未注册,请直接去注册！",
								Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "当前没有可用网络！",Toast.LENGTH_LONG).show();
				}
				
				break;
			case 3:
				if(isNetworkAvailable(XPassForgetActivity.this))
				{
					
					// An accepted code hides the verification panel and shows the password panel
					// that holds the confirm-change button.
					if ("OK".equals(MesssageType_verification)) {
						
						llVerification.setVisibility(View.GONE);
						llModify.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(XPassForgetActivity.this, "验证码错误，请重新输入",
								Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "当前没有可用网络！",Toast.LENGTH_LONG).show();
				}
				
				break;
			case 4:
				if(isNetworkAvailable(XPassForgetActivity.this))
				{
					if("OK".equals(MesssageType_passforget))
					{
						Toast.makeText(XPassForgetActivity.this, "修改成功，请登录！",
								Toast.LENGTH_SHORT).show();
						// On success the login screen is opened and this screen is finished, so
						// Back does not return to the reset form.
						intent = new Intent(XPassForgetActivity.this,XLoginActivity.class);
						startActivity(intent);
						finish();
					}else{
						Toast.makeText(XPassForgetActivity.this, "修改失败，系统错误！",
								Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "当前没有可用网络！",Toast.LENGTH_LONG).show();
				}
				
				
				break;
			}
		}
	};
	Runnable Verification_obtain = new Runnable() {

		@Override
		public void run() {
			// Cleared first so that a null response or a parse error leaves null, which hander
			// reports as a failure.
			MesssageType = null;
			String result = WebResponse.getVerification_obtain(customerMobile, "",
					"");
			if (result != null) {

				try {
					JSONObject js = new JSONObject(result);
					// A JSONException on the "Data" lookup is thrown after MesssageType has
					// already been set, so the result still counts as "OK" even if Verification
					// was not read.
					MesssageType = js.getString("MesssageType");
					JSONObject js1 = js.getJSONObject("Data");
					Verification = js1.getString("Verification");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			hander.obtainMessage(1).sendToTarget();

		}
	};
	/**
	 * Registration check for customerMobile; its result drives message 2, which starts the code
	 * request.
	 */
	Runnable only = new Runnable() {

		@Override
		public void run() {
			MesssageType_register = null;
			String result = WebResponse.getVerify_mobile(customerMobile, "", "");
			if (result != null) {
				
				try {
					JSONObject js = new JSONObject(result);
					MesssageType_register = js.getString("MesssageType");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			hander.obtainMessage(2).sendToTarget();

		}
	};
	/**
	 * Sends the typed code with customerMobile; on success it also stores CustomerId and the
	 * returned Verification from "Data".
	 */
	Runnable check_verification = new Runnable() {

		@Override
		public void run() {
			String result = WebResponse.getCheck_verification(customerMobile,
					checkVerification, "", "");//checkVerification验证码
			if (result != null) {
				
				try {
					JSONObject js = new JSONObject(result);
					MesssageType_verification = js.getString("MesssageType");
					JSONObject js1 = js.getJSONObject("Data");
					CustomerId = js1.getString("CustomerId");
					verification = js1.getString("Verification");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			hander.obtainMessage(3).sendToTarget();

		}
	};
	Runnable passforget = new Runnable() {

		@Override
		public void run() {
			// Only the confirmed password is sent; onClick has already made sure it equals the
			// first entry.
			String result = WebResponse.getPassForget(customerMobile,
					newPassword, "", "");
			if (result != null) {
				
				try {
					JSONObject js = new JSONObject(result);
					MesssageType_passforget = js.getString("MesssageType");
					Log.e("-------MesssageType_passforget--------", "" +MesssageType_passforget);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			hander.obtainMessage(4).sendToTarget();

		}
	};
	@Override
	public void onClick(View v) {
		// All four inputs are read again on every click, whichever button was pressed, so the
		// Runnables always see the latest text.
		customerMobile = etMobile.getText().toString().trim();//手机号
		checkVerification = etVerification.getText().toString().trim();//验证码
		setPassword = etForget_set.getText().toString().trim();//要修改的密码
		newPassword = etForget_confirm.getText().toString().trim();//确认的密码
		boolean Phone = checkPhone(customerMobile);
		switch (v.getId()) {
		case R.id.back_pass_forget:
			finish();
			break;
		case R.id.btnVerification_obtain:
			if (Phone) {
				// An empty number passes checkPhone (see the patterns below), so this check is
				// what actually rejects blank input.
				if (customerMobile.equals("")) {
					Toast.makeText(XPassForgetActivity.this, "手机号不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread(only).start();
			} else {
				Toast.makeText(XPassForgetActivity.this, "请输入正确格式的手机号码",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btnVerification:
			if (Phone) {
				if (customerMobile.equals("")) {
					Toast.makeText(XPassForgetActivity.this, "手机号不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (checkVerification.equals("")) {
					Toast.makeText(XPassForgetActivity.this, "验证码不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread(check_verification).start();
			} else {
				Toast.makeText(XPassForgetActivity.this, "请输入正确格式的手机号码",
						Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.btnConfirm_change:
			
			// The password step does not check the phone number or the code again; the panel's
			// visibility is the only thing that keeps it after a successful code check.
			if(setPassword.equals("")){
				Toast.makeText(XPassForgetActivity.this, "密码不能为空！",Toast.LENGTH_SHORT).show();
				return;
			}else {
				// Length limits are inclusive: "abc12" (5 characters) is rejected, while "abc123"
				// (6) and a 16-character password are accepted.
				if (setPassword.length() >= 6 && setPassword.length() <= 16) {

					if (setPassword.equals(newPassword)) {
						new Thread(passforget).start();
					} else {
						
						Toast.makeText(XPassForgetActivity.this,
								"两次密码输入不一致，请检查！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(XPassForgetActivity.this,
							"密码格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
		}
	}
	/***验证手机号码格式是否匹配**/
	public static boolean checkPhone(String phoneNumber){
		// Each pattern is "^1X\d{9}", an empty alternative between the two bars, and
		// "15[8,9]\d{8}$"; with matches() the whole input must fit one of these. So an 11-digit
		// number starting 13, 14, 15, 17 or 18 passes, "12345678901" fails, and the empty string
		// passes through the empty alternative.
		Pattern pattern1 = Pattern.compile("^13\\d{9}||15[8,9]\\d{8}$");
		Pattern pattern2 = Pattern.compile("^15\\d{9}||15[8,9]\\d{8}$");
		Pattern pattern3 = Pattern.compile("^18\\d{9}||15[8,9]\\d{8}$");
		Pattern pattern4 = Pattern.compile("^14\\d{9}||15[8,9]\\d{8}$");
		Pattern pattern5 = Pattern.compile("^17\\d{9}||15[8,9]\\d{8}$");
		Matcher matcher1 = pattern1.matcher(phoneNumber);
		Matcher matcher2 = pattern2.matcher(phoneNumber);
		Matcher matcher3 = pattern3.matcher(phoneNumber);
		Matcher matcher4 = pattern4.matcher(phoneNumber);
		Matcher matcher5 = pattern5.matcher(phoneNumber);

		if (matcher1.matches() || matcher2.matches() || matcher3.matches() || matcher4.matches() || matcher5.matches()) {
			return true;
		}
		return false;

	}
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Resets the button to blank white text on the verification_l background and makes it
			// clickable again, so a new code can be requested.
			btnVerification_obtain.setText("");
			btnVerification_obtain.setTextColor(Color.WHITE);
			btnVerification_obtain.setBackgroundResource(R.drawable.verification_l);
			btnVerification_obtain.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickability is switched off on every tick, not only once; the label uses integer
			// seconds, e.g. 42500 ms left shows "42秒".
			btnVerification_obtain.setClickable(false);
			btnVerification_obtain.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
