/*
 * Shows one quote in detail. onCreate reads the quote id, company id and status key from the
 * launching intent, and shows the purchase area only for status "2". It then starts one background
 * request whose JSON reply fills the company and quote fields, and re-decides the purchase area
 * from the reply's own status key. The values kept from the reply feed the click handler. The
 * company row opens the company page with its coordinates, the phone row places a call, and the
 * purchase button hands the quote to the payment page. These values stay null until the reply has
 * been parsed.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.chebaobao.R;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报价明细页面
 */
public class XOfferDetailsActivity extends Activity implements View.OnClickListener {
	private TextView tvCompanyName, tvCompanyAddress,
			tvCompanyMobil, tvProgramName, tvProgramDetails, tvProgramPrice;
	private Button back_offer_details, btnConfirm_purchase;
	private RelativeLayout goumai, rlCompanyName, rlCompanyMobil;
	Intent intent;
	private Dialog pb;
	String ProgramPrice, ProgramName, CompanyName, ProgramDetails;
	String CompanyId, SatusKey, programId, customerId,
			CompanyAddress, CompanyMobil, RequirementsTableStatus;
	/**
	 * Boxed Doubles match the Serializable overload of putExtra, and they are null until the reply
	 * is read.
	 */
	private Double CompanyLatitude, CompanyLongitude;
	/**
	 * Sent as the "type" extra to the company page.
	 */
	private String type = "baojia";
	public static Activity Act;
	private AsyncTask<Void, Void, String> task1 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_offer_details);
		Act = this;
		tvProgramName = (TextView) findViewById(R.id.ProgramName);
		tvCompanyName = (TextView) findViewById(R.id.CompanyName);
		tvCompanyName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvCompanyMobil = (TextView) findViewById(R.id.CompanyMobil);
		tvCompanyMobil.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvCompanyAddress = (TextView) findViewById(R.id.CompanyAddress);
		tvProgramDetails = (TextView) findViewById(R.id.ProgramDetails);
		tvProgramDetails.setMovementMethod(new ScrollingMovementMethod()); 
		tvProgramPrice = (TextView) findViewById(R.id.ProgramPrice);
		back_offer_details = (Button) findViewById(R.id.back_offer_details);
		btnConfirm_purchase = (Button) findViewById(R.id.btnConfirm_purchase);
		pb = Z_PopuWindou.createLoadingDialog(this, "");
		goumai = (RelativeLayout) findViewById(R.id.goumai);
		rlCompanyName = (RelativeLayout) findViewById(R.id.rlCompanyName);
		rlCompanyMobil = (RelativeLayout) findViewById(R.id.rlCompanyMobil);
		intent = getIntent();
		programId = intent.getStringExtra("ProgramId");
		CompanyId = intent.getStringExtra("CompanyId");
		SatusKey = intent.getStringExtra("SatusKey");
		// This first decision uses the key from the intent, so the purchase area is right before
		// the reply arrives.
		if (SatusKey.equals("2")) {
			goumai.setVisibility(View.VISIBLE);
		} else {
			goumai.setVisibility(View.GONE);
		}
		back_offer_details.setOnClickListener(this);
		btnConfirm_purchase.setOnClickListener(this);
		rlCompanyName.setOnClickListener(this);
		rlCompanyMobil.setOnClickListener(this);
		task();
	}

	public void onClick(View v) {
		switch (v.getId()) {

		// 返回按钮
		case R.id.back_offer_details:
			finish();
			break;
		// 企业名称
		case R.id.rlCompanyName:
			intent = new Intent(XOfferDetailsActivity.this, ZCompanyInfo.class);
			intent.putExtra("CompanyId", CompanyId);
			intent.putExtra("type", type);
			// Sent as Serializable extras, and null if the reply has not yet been parsed.
			intent.putExtra("CompanyLatitude", CompanyLatitude);
			intent.putExtra("CompanyLongitude", CompanyLongitude);
			startActivity(intent);
			break;
		// 打电话
		case R.id.rlCompanyMobil:
			// ACTION_CALL places the call without a dial screen. Android allows this only when the
			// app holds the call permission.
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ CompanyMobil));
			startActivity(intent);
			break;
			// 确认采购
		case R.id.btnConfirm_purchase:
			intent = new Intent(XOfferDetailsActivity.this,
					XOrderPaymentActivity.class);
			intent.putExtra("programId", programId);
			intent.putExtra("ProgramPrice", ProgramPrice);
			intent.putExtra("ProgramName", ProgramName);
			intent.putExtra("CompanyName", CompanyName);
			intent.putExtra("ProgramDetails", ProgramDetails);
			// Same extras and "details" type as the list page's direct route for status "3", so
			// the payment page receives identical input either way.
			intent.putExtra("type", "details");
			startActivity(intent);
			// Finishing here means going back from the payment page skips this detail page.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 报价明细接口
	 */
	private void task() {
		task1 = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				pb.show();
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					pb.dismiss();
					try {
						JSONObject js = new JSONObject(result);
						JSONObject js1 = new JSONObject(js.getString("Data"));
						// getDouble accepts a number or a numeric string. Anything else throws,
						// and the remaining fields are left unset.
						CompanyLatitude = js1.getDouble("CompanyLatitude");

						CompanyLongitude = js1.getDouble("CompanyLongitude");

						ProgramName = js1.getString("ProgramName");
						tvProgramName.setText(ProgramName);

						CompanyName = js1.getString("CompanyName");
						tvCompanyName.setText(CompanyName);

						CompanyMobil = js1.getString("CompanyMobil");
						tvCompanyMobil.setText(CompanyMobil);

						CompanyAddress = js1.getString("CompanyAddress");
						tvCompanyAddress.setText(CompanyAddress);

						ProgramDetails = js1.getString("ProgramDetails");
						tvProgramDetails.setText(ProgramDetails);

						ProgramPrice = js1.getString("ProgramPrice");
						tvProgramPrice.setText(ProgramPrice);

						// The reply's status key overrides the intent's, so the purchase area
						// matches the server's current state.
						RequirementsTableStatus = js1
								.getString("ProgramSatusKey");
						if (RequirementsTableStatus.equals("2")) {
							goumai.setVisibility(View.VISIBLE);
						} else {
							goumai.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			protected String doInBackground(Void... params) {
				// 报价明细接口
				return WebResponse.getOfferDetails(programId, "", "");
			}
		};
		task1.execute();
	}
}
