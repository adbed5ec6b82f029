/*
 * Shows the signed-in customer's saved car models in a list and lets them make one the default or
 * delete a non-default one. onCreate shows a loading dialog and starts task(), an AsyncTask that
 * fetches the list, parses its "Data" array into modelinfo and attaches a new MyAdapter. Tapping a
 * row stores that row's id and default flag in fields, then offers a three-choice dialog. The
 * first two choices start worker threads (xgDefaultModels, scModels) that call the web service and
 * post message 1 or 2 to hander. The handler shows a toast and, on "OK", calls task() again to
 * reload the list.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.bean.MyModelLibraryInfo;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.utils.ImageLoader;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的车模列表
 */
public class XMyModelLibraryActivity extends Activity implements View.OnClickListener {

	private Button back_model_library;
	private Button btnAdd_model;
	private ListView myModelListview;
	/**
	 * Shared list that every load clears and refills; MyAdapter keeps this same reference, so a
	 * list position is also an index into modelinfo.
	 */
	private List<MyModelLibraryInfo> modelinfo = new ArrayList<MyModelLibraryInfo>();
	private AsyncTask<Void, Void, String> task1 = null;
	private MyAdapter mAdapter;
	String CustomerId;
	Intent intent;
	/**
	 * Sent as the "type" extra when opening BBrandActivity from the add button.
	 */
	private String type = "CheKu";
	/**
	 * Set on each row tap and read later by both worker runnables.
	 */
	String CustomerCarId;
	private Dialog pb;// loading进度
	/**
	 * Default flag of the tapped row: delete is allowed only when it is "0", and the adapter shows
	 * the marker when it is "1".
	 */
	String CarDefault;
	/**
	 * Fixed "1" sent as the first argument of the set-default request.
	 */
	String CustomerCarDefault = "1";
	/**
	 * Filled from the set-default reply and stored through EApplication.setCarModelId when the
	 * handler sees "OK".
	 */
	String CustomerCarModelId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Loading dialog is shown before the list request starts and is dismissed when the request
		// returns, with or without a response.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_my_model_library);
		CustomerId = EApplication.getCustomerId();
		pb = Z_PopuWindou.createLoadingDialog(XMyModelLibraryActivity.this, "");
		pb.show();
		task();
		back_model_library = (Button) findViewById(R.id.back_model_library);
		btnAdd_model = (Button) findViewById(R.id.btnAdd_model);
		myModelListview = (ListView) findViewById(R.id.myModelListview);
		back_model_library.setOnClickListener(this);
		btnAdd_model.setOnClickListener(this);
		myModelListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row is read from modelinfo directly, not through the adapter's
						// getItem.
						CustomerCarId = modelinfo.get(position).getCustomerCarId();
						CarDefault = modelinfo.get(position).getCustomerCarDefault();
						final String[] items = { "选为默认车型", "删除该车型",
								"取消" };
						new AlertDialog.Builder(XMyModelLibraryActivity.this)
								.setItems(items,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case 0:
													new Thread(xgDefaultModels).start();
													break;
												case 1:
													// Any flag other than "0", including "1" for the
													// default car, shows the toast instead of deleting.
													if (CarDefault.equals("0")) {
														new Thread(scModels).start();
													} else {
														Toast.makeText(
																XMyModelLibraryActivity.this,
																"默认车型不能删除！",
																Toast.LENGTH_SHORT).show();
													}
													break;
												case 2:
													dialog.dismiss();
													break;
												}
											}
										}).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_model_library:
			finish();
			break;

		case R.id.btnAdd_model:
			intent = new Intent(XMyModelLibraryActivity.this,
					BBrandActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);
			// The activity finishes after starting the brand picker, so it is not left on the back
			// stack.
			finish();
			break;

		default:
			break;
		}
	}

	private void task() {
		task1 = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected void onPostExecute(String result) {
				pb.dismiss();
				// A null result leaves modelinfo as it was, but a fresh adapter is still attached
				// below.
				if (result != null) {
					try {
						// The list is cleared before parsing, so a bad element keeps the rows
						// before it: if the third entry lacks "BrandName", only the first two rows
						// stay.
						modelinfo.clear();
						JSONObject js = new JSONObject(result);
						JSONArray js1 = js.getJSONArray("Data");
						for (int i = 0; i < js1.length(); i++) {
							MyModelLibraryInfo info = new MyModelLibraryInfo();
							JSONObject js2 = (JSONObject) js1.opt(i);
							info.setBrandName(js2.getString("BrandName"));
							info.setCarModelName(js2.getString("CarModelName"));
							info.setCustomerCarLogo(js2
									.getString("CustomerCarLogo"));
							info.setCustomerCarId(js2.getString("CustomerCarId"));
							info.setCustomerCarDefault(js2.getString("CustomerCarDefault"));
							modelinfo.add(info);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Each load builds a new adapter, and with it a new ImageLoader, over the same
				// list.
				mAdapter = new MyAdapter(XMyModelLibraryActivity.this, modelinfo);
				myModelListview.setAdapter(mAdapter);
			}

			@Override
			protected String doInBackground(Void... arg0) {
				// Runs off the UI thread; the two trailing arguments are passed as empty strings.
				return WebResponse.getMyModelLibraryList(CustomerId,
						"", "");
			}
		};
		task1.execute();
	}

	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<MyModelLibraryInfo> models;
		private ImageLoader mImageLoader;

		public MyAdapter(Context context, List<MyModelLibraryInfo> modelinfo) {
			this.context = context;
			this.models = modelinfo;
			mImageLoader = new ImageLoader(context);
		}

		@Override
		public int getCount() {
			return models.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * One holder field is reused by every getView call; it is pointed at the current row's
		 * holder before use.
		 */
		ViewHolder holder = null;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view already carries its holder as its tag, so views are looked up only
			// once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.x_my_model_item, null);
				holder.carage_item_logo = (ImageView) convertView.findViewById(R.id.carage_item_logo);
				holder.carage_item_chexing = (TextView) convertView.findViewById(R.id.carage_item_chexing);
				holder.carage_item_chekuan = (TextView) convertView.findViewById(R.id.carage_item_chekuan);
				holder.dangqian = (TextView) convertView.findViewById(R.id.dangqian);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// position is always below getCount, so the modulo leaves it unchanged: position 2 of
			// 5 rows gives 2.
			String url = models.get(position % models.size())
					.getCustomerCarLogo();
			mImageLoader.DisplayImage(url, holder.carage_item_logo, false);
			// modelinfo and models refer to the same list, so either gives the same row.
			holder.carage_item_chexing
					.setText(modelinfo.get(position).getBrandName());
			holder.carage_item_chekuan.setText(modelinfo.get(position)
					.getCarModelName());

			if(modelinfo.get(position).getCustomerCarDefault().equals("1")){
				holder.dangqian.setVisibility(View.VISIBLE);
			}else{
				holder.dangqian.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		 class ViewHolder{
			ImageView carage_item_logo;
			TextView carage_item_chexing;
			TextView carage_item_chekuan;
			TextView dangqian;
			
		}

	}

	/**
	 * Built during field setup on the main thread, so messages are handled on the UI thread: what
	 * 1 comes from set-default and what 2 from delete.
	 */
	private Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Comparing from the literal also handles a null type, which counts as failure.
				if ("OK".equals(xgMesssageType)) {
					Toast.makeText(XMyModelLibraryActivity.this, "默认车型修改成功", Toast.LENGTH_SHORT)
							.show();
					EApplication.setCarModelId(CustomerCarModelId);
					// Reloading after success makes the default marker move to the newly chosen
					// row.
					task();
				} else {
					Toast.makeText(XMyModelLibraryActivity.this, "修改失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 2:
				if ("OK".equals(scMesssageType)) {
					Toast.makeText(XMyModelLibraryActivity.this, "删除成功", Toast.LENGTH_SHORT)
							.show();
					task();
				} else {
					Toast.makeText(XMyModelLibraryActivity.this, "删除失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	};
	/**
	 * Both fields are written by worker threads and read by the handler after their message
	 * arrives.
	 */
	String xgMesssageType;
	String scMesssageType;
	Runnable xgDefaultModels = new Runnable() {

		@Override
		public void run() {
			xgMesssageType = null;
			String result = WebResponse.getDefaultModels(CustomerCarDefault,
					CustomerId, CustomerCarId, "", "");
			// A null response posts no message, so no toast is shown and the list is not reloaded.
			if (result != null) {
				try {
					JSONObject js = new JSONObject(result);
					xgMesssageType = js.getString("MesssageType");
					// "Data" holds the nested object as a string, so it is parsed a second time.
					// The type is read first, so a reply with "OK" but unusable Data still counts
					// as success, and CustomerCarModelId keeps its earlier value.
					JSONObject js1 = new JSONObject(js.getString("Data"));
					CustomerCarModelId = js1.getString("CustomerCarModelId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Message 1 is posted whenever the response is non-null, even if parsing threw; the
				// type was cleared before the request, so a reply that does not parse fails.
				hander.obtainMessage(1).sendToTarget();
			}
		}
	};
	Runnable scModels = new Runnable() {

		@Override
		public void run() {
			scMesssageType = null;
			// Deletion needs only the tapped car's id plus two empty strings.
			String result = WebResponse.getscModels(CustomerCarId, "", "");
			if (result != null) {
				try {
					JSONObject js = new JSONObject(result);
					scMesssageType = js.getString("MesssageType");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Message 2 is posted on any non-null response; scMesssageType was cleared before
				// the request, so a parse failure shows the failure toast.
				hander.obtainMessage(2).sendToTarget();
			}
		}
	};
}
