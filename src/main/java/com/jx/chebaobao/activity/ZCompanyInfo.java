/*
 * Shows one company's page. InfoTask and ProductTask are started together from onCreate: InfoTask
 * fills the header fields and the collect icon from the company reply into info, and ProductTask
 * adds up to PRODUCT_COUNT product rows. The buttons act on info: save toggles the collection
 * state on a worker thread, and that thread reports back to the main thread through handler using
 * the shared MesssageType. The call, map, more and evaluation buttons start other screens with the
 * company id and the distance.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.adapter.Z_CompanyProductAdapter;
import com.jx.chebaobao.bean.Product;
import com.jx.chebaobao.bean.Z_Network;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.map.Map;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.utils.ImageLoader;
import com.jx.chebaobao.viewtool.JsonResoponse;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家详情: the company's details and score, its first products, its evaluations, collect, call
 * and map. Senders of type "shangjia" pass the id as "companyinfo" with the distance "away";
 * the others ("baojia", "shoucang") pass it as "CompanyId".
 */
public class ZCompanyInfo extends Activity implements OnClickListener {
	private Button back;
	private ImageView save, logo, call, map;
	private TextView name, address, scoring, comments, intro, more;
	private RelativeLayout next;
	private ProgressBar prb;
	private LinearLayout productlist;
	private String companyId, type;
	// Only the "shangjia" senders know the distance; it is passed on to the product screens.
	private String away = "";
	/**
	 * Filled by InfoTask only when its reply parses. The save, call and map buttons read it, so
	 * they depend on that load having finished.
	 */
	private Z_Network info;
	/**
	 * Written by the collect worker threads just before they post a message, and read by handler
	 * on the main thread to decide between the success and failure cases.
	 */
	private String MesssageType;
	private Dialog pb;
	private ImageLoader loader;
	private Intent intent;
	// 详情页只显示前几个产品，其余在产品列表里
	private static final int PRODUCT_COUNT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companyinfo);
		intent = getIntent();
		type = intent.getStringExtra("type");
		// Chooses which extra key holds the id. Any type other than "shangjia" leaves away as "",
		// which is then passed on unchanged to the product screens.
		if (type.equals("shangjia")) {
			companyId = intent.getStringExtra("companyinfo");
			away = intent.getStringExtra("away");
		} else {
			companyId = intent.getStringExtra("CompanyId");
		}
		back = (Button) findViewById(R.id.back);
		save = (ImageView) findViewById(R.id.save);
		logo = (ImageView) findViewById(R.id.logo);
		call = (ImageView) findViewById(R.id.call);
		map = (ImageView) findViewById(R.id.map);
		name = (TextView) findViewById(R.id.CompanyName);
		address = (TextView) findViewById(R.id.CompanyAddress);
		scoring = (TextView) findViewById(R.id.ServersScoring);
		comments = (TextView) findViewById(R.id.CommentsCount);
		intro = (TextView) findViewById(R.id.CompanyIntro);
		more = (TextView) findViewById(R.id.more);
		next = (RelativeLayout) findViewById(R.id.next);
		prb = (ProgressBar) findViewById(R.id.prb);
		productlist = (LinearLayout) findViewById(R.id.productlist);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		call.setOnClickListener(this);
		map.setOnClickListener(this);
		more.setOnClickListener(this);
		next.setOnClickListener(this);
		loader = new ImageLoader(this);
		pb = Z_PopuWindou.createLoadingDialog(this, "");
		// Only InfoTask dismisses this dialog. ProductTask shows its progress with the prb spinner
		// inside the page.
		pb.show();
		new InfoTask().execute();
		new ProductTask().execute();
	}

	/**
	 * Loads the company. Data is an array of one object; jsoncompanyinfo reads all but the
	 * coordinates, which are read here for the map.
	 */
	private class InfoTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				return WebResponse.getCompanyInfo(companyId, "", 0);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			pb.dismiss();
			if (result == null) {
				Toast.makeText(ZCompanyInfo.this, "网络连接异常", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				info = JsonResoponse.jsoncompanyinfo(result);
				// The coordinates are read from the first element of Data, the same object that
				// jsoncompanyinfo has just parsed.
				JSONObject js = new JSONObject(result).getJSONArray("Data").getJSONObject(0);
				info.setCompanyLatitude(js.getDouble("CompanyLatitude"));
				info.setCompanyLongitude(js.getDouble("CompanyLongitude"));
				// The reply has no id; the map's info window sends it back to this screen.
				info.setCompanyId(Integer.parseInt(companyId));
				name.setText(info.getCompanyName());
				address.setText(info.getCompanyAddress());
				scoring.setText(info.getServersScoring() + "分");
				comments.setText("评价(" + info.getCommentsCount() + ")");
				intro.setText(info.getCompanyIntro());
				loader.DisplayImage(info.getCompanyLogo(), logo, false);
				showCollect();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the first page of the company's products and shows its first rows.
	 */
	private class ProductTask extends AsyncTask<Void, Void, List<Product>> {
		@Override
		protected List<Product> doInBackground(Void... params) {
			// Asks for page 1 with PRODUCT_COUNT rows per page, so at most three products are
			// requested.
			String result = WebResponse.GetCompanyProduct(companyId, 1, PRODUCT_COUNT, 0, "");
			if (result != null) {
				try {
					// away is passed so that each product carries the distance shown on its row.
					return JsonResoponse.jsonCompanyProduct(result, away);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Product> result) {
			prb.setVisibility(View.GONE);
			if (result != null) {
				// The adapter makes the rows (and their taps to the product details); they are
				// added to a plain LinearLayout, as a list inside the ScrollView would not scroll.
				Z_CompanyProductAdapter adapter = new Z_CompanyProductAdapter(ZCompanyInfo.this,
						result);
				// Capped at PRODUCT_COUNT as well, in case the server returns more rows than were
				// asked for.
				for (int i = 0; i < result.size() && i < PRODUCT_COUNT; i++) {
					productlist.addView(adapter.getView(i, null, productlist));
				}
			}
		}
	}

	private void showCollect() {
		// An IsCollet value of 1 means the customer has already collected this company. Any other
		// value shows the plain collect icon.
		if (info.getIsCollet() == 1) {
			save.setImageResource(R.drawable.issave);
		} else {
			save.setImageResource(R.drawable.shoucang);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save:
			// The icon state decides the request: collected companies are removed and others are
			// added. The flag itself changes only in handler, after an OK reply.
			if (info.getIsCollet() == 1) {
				new Thread(DelCollect).start();
			} else {
				new Thread(AddCollect).start();
			}
			break;
		case R.id.call:
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + info.getCompanyMobil()));
			startActivity(intent);
			break;
		case R.id.map:
			intent = new Intent(this, Map.class);
			// Map receives the company wrapped in a one-element array under "values", including
			// the coordinates and id set in InfoTask.
			intent.putExtra("values", new Object[] { info });
			startActivity(intent);
			break;
		case R.id.more:
			intent = new Intent(this, ZProductList.class);
			intent.putExtra("companyId", companyId);
			intent.putExtra("away", away);
			startActivity(intent);
			break;
		case R.id.next:
			intent = new Intent(this, XEvaluationActivity.class);
			intent.putExtra("type", "shang");
			intent.putExtra("companyId", companyId);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Created on the main thread, so it updates the toasts and the icon there. Message 1 is the
	 * reply to an add and message 2 the reply to a removal.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The null-safe comparison treats a missing type as a failure.
				if ("OK".equals(MesssageType)) {
					Toast.makeText(ZCompanyInfo.this, "收藏成功", Toast.LENGTH_SHORT).show();
					info.setIsCollet(1);
					showCollect();
				} else {
					Toast.makeText(ZCompanyInfo.this, "收藏失败！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// A removal that does not come back OK shows no toast and leaves the icon
				// unchanged.
				if ("OK".equals(MesssageType)) {
					Toast.makeText(ZCompanyInfo.this, "已取消收藏", Toast.LENGTH_SHORT).show();
					info.setIsCollet(0);
					showCollect();
				}
				break;
			}
		};
	};

	/**
	 * Posts message 1 only when the server replied.
	 */
	Runnable AddCollect = new Runnable() {
		@Override
		public void run() {
			try {
				String result = WebResponse.AddCompanyCollectInfo(companyId,
						EApplication.getCustomerId(), "", "");
				if (result != null) {
					MesssageType = new JSONObject(result).getString("MesssageType");
					handler.obtainMessage(1).sendToTarget();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Like AddCollect, posts message 2 only when a reply arrived and parsed. If not, the user sees
	 * nothing.
	 */
	Runnable DelCollect = new Runnable() {
		@Override
		public void run() {
			String result = WebResponse.DelCompanyCollectInfo(companyId,
					EApplication.getCustomerId(), "", "");
			if (result != null) {
				try {
					MesssageType = new JSONObject(result).getString("MesssageType");
					handler.obtainMessage(2).sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
