/*
 * Shows the help centre web page in a WebView with JavaScript enabled. A loading dialog covers it
 * from creation until the page finishes loading, and the back button closes the screen.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.jx.chebaobao.R;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

/**
 *  帮助中心
 *
 */

public class XHelpAcitivity extends Activity {
	private Button back_help;
	private WebView myWebView;
	private Dialog pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_help);
		back_help = (Button) findViewById(R.id.back_help);
		back_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		myWebView = (WebView) findViewById(R.id.webView1);
		pb = Z_PopuWindou.createLoadingDialog(this, "");
		pb.show();
		myWebView.getSettings().setJavaScriptEnabled(true);
		if (myWebView != null) {
			myWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Runs after each finished page load; dismissing a dialog that is already
					// closed has no effect.
					pb.dismiss();
				}
			});
			myWebView.loadUrl("http://app.example/helpcenter");

		}
	}
}
