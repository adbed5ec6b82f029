/*
 * Signs a user in from a phone-number and password form. A click on the login button checks
 * connectivity and non-empty input, then runs the login request on a worker thread. Worker threads
 * store parsed reply values in shared fields and post codes 1, 2 or 3 to a main-thread handler.
 * That handler updates the UI, so a successful login triggers a second request for the default car
 * model before one of two screens opens. The last entered name and password are saved in the
 * activity's private preferences and refilled on start.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.fragment.BMainActivity;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import org.json.JSONException;
import org.json.JSONObject;

public class XLoginActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "Scroll";

	private ScrollView mScrollView;

	private EditText login_name, pass_word;
	private Button btnLogin;
	private TextView pass_forget, go_registration;
	Intent intent;
	private Dialog pb;
	/**
	 * Worker threads write these reply fields and the handler reads them after the matching
	 * message arrives. The message posted afterwards sets the read order, so each request must
	 * finish parsing before its code is sent.
	 */
	String mobile, password, MesssageType, MessageContent, CustomerId, CustomerMobile, CustomerName, CustomerPhoto,
			mrMesssageType, CustomerCarId, Status, onlyMesssageType;
	/**
	 * Passed as the "type" extra when no default model is found, so the brand screen can tell it
	 * was opened from login.
	 */
	private String type = "Login";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_login);
		// Created once and shown on login; the handler dismisses it on every path except a
		// successful login, where it stays up until the default-model reply.
		pb = Z_PopuWindou.createLoadingDialog(XLoginActivity.this, "");

		mScrollView = (ScrollView) findViewById(R.id.scroll);
		login_name = (EditText) findViewById(R.id.login_name);
		pass_word = (EditText) findViewById(R.id.pass_word);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		pass_forget = (TextView) findViewById(R.id.pass_forget);
		go_registration = (TextView) findViewById(R.id.go_registration);
		btnLogin.setOnClickListener(this);
		pass_forget.setOnClickListener(this);
		go_registration.setOnClickListener(this);
		login_name.setOnClickListener(this);
		// 记住密码
		SharedPreferences remdname = getPreferences(MODE_PRIVATE);
		// Both default to an empty string, so on first launch the fields start blank.
		String _REMDNAME = remdname.getString("name", "");
		String _REMDpass = remdname.getString("pass", "");
		login_name.setText(_REMDNAME);
		pass_word.setText(_REMDpass);

	}

	private Handler mHandler = new Handler();
	/**
	 * Built as a field during construction, so it handles messages on the main thread. Code 1 is
	 * the login reply, 2 the default-model reply, and 3 a null reply from either request.
	 */
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Uses the constant-first comparison, so a null type after a failed parse takes
				// the error branch.
				if ("OK".equals(MesssageType)) {
					EApplication.setCustomerId(CustomerId);
					EApplication.setCustomerName(CustomerName);
					EApplication.setMobile(mobile);
					EApplication.setCustomerPhoto(CustomerPhoto);
					// Starts the default-model request only after the customer id is stored. The
					// dialog stays visible until case 2 or 3.
					new Thread(DefaultModels).start();
					// 记住密码
					SharedPreferences remdname = getPreferences(MODE_PRIVATE);
					SharedPreferences.Editor edit = remdname.edit();
					// Saves the raw field text, not the trimmed values sent to the server.
					edit.putString("name", login_name.getText().toString());
					edit.putString("pass", pass_word.getText().toString());
					edit.commit();
				} else {
					pb.dismiss();
					Toast.makeText(getApplicationContext(), MessageContent, Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if ("OK".equals(mrMesssageType)) {
					pb.dismiss();
					EApplication.setCarModelId(CustomerCarId);
					Log.e("CustomerCarId", "" + CustomerCarId);
					intent = new Intent(XLoginActivity.this, BMainActivity.class);
					startActivity(intent);
				} else {
					pb.dismiss();
					intent = new Intent(XLoginActivity.this, BBrandActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
				}
				// Closes login on both branches so back navigation does not return here.
				finish();
				break;
			case 3:
				pb.dismiss();
				Toast.makeText(XLoginActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	Runnable login = new Runnable() {

		@Override
		public void run() {
			// Blocks on the network, which is why this runs only on the thread started by onClick.
			String result = WebResponse.getLogin(mobile, password, "", "");
			Log.e("result", "" + result);
			if (result != null) {
				JSONObject js;
				try {
					js = new JSONObject(result);
					MesssageType = js.getString("MesssageType");
					Log.e("MesssageType", "" + MesssageType);
					if (MesssageType.equals("OK")) {
						JSONObject js1 = js.getJSONObject("Data");
						CustomerId = js1.getString("CustomerId");
						CustomerMobile = js1.getString("CustomerMobile");
						CustomerName = js1.getString("CustomerName");
						CustomerPhoto = js1.getString("CustomerPhoto");
					} else {
						MessageContent = js.getString("MessageContent");
						Log.e("MessageContent", "" + MessageContent);
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Sent even after a JSONException, so the handler then sees whatever values the
				// fields already held.
				hander.obtainMessage(1).sendToTarget();
			} else {
				hander.obtainMessage(3).sendToTarget();
			}

		}
	};

	Runnable DefaultModels = new Runnable() {

		@Override
		public void run() {
			String result = WebResponse.getTheDefaultModels(CustomerId, "", "");
			if (result != null) {
				JSONObject js;
				try {
					js = new JSONObject(result);
					mrMesssageType = js.getString("MesssageType");
					if (mrMesssageType.equals("OK")) {
						// Reads "Data" as a string and parses it again, unlike the login reply,
						// which reads it as an object.
						JSONObject js1 = new JSONObject(js.getString("Data"));
						CustomerCarId = js1.getString("CarModelId");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				hander.obtainMessage(2).sendToTarget();
			} else {
				hander.obtainMessage(3).sendToTarget();
			}

		}
	};

	/**
	 * Returns true at the first network entry whose state is CONNECTED. It returns false when
	 * there is no manager, the list is null or empty, or no entry is connected.
	 */
	public boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {

			return false;
		} else {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					System.out.println(i + "===状态===" + info[i].getState());
					System.out.println(i + "===类型===" + info[i].getTypeName());
					// 判断当前网络状态是否为连接状态
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_name:// 输入框获得焦点
			// The 100 ms delay lets the layout settle, for example after the keyboard opens,
			// before scrolling to the bottom and refocusing the name field.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
					login_name.requestFocus();
				}
			}, 100);
			break;
		case R.id.btnLogin:// 登录
			if (isNetworkAvailable(this)) {
				// Input is trimmed first, so "  138 " is sent as "138" and a spaces-only entry
				// counts as empty.
				mobile = login_name.getText().toString().trim();
				password = pass_word.getText().toString().trim();
				if (mobile.equals("")) {
					Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
				} else {
					if (password.equals("")) {
						Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
					} else {
						// The dialog is shown before the thread starts, so the handler always has
						// a visible dialog to dismiss.
						pb.show();
						new Thread(login).start();

					}
				}

			} else {
				Toast.makeText(getApplicationContext(), "当前没有可用网络！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.pass_forget:// 忘记密码
			intent = new Intent(this, XPassForgetActivity.class);
			startActivity(intent);
			break;
		case R.id.go_registration:// 注册
			intent = new Intent(this, XRegisterActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
