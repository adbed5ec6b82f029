/*
 * Lists the car lines of the brand chosen on the previous screen. It reads the brand's id, name
 * and logo from the start intent, fetches that brand's lines in the background and binds them to a
 * list. Tapping a line opens BParagraphActivity with the line's id and name, the brand logo and
 * the passed-on "type" extra. The adapter and the click listener share the loaded list, so a row
 * position indexes both the same way. The static act field lets the final screen in the chain
 * close this one.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jx.chebaobao.R;
import com.jx.chebaobao.bean.CarLine;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BCarLineActivity extends Activity {
	private TextView brand;
	private ListView mList;
	private ImageView back;
	private Dialog pb;
	private MyAdapte adapte;
	private String BrandId;
	private String BrandName;
	private String BrandLogo;
	private String type;
	/**
	 * Filled once by the background load; the adapter holds this same list, not a copy.
	 */
	private ArrayList<CarLine> array=new ArrayList<CarLine>();
	private AsyncTask<Void, Void, String> task1=null;
	public static Activity act;
	Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_carline);
		BCarLineActivity.act = BCarLineActivity.this;
		intent=getIntent();
		type=intent.getStringExtra("type");
		brand=(TextView) findViewById(R.id.brand);
		mList=(ListView) findViewById(R.id.childcategory);
		back=(ImageView) findViewById(R.id.carline_back);
		intent=getIntent();
		BrandId=intent.getStringExtra("BrandId");	
		// Logs "null" when the extra is missing, because joining with the empty string turns a
		// null into text.
		Log.e("BrandId", ""+BrandId);
		BrandName=intent.getStringExtra("BrandName");
		BrandLogo=intent.getStringExtra("BrandLogo");
		brand.setText(BrandName);
		pb = Z_PopuWindou.createLoadingDialog(this, "");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BCarLineActivity.this.finish();
			}
		});	
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				intent=new Intent(BCarLineActivity.this,BParagraphActivity.class);
				// Nothing here sorts or filters the rows, so the clicked position is also the
				// index into array.
				intent.putExtra("CarLineId", array.get(position).getCarLineId());
				intent.putExtra("CarLineName", array.get(position).getCarLineName());
				intent.putExtra("BrandLogo", BrandLogo);
				intent.putExtra("type", type);
				startActivity(intent);

			}
		});	
		listenertr();
	}
	private void listenertr() {
		task1=new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				pb.show();
			}
			@Override
			protected void onPostExecute(String result) {				
				// Parse errors and a null result both fall through to binding whatever was
				// collected, so the list may be empty; the dialog is dismissed either way.
				pb.dismiss();
				if(null!=result)
				{
					try {
						JSONObject js1 = new JSONObject(result);
						// Unlike the brand list, "Data" is read directly as an array.
						JSONArray js2=js1.getJSONArray("Data");
						for(int i=0;i<js2.length();i++)
						{
							JSONObject js3=(JSONObject) js2.opt(i);
							CarLine info=new CarLine();
							// A missing field throws and ends the loop; lines parsed before it
							// stay in array and are still shown.
							info.setCarLineId(js3.getString("CarLineId"));
							info.setCarLineName(js3.getString("CarLineName"));
							info.setCarLineType(js3.getString("CarLineType"));
							array.add(info);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
				adapte=new MyAdapte(BCarLineActivity.this, array);
				mList.setAdapter(adapte);
			}
			@Override
			protected String doInBackground(Void... params) {
				// Only BrandId is sent; the other two arguments are empty strings.
				return WebResponse.GetCarLine(BrandId, "", "");
			}
		};
		task1.execute(new Void[] { });

	}
	private class MyAdapte extends BaseAdapter
	{
		private ArrayList<CarLine> list;
		private Context context;
		private LayoutInflater myInflater;

		public MyAdapte(Context context, ArrayList<CarLine> list) {
			this.context = context;
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {     	
			ViewHolder holder = null;
			// An inflater is fetched from the application context on every call, but it is used
			// only when no recycled row is passed in.
			myInflater = LayoutInflater.from(getApplicationContext());
			// Recycled rows keep their ViewHolder in the tag, so the TextView lookup runs once per
			// row view.
			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.b_carline_item, null);
				holder = new ViewHolder();
				holder.carLine= (TextView) convertView.findViewById(R.id.carline);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Shows the name, two tabs, then the line type; for example, name "A" with type "B"
			// reads "A\t\tB".
			holder.carLine.setText(list.get(position).getCarLineName()+"\t"+"\t"+list.get(position).getCarLineType());
			return convertView;
		}
		
	}
	public final class ViewHolder{
		public TextView carLine;
	}
}
