/*
 * Shows a product's description page in a WebView. onCreate enables JavaScript, shows the loading
 * dialog, reads ProductId and starts a thread running Scratch. Scratch asks
 * WebResponse.GetProductDescrib for the page address and then posts message 1. The handler then
 * loads that address and dismisses the dialog once the page finishes. url is written on the worker
 * thread and read on the main thread only after that message.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.jx.chebaobao.R;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import org.json.JSONException;
import org.json.JSONObject;

public class BPictureActivity extends Activity {
	private WebView mWeb;
	private Button back;
	private String url, ProductId;
	private Dialog pb;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Without a url (no reply, or one without Data) there is no page to wait for.
				if (url == null) {
					pb.dismiss();
				} else if (mWeb != null) {
					// The client is set before loadUrl so that onPageFinished fires for this load
					// and closes the dialog.
					mWeb.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageFinished(WebView view, String url) {
							pb.dismiss();
						}
					});
					mWeb.loadUrl(url);
				}
				break;
			}
		}
	};

	// 获取商品描述页面地址
	Runnable Scratch = new Runnable() {

		@Override
		public void run() {
			// 需要做的事:发送消息
			String result = WebResponse.GetProductDescrib(ProductId);
			if (result != null) {
				try {
					JSONObject js = new JSONObject(result);
					// Data holds the page address itself as a string.
					url = js.getString("Data");
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
			// Sent even on failure; url then stays null and the handler only dismisses the dialog.
			handler.obtainMessage(1).sendToTarget();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_picture);

		mWeb = (WebView) findViewById(R.id.pictureweb);
		mWeb.getSettings().setJavaScriptEnabled(true);// 支持执行javascript脚本

		back = (Button) findViewById(R.id.back);
		pb = Z_PopuWindou.createLoadingDialog(BPictureActivity.this, "");
		pb.show();
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		Intent intent = getIntent();
		// Must be set before the thread starts, because Scratch reads ProductId when it runs.
		ProductId = intent.getStringExtra("ProductId");

		new Thread(Scratch).start();

	}
}
