package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.adapter.TestAdapter;
import com.jx.chebaobao.bean.Classify;
import com.jx.chebaobao.bean.Product;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.listpull.SingleLayoutListView;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.viewtool.InitPopu;
import com.jx.chebaobao.viewtool.JsonResoponse;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.util.ArrayList;
import java.util.List;

public class BMainTenanceActivity extends Activity implements View.OnClickListener {
	private Button maintenance;
	private Button intelligent_sorting;
	private Button area;
	/**
	 * Back button that finishes the activity.
	 */
	private Button back_maintenance;// 返回

	private TextView position;
	private LinearLayout fillvalues;
	private RelativeLayout novalues;
	ListView classifyltypelist;
	PopupWindow pop;
	PopupWindow regionpop;
	PopupWindow sortingpop;
	private InitPopu initp;
	private InitPopu region;
	List<Classify> strings;

	Button miss;
	Button ok;

	Dialog loagDialog;

	private Dialog pb;
	private SingleLayoutListView mList;
	private List<Product> comm = new ArrayList<Product>();

	private List<Product> new_comm = new ArrayList<Product>();
	private TestAdapter productAdapter;
	/**
	 * Set when a filter changes, so that the next fetch clears the accumulated list first.
	 */
	private boolean ischange;// 标记更改

	private InitPopu sorting;// 排序

	String name;// recevide的name
	private Context context;

	private String Sort = "";
	/**
	 * Search radius in km. 50 is the default, and the sorting popup narrows it to 1, 3, 5 or 10.
	 */
	private int KmRange = 50;
	private String CompanyAreaId = "";
	/**
	 * Top-level type "3" is sent until a child category is picked, which clears it.
	 */
	private String ProductTypeId = "3";
	private String ProductChildTypeId = "";

	int cityId;

	int PageIndex = 1;
	int Pagesize = 10;

	private Double CustomerLongitude;
	private Double CustomerLatitude;
	private String carModelId;// 车型id
	private String callid;
	private String sig;
	private String pType = "chanpin";

	private static final int LOAD_DATA_FINISH = 10;// 加载
	private static final int REFRESH_DATA_FINISH = 11;// 刷新
	private static final int NO_DATA_FINISH = 12;// 没有数据
	private static final int NO_NET_FINISH = 13;// 没有网络

	private int types;
	/**
	 * Static reference to the latest instance, set in onCreate.
	 */
	public static Activity Act;

	/**
	 * 动态注册广播接收者
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// 注册广播
		myIntentFilter.addAction("message");
		// 注册广播接收者
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 广播接收者
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The extras are read before the action is checked. Any broadcast delivered here
			// therefore overwrites ProductChildTypeId and name, even if its action is not
			// "message".
			ProductChildTypeId = intent.getStringExtra("ProductChildTypeId");
			name = intent.getStringExtra("name");
			if (action.equals("message")) {
				// Picking a child category clears the top-level ProductTypeId, so the query
				// filters by the child type alone.
				ProductTypeId = "";
				maintenance.setText(name);
				ischange = true;
				pb = Z_PopuWindou.createLoadingDialog(context, "");
				pb.show();
				loadData(0);
				initp.popDismis();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_maintenance);
		Act = this;
		initView();

		// 注册广播
		registerBoradcastReceiver();
		// context is set inside initView, which runs above, so the dialog gets a non-null context.
		pb = Z_PopuWindou.createLoadingDialog(context, "");
		pb.show();

		initp = new InitPopu(pop, context);
		classifyltypelist = initp.bmaintenanceWindow();
		classifyltypelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped position indexes the shared static InitPopu.bao list, so that list
				// must be filled in the same order as the popup rows.
				maintenance.setText(InitPopu.bao.get(position).getCategoryTypeName());
				ProductChildTypeId = InitPopu.bao.get(position).getCategoryTypeId();
				ischange = true;
				ProductTypeId = "";
				pb = Z_PopuWindou.createLoadingDialog(context, "");
				pb.show();
				loadData(0);
				initp.popDismis();

			}
		});

		region = new InitPopu(regionpop, this);

	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		context = this;

		maintenance = (Button) findViewById(R.id.button1);
		maintenance.setOnClickListener(this);
		area = (Button) findViewById(R.id.button2);
		back_maintenance = (Button) findViewById(R.id.back_maintenance);

		area.setOnClickListener(this);
		intelligent_sorting = (Button) findViewById(R.id.button3);
		intelligent_sorting.setOnClickListener(this);
		back_maintenance.setOnClickListener(this);
		position = (TextView) findViewById(R.id.location_text);
		position.setText(EApplication.getPosition());

		mList = (SingleLayoutListView) findViewById(R.id.baoyang_xListView);

		fillvalues = (LinearLayout) findViewById(R.id.fillvalues);

		// Not comm itself: the loader thread clears and fills comm while the list is shown.
		productAdapter = new TestAdapter(context, new ArrayList<Product>());

		mList.setAutoLoadMore(true);

		novalues = (RelativeLayout) findViewById(R.id.novalues);


		mList.setAdapter(productAdapter);

		miss = (Button) findViewById(R.id.button4);
		ok = (Button) findViewById(R.id.button5);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This resets every filter to the same defaults the fields are initialised with,
				// then reloads page 1. carModelId is overwritten by getData anyway.
				maintenance.setText("分类");
				area.setText("区域");
				intelligent_sorting.setText("智能排序");
				Sort = "";
				KmRange = 50;
				CompanyAreaId = "";
				ProductTypeId = "3";
				PageIndex = 1;
				Pagesize = 10;
				ProductChildTypeId="";
				carModelId = "";
				ischange = true;
				pb = Z_PopuWindou.createLoadingDialog(context, "");
				pb.show();
				loadData(0);

			}

		});

		miss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BDemandActivity.class);
				context.startActivity(intent);
			}
		});

		// 下拉刷新 上拉加载更多 首次加载
		loadData(0);

		// 条目点击进入详情界面
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(BMainTenanceActivity.this,
						BProductDetilsActivity.class);
				// position is shifted by one because the pull-to-refresh list places a header row
				// at position 0. The row is read from the adapter's list, which is what is shown.
				intent.putExtra("ProductId", productAdapter.com.get(position - 1).getProductId());
				intent.putExtra("Away", productAdapter.com.get(position - 1).getAway());

				intent.putExtra("pType", pType);
				intent.putExtra("type", "CP");
				startActivity(intent);
			}
		});

		mList.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// comm is cleared on pull-down before the network check, so an offline refresh
				// leaves comm empty while the adapter still shows its old rows; a tap reads the
				// adapter's rows.
				comm.clear();
				if (EApplication.isNetworkConnected(BMainTenanceActivity.this)) {
					loadData(0);

				} else {
					Toast.makeText(BMainTenanceActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_LONG)
							.show();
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
				if (EApplication.isNetworkConnected(BMainTenanceActivity.this)) {
					loadData(1);

				} else {
					Toast.makeText(BMainTenanceActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_LONG)
							.show();
					mList.onLoadMoreComplete();
				}

			}
		});

	}

	/**
	 * 这个是各个按钮的监听
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_maintenance:
			finish();
			break;
		case R.id.button1:
			initp.show(maintenance);
			break;
		case R.id.button2:
			ListView regionlistview = region.regionPop();
			region.show(area);
			// A new item listener is attached each time the area button is tapped. The region id
			// is stored as a string through string concatenation.
			regionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					area.setText(InitPopu.regional.get(position).getName());
					CompanyAreaId = InitPopu.regional.get(position).getId() + "";

					ischange = true;
					pb = Z_PopuWindou.createLoadingDialog(context, "");
					pb.show();
					loadData(0);
					region.popDismis();
				}
			});
			break;

		case R.id.button3:
			strings = new ArrayList<Classify>();
			Classify cla1 = new Classify(1, "离我最近");
			Classify cla2 = new Classify(2, "附近1千米");
			Classify cla3 = new Classify(3, "附近3千米");
			Classify cla4 = new Classify(4, "附近5千米");
			Classify cla5 = new Classify(5, "附近10千米");
			Classify cla6 = new Classify(6, "人气最高");
			Classify cla7 = new Classify(7, "价格最低");
			Classify cla8 = new Classify(8, "最新发布");
			strings.add(cla1);
			strings.add(cla2);
			strings.add(cla3);
			strings.add(cla4);
			strings.add(cla5);
			strings.add(cla6);
			strings.add(cla7);
			strings.add(cla8);
			sorting = new InitPopu(sortingpop, context);

			ListView sortinglistview = sorting.showWindow(intelligent_sorting,
					strings);
			sortinglistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The switch goes by the Classify id, not the row position. The "nearby N km"
					// entries only change KmRange and keep whatever Sort was chosen before; the
					// other entries also reset KmRange to 50.
					switch (strings.get(position).getId()) {
					case 1:
						intelligent_sorting.setText("离我最近");
						KmRange = 50;
						Sort = "Away";
						break;
					case 2:
						intelligent_sorting.setText("附近1千米");
						KmRange = 1;
						break;
					case 3:
						intelligent_sorting.setText("附近3千米");
						KmRange = 3;
						break;
					case 4:
						intelligent_sorting.setText("附近5千米");
						KmRange = 5;
						break;
					case 5:
						intelligent_sorting.setText("附近10千米");
						KmRange = 10;
						break;
					case 6:
						intelligent_sorting.setText("人气最高");
						KmRange = 50;
						Sort = "Surname";
						break;
					case 7:
						intelligent_sorting.setText("价格最低");
						KmRange = 50;
						Sort = "PriceMin";
						break;
					case 8:
						intelligent_sorting.setText("最新发布");
						KmRange = 50;
						Sort = "Publish";
						break;

					default:
						break;
					}

					pb = Z_PopuWindou.createLoadingDialog(context, "");
					pb.show();
					ischange = true;
					loadData(0);
					sorting.popDismis();

				}
			});
			break;
		default:
			break;
		}

	}

	/**
	 * 下拉刷新、上拉加载更多(type==0下拉刷新，type==1上拉加载更多)
	 */
	public void loadData(final int type) {
		// new_comm is cleared before the worker thread starts, so a result from a previous request
		// is never passed on; if getData throws, the load is reported as a network failure.
		new_comm = null;
		new Thread() {
			public void run() {
				// One load at a time: a second load waits here until the first has posted its
				// result, so the two never share new_comm, PageIndex or types.
				synchronized (comm) {
					switch (type) {
					case 0:
						PageIndex = 1;
						types = 0;
						try {
							new_comm = getData();
						} catch (Exception e1) {
							types = 4;
							e1.printStackTrace();
						}
						break;
					case 1:
						// PageIndex is shared with the UI thread and incremented here on the worker
						// thread, and stepped back when the page could not be fetched. A refresh
						// resets it to 1.
						PageIndex++;
						types = 1;
						try {
							new_comm = getData();
						} catch (Exception e) {
							types = 4;
							e.printStackTrace();
						}
						if (types == 4) {
							PageIndex--;
						}
						break;
					default:
						break;
					}
					// types is only set to 3 or 4 inside getData (or to 4 when it throws), which runs
					// after the switch above has set it to 0 or 1. The refresh and load-more
					// branches therefore fire only when getData does not overwrite it.
					if (types == 0) {
						myHandler.sendMessage(myHandler.obtainMessage(REFRESH_DATA_FINISH, new_comm));
					} else if (types == 1) {
						myHandler.sendMessage(myHandler.obtainMessage(LOAD_DATA_FINISH, new_comm));
					} else if (types == 3) {
						myHandler.sendMessage(myHandler.obtainMessage(NO_DATA_FINISH, new_comm));
					} else if (types == 4) {
						myHandler.sendMessage(myHandler.obtainMessage(NO_NET_FINISH, type));
					}
				}
			}
		}.start();
	}

	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				fillvalues.setVisibility(View.VISIBLE);
				if (productAdapter != null) {
					productAdapter.com.addAll((ArrayList<Product>) msg.obj);
					productAdapter.notifyDataSetChanged();
				}

				// A page shorter than 10 items is taken as the last page. For example, 7 items
				// means the list shows its "no more" footer, while exactly 10 items allows another
				// load-more. This assumes Pagesize stays 10.
				if (((ArrayList<Product>) msg.obj).size() < 10) {
					novalues.setVisibility(View.GONE);
					pb.dismiss();
					mList.noMaorMessage();
				} else {
					novalues.setVisibility(View.GONE);
					pb.dismiss();
					mList.onLoadMoreComplete();

				}
				break;
			case REFRESH_DATA_FINISH:
				fillvalues.setVisibility(View.VISIBLE);
				if (productAdapter != null) {
					// The adapter's list is replaced with the new page object. From then on, comm
					// and the adapter's list are no longer the same list.
					productAdapter.com = (ArrayList<Product>) msg.obj;
					productAdapter.notifyDataSetChanged();
				}

				// msg.obj is the page; a load that threw or got no response sends NO_NET_FINISH instead.
				if (((ArrayList<Product>) msg.obj).size() < 10) {
					novalues.setVisibility(View.GONE);
					pb.dismiss();
					mList.noMaorMessage();
					mList.onRefreshComplete();

				} else {
					novalues.setVisibility(View.GONE);
					pb.dismiss();
					mList.onRefreshComplete();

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
				// Either way the dialog goes and the refresh or load-more ends. If the list shows
				// rows, it stays visible. Otherwise both the list and the empty view are hidden.
				if (productAdapter.com.size() > 0) {
					Toast.makeText(context, "网络连接异常", 500).show();
					pb.dismiss();
					mList.onRefreshComplete();
					mList.onLoadMoreComplete();
					// A failed refresh (obj 0) has reset the pages counted while the rows shown stay, so
					// nothing more is loaded until a refresh succeeds.
					if (Integer.valueOf(0).equals(msg.obj)) {
						mList.noMaorMessage();
					}
				} else {
					Toast.makeText(context, "网络连接异常", 500).show();
					novalues.setVisibility(View.GONE);
					pb.dismiss();
					fillvalues.setVisibility(View.GONE);
					mList.onRefreshComplete();
					mList.onLoadMoreComplete();
				}
			}
		}
	};

	/**
	 * 获得解析后的数据
	 * 
	 * @return
	 * @throws Exception
	 */
	private List<Product> getData() throws Exception {
		CustomerLongitude = EApplication.getLongitude();
		CustomerLatitude = EApplication.getLatitude();
		carModelId = EApplication.getCarModelId();
		String result = WebResponse.GetProductIndex(carModelId, CompanyAreaId,
				ProductTypeId, ProductChildTypeId, CustomerLongitude,
				CustomerLatitude, Sort, KmRange, PageIndex, Pagesize, callid,
				sig);
		if (result != null) {
			new_comm = JsonResoponse.GetProductIndex(result);
			// ischange is set by every filter change and cleared here on the worker thread, so
			// only the first fetch after a filter change clears the accumulated list.
			if (ischange) {
				comm.clear();
				ischange = false;
			}
			comm.addAll(new_comm);
			// NO_DATA is reported only when this page and everything accumulated so far are both
			// empty.
			if (new_comm.isEmpty() && comm.isEmpty()) {
				types = 3;
			}
			return new_comm;
		} else {
			// A null response is treated as a network failure. It is reported through types = 4,
			// which loadData maps to NO_NET_FINISH.
			types = 4;
			return null;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches registerBoradcastReceiver in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

}
