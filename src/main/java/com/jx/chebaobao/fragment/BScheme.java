/*
 * Shows the customer's requirement list page by page, with pull-to-refresh and load-more on a
 * SingleLayoutListView. onCreateView shows a loading dialog, gives the adapter its own empty list
 * and starts the first load. loadData runs each load on a new thread holding lock, and getData
 * fetches page PageInfoPageIndex of PageInfoPageSize rows from Data.ResultList. getData appends
 * the rows to schemeinfo and may set types to 3 or 4. The thread then posts the message chosen by
 * types to myHandler, which replaces or extends the adapter's rows, toggles fillvalues and
 * novalues, dismisses the dialog and ends the list's refresh or load-more state.
 */
package com.jx.chebaobao.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.activity.XOfferActivity;
import com.jx.chebaobao.bean.SchemeInfo;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.listpull.SingleLayoutListView;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BScheme extends Fragment {
	private Context context;
	private SingleLayoutListView schemeListview;
	private ImageView imgScheme;
	private MyAdapter mAdapter;
	/**
	 * Holds every row fetched since the last refresh. getData appends each page here and checks it
	 * for the empty case, but the adapter does not read it.
	 */
	private List<SchemeInfo> schemeinfo = new ArrayList<SchemeInfo>();
	/**
	 * Holds the page most recently parsed. getData builds it, and loadData passes it to the
	 * handler as the message object.
	 */
	private List<SchemeInfo> new_schemeinfo = new ArrayList<SchemeInfo>();
	private LinearLayout fillvalues;
	RelativeLayout novalues;
	/**
	 * Set by the loader thread and by getData: 0 refresh, 1 load more, 3 empty, 4 no response or
	 * one that cannot be read. It picks the message loadData sends.
	 */
	private int types;
	/**
	 * Message codes posted from the loader thread to myHandler, each handled by one branch of
	 * handleMessage.
	 */
	private static final int LOAD_DATA_FINISH = 10; // 完成更多
	private static final int REFRESH_DATA_FINISH = 11; // 完成刷新
	private static final int NO_DATA_FINISH = 12; // 网络无数据
	private static final int NO_NET_FINISH = 13; // 网络错误
	private AsyncTask<Void, Void, String> task1 = null;
	/**
	 * Loading dialog shown in onCreateView; every branch of handleMessage dismisses it.
	 */
	private Dialog pb;
	String ConditioncustomerId = "";
	/**
	 * Page number sent to the service, counted from 1. A refresh resets it to 1 and a load-more
	 * raises it by one.
	 */
	int PageInfoPageIndex = 1;
	/**
	 * Rows per page. handleMessage treats fewer than 10 rows as the last page, so this value and
	 * that literal must change together.
	 */
	int PageInfoPageSize = 10;
	/** Loads run one after the other: each clears or pages schemeinfo and sets the index and types. */
	private final Object lock = new Object();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = this.getActivity();
		// Shown before the first load starts, so it covers the time until the first message
		// arrives.
		pb = Z_PopuWindou.createLoadingDialog(getActivity(), "");
		pb.show();
		View contView = inflater.inflate(R.layout.b_scheme, container, false);
		schemeListview = (SingleLayoutListView) contView
				.findViewById(R.id.schemeListview);
		imgScheme = (ImageView) contView.findViewById(R.id.imgScheme);
		fillvalues = (LinearLayout) contView.findViewById(R.id.fillvalues);
		novalues = (RelativeLayout) contView.findViewById(R.id.novalues);
		// Not schemeinfo itself: the loader thread clears and fills schemeinfo while the list is
		// shown.
		schemeinfo = new ArrayList<SchemeInfo>();
		mAdapter = new MyAdapter(context, new ArrayList<SchemeInfo>());
		schemeListview.setAdapter(mAdapter);
		schemeListview.setAutoLoadMore(true);
		loadData(0);
		/*** 下拉刷新操作 ***/
		schemeListview.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// loadData(0) resets the index and clears the list as well; offline, nothing more
				// is loaded until a refresh succeeds.
				PageInfoPageIndex = 1;
				schemeinfo.clear();
				if (EApplication.isNetworkConnected(context)) {
					loadData(0);
				} else {
					Toast.makeText(context, "网络异常，请检查网络连接", Toast.LENGTH_LONG).show();
					schemeListview.onRefreshComplete();
					// Nothing more is loaded until a refresh succeeds: the rows shown are not the
					// pages counted.
					schemeListview.noMaorMessage();
				}

			}
		});

		/*** 滚动到底部自动加载操作 ***/
		schemeListview.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// When offline, the index is left alone and only the footer's loading state ends,
				// so scrolling again retries the same page.
				if (EApplication.isNetworkConnected(context)) {
					loadData(1);
				} else {
					Toast.makeText(context, "网络异常，请检查网络连接", Toast.LENGTH_LONG).show();
					schemeListview.onLoadMoreComplete();
				}
			}
		});

		schemeListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(EApplication.isNetworkConnected(getActivity())){
				Intent intent = new Intent(getActivity(), XOfferActivity.class);
				// position-1 skips the header row that the pull-to-refresh list adds at index 0; the
				// row is read from the adapter's list, the one shown.
				intent.putExtra("ID", mAdapter.circuit.get(position-1).getRequirementsId());
				startActivity(intent);
				}
				else{
					Toast.makeText(getActivity(), "无网络访问！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return contView;
	}

	public void loadData(final int type) {
		new_schemeinfo = null;
		new Thread() {
			public void run() {
				synchronized (lock) {
					new_schemeinfo = null;
					switch (type) {
					case 0:
						PageInfoPageIndex = 1;
						schemeinfo.clear();
						// types starts at 0 and getData may overwrite it. An exception that
						// getData does not catch itself, such as a failed cast, lands here and
						// marks the load as failed.
						types = 0;
						try {
							new_schemeinfo = getData();
						} catch (Exception e1) {
							e1.printStackTrace();
							types = 4;
						}
						break;
					case 1:
						// The index goes up before the request is made; a failed page is stepped
						// back, so it is asked for again.
						PageInfoPageIndex += 1;
						types = 1;
						try {
							new_schemeinfo = getData();
						} catch (Exception e) {
							e.printStackTrace();
							types = 4;
						}
						// For example, with the index at 2, a load-more asks for page 3. If that
						// fails, the index goes back to 2, so the next load asks for page 3 again.
						if (types == 4) {
							PageInfoPageIndex -= 1;
						}
						break;
					default:
						break;
					}
					// getData can overwrite types with 3 or 4, which turns the message into the
					// empty-data or no-network branch; a reply that cannot be read sets 4 as well.
					if (types == 0) {
						myHandler.sendMessage(myHandler.obtainMessage(REFRESH_DATA_FINISH, new_schemeinfo));
					} else if (types == 1) {
						myHandler.sendMessage(myHandler.obtainMessage(LOAD_DATA_FINISH, new_schemeinfo));
					} else if (types == 3) {
						myHandler.sendMessage(myHandler.obtainMessage(NO_DATA_FINISH, new_schemeinfo));
					} else if (types == 4) {
						// Here the message object is the load type boxed as an Integer, not a
						// list. The handler reads it to tell a failed refresh from a failed
						// load-more.
						myHandler.sendMessage(myHandler.obtainMessage(NO_NET_FINISH, type));
					}
				}
			};
		}.start();
	}

	/**
	 * Runs on the loader thread while lock is held, and reads the customer id anew for each
	 * request.
	 */
	private List<SchemeInfo> getData() {
		ConditioncustomerId = EApplication.getCustomerId();
		String result = WebResponse.getScheme(ConditioncustomerId,
				PageInfoPageIndex, PageInfoPageSize, "", "");
		if (result != null) {
			try {
				new_schemeinfo = new ArrayList<SchemeInfo>();
				JSONObject js = new JSONObject(result);
				// getString returns Data's text form, which is parsed again. ResultList is
				// therefore read whether Data arrives as a nested object or as a string holding
				// JSON.
				JSONArray js2 = new JSONObject(js.getString("Data"))
						.getJSONArray("ResultList");
				for (int i = 0; i < js2.length(); i++) {
					SchemeInfo info = new SchemeInfo();
					JSONObject js3 = (JSONObject) js2.opt(i);

					info.setAddTime(js3.getString("AddTime"));
					info.setQuestionType(js3.getString("QuestionType"));
					info.setProgramCount(js3.getString("ProgramCount"));
					info.setRequirementsId(js3.getString("RequirementsId"));
					new_schemeinfo.add(info);
				}
				// Appended before the empty check, so an empty schemeinfo means no page since the
				// last refresh had rows. An empty later page leaves types at 1, and the handler
				// ends loading instead.
				schemeinfo.addAll(new_schemeinfo);
				if (new_schemeinfo.isEmpty() && schemeinfo.isEmpty()) {
					types = 3;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				types = 4;
			}
			// After a JSONException, the rows parsed before it are still returned, but types is 4,
			// so loadData sends the no-network message.
			return new_schemeinfo;
		} else {
			types = 4;
			return null;
		}
	}

	/**
	 * Created with the fragment, so messages are handled on that thread's looper, where the views
	 * can be changed.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA_FINISH:
				if (mAdapter != null) {
					// Replaces the adapter's list with the page object itself, and later load-more
					// pages are added to this same list.
					mAdapter.circuit = (ArrayList<SchemeInfo>) msg.obj;
					mAdapter.notifyDataSetChanged();
				}
				// A page shorter than 10 rows is the last one. For example, 7 rows ends the list
				// with noMaorMessage, while exactly 10 leaves load-more on.
				if (((ArrayList<SchemeInfo>) msg.obj).size() < 10) {
					fillvalues.setVisibility(View.VISIBLE);
					novalues.setVisibility(View.GONE);
					pb.dismiss();
					schemeListview.onRefreshComplete();
					schemeListview.noMaorMessage();
				} else {
					fillvalues.setVisibility(View.VISIBLE);
					novalues.setVisibility(View.GONE);
					pb.dismiss();
					schemeListview.onRefreshComplete();
				}
				break;
			case LOAD_DATA_FINISH:
				if (mAdapter != null) {
					// An empty load-more page arrives here, and since 0 < 10 it marks the end of
					// the list rather than showing the no-data view.
					mAdapter.circuit.addAll((ArrayList<SchemeInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();
				}
				if (((ArrayList<SchemeInfo>) msg.obj).size() < 10) {
					schemeListview.noMaorMessage();
					fillvalues.setVisibility(View.VISIBLE);
					novalues.setVisibility(View.GONE);
					pb.dismiss();
				} else {
					fillvalues.setVisibility(View.VISIBLE);
					novalues.setVisibility(View.GONE);
					pb.dismiss();
					schemeListview.onLoadMoreComplete();
				}
				break;
			case NO_DATA_FINISH:
				// Reached only when the first page since a refresh is empty. Both the refresh and
				// load-more states are ended, because either could be pending.
				novalues.setVisibility(View.VISIBLE);
				pb.dismiss();
				fillvalues.setVisibility(View.GONE);
				schemeListview.onRefreshComplete();
				schemeListview.onLoadMoreComplete();
				break;
			case NO_NET_FINISH:
				Toast.makeText(context, "网络连接异常", 500).show();
				novalues.setVisibility(View.GONE);
				pb.dismiss();
				// Rows already shown stay visible after a failure, and only an empty list hides
				// the fill view.
				if (mAdapter.circuit.isEmpty()) {
					fillvalues.setVisibility(View.GONE);
				}
				schemeListview.onRefreshComplete();
				schemeListview.onLoadMoreComplete();
				// A failed refresh (obj 0) has reset the pages counted while the rows shown stay, so
				// nothing more is loaded until a refresh succeeds.
				if (Integer.valueOf(0).equals(msg.obj)) {
					schemeListview.noMaorMessage();
				}
				break;
			}
		}
	};

	class MyAdapter extends BaseAdapter {
		/**
		 * Holds the rows shown. The handler replaces or extends this list directly, and item
		 * clicks read from it.
		 */
		public List<SchemeInfo> circuit = new ArrayList<SchemeInfo>();

		class ViewHolder {
			TextView QuestionType, AddTime, ProgramCount;
		}

		ViewHolder holder = null;
		private Context context;

		public MyAdapter(Context context, List<SchemeInfo> schemeinf) {
			this.context = context;
			// A null list becomes an empty one, so getCount and getView never see null.
			if (schemeinf == null) {
				this.circuit = new ArrayList<SchemeInfo>();
			} else {
				this.circuit = schemeinf;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.x_scheme_listview_item, null);
				holder.QuestionType = (TextView) convertView
						.findViewById(R.id.tvQuestionType);
				holder.AddTime = (TextView) convertView
						.findViewById(R.id.tvAddTime);
				holder.ProgramCount = (TextView) convertView
						.findViewById(R.id.tvProgramCount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.QuestionType.setText(circuit.get(position).getQuestionType());
			holder.AddTime.setText(circuit.get(position).getAddTime());
			// A count of "0" shows 暂无报价; any other count, for example "3", gives 收到3条商家报价.
			if(circuit.get(position).getProgramCount().equals("0")){
				holder.ProgramCount.setText("暂无报价");
			}
			else{
				holder.ProgramCount.setText("收到"+circuit.get(position).getProgramCount()+"条商家报价");
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return circuit.get(position);
		}

		@Override
		public int getCount() {
			return circuit.size();
		}

	}

}
