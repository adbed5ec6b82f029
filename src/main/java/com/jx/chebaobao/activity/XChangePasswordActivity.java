/*
 * Lets a logged-in customer change their password. onClick reads all three fields and checks them
 * in order: current password present, new password present, length from 6 to 16, and matching
 * confirmation. Only then does it start the changepass Runnable on a new thread. That thread calls
 * WebResponse.getChangePassword, parses MesssageType into a field and posts message 1 to hander,
 * which reports the result on the main thread and closes the screen on "OK". Connectivity is
 * checked only in the handler, after the request has already run.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.EApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class XChangePasswordActivity extends Activity implements View.OnClickListener {

	private Button back_change_password;

	String customerId;
	String current_password;
	String MesssageType;
	String new_password;
	String new_confirm_password;

	private Button btnChange_password_confirm;
	private EditText etCurrent_password;
	private EditText etNew_password;
	private EditText etNew_confirm_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.x_change_password);

		// The customer id is taken once at creation and sent with every change request.
		customerId = EApplication.getCustomerId();

		back_change_password = (Button) findViewById(R.id.back_change_password);
		btnChange_password_confirm = (Button) findViewById(R.id.btnChange_password_confirm);
		etCurrent_password = (EditText) findViewById(R.id.etCurrent_password);
		etNew_password = (EditText) findViewById(R.id.etNew_password);
		etNew_confirm_password = (EditText) findViewById(R.id.etNew_confirm_password);

		back_change_password.setOnClickListener(this);
		btnChange_password_confirm.setOnClickListener(this);
	}

	private Handler hander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A lost connection at reply time is reported as "no network" even if the server
				// replied.
				if (isNetworkAvailable(XChangePasswordActivity.this)) {

					// Any other outcome, including a null reply, a parse failure or a null
					// MesssageType, is shown as a wrong current password.
					if ("OK".equals(MesssageType)) {
						Toast.makeText(XChangePasswordActivity.this, "恭喜您，密码修改成功！！！",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(XChangePasswordActivity.this, "输入当前密码错误!!!",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(getApplicationContext(), "当前没有可用网络！",
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}

		};
	};

	// 判断网络;
	public boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager == null) {
			return false;
		} else {
			// 获取NetworkInfo对象
			NetworkInfo[] networkInfo = connectivityManager
					.getAllNetworkInfo();

			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					System.out.println(i + "===状态===" + networkInfo[i].getState());
					System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
					// 判断当前网络状态是否为连接状态
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {

		// All three fields are read and trimmed before the switch, so the checks below and the
		// worker thread see the same values.
		current_password = etCurrent_password.getText().toString().trim();
		new_password = etNew_password.getText().toString().trim();
		new_confirm_password = etNew_confirm_password.getText().toString()
				.trim();

		switch (v.getId()) {
		case R.id.back_change_password:
			finish();
			break;
		case R.id.btnChange_password_confirm:

			// 密码输入合法性判断;
			if (current_password.equals("")) {

				Toast.makeText(XChangePasswordActivity.this, "密码不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (new_password.equals("")) {
				// 密码为空;
				Toast.makeText(XChangePasswordActivity.this, "请输入新密码",
						Toast.LENGTH_SHORT).show();
			} else if (new_password.length() < 6 || new_password.length() > 16) {
				Toast.makeText(XChangePasswordActivity.this, "密码格式不正确，请重新输入",
						Toast.LENGTH_SHORT).show();
			} else if (!new_password.equals(new_confirm_password)) {
				// 两次密码不一致;
				Toast.makeText(XChangePasswordActivity.this,
						"两次密码输入不一致，请检查后重新输入", Toast.LENGTH_SHORT).show();
			} else {

				// No progress dialog is shown here, so the screen stays usable while the request
				// runs.
				new Thread(changepass).start();
			}

			break;

		default:
			break;
		}
	}

	Runnable changepass = new Runnable() {
		public void run() {
			// 后台线程请求修改密码接口;
			String result = WebResponse.getChangePassword(customerId,
					current_password, new_password, "", "");
			// The raw reply and the parsed MesssageType are written to the error log.
			if (result != null) {
				Log.e("--------result-------", "" + result);
				// 到这里就是解析Json数据;
				try {
					JSONObject js = new JSONObject(result);
					MesssageType = js.getString("MesssageType");
					Log.e("--------MesssageType-------", "" + MesssageType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Always sent, even after a null reply or a parse failure, so the user always gets a
			// toast.
			hander.obtainMessage(1).sendToTarget();
		}
	};
}
