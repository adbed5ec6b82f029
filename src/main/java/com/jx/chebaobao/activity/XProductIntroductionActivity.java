/*
 * Shows the product introduction layout; its back button just finishes the activity, returning to
 * the previous screen.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jx.chebaobao.R;

public class XProductIntroductionActivity extends Activity
{
	private Button back_product_introduction;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_product_introduction);
		
		// Looked up after setContentView, since findViewById searches the layout just set.
		back_product_introduction = (Button) findViewById(R.id.back_product_introduction);
		back_product_introduction.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

}
