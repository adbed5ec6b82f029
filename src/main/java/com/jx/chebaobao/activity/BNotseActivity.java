/*
 * Shows the page whose address comes in the launching intent's "url" extra in a WebView with
 * JavaScript on, covering it with a loading dialog until a page finishes loading; the back button
 * closes the activity.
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

public class BNotseActivity extends Activity {
	private WebView mWeb;
	private Button back;
	private String url;
	private Dialog pb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_notse);

		pb = Z_PopuWindou.createLoadingDialog(this, "");
		pb.show();
		mWeb = (WebView) findViewById(R.id.notse);
		mWeb.getSettings().setJavaScriptEnabled(true);

		back = (Button) findViewById(R.id.back);
		url = getIntent().getStringExtra("url");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (mWeb != null) {
			// The client is set before loadUrl so that onPageFinished is called for this load and
			// dismisses the dialog shown above.
			mWeb.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					pb.dismiss();
				}
			});
			mWeb.loadUrl(url);
		}
	}
}
