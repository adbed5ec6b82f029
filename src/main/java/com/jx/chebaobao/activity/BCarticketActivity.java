package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.jx.chebaobao.R;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a scratch-card page whose URL is fetched from the server for the current customer, then
 * shows it in a WebView.
 */
public class BCarticketActivity extends Activity{
	private WebView mWeb;
	private String url;
	private Button back;
	private Dialog pb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.b_carticket);
		pb = Z_PopuWindou.createLoadingDialog(this, "");
		pb.show();
		mWeb = (WebView) findViewById(R.id.carticket);
		mWeb.getSettings().setJavaScriptEnabled(true);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new Thread(Scratch).start();
		
		
	}
	/**
	 * Runs on the UI thread so the WebView is only touched there. The loading dialog closes when
	 * the page finishes loading, or at once when no page URL came back.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if (url == null) {
						pb.dismiss();
					} else if (mWeb != null) {
						mWeb.setWebViewClient(new WebViewClient() {
							@Override
							public void onPageFinished(WebView view, String url) {
								pb.dismiss();
							}
						});
						mWeb.loadUrl(url);
					}
					break;

				default:
					break;
			}
		}
	};
	Runnable Scratch = new Runnable() {
		@Override
		public void run() {
			String customerId = EApplication.getCustomerId();
			String result = WebResponse.getScratch(customerId);
			if (result != null) {
				try {
					JSONObject js = new JSONObject(result);
					// url stays null when the request fails or "Data" is missing; message 1 is
					// still sent, and the handler then only closes the loading dialog.
					url = js.getString("Data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Sent even when the request failed, so the handler always closes the dialog or loads
			// the page.
			handler.obtainMessage(1).sendToTarget();
		}
	};
}
