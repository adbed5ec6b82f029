/*
 * Lists the car models of the chosen paragraph and, when one is tapped, registers it as the
 * customer's car. The model list loads through an AsyncTask as on the earlier screens. A tap
 * stores the model id in a field and starts a plain thread that calls the add-car service, parses
 * the reply into shared fields and posts message 1 to a main-thread Handler. On "OK" the handler
 * saves the new customer car model id in EApplication and, based on the "type" extra, opens either
 * the model library or the main screen, closing the three earlier screens through their static act
 * fields. Any other reply shows a toast.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.bean.Carmodel;
import com.jx.chebaobao.fragment.BMainActivity;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BCarModelActivity extends Activity {

	private TextView carline;
	private ListView mList;
	private ImageView back;
	private Dialog pb;
	private MyAdapte adapte;
	private String ParagraphId;
	private String ParagraphName;
	private String BrandLogo;
	/**
	 * Written by the row click on the main thread just before carAdd starts, then read by that
	 * thread for the request.
	 */
	private String CarModelId;
	private String CustomerId;
	private String CustomerName;
	/**
	 * Written by carAdd on its worker thread; the handler reads it only after carAdd has posted
	 * its message.
	 */
	private String MesssageType;
	private String CustomerCarModelId;//返回的车辆Id
	private String CustomerCarId;
	private String type;//来源：车库(CheKu)或登录(Login)
	private ArrayList<Carmodel> array=new ArrayList<Carmodel>();
	private AsyncTask<Void, Void, String> task=null;	
	public static Activity act;
	Intent intent;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_carmodel);
		BCarModelActivity.act = BCarModelActivity.this;
		carline=(TextView) findViewById(R.id.paragraph);
		mList=(ListView) findViewById(R.id.carmodel_list);
		back=(ImageView) findViewById(R.id.carmoder_back);
		intent=getIntent();
		type=intent.getStringExtra("type");
		Log.e("---type---", ""+type);
		ParagraphId=intent.getStringExtra("ParagraphId");	
		ParagraphName=intent.getStringExtra("ParagraphName");
		BrandLogo=intent.getStringExtra("BrandLogo");
		carline.setText(ParagraphName);
		// act was set to this screen a few lines above, so the dialog belongs to this screen.
		pb = Z_PopuWindou.createLoadingDialog(act, "");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BCarModelActivity.this.finish();
			}
		});	
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CarModelId=array.get(position).getCarModelId();
				// Each tap starts a new thread, which keeps the add-car call off the main thread.
				new Thread(carAdd).start();
			}
		});	
		listenertr();		
	}
	
	
	private void listenertr() {
			task=new AsyncTask<Void, Void, String>() {
				@Override
				protected void onPreExecute() {
					pb.show();
				}
				@Override
				protected void onPostExecute(String result) {				
					// As in the car line list, the adapter is set even when the result is null or
					// bad, and the dialog is dismissed either way.
					pb.dismiss();
					if(null!=result)
					{
						try {
							JSONObject js1 = new JSONObject(result);
							// "Data" is a plain array of models, each needing CarModelId and
							// CarModelName; a missing key ends the loop but keeps the models
							// already added.
							JSONArray js2=js1.getJSONArray("Data");
							for(int i=0;i<js2.length();i++)
							{
								JSONObject js3=(JSONObject) js2.opt(i);
								Carmodel info=new Carmodel();
								info.setCarModelId(js3.getString("CarModelId"));
								info.setCarModelName(js3.getString("CarModelName"));
								array.add(info);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}
					adapte=new MyAdapte(BCarModelActivity.this, array);
					mList.setAdapter(adapte);
				}
				@Override
				protected String doInBackground(Void... params) {				
					// Only ParagraphId is sent; the other two arguments are empty strings.
					return WebResponse.GetCarModel(ParagraphId, "", "");
					}
				};
			task.execute(new Void[] { });
	}
		
		
	private class MyAdapte extends BaseAdapter
	{
		private ArrayList<Carmodel> array;
		private Context context;
		private LayoutInflater myInflater;
		
		public MyAdapte(Context context, ArrayList<Carmodel> array) {
			this.context = context;
			this.array = array;
		}
		@Override
		public int getCount() {
			return array.size();
		}

		@Override
		public Object getItem(int position) {
			return array.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {     	
			ViewHolder holder = null;
			myInflater = LayoutInflater.from(getApplicationContext());
			if (convertView == null) {
				// Reuses the car line row layout. The image is hidden once, when the row is
				// created, so recycled rows stay hidden.
				convertView = myInflater.inflate(R.layout.b_carline_item, null);
				holder = new ViewHolder();
				holder.carLine= (TextView) convertView.findViewById(R.id.carline);
				holder.image=(ImageView) convertView.findViewById(R.id.imageView1);
				holder.image.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the model name is shown, unlike the car line rows, which add the type.
			holder.carLine.setText(array.get(position).getCarModelName());
			return convertView;
		}
		
	}
	public final class ViewHolder{
		public TextView carLine;
		ImageView image;
	}
	
	Runnable carAdd=new Runnable() {
		
		@Override
		public void run() {
			// The customer id and name are read from EApplication when the thread runs, so each
			// tap uses the current values.
			CustomerId=EApplication.getCustomerId();
			CustomerName=EApplication.getCustomerName();
			String result = WebResponse.GetAddCarVersion(CustomerId, CarModelId,
					CustomerName, BrandLogo, "", "");
			// With a null result no message is sent, so the tap gives no feedback at all.
			if (result != null) {
				try {
					JSONObject js=new JSONObject(result);
					// If parsing throws before this line, MesssageType keeps its previous value,
					// which is null on the first try; the handler then takes it as not "OK".
					MesssageType=js.getString("MesssageType");
					if(MesssageType.equals("OK"))
					{						
						// On "OK", "Data" is itself a JSON string that is parsed again to get
						// CustomerCarModelId.
						JSONObject js1=new JSONObject(js.getString("Data"));
						CustomerCarModelId=js1.getString("CustomerCarModelId");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.obtainMessage(1).sendToTarget();
			}

		}
	};
	
	
	/**
	 * Created during field set-up on the main thread, so handleMessage runs there and may touch
	 * views and start activities.
	 */
	private  Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
					if("OK".equals(MesssageType)){					
						// Saved before the branch, so it is stored for any type value, including
						// one that matches neither case below.
						EApplication.setCarModelId(CustomerCarModelId);
						if(type.equals("CheKu")){
							Log.e("---CustomerCarModelId---", ""+CustomerCarModelId);
							Log.e("---EApplication.getCarModelId()---", ""+EApplication.getCarModelId());
							intent=new Intent(BCarModelActivity.this,XMyModelLibraryActivity.class);
							// Finishes the three earlier picker screens through the static act
							// fields each one set in onCreate, so they are closed behind the
							// library screen.
							BParagraphActivity.act.finish();
							BCarLineActivity.act.finish();
							BBrandActivity.act.finish();				
							startActivity(intent);
							BCarModelActivity.this.finish();
						}else if(type.equals("Login")){
							intent=new Intent(BCarModelActivity.this,BMainActivity.class);
							startActivity(intent);
							BParagraphActivity.act.finish();
							BCarLineActivity.act.finish();
							BBrandActivity.act.finish();
							BCarModelActivity.this.finish();
						}
					}else{
						// Any reply other than "OK" lands here with the message that this car
						// model already exists.
						Toast.makeText(BCarModelActivity.this, "该车型已存在", Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};
}
