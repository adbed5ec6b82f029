/*
 * Collects a rating and a written review for a vendor and submits them in the background. onCreate
 * reads the target identifiers and vendor name from the launching intent and the customer from
 * EApplication. It then wires four rating groups, each of which keeps a one-character score field
 * current. Submitting starts a worker thread running evaluation, which sends every score and
 * identifier through WebResponse.getEvaluation and stores the reply's MesssageType. That worker
 * then posts message 1 to hander, which reports the outcome on the UI thread and closes the screen
 * on success.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import org.json.JSONException;
import org.json.JSONObject;

public class XProductEvaluation extends Activity implements View.OnClickListener{
	private RadioButton  Service_attitude,Service_quality,Service_environment,Overall_score;//服务环境、服务质量、服务态度、综合得分的Radiobutton
	private RadioGroup radiogroupService_environment,radiogroupService_attitude,radiogroupService_quality,radiogroupOverall_score;//服务环境、服务质量、服务态度、综合得分的RadioGroup
	private Button  back_product_evaluation ;//返回按钮
    private Button submit_product_evaluation;//提交评论按钮
    private TextView tvVendor_name;//供应商名称
    private EditText etProduct_evaluation;//评论内容编辑框
    /**
     * Loading dialog, shown while the submit thread runs and dismissed by hander on either
     * outcome.
     */
    private Dialog pb;
    String customerId,customerName;
    /**
     * Score fields are written on the UI thread by the selectRadioBtn methods and read on the
     * worker thread by evaluation; MesssageType goes the other way.
     */
    String product_evaluation,score_environment,score_attitude,score_quality,overall_score,service_quality,MesssageType;
    String ObjectsType,ParentId,ObjectsId;
    String companyName,companyId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_product_evaluation);
		Intent intent = getIntent();
		// Created up front so onClick can show it and hander can dismiss it later.
		pb = Z_PopuWindou.createLoadingDialog(this, "");
		customerId = EApplication.getCustomerId();
	    customerName = EApplication.getCustomerName();
	    ObjectsType = intent.getStringExtra("ObjectsType");//评论类型
		companyName = intent.getStringExtra("CompanyName");
	    ParentId = intent.getStringExtra("ParentId");
	    ObjectsId=intent.getStringExtra("ObjectsId");
	    companyId=intent.getStringExtra("companyId");
		//服务环境
		getViews1();
		// setListenerForView1 reads the group field that getViews1 just filled, so each getViews
		// call must stay before its setListenerForView call; the same holds for the other three
		// pairs.
		setListenerForView1();
		//服务态度
		getViews2();
		setListenerForView2();
		//服务质量
		getViews3();
		setListenerForView3();
		//综合得分
		getViews4();
		setListenerForView4();
	    back_product_evaluation= (Button) findViewById(R.id.back_product_evaluation);
	    submit_product_evaluation= (Button) findViewById(R.id.submit_product_evaluation);
	    back_product_evaluation.setOnClickListener(this);
	    submit_product_evaluation.setOnClickListener(this);
	    tvVendor_name = (TextView) findViewById(R.id.tvVendor_name);
	    tvVendor_name.setText(companyName);
	    etProduct_evaluation = (EditText) findViewById(R.id.etProduct_evaluation);
	}
//*****************************RaioGroup的设置*********************************************
	/**
	 * 服务环境
	 */
	private void getViews1(){
		radiogroupService_environment = (RadioGroup) findViewById(R.id.radiogroupService_environment);
	}
	
	private void setListenerForView1(){
		
		// Read once before listening so score_environment holds the layout's default choice even
		// if the user never changes it.
		selectRadioBtn1();
		radiogroupService_environment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				selectRadioBtn1();
			}
		});
	}
	
	private void selectRadioBtn1(){
		Service_environment=(RadioButton)findViewById(radiogroupService_environment.getCheckedRadioButtonId());
		// Keeps only the first character of the checked label, e.g. a button whose text starts
		// with 4 stores "4"; the other three groups follow the same rule.
		score_environment =  Service_environment.getText().toString().substring(0,1);
	}
	/**
	 * 服务态度
	 */
	private void getViews2(){
		radiogroupService_attitude = (RadioGroup) findViewById(R.id.radiogroupService_attitude);
	}
	
	private void setListenerForView2(){
		
		selectRadioBtn2();
		radiogroupService_attitude.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				selectRadioBtn2();
			}
		});
	}
	
	private void selectRadioBtn2(){
		Service_attitude=(RadioButton)findViewById(radiogroupService_attitude.getCheckedRadioButtonId());
		score_attitude =  Service_attitude.getText().toString().substring(0,1);
	}
	 /**
	 * 服务质量
	 */
	private void getViews3(){
		radiogroupService_quality = (RadioGroup) findViewById(R.id.radiogroupService_quality);
	}
	
	private void setListenerForView3(){
		
		selectRadioBtn3();
		radiogroupService_quality.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				selectRadioBtn3();
			}
		});
	}
	
	private void selectRadioBtn3(){
		Service_quality=(RadioButton)findViewById(radiogroupService_quality.getCheckedRadioButtonId());
		score_quality =  Service_quality.getText().toString().substring(0,1);
	}
	 /**
		 * 综合得分
		 */
	private void getViews4(){
		radiogroupOverall_score = (RadioGroup) findViewById(R.id.radiogroupOverall_score);
	}
	
	private void setListenerForView4(){
		
		selectRadioBtn4();
		radiogroupOverall_score.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				selectRadioBtn4();
			}
		});
	}
	
	private void selectRadioBtn4(){
		Overall_score=(RadioButton)findViewById(radiogroupOverall_score.getCheckedRadioButtonId());
		overall_score =  Overall_score.getText().toString().substring(0,1);
	}
	
	
//发表评价
	public void onClick(View v) {
		// Read on every click, before the switch, so the worker thread later sends the trimmed
		// text as it was at submit time.
		product_evaluation = etProduct_evaluation.getText().toString().trim();
		switch (v.getId()) {
		case R.id.back_product_evaluation:
			XProductEvaluation.this.finish();
			break;
		case R.id.submit_product_evaluation:
			if(product_evaluation.equals("")){
                Toast.makeText(XProductEvaluation.this, "请输入您的评价", Toast.LENGTH_SHORT).show();
            }else{
            	// The request runs off the UI thread; the dialog is shown straight after and stays
            	// up until hander handles message 1.
            	new Thread(evaluation).start();
            	pb.show();
            }
			default:
				break;
		}
	}
	Runnable evaluation = new Runnable() {
		public void run() {
			 String result =WebResponse.getEvaluation(overall_score,score_attitude,score_quality ,score_environment,ObjectsType, ObjectsId,
	                    customerId, product_evaluation, ParentId,companyId,customerName, companyName,"","");
			 if (result != null) {
				try {
					JSONObject js = new JSONObject(result);
                    MesssageType = js.getString("MesssageType");
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
            // Sent whether or not a reply arrived or parsed, so the dialog is always dismissed;
            // without a parsed reply MesssageType keeps its earlier value, which is null on first
            // use and so reads as failure.
            hander.obtainMessage(1).sendToTarget();
		}
	};
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views and toasts.
	 */
	private Handler hander = new Handler() {
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			// Putting "OK" on the left makes a null MesssageType count as failure instead of
			// throwing.
			if ("OK".equals(MesssageType)) {
	           Toast.makeText(XProductEvaluation.this, "评价成功", Toast.LENGTH_LONG).show();
	           pb.dismiss();
	           XProductEvaluation.this.finish();
	          }else{
	           // On failure the screen stays open with the review text intact, so the user can
	           // submit again.
	           Toast.makeText(XProductEvaluation.this, "评论失败", Toast.LENGTH_LONG).show();
	           pb.dismiss();
	         }
	       
	       break;
		}
	}
};
}
