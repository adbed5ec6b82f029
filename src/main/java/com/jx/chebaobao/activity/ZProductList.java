package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.adapter.Z_CompanyProductAdapter;
import com.jx.chebaobao.bean.Product;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.listpull.SingleLayoutListView;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.viewtool.JsonResoponse;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of one company's products. A background thread loads each page and myHandler applies
 * it on the UI thread.
 */
public class ZProductList extends Activity {

	private ImageView back;

	private LinearLayout fillvalues;
	private RelativeLayout novalues;

	private Z_CompanyProductAdapter adapter;
	private List<Product> data = new ArrayList<Product>();

	private Dialog pb;
	private Context context;

	/**
	 * Message codes for myHandler. REFRESH and LOAD carry the fetched page in obj.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private static final int NO_DATA_FINISH = 12;
	private static final int NO_NET_FINISH = 13;

	private Intent sendintent;
	private SingleLayoutListView mList;

	private String companyId;
	private String away;
	
	private String sig;
	private int callid;

	private int PageIndex;
	private int PageSize = 10;
	private int types;

	private List<Product> new_data = new ArrayList<Product>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_productlist);
		pb = Z_PopuWindou.createLoadingDialog(this, "");
		initview();
	}
	//初始化界面
	private void initview() {
		context = this;
		sendintent = getIntent();
		companyId = sendintent.getStringExtra("companyId");
		away = sendintent.getStringExtra("away");
		mList = (SingleLayoutListView)this.findViewById(R.id.product_list);
		back = (ImageView)this.findViewById(R.id.back);
		data = new ArrayList<Product>();
		// Not data itself: the loader thread clears and fills data while the list is shown.
		adapter = new Z_CompanyProductAdapter( context, new ArrayList<Product>());
		mList.setAdapter(adapter);
		pb.show();
		initList();

		
	}
	private void initList() {
		fillvalues =(LinearLayout)this.findViewById(R.id.fillvalues);
		novalues = (RelativeLayout)this.findViewById(R.id.novalues);
		miss = (Button)this.findViewById(R.id.button4);
		ok = (Button)this.findViewById(R.id.button5);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry button restarts from page 1.
				PageIndex = 1;
				loadData(0);
			}
		});
		miss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,BDemandActivity.class);
				context.startActivity(intent);
			}
		});
		mList.setAutoLoadMore(true);
		loadData(0);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mList.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
			public void onRefresh() {
				PageIndex = 1;
				PageSize = 10;

				data.clear();

				if (EApplication.isNetworkConnected(context)) {
					loadData(0);
				} else {
					Toast.makeText(context, "网络异常，请检查网络连接", Toast.LENGTH_LONG).show();
					mList.onRefreshComplete();
					// Nothing more is loaded until a refresh succeeds: the rows shown are not the
					// pages counted.
					mList.noMaorMessage();
				}
			}
		});


		mList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (EApplication.isNetworkConnected(context)) {
					loadData(1);
				} else {
					Toast.makeText(context, "网络异常，请检查网络连接", Toast.LENGTH_LONG).show();
					mList.onLoadMoreComplete();
				}
			}
		});
	}
	
	//加载数据
	public void loadData(int type) {
		// Every call runs on a new thread, so network work stays off the UI thread.
		new_data = null;
		new Thread() {
			public void run() {
				// One load at a time: a second load waits here until the first has posted its
				// result, so the two never share data, new_data, PageIndex or types.
				synchronized (data) {
					new_data = null;
					switch (type) {
					// 第一次加载或下拉刷新
					case 0:
						PageIndex = 1;
						types = 0;
						data.clear();
						try {
							new_data = getData();
						} catch (Exception e1) {
							types = 4;
							e1.printStackTrace();
						}
						break;
						// 加载更多
					case 1:
						types = 1;
						// The counter goes up before the fetch, so the first load-more asks for page
						// 2, and back down when the page could not be fetched.
						PageIndex = PageIndex + 1;
						try {
							 new_data = getData();
						} catch (Exception e) {
							types = 4;
							e.printStackTrace();
						}
						if (types == 4) {
							PageIndex = PageIndex - 1;
						}
						break;
					}
					// getData can change types to 3 (no products at all) or 4 (no response, or a
					// failed request), and that choice decides which message is sent instead of the
					// plain refresh or load result.
					if (types == 0) {
						myHandler.sendMessage(myHandler.obtainMessage(REFRESH_DATA_FINISH, new_data));
					} else if (types == 1) {
						myHandler.sendMessage(myHandler.obtainMessage(LOAD_DATA_FINISH, new_data));
					} else if (types == 3) {
						myHandler.sendMessage(myHandler.obtainMessage(NO_DATA_FINISH, new_data));
					} else if (types == 4) {
						myHandler.sendMessage(myHandler.obtainMessage(NO_NET_FINISH, type));
					}
				}
			}
		}.start();
	}
	private Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_DATA_FINISH:
				fillvalues.setVisibility(View.VISIBLE);
				if (adapter != null) {
					// A refresh replaces the adapter's list with the fetched page.
					adapter.data = (ArrayList<Product>)msg.obj;
					adapter.notifyDataSetChanged();
				}
				// A page shorter than PageSize is the last one. With PageSize 10, a page of 7
				// stops further load-more.
				if (((ArrayList<Product>) msg.obj).size() < PageSize) {
					novalues.setVisibility(View.GONE);
					pb.dismiss();
					mList.noMaorMessage();
					mList.onRefreshComplete();
				}else{
					novalues.setVisibility(View.GONE);
					pb.dismiss();
					mList.onRefreshComplete();
				}
				break;
			case LOAD_DATA_FINISH:
				fillvalues.setVisibility(View.VISIBLE);
				if (adapter != null) {
					// Load-more appends the page to what is already shown.
					adapter.data.addAll((ArrayList<Product>)msg.obj);
					adapter.notifyDataSetChanged();
				}
				// 如果返回的数据是小于10条
				if (((ArrayList<Product>) msg.obj).size() < PageSize) {
					novalues.setVisibility(View.GONE);
					pb.dismiss();
					mList.noMaorMessage();
				} else {
					novalues.setVisibility(View.GONE);
					pb.dismiss();
					mList.onLoadMoreComplete();
				}
				break;
			case NO_DATA_FINISH:
				novalues.setVisibility(View.VISIBLE);
				pb.dismiss();
				fillvalues.setVisibility(View.GONE);
				mList.onRefreshComplete();
				mList.onLoadMoreComplete();
				break;
			case NO_NET_FINISH:
				// The rows already shown stay visible; the refresh or load-more ends.
				Toast.makeText(context, "网络连接异常", 500).show();
				novalues.setVisibility(View.GONE);
				pb.dismiss();
				if (adapter.data.isEmpty()) {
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
	Button miss,ok;
	//获取数据
	private List<Product> getData() throws Exception {
		String result =null;
		result = WebResponse.GetCompanyProduct(companyId, PageIndex, PageSize, callid, sig);
		if (result != null) {
			new_data = new ArrayList<Product>();
			new_data = JsonResoponse.jsonCompanyProduct(result,away);
			// data collects every page. If it is still empty after adding, the very first page
			// came back empty.
			data.addAll(new_data);
			if (data.isEmpty()) {
				if(new_data.isEmpty()){
					types = 3;
				}
			}
			return new_data;
		} else {
			// A null response is reported as a network failure, and the handler hides the empty
			// view, and the list too unless it shows rows.
			types = 4;
			return null;
		}

	}
}
