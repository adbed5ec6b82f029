/*
 * Shows the claims screen from its layout, with a back button that closes it.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jx.chebaobao.R;

/**
 *  理赔
 *
 */
public class XLipeiActivity extends Activity {
	private Button lpBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_lipei);
		lpBack = (Button) findViewById(R.id.lpBack);
		// The back button is the only behaviour wired here; all other content comes from the
		// layout.
		lpBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}
}
