/*
 * Shows the x_shigu layout with a back button, sgBack, that finishes the activity and returns to
 * the previous screen.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jx.chebaobao.R;

public class XShiGuActivity extends Activity
{
	private Button sgBack;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_shigu);
		// Looked up after setContentView, so the button comes from the loaded layout.
		sgBack = (Button) findViewById(R.id.sgBack);
		sgBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

}
