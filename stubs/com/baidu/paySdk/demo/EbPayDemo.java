// Stand-in for the Baidu wallet SDK demo's EbPayDemo: the same plain screen as the PayDemoActivity
// stand-in, under this service's name; it never pays. The callers read no result.
package com.baidu.paySdk.demo;

import com.alipay.sdk.pay.demo.PayDemoActivity;

public class EbPayDemo extends PayDemoActivity {

	@Override
	protected String title() {
		return "百度钱包支付";
	}
}
