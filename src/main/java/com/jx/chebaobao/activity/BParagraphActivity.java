/*
 * Lists the paragraphs of one car line and lets the user pick one. onCreate reads CarLineId,
 * CarLineName, BrandLogo and type from the intent, shows the line name and starts an AsyncTask.
 * That task fetches the paragraphs with WebResponse.GetParagraph and parses the Data array into
 * Paragraph objects in the shared array. It then binds a MyAdapte over that same list. Tapping a
 * row opens BCarModelActivity with that row's id and name, and passes logo and type through
 * unchanged. onCreate also stores the current instance in the static act.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jx.chebaobao.R;
import com.jx.chebaobao.bean.Paragraph;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BParagraphActivity extends Activity {

	private TextView carline;
	private ImageView back;
	private ListView mList;

	/**
	 * Shared with the adapter, which holds this same list, so a clicked position indexes the same
	 * Paragraph the row displays.
	 */
	private ArrayList<Paragraph> array = new ArrayList<Paragraph>();
	private AsyncTask<Void, Void, String> task = null;
	private MyAdapte adapte;
	Intent intent;
	private String type, CarLineId, CarLineName, BrandLogo;
	private Dialog pb;

	/**
	 * Overwritten by each onCreate, so it refers to the most recently created instance.
	 */
	public static Activity act;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_paragraph);
		act = this;
		intent = getIntent();

		type = intent.getStringExtra("type");
		carline = (TextView) findViewById(R.id.carline);
		mList = (ListView) findViewById(R.id.paragraph_list);
		back = (ImageView) findViewById(R.id.paragraph_back);
		pb = Z_PopuWindou.createLoadingDialog(this, "");
		// Reads the same launching intent again; the extras below come from it.
		intent = getIntent();
		CarLineId = intent.getStringExtra("CarLineId");
		CarLineName = intent.getStringExtra("CarLineName");
		BrandLogo = intent.getStringExtra("BrandLogo");
		carline.setText(CarLineName);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				intent = new Intent(BParagraphActivity.this,BCarModelActivity.class);
				// Safe only after the adapter is set, because rows exist only for entries already
				// added to array.
				intent.putExtra("ParagraphId", array.get(position).getParagraphId());
				intent.putExtra("ParagraphName", array.get(position).getParagraphName());
				intent.putExtra("BrandLogo", BrandLogo);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
		listenertr();
	}

	private void listenertr() {
		task = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				pb.show();
			}

			@Override
			protected void onPostExecute(String result) {
				// When the request returns null the dialog is dismissed and an empty adapter is
				// still set below.
				pb.dismiss();
				if (result != null) {
					try {
						JSONObject js = new JSONObject(result);
						JSONArray js1 = js.getJSONArray("Data");
						for (int i = 0; i < js1.length(); i++) {
							// The index stays below length, so opt returns an element. The cast
							// assumes each element of Data is an object.
							JSONObject js2 = (JSONObject) js1.opt(i);
							Paragraph info = new Paragraph();
							info.setParagraphId(js2.getString("ParagraphId"));
							info.setParagraphName(js2.getString("ParagraphName"));
							// If one entry lacks a key, the loop stops there, and rows parsed
							// before it stay in the list.
							array.add(info);
						}
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}
				// Runs whether or not parsing succeeded, so on a failed reply the list is bound
				// with zero rows.
				adapte = new MyAdapte(BParagraphActivity.this, array);
				mList.setAdapter(adapte);

			}

			@Override
			protected String doInBackground(Void... params) {

				return WebResponse.GetParagraph(CarLineId, "", "");
			}

		};
		task.execute();
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy, so its count follows whatever the
	 * activity adds.
	 */
	private class MyAdapte extends BaseAdapter {

		private LayoutInflater myInflater;
		private Context context;
		private ArrayList<Paragraph> array;

		public MyAdapte(Context context, ArrayList<Paragraph> array) {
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
			// The row position doubles as the id, because Paragraph ids are strings.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			myInflater = LayoutInflater.from(getApplicationContext());
			ViewHolder holder;// 利用ViewHolder使得ListView效果更佳顺畅如果view的对象为空，则新建一个视图。
			if (convertView == null) {
				// Inflated without a parent, so ListView applies its own layout parameters to the
				// row.
				convertView = myInflater.inflate(R.layout.b_carline_item, null);
				holder = new ViewHolder();
				holder.carLine = (TextView) convertView.findViewById(R.id.carline);
				convertView.setTag(holder);
			} else {
				// A recycled row already carries its holder in the tag, so findViewById is
				// skipped.
				holder = (ViewHolder) convertView.getTag();
			}
			holder.carLine.setText(array.get(position).getParagraphName());

			return convertView;
		}

	}

	/**
	 * Caches the row's text view so recycled rows can be refilled without searching the layout.
	 */
	public final class ViewHolder {
		public TextView carLine;
	}
}
