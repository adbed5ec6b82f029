// Stand-in for the Alipay SDK demo's PayDemoActivity: shows the order it is given and a pay button
// that never pays (it says "支付未完成" and closes). The callers read no result.
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PayDemoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(30, 30, 30, 30);
		StringBuilder order = new StringBuilder(title()).append('\n');
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				order.append('\n').append(key).append("：").append(extras.get(key));
			}
		}
		TextView text = new TextView(this);
		text.setTextColor(0xFF333333);
		text.setText(order);
		root.addView(text);
		Button pay = new Button(this);
		pay.setText("确认支付");
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(v.getContext(), "支付未完成", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		root.addView(pay);
		setContentView(root);
	}

	/** The payment service's name, shown above the order. */
	protected String title() {
		return "支付宝支付";
	}
}
