/*
 * Shows the personal centre menu and opens a separate screen for each action: changing the bound
 * mobile number, the password or the login name. Log out closes the activity held in
 * BMainActivity.act, opens the login screen and finishes this one, so the back stack does not lead
 * to the main screens.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jx.chebaobao.R;
import com.jx.chebaobao.fragment.BMainActivity;

/**
 * * 个人中心界面
 */
public class XPersonalCenterActivity extends Activity implements View.OnClickListener {
	private Button back_personal_center, btnLog_out;
	Intent intent;
	private RelativeLayout rlChange_password, rlLogin_name, rlxgMobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_personal_center);

		back_personal_center = (Button) findViewById(R.id.back_personal_center);
		btnLog_out = (Button) findViewById(R.id.btnLog_out);
		rlxgMobile = (RelativeLayout) findViewById(R.id.rlxgMobile);
		rlChange_password = (RelativeLayout) findViewById(R.id.rlChange_password);
		rlLogin_name = (RelativeLayout) findViewById(R.id.rlLogin_name);

		back_personal_center.setOnClickListener(this);
		btnLog_out.setOnClickListener(this);
		rlxgMobile.setOnClickListener(this);
		rlLogin_name.setOnClickListener(this);
		rlChange_password.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_personal_center:
			finish();
			break;
		case R.id.rlxgMobile:
			intent = new Intent(XPersonalCenterActivity.this,
					XModifyBindingActivity.class);
			startActivity(intent);
			break;
		case R.id.rlChange_password:
			intent = new Intent(XPersonalCenterActivity.this,
					XChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.rlLogin_name:
			intent = new Intent(XPersonalCenterActivity.this,
					XChangeNameActivity.class);
			startActivity(intent);
			break;
		case R.id.btnLog_out:
			intent = new Intent(XPersonalCenterActivity.this,
					XLoginActivity.class);
			// The static BMainActivity.act must hold a live activity when Log out is pressed; it
			// is finished before the login screen starts so that Back from login cannot reach it.
			BMainActivity.act.finish();
			startActivity(intent);
			finish();
			break;
		}
	}
}
