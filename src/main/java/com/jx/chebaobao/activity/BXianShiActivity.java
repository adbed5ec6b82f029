/*
 * Lists one promotion's products, ten rows a page; the "Type" extra "La" selects ActiveInfoId 2
 * and "LaL" selects 1. loadData runs each fetch on a new thread, where getData calls
 * WebResponse.getGetActivityProductList, parses the result with JsonResoponse and sets a result
 * code in types. loadData then posts the matching message to myHandler. On the main thread
 * myHandler replaces or extends the adapter's rows, switches between fillvalues and novalues,
 * closes the loading dialog and ends the list's refresh or load-more state. Pull to refresh calls
 * loadData(0) for page 1, and reaching the list end calls loadData(1).
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.bean.Tejia;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.listpull.SingleLayoutListView;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.utils.ImageLoader;
import com.jx.chebaobao.viewtool.JsonResoponse;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.util.ArrayList;
import java.util.List;

public class BXianShiActivity extends Activity {

	private SingleLayoutListView mList;
	private Context context;
	/**
	 * Message codes that loadData posts to myHandler. REFRESH follows a page-1 load and LOAD a
	 * next-page load. NO_DATA means neither the page nor the rows fetched so far hold anything,
	 * and NO_NET means the fetch returned null or threw.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private static final int NO_DATA_FINISH = 12;
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static Activity Act;
	private static final int NO_NET_FINISH = 13;
	private Button back_xianshi;
	/**
	 * ok reloads page 1 with the dialog shown; miss opens BDemandActivity.
	 */
	Button miss, ok;
	/**
	 * novalues is shown only by NO_DATA_FINISH, which also hides fillvalues; the page messages
	 * show fillvalues and hide novalues.
	 */
	private LinearLayout fillvalues;
	RelativeLayout novalues;
	private TextView title;
	private ImageView image;
	/**
	 * Result code written on the loader thread and read at the end of the same run: 0 page 1, 1
	 * next page, 3 nothing at all, 4 failure.
	 */
	private int types;
	private Dialog pb;
	/**
	 * Every row fetched since the last page-1 load, filled by getData. The loader thread locks on
	 * it, and getData tests it to tell no data at all from an empty last page.
	 */
	private List<Tejia> comm = new ArrayList<Tejia>();
	/**
	 * The latest page parsed by getData, which also returns it for the message.
	 */
	private List<Tejia> new_comm = new ArrayList<Tejia>();
	private String Type;
	/**
	 * Stays 0 unless Type is "La" or "LaL".
	 */
	int ActiveInfoId = 0;
	/**
	 * PageIndex counts from 1; myHandler compares page sizes with the literal 10, which matches
	 * Pagesize.
	 */
	int PageIndex = 1;
	int Pagesize = 10;
	Intent intent;

	private MyAdapter mAdapter;

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:

				if (mAdapter != null) {
					// A next page is appended to the rows already shown.
					mAdapter.com.addAll((ArrayList<Tejia>) msg.obj);
					mAdapter.notifyDataSetChanged();
				}
				// A failed fetch posts NO_NET_FINISH, so msg.obj here is always a page.
				if (((ArrayList<Tejia>) msg.obj).size() < 10) {

					// Fewer rows than Pagesize marks the last page, e.g. 7 rows on page 3, so the
					// list shows its no-more state rather than completing the load-more.
					mList.noMaorMessage();
					fillvalues.setVisibility(View.VISIBLE);

					novalues.setVisibility(View.GONE);
					pb.dismiss();
				} else {
					fillvalues.setVisibility(View.VISIBLE);

					novalues.setVisibility(View.GONE);
					pb.dismiss();

					mList.onLoadMoreComplete();
				}

				break;

			case REFRESH_DATA_FINISH:
				if (mAdapter != null) {
					// A page-1 load replaces the rows with the page's own list, and later
					// next-page loads append to that same list.
					mAdapter.com = (ArrayList<Tejia>) msg.obj;
					mAdapter.notifyDataSetChanged();
				}
				if (((ArrayList<Tejia>) msg.obj).size() < 10) {

					fillvalues.setVisibility(View.VISIBLE);

					novalues.setVisibility(View.GONE);
					pb.dismiss();
					mList.onRefreshComplete();
					mList.noMaorMessage();

				} else {
					fillvalues.setVisibility(View.VISIBLE);

					novalues.setVisibility(View.GONE);
					pb.dismiss();
					mList.onRefreshComplete();
				}
				break;
			// Either load kind can end here, so both list states are completed.
			case NO_DATA_FINISH:
				novalues.setVisibility(View.VISIBLE);

				pb.dismiss();
				fillvalues.setVisibility(View.GONE);
				mList.onRefreshComplete();
				mList.onLoadMoreComplete();
				break;
			case NO_NET_FINISH:
				Toast.makeText(context, "网络连接异常", 500).show();
				novalues.setVisibility(View.GONE);

				pb.dismiss();
				// Rows already shown stay shown.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_xianshi);
		context = this;
		Act = BXianShiActivity.this;
		intent = getIntent();
		Type = intent.getStringExtra("Type");
		mList = (SingleLayoutListView) findViewById(R.id.xianshi_listview);
		title = (TextView) findViewById(R.id.title_text);
		back_xianshi = (Button) findViewById(R.id.back_xianshi);
		fillvalues = (LinearLayout) findViewById(R.id.fillvalues);
		novalues = (RelativeLayout) findViewById(R.id.novalues);
		image = (ImageView) findViewById(R.id.imagetitle);
		comm = new ArrayList<Tejia>();
		// Not comm itself: the loader thread clears and fills comm while the list is shown.
		mAdapter = new MyAdapter(context, new ArrayList<Tejia>());
		mList.setAdapter(mAdapter);
		mList.setAutoLoadMore(true);
		miss = (Button) findViewById(R.id.button4);
		ok = (Button) findViewById(R.id.button5);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries from page 1, the same path as the first load in onCreate.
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
		pb = Z_PopuWindou.createLoadingDialog(context, "");
		pb.show();
		back_xianshi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Type is called with equals, so the extra must be present; any other value leaves
		// ActiveInfoId 0.
		if (Type.equals("La")) {
			image.setBackgroundResource(R.drawable.xianshi);
			title.setText("限时特价");
			ActiveInfoId = 2;
		} else if (Type.equals("LaL")) {
			image.setBackgroundResource(R.drawable.tiyan);
			title.setText("一元体验");
			ActiveInfoId = 1;
		}
		mList.setAutoLoadMore(true);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent intent = new Intent(BXianShiActivity.this,
						BOnsaleDetilsActivity.class);
				// position is shifted by one because the list's first row is its header; the row is
				// read from the adapter's list, the rows shown.
				intent.putExtra("ActiveProductId",
						mAdapter.com.get(position - 1).getActiveProductId());
				intent.putExtra("Away", mAdapter.com.get(position - 1).getAway());
				intent.putExtra("type", "CP");
				startActivity(intent);

			}

		});
		// 设置刷新的函数
		mList.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
			public void onRefresh() {
				// loadData(0) also resets the page and clears comm on its own thread. This reset
				// happens before the network check, so it applies even when no fetch is made.
				PageIndex = 1;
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
		// 设置加载更多
		mList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			public void onLoadMore() {

				if (EApplication.isNetworkConnected(context)) {

					loadData(1);

				} else {
					Toast.makeText(context, "网络异常，请检查网络连接", Toast.LENGTH_LONG).show();
					mList.onLoadMoreComplete();
				}
			}
		});
		loadData(0);

	}

	/**
	 * type 0 loads page 1 and replaces the rows shown; type 1 loads the next page and appends it.
	 * new_comm is cleared on the calling thread before the loader starts.
	 */
	public void loadData(final int type) {
		new_comm = null;
		new Thread() {
			public void run() {
				// One load at a time: a second load waits here for the first, so they do not mix
				// comm, new_comm, PageIndex and types.
				synchronized (comm) {
					new_comm = null;
					switch (type) {
					case 0:
						PageIndex = 1;

						comm.clear();

						types = 0;

						try {
							new_comm = getData();
						} catch (Exception e) {
							e.printStackTrace();
							types = 4;
						}
						break;
					case 1:
						// getData reads PageIndex, so it is advanced first: with pages 1 and 2
						// shown, the request is for page 3.
						PageIndex++;

						types = 1;

						try {
							new_comm = getData();
						} catch (Exception e) {
							e.printStackTrace();
							types = 4;
						}
						// A failed load-more asks for the same page next time.
						if (types == 4) {
							PageIndex--;
						}
						break;
					}
					Message message;
					// types 3 and 4 are set only inside getData or when it throws, so they win over
					// the 0 or 1 chosen above.
					if (types == 0) {

						message = myHandler.obtainMessage(REFRESH_DATA_FINISH,
								new_comm);
						myHandler.sendMessage(message);

					} else if (types == 1) {

						message = myHandler.obtainMessage(LOAD_DATA_FINISH,
								new_comm);
						myHandler.sendMessage(message);
					} else if (types == 3) {

						message = myHandler.obtainMessage(NO_DATA_FINISH, new_comm);
						myHandler.sendMessage(message);
					} else if (types == 4) {
						// NO_NET carries the load kind, boxed as an Integer 0 or 1, which
						// myHandler compares with 0; the other messages carry the page list.
						message = myHandler.obtainMessage(NO_NET_FINISH, type);
						myHandler.sendMessage(message);
					}
				}
			};
		}.start();

	}

	/**
	 * Fetches page PageIndex of ActiveInfoId near the stored location, parses it and appends it to
	 * comm. types becomes 3 only when the page and comm are both empty. If page 2 comes back empty
	 * after page 1 had rows, types stays 1, so LOAD_DATA_FINISH gets an empty list whose size 0 is
	 * below 10, and the list shows no more. A null result sets types 4 and returns null.
	 */
	private List<Tejia> getData() throws Exception {
		String result = null;

		List<Tejia> new_comm = null;// 定义一个新的list

		Double Longitude = EApplication.getLongitude();
		Double Latitude = EApplication.getLatitude();
		// carModelId is only logged, not sent.
		String carModelId = EApplication.getCarModelId();
		Log.e("carModelId", carModelId + "");
		result = WebResponse.getGetActivityProductList(ActiveInfoId, Longitude,
				Latitude, PageIndex, Pagesize, "", "");

		Log.i("ttt", result + "*************");

		if (result != null) {
			// The field and the local both end up holding this parsed list.
			this.new_comm = JsonResoponse.getGetActivityProductList(result);// 把获取到的结果转化为list
			comm.addAll(this.new_comm);
			if (this.new_comm.isEmpty() && comm.isEmpty()) {
				types = 3;
			}
			new_comm = this.new_comm;
		} else {
			types = 4;
			new_comm = null;
		}

		return new_comm;
	}

	/**
	 * Its com list holds the rows shown; myHandler replaces or extends it on the main thread, and
	 * onItemClick reads from it.
	 */
	class MyAdapter extends BaseAdapter {
		ViewHolder holder = null;

		private Context contexts;
		public List<Tejia> com = new ArrayList<Tejia>();

		private ImageLoader mImageLoader;

		public MyAdapter(Context context, List<Tejia> comm) {
			contexts = context;
			if (com != null) {
				this.com = comm;
			} else {
				this.com = new ArrayList<Tejia>();
			}

			mImageLoader = new ImageLoader(context);

		}

		public int getCount() {
			return com.size();
		}

		public Object getItem(int position) {
			return com.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated only when none is recycled; its ViewHolder is kept as the
			// tag so reused rows skip the findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(contexts).inflate(
						R.layout.b_products_item, null);

				holder.productimage = (ImageView) convertView
						.findViewById(R.id.product_image);
				holder.productname = (TextView) convertView
						.findViewById(R.id.product_name);
				holder.productdesc = (TextView) convertView
						.findViewById(R.id.product_desc);
				holder.productxian = (TextView) convertView
						.findViewById(R.id.product_money_xian);
				holder.productyuan = (TextView) convertView
						.findViewById(R.id.product_money_yuan);
				holder.productjuli = (TextView) convertView
						.findViewById(R.id.product_yishou);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 加载图片
			String url = com.get(position % com.size()).getProductImage();

			mImageLoader.DisplayImage(url, holder.productimage, false);
			holder.productname.setText(com.get(position).getProductName());
			holder.productdesc.setText(com.get(position)
					.getProductIntroduction());
			holder.productxian.setText(com.get(position)
					.getActiveProductPrice());
			holder.productyuan.setText(com.get(position)
					.getProductOriginalPrice());
			// setFlags replaces the paint's flags with strike-through alone, crossing out the
			// original price.
			holder.productyuan.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			// Distance is shown as an upper bound, e.g. an Away of 3.2 gives "<3.2km".
			holder.productjuli.setText("<" + com.get(position).getAway() + "km");
			return convertView;

		}

		class ViewHolder {
			/**
			 * 商品图片
			 */
			ImageView productimage;
			/**
			 * 商品名称
			 */
			TextView productname;
			/**
			 * 商品描述
			 */
			TextView productdesc;
			/**
			 * 现时价格
			 */
			TextView productxian;
			/**
			 * 商品原价格
			 */
			TextView productyuan;
			/**
			 * 商品距离
			 */
			TextView productjuli;

		}

	}

}
