/*
 * Shows one scheme order's details. onCreate reads programId, type and CdKey from the launching
 * Intent. It reveals the pay button for type "kuan" or the rate button for "ping", shows the
 * verification code unless CdKey is the text "null", and then calls taskresult. The background
 * task fetches the order through WebResponse.GetCustomerProgramOrder, and onPostExecute copies the
 * parsed values into the fields and text views. onClick forwards those fields to the payment or
 * evaluation page, so what those pages receive depends on whether the load has finished.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

public class BSchemeOrderDetasils extends Activity implements
		View.OnClickListener {

	private Button zhifu, pingjia, back;
	private TextView ordernumTx, statusTx, nameTx, problemTx, fromTx, dataTx,
			descTx, priceTx, maTx;
	/**
	 * Holds the launching Intent until a button click overwrites it with the Intent for the next
	 * page.
	 */
	private Intent intent;
	/**
	 * programId, type and CdKey come from the launching Intent; the rest are filled only by
	 * onPostExecute and stay null until a load succeeds.
	 */
	private String programId,type,ProgramName, ProgramPrice, ProgramAddTime, ProgramDetails,
			CdKey, CompanyName, RequirementsId, CompanyId, ProgramNumber;
	private Dialog pb;
	private AsyncTask<Void, Void, String> task = null;
	private RelativeLayout yanzheng;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_schemeorder_details);

		ordernumTx = (TextView) findViewById(R.id.scheme_ordernum);
		statusTx = (TextView) findViewById(R.id.scheme_status);
		nameTx = (TextView) findViewById(R.id.scheme_productname);
		problemTx = (TextView) findViewById(R.id.scheme_problem);
		fromTx = (TextView) findViewById(R.id.scheme_form);
		dataTx = (TextView) findViewById(R.id.scheme_data);
		descTx = (TextView) findViewById(R.id.scheme_desc);
		descTx.setMovementMethod(new ScrollingMovementMethod());
		priceTx = (TextView) findViewById(R.id.scheme_money);
		pingjia = (Button) findViewById(R.id.scheme_pingjia);
		zhifu = (Button) findViewById(R.id.scheme_zhifu);
		back = (Button) findViewById(R.id.back_order_details);
		maTx = (TextView) findViewById(R.id.yanzhengma);
		yanzheng = (RelativeLayout) findViewById(R.id.yanzheng_rel);

		pingjia.setOnClickListener(this);
		zhifu.setOnClickListener(this);
		back.setOnClickListener(this);
		pb = Z_PopuWindou.createLoadingDialog(this, "");
		
		
		intent=getIntent();
		programId=intent.getStringExtra("programId");
		type=intent.getStringExtra("type");
		CdKey=intent.getStringExtra("CdKey");
		// Both type and CdKey are called with equals, so the launching Intent must carry both
		// extras; any other type leaves both buttons as the layout sets them.
		if (type.equals("kuan")) {
			zhifu.setVisibility(View.VISIBLE);
		} else if(type.equals("ping")){
			pingjia.setVisibility(View.VISIBLE);
		}

		if(!CdKey.equals("null")){
			yanzheng.setVisibility(View.VISIBLE);
			maTx.setText(CdKey);
		}else{
			yanzheng.setVisibility(View.GONE);
		}
		taskresult();
		}

	
 
//从网上获取数据    
	
	public void taskresult(){
		// Loads the order detail off the main thread; the loading dialog opens before the request
		// and is dismissed when it ends, with a result or without.
		task=new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pb.show();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				pb.dismiss();
				// On a null result the dialog still closes, the views keep their layout text and
				// every order field stays null.
				if (result!=null) {
					try {
						JSONObject js=new JSONObject(result);
						// Data is read as a string and parsed again. Any missing key throws
						// JSONException, which is caught, so the fields assigned before that key
						// keep their new values and the rest stay null.
						JSONObject js1=new JSONObject(js.getString("Data"));	
						
						ProgramPrice=js1.getString("ProgramPrice");
						CompanyId=js1.getString("CompanyId");
						RequirementsId=js1.getString("RequirementsId");
						ProgramName=js1.getString("ProgramName");
						CompanyName=js1.getString("CompanyName");
						ProgramDetails=js1.getString("ProgramDetails");
						ProgramNumber=js1.getString("ProgramNumber");
						// AppointmentTime is read last of the stored values, so a non-null
						// ProgramAddTime means all eight were read, which is what the pay case
						// checks.
						ProgramAddTime=js1.getString("AppointmentTime");
					
						ordernumTx.setText(js1.getString("ProgramNumber"));
						// Status and question type are only shown, not kept for the next pages.
						statusTx.setText(js1.getString("RequirementsStatus"));
						nameTx.setText(ProgramName);
						problemTx.setText(js1.getString("QuestionType"));
						fromTx.setText(CompanyName);
						dataTx.setText(ProgramAddTime);
						descTx.setText(ProgramDetails);
						priceTx.setText(ProgramPrice);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				return WebResponse.GetCustomerProgramOrder(programId, "", "");
			}
		};
		task.execute();
	}

	/**
	 * The request is cancelled, so its result never reaches a closed page (a rotation closes it
	 * with the dialog still up).
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		task.cancel(true);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scheme_pingjia:
			// Rating does not wait for the load: if it is clicked before the load ends,
			// CompanyName, RequirementsId and CompanyId are sent as null.
			intent = new Intent(this,
					XProductEvaluation.class);
			intent.putExtra("CompanyName", CompanyName);
			intent.putExtra("ObjectsId", programId);
			intent.putExtra("ParentId", RequirementsId);
			intent.putExtra("companyId", CompanyId);
			intent.putExtra("ObjectsType", "2");
			startActivity(intent);
			break;
		case R.id.scheme_zhifu:
			// Before the order has loaded (or when its load failed) there is nothing to pay yet.
			if (ProgramAddTime == null) {
				break;
			}
			intent = new Intent(this,
					 XOrderPaymentActivity.class);
			intent.putExtra("programId", programId);
			intent.putExtra("ProgramPrice", ProgramPrice);
			intent.putExtra("ProgramName", ProgramName);
			intent.putExtra("CompanyName", CompanyName);
			intent.putExtra("ProgramDetails", ProgramDetails);
			intent.putExtra("ProgramNumber", ProgramNumber);
			intent.putExtra("ProgramAddTime", ProgramAddTime);
			intent.putExtra("RequirementsId", RequirementsId);
			intent.putExtra("type", "order");
			startActivity(intent);
			break;
		case R.id.back_order_details:
			finish();
			break;
		default:
			break;
		}
	}
}
