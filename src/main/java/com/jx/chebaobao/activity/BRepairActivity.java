/*
 * Shows a paged list of products (ProductTypeId starts at "4") near the user's position, with
 * three buttons that open popups for category, area and sort or distance. Each filter choice, the
 * reset button and pull-to-refresh update the query fields and call loadData(0), while auto
 * load-more calls loadData(1). loadData runs getData on a background thread while holding the lock
 * on comm. getData reads the query fields, calls WebResponse.GetProductIndex, parses the reply
 * with JsonResoponse and sets types. myHandler receives the result on the UI thread, replaces or
 * appends to the adapter's list, and switches between the list and the empty view.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.jx.chebaobao.listpull.SingleLayoutListView.OnLoadMoreListener;
import com.jx.chebaobao.listpull.SingleLayoutListView.OnRefreshListener;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.viewtool.InitPopu;
import com.jx.chebaobao.viewtool.JsonResoponse;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.util.ArrayList;
import java.util.List;

public class BRepairActivity extends Activity implements OnClickListener {
	private Context context;
	/**
	 * Static field that onCreate sets to the instance being created.
	 */
	public static Activity Act;
	// 保养
	private Button maintenance;
	// 地区
	private Button area;
	// 智能排序
	private Button intelligent_sorting;
	// 地理位置
	private TextView position;

	private SingleLayoutListView mList;
	private TestAdapter productAdapter;
	/**
	 * Every product fetched since the last page-1 load: getData appends each page to it, and
	 * loadData locks on it.
	 */
	private List<Product> comm = new ArrayList<Product>();
	/**
	 * The page most recently parsed by getData; null before a fetch and after a failed request.
	 */
	private List<Product> new_comm = new ArrayList<Product>();

	private LinearLayout fillvalues;
	private RelativeLayout novalues;
	/**
	 * Result code shared by loadData and getData: 0 is a page-1 load, 1 is load-more, 3 means
	 * nothing at all to show, and 4 means the request failed.
	 */
	private int types;
	/**
	 * Filter choices replace this with a new loading dialog before they show it; the handler
	 * dismisses whichever dialog is current.
	 */
	private Dialog pb;

	private InitPopu initp;

	PopupWindow pop;
	PopupWindow regionpop;
	ListView classifyltypelist;
	private InitPopu region;
	Button miss;
	Button ok;
	private Button back_repair;

	List<Classify> strings;
	private InitPopu sorting;
	PopupWindow sortingpop;

	/**
	 * Query parameters that getData passes to WebResponse.GetProductIndex; the reset button
	 * restores these starting values.
	 */
	private String Sort = "";
	private int KmRange = 50;
	private String CompanyAreaId = "";
	private String ProductTypeId = "4";
	private String ProductChildTypeId = "";
	private String carModelId = "";
	/**
	 * 1-based page number, advanced by load-more; Pagesize is the page length, also used as the
	 * last-page threshold of 10 in the handler.
	 */
	int PageIndex = 1;
	int Pagesize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_repair);
		context = this;
		Act = this;
		maintenance = (Button) findViewById(R.id.repair_button1);
		maintenance.setOnClickListener(this);
		area = (Button) findViewById(R.id.repair_button2);
		back_repair=(Button)findViewById(R.id.back_repair);
		back_repair.setOnClickListener(this);
		area.setOnClickListener(this);
		intelligent_sorting = (Button) findViewById(R.id.repair_button3);
		intelligent_sorting.setOnClickListener(this);
		position = (TextView) findViewById(R.id.location_text);

		position.setText(EApplication.getPosition());

		mList = (SingleLayoutListView) findViewById(R.id.weixiu_xListView);
		fillvalues = (LinearLayout) findViewById(R.id.fillvalues);
		novalues = (RelativeLayout) findViewById(R.id.novalues);
		miss = (Button) findViewById(R.id.button4);
		ok = (Button) findViewById(R.id.button5);
		pb = Z_PopuWindou.createLoadingDialog(this, "");

		// Reset: restores every filter and button label, then reloads page 1. carModelId is not
		// reset because getData reads it from EApplication on every fetch.
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				maintenance.setText("分类");
				area.setText("区域");
				intelligent_sorting.setText("智能排序");
				Sort = "";
				KmRange = 50;
				CompanyAreaId = "";
				ProductTypeId = "4";
				ProductChildTypeId = "";
				PageIndex = 1;
				Pagesize = 10;
				pb = Z_PopuWindou.createLoadingDialog(context, "");
				pb.show();
				loadData(0);

			}
		});
		miss.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(context, BDemandActivity.class);
				context.startActivity(intent);

			}
		});

		// Not comm itself: the loader thread clears and fills comm while the list is shown.
		productAdapter = new TestAdapter(context, new ArrayList<Product>());
		mList.setAdapter(productAdapter);
		pb.show();
		mList.setAutoLoadMore(true);

		loadData(0);

		mList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,
						BProductDetilsActivity.class);
				// The list position is offset by one from the index in the adapter's list, which
				// is what is shown: position 1 is productAdapter.com.get(0).
				intent.putExtra("ProductId", productAdapter.com.get(position - 1)
						.getProductId());
				intent.putExtra("Away", productAdapter.com.get(position - 1).getAway());
				intent.putExtra("type", "CP");
				startActivity(intent);
			}

		});
		// PageIndex is reset before the connectivity check, so even an offline refresh forgets how
		// many pages were counted.
		mList.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				PageIndex = 1;
				comm.clear();
				
				if (EApplication.isNetworkConnected(context)) {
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

		mList.setOnLoadListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// When offline only the load-more state ends; PageIndex is left untouched.
				if (EApplication.isNetworkConnected(context)) {
					loadData(1);
				}else{
					Toast.makeText(context, "网络异常，请检查网络连接", Toast.LENGTH_LONG).show();
					mList.onLoadMoreComplete();
				}
			}
		});

		// pop is still null here; bRepair returns the category list, and its click handler reads
		// InitPopu.bao at the clicked position.
		initp = new InitPopu(pop, context);
		classifyltypelist = initp.bRepair();
		classifyltypelist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Choosing a category clears the top-level type and filters by the child
						// type id instead; the reset button restores "4".
						ProductTypeId = "";
						maintenance.setText(InitPopu.bao.get(position)
								.getCategoryTypeName());
						ProductChildTypeId = InitPopu.bao.get(position)
								.getCategoryTypeId();
						pb = Z_PopuWindou.createLoadingDialog(context, "");
						pb.show();
						loadData(0);
						initp.popDismis();
						
						
					}
				});

		// The area popup object is built once, but its list view is fetched again on each click of
		// the area button.
		region = new InitPopu(regionpop, this);

	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.back_repair:
			finish();
			break;

		case R.id.repair_button1:
			initp.show(maintenance);

			break;

		case R.id.repair_button2:
			// The item listener is set again on every open, replacing the previous one.
			ListView regionlistview = region.regionPop();
			region.show(area);

			regionlistview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							area.setText(InitPopu.regional.get(position)
									.getName());
							// Appending "" turns the id into a String whatever its type.
							CompanyAreaId = InitPopu.regional.get(
									position).getId()
									+ "";

							pb = Z_PopuWindou.createLoadingDialog(context, "");
							pb.show();
							loadData(0);
							region.popDismis();
						}
					});

			break;

		case R.id.repair_button3:

			// The sort options are rebuilt on every click; the switch below works on their ids 1
			// to 8, not on list positions.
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
			sortinglistview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

							switch (strings.get(position).getId()) {
							case 1:
								intelligent_sorting.setText("离我最近");

								KmRange = 50;
								Sort = "Away";
								break;
							// Cases 2 to 5 change only the radius and keep the Sort chosen
							// earlier. For example, after "价格最低" (Sort PriceMin), picking 3 km
							// gives KmRange 3 with Sort still PriceMin.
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

							// Any choice reloads from page 1 with the new parameters.
							pb = Z_PopuWindou.createLoadingDialog(context, "");
							pb.show();
							loadData(0);
							sorting.popDismis();

						}
					});

			break;

		}

	}

	/**
	 * type 0 reloads page 1 and replaces the shown list; type 1 fetches the next page and appends
	 * it.
	 */
	public void loadData(final int type) {
		new_comm = null;

		new Thread() {
			@Override
			public void run() {
				// One load at a time: a second load waits here until the first has posted its
				// result, so the two never share comm, new_comm, PageIndex or types.
				synchronized (comm) {
					new_comm = null;
					switch (type) {
					case 0:

						types = 0;
						PageIndex = 1;
						comm.clear();
						try {

							new_comm = getData();
						} catch (Exception e1) {
							// Any exception from the request or the parsing is reported as a
							// failed request.
							types = 4;
							e1.printStackTrace();
						}
						break;

					case 1:
						// Incremented before the request, so the first load-more asks for page 2 when
						// the previous load was page 1; stepped back when the page could not be
						// fetched.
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

					// The message code follows types: 0 goes to REFRESH_DATA_FINISH (11), 1 to
					// LOAD_DATA_FINISH (10), 3 to NO_DATA_FINISH (12) and 4 to NO_NET_FINISH (13).
					// getData (or its failure) may change types from 0 or 1 to 3 or 4, so this check
					// has to come after the fetch.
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

	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private static final int NO_DATA_FINISH = 12;
	private static final int NO_NET_FINISH = 13;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread, where views may be changed.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REFRESH_DATA_FINISH:
				fillvalues.setVisibility(View.VISIBLE);
				if (productAdapter != null) {
					
					// A page-1 load replaces the adapter's list with the new page's list object
					// instead of copying it.
					productAdapter.com = ((ArrayList<Product>) msg.obj);
					productAdapter.notifyDataSetChanged();
				}

				// A page shorter than 10 rows is treated as the last one. For example, 7 rows
				// stops further load-more through noMaorMessage.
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
			case LOAD_DATA_FINISH:
				fillvalues.setVisibility(View.VISIBLE);
				if (productAdapter != null) {

					// Load-more appends the page to what is already shown.
					productAdapter.com
							.addAll(((ArrayList<Product>) msg.obj));
					productAdapter.notifyDataSetChanged();
				}

				// For example, a page of 4 rows is appended and then load-more stops; a full page
				// of 10 only ends the current load-more.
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
			// Either kind of load can end here, so both the refresh state and the load-more state
			// are closed.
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
				if (productAdapter.com.isEmpty()) {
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
	 * Reads position and car model from EApplication on each call. A null reply sets types to 4
	 * and returns null; otherwise it returns the parsed page.
	 */
	private List<Product> getData() throws Exception {

		Double Longitude = EApplication.getLongitude();

		Double Latitude = EApplication.getLatitude();
		carModelId = EApplication.getCarModelId();

		String result = WebResponse.GetProductIndex(carModelId, CompanyAreaId,
				ProductTypeId, ProductChildTypeId, Longitude, Latitude, Sort,
				KmRange, PageIndex, Pagesize, "", "");
		Log.i("ttt", result + "/////");
		if (result != null) {

			new_comm = new ArrayList<Product>();

			// The parsed page replaces the list allocated just above.
			new_comm = JsonResoponse.GetProductIndex(result);

			Log.i("ttt", new_comm.size() + "条");
			// comm is added to before the emptiness check, so types 3 needs both an empty page and
			// no rows fetched since the last reset. For example, an empty page 3 after 20 rows
			// keeps types 1; the handler then appends nothing and ends load-more because 0 < 10.
			comm.addAll(new_comm);

			// types 3: nothing to show at all
			if (new_comm.isEmpty() && comm.isEmpty()) {

				types = 3;
			}

		} else {

			// types 4: request failed
			types = 4;
			new_comm = null;
		}
		return new_comm;
	}
}
