/*
 * Shows the customer's scheme orders in a pull-to-refresh list, filtered by order status and
 * fetched one page at a time. Filter buttons, refresh and load-more all call loadData, which runs
 * getData on a new thread under lock. The thread then posts one of four message codes to
 * myHandler, chosen by the final value of the types field. On the UI thread the handler replaces
 * or extends the adapter's row list and switches between the filled and empty layouts. Each row's
 * pay and evaluate buttons open further screens with that order's fields.
 */
package com.jx.chebaobao.activity;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.bean.SchemeOrder;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.listpull.SingleLayoutListView;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.viewtool.JsonResoponse;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.util.ArrayList;
import java.util.List;

public class BSchemeOrderActivity extends Activity implements View.OnClickListener {

	private Context context;
	private SingleLayoutListView mList;
	private MyAdapter mAdapter;
	private Button mBtn1,mBtn2,mBtn3,mBtn4,back_orderform;
	private Dialog pb;
	private AsyncTask<Void, Void, String> task = null;
	/**
	 * Every order fetched since the last reload, across pages. Each reload clears it and getData
	 * appends to it on the loader thread; the rows actually shown are held separately in the
	 * adapter's com_2.
	 */
	private List<SchemeOrder> comm = new ArrayList<SchemeOrder>();
	/**
	 * The page returned by the latest getData, or null when the reply was null. This object is
	 * what gets posted to the handler, so after a refresh it becomes the adapter's list.
	 */
	private List<SchemeOrder> new_comm = new ArrayList<SchemeOrder>();
	/**
	 * Filter sent with each request: empty for all orders, or "3", "4" or "5" as set by the filter
	 * buttons in onClick.
	 */
	private String Status = "";
	/**
	 * 1-based page of the latest request; reset to 1 on each reload and raised by one for each
	 * load-more.
	 */
	private int PageIndex = 1;
	private int PageSize = 10;
	/**
	 * Outcome code of the running load, read once getData returns to pick the message: 0 refresh,
	 * 1 load more, 3 nothing found, 4 failure.
	 */
	private int types;
	private String customerId;
	private LinearLayout fillvalues;		//有数据的情况
	RelativeLayout novalues;		//没数据的情况
	/**
	 * Message codes understood by myHandler; each loadData sends exactly one of them.
	 */
	private static final int REFRESH_DATA_FINISH = 11;
	private static final int LOAD_DATA_FINISH = 10;
	private static final int NO_DATA_FINISH=12;	//没数据的情况
	private static final int NO_NET_FINISH=13;	//网络异常
	/**
	 * Holds the last intent built by a row's pay or evaluate button.
	 */
	private Intent intent;
	/** Loads run one after the other: each clears or pages comm and sets PageIndex and types. */
	private final Object lock = new Object();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_scheme_order);
		context = this;
		
		mList = (SingleLayoutListView)findViewById(R.id.scheme_orderlist);
		mBtn1 = (Button)findViewById(R.id.quanbu);
		mBtn2 = (Button)findViewById(R.id.daifu);
		mBtn3 = (Button)findViewById(R.id.fuwu);
		mBtn4 = (Button)findViewById(R.id.pingjiaa);
		back_orderform = (Button)findViewById(R.id.back_orderform);
		fillvalues = (LinearLayout) findViewById(R.id.fillvalues);
		novalues = (RelativeLayout) findViewById(R.id.novalues);
		
		comm = new ArrayList<SchemeOrder>();
		// The adapter starts out with an empty list of its own, not comm: the loader thread clears
		// and fills comm while the list is shown. After a refresh, REFRESH_DATA_FINISH swaps in the
		// returned page list instead.
		mAdapter = new MyAdapter(context,new ArrayList<SchemeOrder>());
		mList.setAdapter(mAdapter);
		
		// The loading dialog is shown here and by each filter button, and every handler case
		// dismisses it.
		pb = Z_PopuWindou.createLoadingDialog(context, "");
		pb.show();
		loadData(0);
		
		mBtn1.setOnClickListener(this);
		mBtn2.setOnClickListener(this);
		mBtn3.setOnClickListener(this);
		mBtn4.setOnClickListener(this);
		back_orderform.setOnClickListener(this);
		
		mList.setAutoLoadMore(true);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent detailIntent = new Intent(BSchemeOrderActivity.this,BSchemeOrderDetasils.class);
				Log.i("ttt",comm.size()+"条");
				// Positions here are one higher than indexes into the adapter's list (the rows shown),
				// so position 1 maps to com_2.get(0). The status text picks the mode passed to the
				// detail screen: "未支付" gives kuan, "未评价" gives ping, anything else gives wu.
				if (mAdapter.com_2.get(position-1).getRequirementsStatus().equals("未支付")) {
					detailIntent.putExtra("type","kuan");
				}else if(mAdapter.com_2.get(position-1).getRequirementsStatus().equals("未评价")){
					detailIntent.putExtra("type","ping");
				}else{
					detailIntent.putExtra("type","wu");
				}
				detailIntent.putExtra("CdKey",mAdapter.com_2.get(position-1).getCdKey());
				detailIntent.putExtra("programId",mAdapter.com_2.get(position-1).getProgramId());
				startActivity(detailIntent);
			}
		});
		
		//刷新
		mList.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				PageIndex = 1;
				PageSize = 10;
				comm.clear();
				// When offline, no request is made, comm stays cleared and the list shows its old rows.
				if(EApplication.isNetworkConnected(context)){
					loadData(0);
				}else{
					Toast.makeText(context, "网络异常，请检查网络连接", Toast.LENGTH_LONG).show();
					mList.onRefreshComplete();
					// Nothing more is loaded until a refresh succeeds: the rows shown are not the
					// pages counted.
					mList.noMaorMessage();
				}
			}
		});
		
		//加载更多
		mList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				if(EApplication.isNetworkConnected(context)){
					loadData(1);
				}else{
					Toast.makeText(context, "网络异常，请检查网络连接", Toast.LENGTH_LONG).show();
					mList.onLoadMoreComplete();
				}
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		// Each filter sets Status, shows the dialog and reloads from page 1, then marks only its
		// own button as pressed. The first and last buttons use the head and last drawables, the
		// two middle ones the middle drawables.
		switch (v.getId()) {
		case R.id.back_orderform:
			this.finish();
			break;
		case R.id.quanbu:
			Status = "";
			pb.show();
			loadData(0);
			mBtn1.setBackgroundResource(R.drawable.radio_head_pressed);
			mBtn2.setBackgroundResource(R.drawable.radio_middle);
			mBtn3.setBackgroundResource(R.drawable.radio_middle);
			mBtn4.setBackgroundResource(R.drawable.radio_last);
			break;
		case R.id.daifu:
			Status = "3";
			pb.show();
			loadData(0);
			mBtn1.setBackgroundResource(R.drawable.radio_head);
			mBtn2.setBackgroundResource(R.drawable.radio_middle_pressed);
			mBtn3.setBackgroundResource(R.drawable.radio_middle);
			mBtn4.setBackgroundResource(R.drawable.radio_last);
			break;
		case R.id.fuwu:
			Status = "4";
			pb.show();
			loadData(0);
			mBtn1.setBackgroundResource(R.drawable.radio_head);
			mBtn2.setBackgroundResource(R.drawable.radio_middle);
			mBtn3.setBackgroundResource(R.drawable.radio_middle_pressed);
			mBtn4.setBackgroundResource(R.drawable.radio_last);
			break;
		case R.id.pingjiaa:
			Status = "5";
			pb.show();
			loadData(0);
			mBtn1.setBackgroundResource(R.drawable.radio_head);
			mBtn2.setBackgroundResource(R.drawable.radio_middle);
			mBtn3.setBackgroundResource(R.drawable.radio_middle);
			mBtn4.setBackgroundResource(R.drawable.radio_last_pressed);
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Appends the page to the rows shown. A page of fewer than 10 rows is taken as the
			// last: with 7 rows returned, noMaorMessage stops further loading, while exactly 10
			// calls onLoadMoreComplete so the next page can be asked for. The 10 is fixed here and
			// does not follow PageSize.
			case LOAD_DATA_FINISH:
				if (mAdapter != null) {
					mAdapter.com_2.addAll((ArrayList<SchemeOrder>) msg.obj);
					mAdapter.notifyDataSetChanged();
				}
				if (((ArrayList<SchemeOrder>) msg.obj).size()<10){
					fillvalues.setVisibility(View.VISIBLE);
					novalues.setVisibility(View.GONE);
					pb.dismiss();
					mList.noMaorMessage();
				}else{
					fillvalues.setVisibility(View.VISIBLE);
					novalues.setVisibility(View.GONE);
					pb.dismiss();
					mList.onLoadMoreComplete();
				}
				break;
			case REFRESH_DATA_FINISH:
				if (mAdapter != null) {
					// The page list itself becomes com_2, so later load-more pages are appended to
					// this same list object.
					mAdapter.com_2 = (ArrayList<SchemeOrder>) msg.obj;
					mAdapter.notifyDataSetChanged();
				}
				if (((ArrayList<SchemeOrder>) msg.obj).size()<10){
					fillvalues.setVisibility(View.VISIBLE);
					novalues.setVisibility(View.GONE);
					pb.dismiss();
					mList.noMaorMessage();
					mList.onRefreshComplete();
				}else{
					fillvalues.setVisibility(View.VISIBLE);
					novalues.setVisibility(View.GONE);
					pb.dismiss();
					mList.onRefreshComplete();
				}
				break;
			// Reached only when both the fetched page and comm are empty, which after a reload's
			// clear means the filter has no orders. com_2 is left as it was, hidden along with
			// fillvalues, and both list states are ended.
			case NO_DATA_FINISH:
				novalues.setVisibility(View.VISIBLE);
				pb.dismiss();
				fillvalues.setVisibility(View.GONE);
				mList.onRefreshComplete();
				mList.onLoadMoreComplete();
				break;
			// Sent when the response was null or could not be read; obj is the load's type (0 refresh).
			case NO_NET_FINISH://网络异常
				Toast.makeText(context,"网络连接异常", 500).show();
				novalues.setVisibility(View.GONE);
				pb.dismiss();
				// The filled layout is hidden only when no rows are shown, so a load-more that
				// fails keeps the rows already on screen visible.
				if (mAdapter.com_2.isEmpty()) {
					fillvalues.setVisibility(View.GONE);
				}
				mList.onRefreshComplete();
				mList.onLoadMoreComplete();
				// A failed refresh (obj 0) has reset the pages counted while the rows shown stay, so
				// nothing more is loaded until a refresh succeeds.
				if (Integer.valueOf(0).equals(msg.obj)) {
					mList.noMaorMessage();
				}
				break;
			}
		}
	};

	/**
	 * Type 0 reloads from page 1 and type 1 fetches the next page. Each call starts a new thread,
	 * and lock makes the loads run one at a time in whatever order their threads get it.
	 */
	public void loadData(final int type) {
		new_comm = null;
		new Thread() {
				public void run() {
					synchronized (lock) {
						new_comm = null;
						switch(type){
						case 0:
							types = 0;
							PageIndex = 1;
							// comm is cleared before getData runs, so getData's emptiness check
							// sees only the new page; an empty first page therefore ends as types
							// 3.
							comm.clear();
							try {
								new_comm = getData();
							} catch (Exception e1) {
								e1.printStackTrace();
								types = 4;
							}
							break;
						case 1:
							// The page is incremented before the request, so the first load-more after
							// a reload asks for page 2; a failed page is stepped back, to be asked again.
							PageIndex+=1;
							types = 1;
							try {
								new_comm = getData();
							} catch (Exception e) {
								e.printStackTrace();
								types = 4;
							}
							if (types == 4) {
								PageIndex-=1;
							}
							break;
						}
						// The order matters here. The switch above sets types to 0 or 1 before getData
						// runs, and getData may then overwrite it with 3 (nothing at all) or 4 (null
						// response); a reply that cannot be read sets 4 as well. So the final value
						// decides which message is sent.
						if (types == 0) { // 刷新
							myHandler.sendMessage(myHandler.obtainMessage(REFRESH_DATA_FINISH,new_comm));
						} else if (types == 1) {// 加载更多
							myHandler.sendMessage(myHandler.obtainMessage(LOAD_DATA_FINISH,new_comm));
						}else if(types==3){//暂无数据
							myHandler.sendMessage(myHandler.obtainMessage(NO_DATA_FINISH,new_comm));
						}else if(types==4){
							// Only the load type goes with this message, not a list; NO_NET_FINISH
							// uses it to tell a failed refresh from a failed load-more.
							myHandler.sendMessage(myHandler.obtainMessage(NO_NET_FINISH, type));
						}
					}
				};
			}.start();
	}
	
	/**
	 * Asks the server for page PageIndex of PageSize orders with the current Status for the
	 * logged-in customer, parses the reply into orders, appends them to comm and returns them. It
	 * runs on the loader thread and reads fields that the UI thread sets.
	 */
	private List<SchemeOrder> getData() throws Exception {
		customerId = EApplication.getCustomerId();
		String result = WebResponse.GetCustomerAllProgramList(customerId,Status,PageIndex,PageSize,"","");
		Log.i("ttt",result+"/****");
		if (result != null) {
			new_comm = new ArrayList<SchemeOrder>();
			new_comm = JsonResoponse.GetCustomerAllProgramList(result);
			// A reload that gets an empty page, with comm just cleared, sets types 3 and shows the
			// empty screen. A load-more that gets an empty page while comm holds 20 rows keeps
			// types 1, and since that empty page is under 10 rows, loading ends.
			if (new_comm.isEmpty()&&comm.isEmpty()) {
				types=3;
			}
			comm.addAll(new_comm);
			return new_comm;
		} else {
			types = 4;
			return null;
		}
	}
	
	/**
	 * Renders com_2, the list of rows shown. getItem returns null and getItemId returns 0, so
	 * click handlers look rows up in com_2 by position.
	 */
	class MyAdapter extends BaseAdapter {
		
		private Context context;
		public List<SchemeOrder> com_2;
		ViewHolder holder = null;

		public MyAdapter(Context context,List<SchemeOrder> comm) {
			this.context = context;
			com_2 = comm;
		}

		@Override
		public int getCount() {
			return com_2.size();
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
			// Rows are recycled. A new row inflates the layout and keeps its views in a ViewHolder
			// set as the tag, while a reused row reads its holder back from the tag; the holder
			// field is overwritten on every call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.b_scheme_order_item, null);
				holder.zhifu = (TextView) convertView.findViewById(R.id.scheme_zhifu);
				holder.pingjia = (TextView) convertView.findViewById(R.id.scheme_pingjia);
				holder.schemename = (TextView) convertView.findViewById(R.id.scheme_name);
				holder.scheme_type = (TextView) convertView.findViewById(R.id.scheme_type);
				holder.orderstatu = (TextView) convertView.findViewById(R.id.scheme_statu);
				holder.companyName = (TextView) convertView.findViewById(R.id.scheme_companyname);
				holder.time = (TextView) convertView.findViewById(R.id.scheme_time);
				holder.money = (TextView) convertView.findViewById(R.id.scheme_money);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.schemename.setText(com_2.get(position).getProgramName());
			holder.scheme_type.setText(com_2.get(position).getQuestionType());
			holder.companyName.setText(com_2.get(position).getCompanyName());
			holder.time.setText(com_2.get(position).getProgramAddTime());
			holder.money.setText(com_2.get(position).getProgramPrice());
			holder.orderstatu.setText(com_2.get(position).getRequirementsStatus());
			// The status decides which action button appears: "未评价" shows only evaluate, "未支付"
			// shows only pay, and any other status hides both.
			if (com_2.get(position).getRequirementsStatus().equals("未评价")) {
				holder.pingjia.setVisibility(View.VISIBLE);
				holder.zhifu.setVisibility(View.GONE);
			}else if(com_2.get(position).getRequirementsStatus().equals("未支付")) {
				holder.zhifu.setVisibility(View.VISIBLE);
				holder.pingjia.setVisibility(View.GONE);
			}else{
				holder.zhifu.setVisibility(View.GONE);
				holder.pingjia.setVisibility(View.GONE);
			}
			
			// The position goes into each button's tag and the listeners read it back with
			// parseInt, so the buttons of a recycled row act on the order that row now shows.
			holder.zhifu.setTag(position);
			holder.pingjia.setTag(position);
			
			holder.zhifu.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int position = Integer.parseInt(v.getTag().toString());
							// Pay opens XOrderPaymentActivity with the order's program fields and
							// type "order".
							intent = new Intent(BSchemeOrderActivity.this,XOrderPaymentActivity.class);
							intent.putExtra("programId",com_2.get(position).getProgramId());
							intent .putExtra("ProgramPrice",com_2.get(position).getProgramPrice());
							intent .putExtra("ProgramName",com_2.get(position).getProgramName());
							intent .putExtra("CompanyName",com_2.get(position).getCompanyName());
							intent .putExtra("ProgramDetails",com_2.get(position).getProgramDetails());
							intent .putExtra("ProgramNumber",com_2.get(position).getProgramNumber());
							intent .putExtra("ProgramAddTime",com_2.get(position).getProgramAddTime());
							intent .putExtra("RequirementsId",com_2.get(position).getRequirementsId());
							intent .putExtra("type","order");
							startActivity(intent);
							
						}
					});
				holder.pingjia.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								int position = Integer.parseInt(v.getTag().toString());
								// Evaluate opens XProductEvaluation, passing ProgramId as
								// ObjectsId and RequirementsId as ParentId, with ObjectsType "2".
								intent = new Intent(BSchemeOrderActivity.this,XProductEvaluation.class);
								intent.putExtra("CompanyName",com_2.get(position).getCompanyName());
								intent.putExtra("ObjectsId",com_2.get(position).getProgramId());
								intent.putExtra("ParentId",com_2.get(position).getRequirementsId());
								intent.putExtra("companyId", com_2.get(position).getCompanyId());
								intent.putExtra("ObjectsType","2");
								startActivity(intent);
							}
						});
			return convertView;
		}

		class ViewHolder {
			TextView orderstatu;		//订单状态
			TextView schemename;		//方案名称
			TextView companyName;		//公司名
			TextView scheme_type;	//询价类型
			TextView zhifu;			//支付
			TextView pingjia;			//评价
			TextView time;			//时间
			TextView money;			//金额
		}
	}
	
}
