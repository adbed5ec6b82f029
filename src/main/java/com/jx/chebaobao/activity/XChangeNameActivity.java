/*
 * Lets a logged-in customer change their user name. onClick reads the trimmed input, checks
 * connectivity and that the input is not empty, shows a loading dialog and runs the name Runnable
 * on a new thread. That thread calls WebResponse.getChangeName, parses MesssageType and
 * MessageContent from the JSON reply into fields, and posts message 1 to hander. On the main
 * thread, hander dismisses the dialog; only when MesssageType is "OK" does it store the new name
 * in EApplication and close the screen. customerName and MesssageType are fields shared by the
 * click handler, the worker thread and hander.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import org.json.JSONException;
import org.json.JSONObject;

public class XChangeNameActivity extends Activity implements View.OnClickListener {

	private Button back_change_name;

	Intent intent;
	String customerId;
	String customerName;
	String MesssageType;
	String MessageContent;

	private Button btnChange_name;
	private EditText etChangeName;
	private Dialog pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.x_change_name);

		customerId = EApplication.getCustomerId();
		
		pb = Z_PopuWindou.createLoadingDialog(this, "");

		back_change_name = (Button) findViewById(R.id.back_change_name);
		btnChange_name = (Button) findViewById(R.id.btnChange_name);
		etChangeName = (EditText) findViewById(R.id.etChangeName);

		back_change_name.setOnClickListener(this);
		btnChange_name.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		 // Read before the switch so the worker thread and the handler use the text from this
		 // click. Trimming means input of only spaces counts as empty.
		 customerName = etChangeName.getText().toString().trim();
		switch (v.getId()) {
		// 返回;
		case R.id.back_change_name:
			XChangeNameActivity.this.finish();
			break;
		case R.id.btnChange_name:
			if (isNetworkAvailable(XChangeNameActivity.this)) {

				if (customerName.equals("")) {
					Toast.makeText(this, "请输入您要修改的用户名", Toast.LENGTH_SHORT).show();
				} else {
					pb.show();
					new Thread(name).start();
				}

			} else {
				Toast.makeText(getApplicationContext(), "当前没有可用网络！",
						Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
	}

	Runnable name = new Runnable() {
		public void run() {
			// 后台线程请求修改用户名接口;
			String result = WebResponse.getChangeName(customerId, customerName,
					"", "");
			// A null reply or a JSON error leaves the fields as they were, and the message below
			// is still sent, so the dialog is always dismissed.
			if (result != null) {
				// 到这里就是解析Json数据;
				try {
					JSONObject js = new JSONObject(result);
					MesssageType = js.getString("MesssageType");
					MessageContent = js.getString("MessageContent");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Switches back to the main thread, since the dialog, toast and finish must run there.
			hander.obtainMessage(1).sendToTarget();
		}
	};

	private Handler hander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Putting the constant first makes a null MesssageType take the failure branch
				// instead of throwing.
				if ("OK".equals(MesssageType)) {

					pb.dismiss();
					Toast.makeText(XChangeNameActivity.this, "修改成功！",
							Toast.LENGTH_SHORT).show();
					EApplication.setCustomerName(customerName);
					finish();
				} else {
					pb.dismiss();
					Toast.makeText(XChangeNameActivity.this, "修改失败！",
							Toast.LENGTH_SHORT).show();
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

		// Without a ConnectivityManager, no network is reported.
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

}
