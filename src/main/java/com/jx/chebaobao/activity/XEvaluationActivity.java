/*
 * Shows the rating summary and the first page of comments for either a product or a company,
 * depending on the "type" extra the activity is started with. onCreate reads the extras, then
 * starts two AsyncTasks one after the other. The first fills the four score views; the second
 * rebuilds the comment list and attaches a new MyAdapter to the ListView. Both tasks share one
 * loading dialog and read the same id and type fields, which onCreate sets before either task
 * starts.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.bean.EvaluationInfo;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取评论详情
 *
 */

public class XEvaluationActivity extends Activity {
	private Button back_evaluation;// 返回
	private TextView servers_scoring;// 获取综合评分
	private TextView service_environment;// 服务环境
	private TextView service_attitude;// 服务态度
	private TextView service_quality;// 服务质量
	private ListView evaluationListview;// 评论详情
	private MyAdapter mAdapter;// 评论详情
	/**
	 * Both task() and task2() assign this field, so after onCreate it refers to the comment-list
	 * task.
	 */
	private AsyncTask<Void, Void, String> task1 = null;
	private List<EvaluationInfo> evaluationinfo = new ArrayList<EvaluationInfo>();
	Intent intent;// 接收前一个activity传过来的值
	/**
	 * One dialog serves both requests: each task shows it in onPreExecute and dismisses it when
	 * its own result arrives.
	 */
	private Dialog pb;// 进度条
	String ServersScoring, ServersEnvironment, ServersAttitude,
			ServersQuality, companyId, type, productId;
	String ConditionproductId;
	int ConditioncompanyId = 359;
	/**
	 * These are sent unchanged with the comment request; nothing in this class changes them, so
	 * only page 1 with page size 10 is asked for.
	 */
	int PageInfoPageIndex = 1;
	int PageInfoPageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_evaluation);

		back_evaluation = (Button) findViewById(R.id.back_evaluation);// 返回

		servers_scoring = (TextView) findViewById(R.id.servers_scoring);

		service_environment = (TextView) findViewById(R.id.service_environment);

		service_attitude = (TextView) findViewById(R.id.service_attitude);

		service_quality = (TextView) findViewById(R.id.service_quality);

		evaluationListview = (ListView) findViewById(R.id.evaluationListview);

		intent = getIntent();
		// Only "chan" (product, uses the "ProductId" extra) and "shang" (company, uses the
		// "companyId" extra) start the requests; any other value leaves the screen unfilled.
		type = intent.getStringExtra("type");

		pb = Z_PopuWindou.createLoadingDialog(this, "");// 进度条

		if (type.equals("chan")) {
			productId = intent.getStringExtra("ProductId");
			Log.e("----productId-----", "" + productId);
			task();
			task2();
		} else if (type.equals("shang")) {
			companyId = intent.getStringExtra("companyId");
			Log.e("----companyId-----", "" + companyId);
			task();
			task2();
		}
		back_evaluation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	// 获取服务评分
	private void task() {
		// Fetches the four scores on a background thread, then parses them and writes them into
		// the text views on the UI thread.
		task1 = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {

				pb.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {

				// A null result, including a type that matches neither branch in doInBackground,
				// shows the "暂无数据" toast and leaves the score views unchanged.
				if (result != null) {
					pb.dismiss();
					try {
						pb.dismiss();

						JSONObject js = new JSONObject(result);
						// "Data" is read as a string and parsed a second time as its own JSON
						// object; e.g. a ServersScoring of "4.5" inside it is shown as "4.5分".
						JSONObject js1 = new JSONObject(js.getString("Data"));
						// 获取综合评分
						ServersScoring = js1.getString("ServersScoring");
						servers_scoring.setText(ServersScoring + "分");

						// 获取服务环境评分
						ServersEnvironment = js1.getString("ServersEnvironment");
						service_environment.setText(ServersEnvironment + "分");

						// 获取服务态度评分
						ServersAttitude = js1.getString("ServersAttitude");
						service_attitude.setText(ServersAttitude + "分");

						// 获取服务质量处评分
						ServersQuality = js1.getString("ServersQuality");
						service_quality.setText(ServersQuality + "分");

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(XEvaluationActivity.this, "暂无数据", Toast.LENGTH_SHORT)
							.show();
					pb.dismiss();

				}
			}

			@Override
			protected String doInBackground(Void... params) {

				String result = null;
				if (type.equals("chan")) {
					result = WebResponse.getChanScoring(productId, "", "");
				} else if (type.equals("shang")) {
					result = WebResponse.getShangScoring(companyId, "", "");
				}
				return result;

			}

		};
		task1.execute();

	}

	// 获取评论详情
	private void task2() {
		task1 = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {

				pb.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {

				if (result != null) {
					pb.dismiss();
					try {

						// The list is emptied before refilling so a repeated run replaces entries
						// instead of appending to them.
						evaluationinfo.clear();
						JSONObject js = new JSONObject(result);
						JSONObject js1 = new JSONObject(js.getString("Data"));

						JSONArray js2 = js1.getJSONArray("ResultList");
						for (int i = 0; i < js2.length(); i++) {
							EvaluationInfo info = new EvaluationInfo();
							// getString throws JSONException when a key is absent, which ends the
							// loop; entries added before that stay in the list.
							JSONObject js3 = (JSONObject) js2.opt(i);

							// 获取评论详情的用户名
							info.setCustomerName(js3.getString("CustomerName"));
							// 获取评论详情的内容
							info.setProductDiscussContent(js3
									.getString("Contents"));
							// 获取评论详情的时间
							info.setProductDiscussTimeString(js3
									.getString("AddTimeString"));
							// 获取评论详情的评分
							info.setServersScoring(js3
									.getString("ServersScoring"));
							// The name shown in the item's address field comes from "CompanyName"
							// for products and "StrObjectsName" for companies.
							if (type.equals("chan")) {
								info.setCompanyName(js3
										.getString("CompanyName"));
							} else if (type.equals("shang")) {
								info.setCompanyName(js3
										.getString("StrObjectsName"));
							}

							evaluationinfo.add(info);
							Log.e("evaluationinfo", ""
									+ evaluationinfo.toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(XEvaluationActivity.this, "暂无数据", Toast.LENGTH_SHORT)
							.show();
					pb.dismiss();

				}

				// The adapter is rebuilt even after a null result or a parse error, so the list
				// shows whatever evaluationinfo holds at that moment, which is empty if this is
				// the first run.
				mAdapter = new MyAdapter(XEvaluationActivity.this,
						evaluationinfo);
				evaluationListview.setAdapter(mAdapter);
			}

			@Override
			protected String doInBackground(Void... params) {

				String result = null;
				if (type.equals("chan")) {
		
					result = WebResponse.getChanEvaluation(productId,
							PageInfoPageIndex, PageInfoPageSize, "", "");
				} else if (type.equals("shang")) {
					result = WebResponse.getShangEvaluation(companyId,
							PageInfoPageIndex, PageInfoPageSize, "", "");
				}

				return result;

			}

		};
		task1.execute();

	}

	// 设置ListView适配器
	class MyAdapter extends BaseAdapter {

		private Context context;
		private List<EvaluationInfo> evaluationList;
		/**
		 * Kept as a field and reassigned on every getView call; it only points to the current
		 * row's holder during that call.
		 */
		ViewHolder holder = null;

		public MyAdapter(Context context, List<EvaluationInfo> evaluationinfo) {
			this.context = context;
			this.evaluationList = evaluationinfo;

		}

		@Override
		public int getCount() {

			return evaluationList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when the ListView has no recycled view; a recycled row
			// reuses the TextViews stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.x_evaluation_listview_item, null);
				holder.evaluation_customername = (TextView) convertView
						.findViewById(R.id.evaluation_customername);
				holder.evaluation_time = (TextView) convertView
						.findViewById(R.id.evaluation_time);
				holder.evaluation_scoring = (TextView) convertView
						.findViewById(R.id.evaluation_scoring);
				holder.evaluation_content = (TextView) convertView
						.findViewById(R.id.evaluation_content);
				holder.evaluation_address = (TextView) convertView
						.findViewById(R.id.evaluation_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.evaluation_customername.setText(evaluationList.get(position)
					.getCustomerName());
			holder.evaluation_time.setText(evaluationList.get(position)
					.getProductDiscussTimeString());
			holder.evaluation_scoring
					.setText(evaluationList.get(position).getServersScoring()
							+ "分");
			holder.evaluation_content.setText(evaluationList.get(position)
					.getProductDiscussContent());
			holder.evaluation_address.setText(evaluationList.get(position)
					.getCompanyName());

			return convertView;
		}

		/**
		 * Caches the row's five TextViews so findViewById runs once per inflated row.
		 */
		class ViewHolder {
			TextView evaluation_customername;// 获取评论人
			TextView evaluation_time;// 获取评论时间
			TextView evaluation_scoring;// 获取评论评分
			TextView evaluation_content;// 获取评论内容
			TextView evaluation_address;// 获取进行评论的公司名称
		}

	}

}
