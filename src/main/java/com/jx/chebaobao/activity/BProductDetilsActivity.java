/*
 * Shows one product's details loaded from a web service and lets the user call the seller, open
 * its company, pictures and reviews, buy it, and add or remove it from their collection. onCreate
 * binds views and listeners, then task() loads the details in an AsyncTask whose onPostExecute
 * fills the views and the fields that later clicks forward in intents. A collection tap runs a
 * Runnable on a new thread, which stores the reply's MesssageType in a field and posts a message
 * to handler; on success handler calls task() again so IsCollect and the icon follow the server.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.bean.ProductDetilsInfo;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.utils.ImageLoader;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BProductDetilsActivity extends Activity implements OnClickListener {
	private RelativeLayout pingjia, picture;
	private Dialog pb;
	private TextView productname, productnum, lable, pingfen, people,
			companyName, location, describ, price, originalPrice, juli;
	private Button paymet, back_productdetails, has_been_sold_out;
	private ImageView shoucang, imgBanner, phoneText;
	private String phone, ProductId, money, productid, company_id,
			product, company_name, type, ProductImage, IsCollect, MesssageType1,
			Away, MesssageType, CouponType;
	/**
	 * Compared after each load to decide whether today's sales are used up; a DaySellSum of 0
	 * turns the check off.
	 */
	private int DaySellSum, DaySellNum;
	private Intent intent;
	/**
	 * Set in onCreate to the most recently created instance, so other classes can reach it through
	 * this static field.
	 */
	public static Activity Act;
	private Double CompanyLatitude, CompanyLongitude;
	private ImageLoader loder;
	/**
	 * Replaced on each call to task(); earlier tasks are not cancelled and may still finish.
	 */
	private AsyncTask<Void, Void, String> task = null;
	/**
	 * Filled after each load with one entry per ProductImgList item, holding only its ImageUrl;
	 * the banner click checks its size.
	 */
	private ArrayList<ProductDetilsInfo> img = new ArrayList<ProductDetilsInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_productdetails);
		Act = this;

		intent = getIntent();
		// ProductId from the caller is sent with every request, while productid is the id the
		// server returns and only goes to the payment screen.
		ProductId = intent.getStringExtra("ProductId");
		// type decides in onClick whether a collection tap always removes ("SC") or toggles by
		// IsCollect.
		type = intent.getStringExtra("type");
		Log.e("ProductId", "" + ProductId);
		back_productdetails = (Button) findViewById(R.id.back_productdetails);
		back_productdetails.setOnClickListener(this);
		// 初始化信息
		has_been_sold_out = (Button) findViewById(R.id.has_been_sold_out);
		imgBanner = (ImageView) findViewById(R.id.imgBanner);
		loder = new ImageLoader(this);
		picture = (RelativeLayout) findViewById(R.id.picture);
		pingjia = (RelativeLayout) findViewById(R.id.relativeout);
		productname = (TextView) findViewById(R.id.productname);
		productnum = (TextView) findViewById(R.id.count);
		lable = (TextView) findViewById(R.id.lable);
		pingfen = (TextView) findViewById(R.id.pingfen);
		people = (TextView) findViewById(R.id.people);
		shoucang = (ImageView) findViewById(R.id.shoucang);
		companyName = (TextView) findViewById(R.id.business_name);
		companyName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		location = (TextView) findViewById(R.id.business_location);
		juli = (TextView) findViewById(R.id.business_juli);
		// The caller's distance is shown at once with "km" added; the loaded Away value is only
		// forwarded to the company screen.
		juli.setText(intent.getStringExtra("Away") + "km");
		describ = (TextView) findViewById(R.id.product_miaoshu);
		price = (TextView) findViewById(R.id.xianjia);
		originalPrice = (TextView) findViewById(R.id.yuanjia);
		paymet = (Button) findViewById(R.id.paymet);

		phoneText = (ImageView) findViewById(R.id.phone);
		// Shown while each task() run is in progress and dismissed in onPostExecute.
		pb = Z_PopuWindou.createLoadingDialog(BProductDetilsActivity.this, "");
		phoneText.setOnClickListener(this);

		paymet.setOnClickListener(this);
		pingjia.setOnClickListener(this);
		shoucang.setOnClickListener(this);
		picture.setOnClickListener(this);
		companyName.setOnClickListener(this);
		// 原价的中间横线
		originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// The listeners above are live before this load ends, so clicks can arrive while the
		// loaded fields are still null.
		task();
		imgBanner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// img is empty both before the load finishes and when the product has no images,
				// so the toast covers both cases.
				if (img.size() == 0) {
					Toast.makeText(BProductDetilsActivity.this, "该产品无图片信息",
							500).show();
				} else {
					Intent intent = new Intent(BProductDetilsActivity.this,
							TwoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("img", img);
					// The image list reaches TwoActivity as a serializable extra under the key
					// "iamge".
					intent.putExtra("iamge", img);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * Each call builds and runs a new AsyncTask: the request runs on a background thread and the
	 * parsing and view updates run on the main thread.
	 */
	private void task() {
		task = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				pb.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				// Sending the current customer's id lets the reply say in IsCollect whether this
				// customer has collected the product.
				String customerId = EApplication.getCustomerId();
				return WebResponse.GetProductInfo(ProductId,
						customerId, "", "");
			}

			@Override
			protected void onPostExecute(String result) {
				pb.dismiss();
				// A null result leaves fields and views unchanged; a JSONException stops parsing
				// at the failing key, so values read before it are new and later ones stay as they
				// were.
				if (result != null) {
					try {
						JSONObject js = new JSONObject(result);
						// Data holds a JSON string rather than an object, so it is parsed a second
						// time.
						JSONObject js1 = new JSONObject(js.getString("Data"));
						company_name = js1.getString("CompanyName");
						product = js1.getString("ProductName");
						productid = js1.getString("ProductId");
						company_id = js1.getString("CompanyId");
						money = js1.getString("ProductSalePrice");
						phone = js1.getString("CompanyMobil");
						CouponType = js1.getString("CouponType");
						ProductImage = js1.getString("ProductImage");
						IsCollect = js1.getString("IsCollect");
						Away = js1.getString("Away");
						DaySellNum = js1.getInt("DaySellNum");
						DaySellSum = js1.getInt("DaySellSum");
						CompanyLatitude = js1.getDouble("CompanyLatitude");
						CompanyLongitude = js1.getDouble("CompanyLongitude");
						loder.DisplayImage(ProductImage, imgBanner, false);
						productname.setText(js1.getString("ProductName"));
						productnum.setText(js1.getString("ProductHasSaleCount"));
						lable.setText(js1.getString("ProductLabel"));
						pingfen.setText(js1.getString("ServersScoring"));
						people.setText(js1.getString("CommentsCount"));
						companyName.setText(js1.getString("CompanyName"));
						location.setText(js1.getString("CompanyAddress"));
						describ.setText(js1.getString("ProductIntroduction"));
						price.setText(js1.getString("ProductSalePrice"));
						originalPrice.setText(js1
								.getString("ProductOriginalPrice") + "元");
						// For example, DaySellSum 10 and DaySellNum 10 hide the pay button and
						// show the sold-out one; with DaySellSum 0 the pay button stays.
						if (DaySellSum > 0 & DaySellNum >= DaySellSum) {
							paymet.setVisibility(View.GONE);
							has_been_sold_out.setVisibility(View.VISIBLE);
						}
						// Only "1" shows the collected icon; any other value shows the uncollected
						// one.
						if (IsCollect.equals("1")) {
							shoucang.setBackgroundResource(R.drawable.issave);
						} else {
							shoucang.setBackgroundResource(R.drawable.shoucang);
						}
						JSONArray js2 = new JSONArray(js1
								.getString("ProductImgList"));
						// the task runs again after (un)collecting, so drop the images of the previous load
						img.clear();
						// Images are added in the order the server lists them.
						for (int i = 0; i < js2.length(); i++) {
							ProductDetilsInfo in = new ProductDetilsInfo();
							in.setImageUrl(((JSONObject) js2.opt(i))
									.getString("ImageUrl"));
							img.add(in);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		};
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone:
			// ACTION_CALL places the call directly instead of opening the dialer, which Android
			// allows only with the CALL_PHONE permission.
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			startActivity(intent);
			break;
		case R.id.shoucang:
			// In "SC" mode a tap always removes the product from the collection, whatever
			// IsCollect says.
			if (type.equals("SC")) {
				new Thread(DelProductCollectById).start();
			} else {
				// IsCollect is null until the first load succeeds, so a tap before then does
				// nothing.
				if ("1".equals(IsCollect)) {
					new Thread(DelProductCollectById).start();
				} else if ("0".equals(IsCollect)) {
					new Thread(AddProductCollect).start();
				}
			}
			break;
		case R.id.business_name:
			// Company id, distance and coordinates come from the last successful load.
			intent = new Intent(BProductDetilsActivity.this, ZCompanyInfo.class);
			intent.putExtra("companyinfo", company_id);
			intent.putExtra("type", "shangjia");
			intent.putExtra("away", Away);
			intent.putExtra("CompanyLatitude", CompanyLatitude);
			intent.putExtra("CompanyLongitude", CompanyLongitude);
			startActivity(intent);
			break;
		case R.id.picture:
			intent = new Intent(BProductDetilsActivity.this,
					BPictureActivity.class);
			intent.putExtra("ProductId", ProductId);
			startActivity(intent);
			break;
		case R.id.back_productdetails:
			finish();
			break;
		case R.id.relativeout:
			intent = new Intent(BProductDetilsActivity.this,
					XEvaluationActivity.class);
			intent.putExtra("type", "chan");
			intent.putExtra("ProductId", ProductId);
			startActivity(intent);
			break;
		case R.id.paymet:
			// Before the details have loaded (or when their load failed) there is nothing to buy.
			if (CouponType == null) {
				break;
			}
			intent = new Intent(BProductDetilsActivity.this,
					BZhiFuActivity.class);
			intent.putExtra("product", product);
			intent.putExtra("productid", productid);
			intent.putExtra("company_id", company_id);
			intent.putExtra("company_name", company_name);
			intent.putExtra("money", money);
			intent.putExtra("CouponType", CouponType);
			// These fixed extras mark the payment as a product purchase.
			intent.putExtra("ProductStatus", "Y");
			intent.putExtra("type", "product");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on the main thread and reads MesssageType fields written by the worker threads; a parse
	 * failure there leaves them null.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 1 comes from AddProductCollect; on success the icon changes at once and the
			// reload then brings IsCollect up to date.
			case 1:
				if ("OK".equals(MesssageType)) {
					Toast.makeText(BProductDetilsActivity.this, "收藏成功！", Toast.LENGTH_SHORT)
							.show();
					task();
					shoucang.setBackgroundResource(R.drawable.issave);
				} else {
					Toast.makeText(BProductDetilsActivity.this, "收藏失败！", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// Message 2 comes from DelProductCollectById; a failed removal shows no message.
			case 2:
				if ("OK".equals(MesssageType1)) {
					Toast.makeText(BProductDetilsActivity.this, "已取消收藏", Toast.LENGTH_SHORT)
							.show();
					task();
					shoucang.setBackgroundResource(R.drawable.shoucang);
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Runs on its own thread; a null reply posts no message, so the user gets no feedback.
	 */
	Runnable AddProductCollect = new Runnable() {

		@Override
		public void run() {
			String CustomerId = EApplication.getCustomerId();
			String result = WebResponse.getAddProductCollect(ProductId,
					CustomerId, company_id, "", "");
			if (result != null) {
				try {
					JSONObject js = new JSONObject(result);
					MesssageType = js.getString("MesssageType");
				} catch (JSONException e) {
					e.printStackTrace();
					MesssageType = null;
				}
				// The field is written before the message is posted, so handler reads this run's
				// value.
				handler.obtainMessage(1).sendToTarget();
			}
		}
	};
	/**
	 * Unlike adding, removal sends no company id.
	 */
	Runnable DelProductCollectById = new Runnable() {

		@Override
		public void run() {
			String CustomerId = EApplication.getCustomerId();
			String result = WebResponse.DelProductCollectById(ProductId,
					CustomerId, "", "");
			if (result != null) {
				try {
					JSONObject js = new JSONObject(result);
					MesssageType1 = js.getString("MesssageType");
				} catch (JSONException e) {
					e.printStackTrace();
					MesssageType1 = null;
				}
				handler.obtainMessage(2).sendToTarget();
			}
		};
	};

}
