package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.bean.XiChe;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.listpull.SingleLayoutListView;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.utils.ImageLoader;
import com.jx.chebaobao.viewtool.JsonResoponse;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists car-wash products for one product type, paged from the server, with pull-to-refresh and
 * auto load-more. Network work runs on plain threads and results come back through myHandler on
 * the UI thread.
 */
public class BCarWashActivity extends Activity implements View.OnClickListener {
	private AsyncTask<Void, Void, String> task = null;
	private List<XiChe> comm = new ArrayList<XiChe>();
	private List<XiChe> new_comm = new ArrayList<XiChe>();
	private Handler mHandler = new Handler();
	int PageIndex = 1; // 页码
	int PageSize = 9; // 页面大小
	int ProductTypeId = 69;
	private MyAdapter mAdapter;
	Button ok;
	Button miss;
	Intent intent;
	public static Activity Act;
	private Dialog pd;
	// 数据加载完毕
	private static final int LOAD_DATA_FINISH = 10;
	// 数据更新完毕
	private static final int REFRESH_DATA_FINISH = 11;

	private static final int NO_DATA_FINISH = 12;

	private static final int NO_NET_FINISH = 13;

	private boolean ischange = false;

	// //// 下拉刷新界面控件
	private SingleLayoutListView mList;
	private Context context;
	private TextView puxi;
	private TextView jingxi;
	private LinearLayout fillvalues;
	RelativeLayout novalues;
	private TextView location;
	private Button back_wash;
	int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.b_carwash);
		Act = this;
		this.context = this;
		puxi = (TextView) findViewById(R.id.text1);
		jingxi = (TextView) findViewById(R.id.text2);
		mList = (SingleLayoutListView) findViewById(R.id.xiche_listview);
		location = (TextView) findViewById(R.id.location_text);
		location.setText(EApplication.getPosition());
		back_wash = (Button) findViewById(R.id.back_wash);
		fillvalues = (LinearLayout) findViewById(R.id.fillvalues);
		novalues = (RelativeLayout) findViewById(R.id.novalues);
		pd = Z_PopuWindou.createLoadingDialog(context, "");
		puxi.setOnClickListener(this);
		comm = new ArrayList<XiChe>();
		// Not comm itself: the loader thread clears and fills comm while the list is shown.
		mAdapter = new MyAdapter(context, new ArrayList<XiChe>());
		mList.setAdapter(mAdapter);
		jingxi.setOnClickListener(this);
		back_wash.setOnClickListener(this);
		mList.setAutoLoadMore(true);
		miss = (Button) findViewById(R.id.button4);
		ok = (Button) findViewById(R.id.button5);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd.show();
				geMessage();
			}
		});

		miss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入提交需求页面
				Intent intent = new Intent(BCarWashActivity.this.context,
						BDemandActivity.class);
				context.startActivity(intent);
			}
		});

		pd.show();
		geMessage();
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BCarWashActivity.this,
						BProductDetilsActivity.class);
				// The list adds a header row, so adapter position 1 maps to index 0 of the adapter's
				// list (the rows shown); dropping the -1 opens the wrong product.
				intent.putExtra("ProductId", mAdapter.com.get(position - 1)
						.getProductId());
				intent.putExtra("Away", mAdapter.com.get(position - 1).getAway());
				intent.putExtra("type", "CP");
				startActivity(intent);

			}
		});
		mList.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh always restarts at page 1. PageSize is raised from 9 to 10 here and is
				// never set back to 9.
				PageIndex = 1;
				PageSize = 10;
				// The list is cleared before the new page arrives. With no network the refresh ends
				// here, and comm stays empty until the next successful load while the rows shown stay.
				comm.clear();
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

		// 加载更多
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

	private void geMessage() {
		loadData(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_wash:
			finish();
			break;
		case R.id.text1:
			puxi.setBackgroundResource(R.drawable.radio_head_pressed);
			jingxi.setBackgroundResource(R.drawable.radio_last);
			// ischange makes getData clear comm before adding the new page, so products of the
			// other type do not stay in the list.
			ProductTypeId = 69;
			ischange = true;
			pd.show();
			geMessage();
			break;
		case R.id.text2:
			jingxi.setBackgroundResource(R.drawable.radio_last_pressed);
			puxi.setBackgroundResource(R.drawable.radio_head);
			ProductTypeId = 70;
			ischange = true;
			pd.show();
			geMessage();
			break;
		}
	}

	int positions;

	/**
	 * type 0 reloads from page 1 and type 1 asks for the next page. Any other value posts no
	 * message, because types keeps its previous value.
	 */
	public void loadData(final int type) {
		new_comm = null;
		new Thread() {
			public void run() {
				// One load at a time: a second load (a kind tapped while a page loads) waits here for
				// the first, so they do not mix comm, new_comm, PageIndex and types.
				synchronized (comm) {
					new_comm = null;
					switch (type) {
						// 刷新
						case 0:
							PageIndex = 1;
							// types is set before getData runs, because getData may change it to 3
							// (nothing at all) or 4 (no response). Those values then choose the empty
							// or no-network message below; a request that throws counts as 4 too.
							types = 0;
							try {
								new_comm = getData();
							} catch (Exception e1) {
								e1.printStackTrace();
								types = 4;
							}
							break;
						case 1:
							// The page index grows before the request and is stepped back when the
							// request fails, so the next load-more asks for the same page.
							PageIndex++;
							types = 1;
							try {
								new_comm = getData();
							} catch (Exception e) {
								e.printStackTrace();
								types = 4;
							}
							if (types == 4) {
								PageIndex--;
							}
							break;
					}
					// 刷新
					if (types == 0) {
						myHandler.sendMessage(myHandler.obtainMessage(REFRESH_DATA_FINISH, new_comm));
					}
					// 加载
					else if (types == 1) {
						myHandler.sendMessage(myHandler.obtainMessage(LOAD_DATA_FINISH, new_comm));
					} else if (types == 3) {
						myHandler.sendMessage(myHandler.obtainMessage(NO_DATA_FINISH, new_comm));
					} else if (types == 4) {
						myHandler.sendMessage(myHandler.obtainMessage(NO_NET_FINISH, type));
					}
				}
			}
		}.start();// 启动线程
	}

	private int types;

	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// 加载数据完成
				case LOAD_DATA_FINISH:
					if (mAdapter != null) {
						pd.dismiss();
						// msg.obj is the page: a load that threw or got no response sends
						// NO_NET_FINISH instead.
						mAdapter.com.addAll((ArrayList<XiChe>) msg.obj);
						// 通知listView刷新数据
						mAdapter.notifyDataSetChanged();
					}
					// A page shorter than 9 items is taken as the last page and stops further
					// load-more. With PageSize 10 after a refresh, a full page of 10 still counts
					// as "more", and a page of exactly 9 does too.
					if (((ArrayList<XiChe>) msg.obj).size() < 9) {
						fillvalues.setVisibility(View.VISIBLE);
						novalues.setVisibility(View.GONE);
						pd.dismiss();
						mList.noMaorMessage();
					} else {
						fillvalues.setVisibility(View.VISIBLE);
						novalues.setVisibility(View.GONE);
						pd.dismiss();
						mList.onLoadMoreComplete();
					}
					break;

				// 刷新数据完成
				case REFRESH_DATA_FINISH:
					// The page travels in msg.obj; the shared new_comm may already belong to a
					// later load.
					if (msg.obj != null) {
						if (mAdapter != null) {
							pd.dismiss();
							// This takes the fetched page as the whole adapter list. comm keeps
							// the full accumulated list, so the two lists can differ after this.
							mAdapter.com = (ArrayList<XiChe>) msg.obj;
							// 通知listView刷新数据
							mAdapter.notifyDataSetChanged();
						}
						// 判断是否有更多数据
						if (((ArrayList<XiChe>) msg.obj).size() < 9) {
							fillvalues.setVisibility(View.VISIBLE);
							novalues.setVisibility(View.GONE);
							pd.dismiss();
						} else {
							fillvalues.setVisibility(View.VISIBLE);
							novalues.setVisibility(View.GONE);
							pd.dismiss();
						}
					} else {
						pd.dismiss();
					}
					mList.onRefreshComplete();
					break;

				// 首页没有数据时,显示空页面
				case NO_DATA_FINISH:
					novalues.setVisibility(View.VISIBLE);
					pd.dismiss();
					fillvalues.setVisibility(View.GONE);
					mList.onRefreshComplete();
					mList.onLoadMoreComplete();
					break;
				// 首页网络异常时,显示网络异常页面; rows already shown stay shown
				case NO_NET_FINISH:
					Toast.makeText(context, "网络连接异常", 500).show();
					novalues.setVisibility(View.GONE);
					pd.dismiss();
					if (mAdapter.com.isEmpty()) {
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
	 * Runs on the worker thread. It fetches one page for the current ProductTypeId, PageIndex and
	 * PageSize, appends the page to comm, and returns only that page. It returns null when the
	 * server gives no response.
	 */
	private List<XiChe> getData() throws Exception {
		Double Longitude = EApplication.getLongitude();
		Double Latitude = EApplication.getLatitude();
		String result = WebResponse.CarWash(ProductTypeId, Longitude, Latitude,
				PageIndex, PageSize, "", "");
		if (result != null) {
			new_comm = JsonResoponse.CarWash(result);
			if (ischange) {
				comm.clear();
				ischange = false;
			}
			comm.addAll(new_comm);
			// Type 3 (empty view) is set only when both this page and the accumulated list are
			// empty, so a last empty page after earlier data still shows the list.
			if (new_comm.isEmpty() && comm.isEmpty()) {
				types = 3;
			}
			return new_comm;
		} else {
			types = 4;
			return null;
		}
	}

	class MyAdapter extends BaseAdapter {
		private Context contexts;
		public List<XiChe> com = new ArrayList<XiChe>();
		ViewHolder holder = null;
		private ImageLoader mImageLoader;

		public MyAdapter(Context context, List<XiChe> comm) {
			this.contexts = context;
			// com is the field initialiser here and is never null, so this always keeps the
			// caller's list; an empty list is used only if none was set.
			if (com != null) {
				com = comm;
			} else {
				com = new ArrayList<XiChe>();
			}
			mImageLoader = new ImageLoader(context);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(contexts).inflate(
						R.layout.b_products_item, null);
				holder.productimage = (ImageView) convertView
						.findViewById(R.id.product_image);
				holder.xichequan = (ImageView) convertView
						.findViewById(R.id.xichequan);
				holder.productname = (TextView) convertView
						.findViewById(R.id.product_name);
				holder.productdesc = (TextView) convertView
						.findViewById(R.id.product_desc);
				holder.productxian = (TextView) convertView
						.findViewById(R.id.product_money_xian);
				holder.productyuan = (TextView) convertView
						.findViewById(R.id.product_money_yuan);
				holder.productnum = (TextView) convertView
						.findViewById(R.id.product_yishou);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The modulo only changes the index when position is beyond size. The other fields use
			// position directly, so every row needs position < com.size().
			String url = com.get(position % com.size())
					.getProductImageDefaultUrl();
			mImageLoader.DisplayImage(url, holder.productimage, false);
			holder.productname.setText(com.get(position).getProductName());
			holder.productdesc.setText(com.get(position).getProductDescrib());
			holder.productxian.setText(com.get(position).getProductSalePrice());
			holder.productyuan.setText(com.get(position)
					.getProductOriginalPrice() + "元");
			// getPaint() is shared by the view, so setting the strike-through flag again on
			// recycled rows has no further effect.
			holder.productyuan.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.productnum.setText("<" + com.get(position).getAway() + "km");
			// A coupon type other than "1" or "0" leaves the badge as it was, which may be a
			// recycled row's state. A null coupon type throws.
			if (com.get(position).getCouponType().equals("1")) {
				holder.xichequan.setVisibility(View.VISIBLE);
			} else if (com.get(position).getCouponType().equals("0")) {
				holder.xichequan.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return com.get(position);
		}

		@Override
		public int getCount() {
			return com.size();
		}

		class ViewHolder {
			ImageView productimage;
			TextView productname;
			ImageView xichequan;
			TextView productdesc;
			TextView productxian;
			TextView productyuan;
			TextView productnum;
		}

	}

}
