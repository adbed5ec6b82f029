/*
 * Shows the accident-help menu and sends each tap to its target: the back button closes the
 * screen, the customer-service row places a phone call, and each remaining row or image starts one
 * of five other screens.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jx.chebaobao.R;

/**
 * 事故求助: customer service call, consultant, insurers, claims, rescue and the accident guide.
 * Started from the home tab (call_ima) with no extras.
 */
public class BAccidentActivity extends Activity implements OnClickListener {
	private Button back;
	private RelativeLayout kefu, guwen, baoxian;
	private ImageView chuxian, baoxianIma, jiuyuan, shigu;
	/**
	 * Reused by every tap; it is only a holder for the intent about to be started and keeps
	 * nothing between taps.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_accident);
		back = (Button) findViewById(R.id.back);
		kefu = (RelativeLayout) findViewById(R.id.kefu_rel);
		guwen = (RelativeLayout) findViewById(R.id.guwen_rel);
		baoxian = (RelativeLayout) findViewById(R.id.baoxian_rel);
		chuxian = (ImageView) findViewById(R.id.chcexian_ima);
		baoxianIma = (ImageView) findViewById(R.id.baoxian_ima);
		jiuyuan = (ImageView) findViewById(R.id.jiuyuan_ima);
		shigu = (ImageView) findViewById(R.id.shigu_ima);
		back.setOnClickListener(this);
		kefu.setOnClickListener(this);
		guwen.setOnClickListener(this);
		baoxian.setOnClickListener(this);
		chuxian.setOnClickListener(this);
		baoxianIma.setOnClickListener(this);
		jiuyuan.setOnClickListener(this);
		shigu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// 客服电话，与关于我们页的号码相同
		case R.id.kefu_rel:
			// ACTION_CALL dials at once with no dialer step, so the app needs the CALL_PHONE
			// permission for this row to work.
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));
			startActivity(intent);
			break;
		// 咨询顾问
		case R.id.guwen_rel:
			intent = new Intent(this, BConsultationActivity.class);
			startActivity(intent);
			break;
		// 保险公司
		case R.id.baoxian_rel:
		// Both the row and the image of the insurers case fall through to the same screen, so
		// either view opens BInsuranceActivity.
		case R.id.baoxian_ima:
			intent = new Intent(this, BInsuranceActivity.class);
			startActivity(intent);
			break;
		// 出险理赔
		case R.id.chcexian_ima:
			intent = new Intent(this, XLipeiActivity.class);
			startActivity(intent);
			break;
		// 救援
		case R.id.jiuyuan_ima:
			intent = new Intent(this, BRescueActivity.class);
			startActivity(intent);
			break;
		// 事故指南
		case R.id.shigu_ima:
			intent = new Intent(this, XShiGuActivity.class);
			startActivity(intent);
			break;
		}
	}
}
