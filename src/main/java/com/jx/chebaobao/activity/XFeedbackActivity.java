/*
 * Lets a logged-in customer send feedback text. The submit button checks that the trimmed text is
 * not empty, then a background thread posts it with the customer id and mobile number and stores
 * the reply's MesssageType in a field. A Handler message brings control back to the main thread,
 * which on OK shows thanks and closes the screen, and otherwise shows a failure toast.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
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

/**
 *  反馈
 *
 */

public class XFeedbackActivity extends Activity implements View.OnClickListener {
	private Button back_feedback, submit_feedback;
	private EditText etFeedback;
	String Feedback, CustomerId, CustomerMobile, MesssageType;
	private Dialog pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_feedback);
		CustomerId = EApplication.getCustomerId();
		CustomerMobile = EApplication.getMobile();
		back_feedback = (Button) findViewById(R.id.back_feedback);
		submit_feedback = (Button) findViewById(R.id.submit_feedback);
		etFeedback = (EditText) findViewById(R.id.etFeedback);
		pb = Z_PopuWindou.createLoadingDialog(this, "");
		back_feedback.setOnClickListener(this);
		submit_feedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read on every click, back included, and passed to the background Runnable through the
		// Feedback field.
		Feedback = etFeedback.getText().toString().trim();
		switch (v.getId()) {
		case R.id.back_feedback:
			finish();
			break;
		case R.id.submit_feedback:
			if (Feedback.equals("")) {
				Toast.makeText(this, "请输入您的评价", Toast.LENGTH_SHORT).show();
			} else {
				// The request runs off the main thread; pb is shown right after the thread starts
				// and is dismissed in the handler, or in onDestroy if the screen goes first.
				new Thread(feedback).start();
				pb.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing would leak its window; the handler's later dismiss then finds it
		// closed and does nothing.
		pb.dismiss();
		super.onDestroy();
	}

	/**
	 * Runs on its own thread; MesssageType stays unchanged when the reply is null or not valid
	 * JSON, so on a first attempt it is null and the handler reports failure.
	 */
	Runnable feedback = new Runnable() {
		public void run() {
			String result = WebResponse.getFeedback(CustomerId, Feedback, CustomerMobile, "", "");
			if (result != null) {
				try {
					JSONObject js = new JSONObject(result);
					MesssageType = js.getString("MesssageType");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Message 1 is sent whether or not the request worked, so the handler always gets the
			// chance to close the dialog.
			hander.obtainMessage(1).sendToTarget();
		}
	};

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	private Handler hander = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Only an exact "OK" counts as success; on failure the screen stays open so the
				// text can be sent again.
				if ("OK".equals(MesssageType)) {
					Toast.makeText(XFeedbackActivity.this, "感谢您宝贵的意见，我们会及时处理……", Toast.LENGTH_LONG).show();
					pb.dismiss();
				    finish();					
				} else {
					Toast.makeText(XFeedbackActivity.this, "提交失败！", Toast.LENGTH_LONG).show();
					pb.dismiss();					
				}
				break;

			default:
				break;
			}
		}

	};
}
