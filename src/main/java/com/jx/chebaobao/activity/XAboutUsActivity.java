/*
 * Shows an "about us" menu where each row is routed by its view id in one click handler. Back
 * finishes the screen, three rows open other activities, the share row delegates to
 * XShareToFriendsMBLL, and the phone row places a call.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jx.chebaobao.R;

public class XAboutUsActivity extends Activity implements View.OnClickListener {

	/**
	 * Reused by every branch that starts another screen.
	 */
	Intent intent;

	private Button back_about;
	private RelativeLayout rlProduct_introduction;
	private RelativeLayout rlShare;
	private RelativeLayout rlCustomer_service_telephone;
	private RelativeLayout rlHelp;
	private RelativeLayout rlFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.x_about_us);

		back_about =  (Button) findViewById(R.id.back_about);
		rlProduct_introduction =  (RelativeLayout) findViewById(R.id.rlProduct_introduction);
		rlShare =  (RelativeLayout) findViewById(R.id.rlShare);
		rlCustomer_service_telephone =  (RelativeLayout) findViewById(R.id.rlCustomer_service_telephone);
		rlHelp =  (RelativeLayout) findViewById(R.id.rlHelp);
		rlFeedback =  (RelativeLayout) findViewById(R.id.rlFeedback);

		
		// The activity itself is the listener for all six views, so onClick must handle each of
		// their ids.
		back_about.setOnClickListener(this);
		rlProduct_introduction.setOnClickListener(this);
		rlShare.setOnClickListener(this);
		rlCustomer_service_telephone.setOnClickListener(this);
		rlHelp.setOnClickListener(this);
		rlFeedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		//返回;
		case R.id.back_about:
			finish();
			break;
		//进入产品介绍界面
		case R.id.rlProduct_introduction:
			intent = new Intent(XAboutUsActivity.this,XProductIntroductionActivity.class);
			startActivity(intent);
			break;
		//分享给朋友
		case R.id.rlShare:
			XShareToFriendsMBLL.shareForFriend(XAboutUsActivity.this,v);
			break;
		//拨打电话;
		case R.id.rlCustomer_service_telephone:
			// ACTION_CALL dials the number directly instead of opening the dialer, which on
			// Android requires the CALL_PHONE permission.
			intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:400-000-0000"));
			startActivity(intent);
			break;
		//帮助;
		case R.id.rlHelp:
			intent = new Intent(XAboutUsActivity.this,XHelpAcitivity.class);
			startActivity(intent);
			break;
		//反馈;
		case R.id.rlFeedback:
			intent = new Intent(XAboutUsActivity.this,XFeedbackActivity.class);
			startActivity(intent);
			break;

		// Clicks from any other view are ignored.
		default:
			break;
		}
	}

}
