/*
 * Shows the customer's favourite products and favourite companies on two swipeable pages, with two
 * tab labels that switch the pages and are re-highlighted as the page changes. On each start, two
 * background requests fetch the first page of each list (up to 100 entries). Each parses the
 * Data.ResultList JSON into bean objects and binds a fresh adapter to the matching ListView on the
 * main thread. The two lists are fields shared by the request callbacks, the adapters and the row
 * click handlers, which open a product, sale or company detail screen. The page views are built in
 * onCreate, before the requests run, because the ListViews they create are what the requests fill.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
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
import com.jx.chebaobao.adapter.ViewAdapter;
import com.jx.chebaobao.bean.FavoritesCompanyInfo;
import com.jx.chebaobao.bean.FavoritesInfo;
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
 * 收藏
 */

public class XFavoritesActivity extends Activity {
	private MyAdapter mAdapter;
	private MyAdapter1 mAdapter1;
	private Button back_favorites;
	private ViewPager favoritesViewPager;
	private ViewAdapter viewAdapter;
	private TextView commodity, company;
	private View commodityView;
	private View companyView;
	private ListView commodityListview;
	private ListView companyListview;
	/**
	 * Pager pages in order; set in onCreate and handed to ViewAdapter.
	 */
	private List<View> viewList = null;
	/**
	 * Filled by task() and read by MyAdapter and the product row click handler; cleared before
	 * each parse, so it holds only the latest response.
	 */
	private List<FavoritesInfo> favoritesinfo = new ArrayList<FavoritesInfo>();
	/**
	 * Filled by task2() and read by MyAdapter1 and the company row click handler, with the same
	 * clear-then-fill rule.
	 */
	private List<FavoritesCompanyInfo> companyInfo = new ArrayList<FavoritesCompanyInfo>();
	String customerId;
	private Dialog pb;
	/**
	 * Holds whichever request was started last, since task() and task2() both assign it.
	 */
	private AsyncTask<Void, Void, String> task1 = null;
	/**
	 * Sent as strings; with index 1 and size 100, only the first 100 favourites of each kind are
	 * requested and no other page is asked for in this activity.
	 */
	String PageIndex = "1";// 第x页
	String PageSize = "100"; // 每页y条数据
	/**
	 * True while the pager is being dragged or is settling, false once it is idle.
	 */
	private boolean pagerScrolling;
	/**
	 * Passed as the type extra when a company row is opened.
	 */
	private String type = "shoucang";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_favorites);
		// Customer id is read once at creation and used by both requests.
		customerId = EApplication.getCustomerId();
		// Loading dialog, shown only by the product request.
		pb = Z_PopuWindou.createLoadingDialog(this, "");
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		back_favorites = (Button) findViewById(R.id.back_favorites);
		back_favorites.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commodity = (TextView) findViewById(R.id.commodity);
		company = (TextView) findViewById(R.id.company);
		commodity.setOnClickListener(listener);
		company.setOnClickListener(listener);
		// Pager index 0 is the product page and index 1 the company page; the tab click listener
		// and onPageSelected both rely on this order.
		viewList = new ArrayList<View>();
		viewList.add(getcommodityView());
		viewList.add(getcompanyView());
		favoritesViewPager = (ViewPager) findViewById(R.id.favoritesViewPager);
		viewAdapter = new ViewAdapter(viewList);
		favoritesViewPager.setAdapter(viewAdapter);
		favoritesViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Marks the tab for the shown page as pressed and the other as normal, so swipes
				// and tab clicks keep the labels in step.
				if (position == 0) {
					commodity.setBackgroundResource(R.drawable.radio_head_pressed);
					company.setBackgroundResource(R.drawable.radio_last);

				} else if (position == 1) {
					commodity.setBackgroundResource(R.drawable.radio_head);
					company.setBackgroundResource(R.drawable.radio_last_pressed);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state != ViewPager.SCROLL_STATE_IDLE) {
					pagerScrolling = true;

				} else {
					pagerScrolling = false;

				}
			}
		});
	}

	/**
	 * Both lists are reloaded every time the screen becomes visible again, not only on first
	 * creation.
	 */
	protected void onStart() {
		super.onStart();
		task();
		task2();
	}

	/**
	 * Fetches favourite products along with the current location, shows the loading dialog while
	 * it runs, then rebuilds favoritesinfo and rebinds the product list on the main thread.
	 */
	private void task() {
		task1 = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				pb.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				// A null result means nothing came back: the dialog is closed, a no-data toast is
				// shown, and the list keeps its previous entries.
				if (result != null) {
					pb.dismiss();
					try {
						// Cleared before parsing; if a JSONException stops the loop, the entries
						// parsed so far stay and are shown.
						favoritesinfo.clear();
						JSONObject js = new JSONObject(result);
						// Data is read as text and parsed into its own object, which holds
						// ResultList.
						JSONObject js1 = new JSONObject(js.getString("Data"));
						JSONArray js2 = js1.getJSONArray("ResultList");
						for (int i = 0; i < js2.length(); i++) {
							FavoritesInfo favoritesinfo1 = new FavoritesInfo();
							// Every key read below is required; getString throws JSONException on
							// a missing key, which ends parsing at that entry.
							JSONObject js3 = (JSONObject) js2.opt(i);
							favoritesinfo1.setProductName(js3.getString("ProductName"));
							favoritesinfo1.setProductDescrib(js3.getString("ProductIntroduction"));
							favoritesinfo1.setProductId(js3.getString("ProductId"));
							favoritesinfo1.setProductImageDefaultUrl(js3.getString("ProductImageDefaultUrl"));
							favoritesinfo1.setProductName(js3.getString("ProductName"));
							favoritesinfo1.setProductOriginalPrice(js3.getString("ProductOriginalPrice"));
							favoritesinfo1.setProductSalePrice(js3.getString("ProductSalePrice"));
							favoritesinfo1.setAway(js3.getString("Away"));
							// IsNoSale later decides which detail screen a tapped row opens.
							favoritesinfo1.setIsNoSale(js3.getString("IsNoSale"));
							favoritesinfo1.setActiveProductId(js3.getString("ActiveProductId"));
							favoritesinfo.add(favoritesinfo1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					pb.dismiss();
					Toast.makeText(XFavoritesActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
				}
				// A new adapter is built over the same list after every result, including the null
				// case, so the list view is bound after each request.
				mAdapter = new MyAdapter(XFavoritesActivity.this, favoritesinfo);
				commodityListview.setAdapter(mAdapter);

			}

			@Override
			protected String doInBackground(Void... params) {

				Double Longitude = EApplication.getLongitude();
				Double Latitude = EApplication.getLatitude();
				return WebResponse.getFavoritesCommodity(customerId, Longitude, Latitude, PageIndex, PageSize,
						"", "");
			}

		};
		task1.execute();
	}

	/**
	 * Same flow as task() for favourite companies, but without location and without the loading
	 * dialog.
	 */
	private void task2() {
		task1 = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					try {
						companyInfo.clear();
						JSONObject js = new JSONObject(result);
						JSONObject js1 = new JSONObject(js.getString("Data"));
						JSONArray js2 = js1.getJSONArray("ResultList");
						for (int i = 0; i < js2.length(); i++) {
							FavoritesCompanyInfo favoritesCompanyInfo1 = new FavoritesCompanyInfo();
							JSONObject js3 = (JSONObject) js2.opt(i);
							favoritesCompanyInfo1.setCommentsCount(js3.getString("CommentsCount"));
							favoritesCompanyInfo1.setCompanyAreaName(js3.getString("CompanyAreaName"));
							favoritesCompanyInfo1.setCompanyId(js3.getString("CompanyId"));
							favoritesCompanyInfo1.setCompanyLogo(js3.getString("CompanyLogo"));
							favoritesCompanyInfo1.setCompanyName(js3.getString("CompanyName"));
							favoritesCompanyInfo1.setServersScoring(js3.getString("ServersScoring"));

							// Coordinates are read as doubles; a missing or non-numeric value
							// throws JSONException and stops parsing at that entry.
							favoritesCompanyInfo1.setCompanyLatitude(js3.getDouble("CompanyLatitude"));
							favoritesCompanyInfo1.setCompanyLongitude(js3.getDouble("CompanyLongitude"));

							companyInfo.add(favoritesCompanyInfo1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {

					Toast.makeText(XFavoritesActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
				}

				mAdapter1 = new MyAdapter1(XFavoritesActivity.this, companyInfo);
				companyListview.setAdapter(mAdapter1);
			}

			@Override
			protected String doInBackground(Void... params) {
				return WebResponse.getFavoritesCompany(customerId, PageIndex, PageSize, "", "");
			}

		};
		task1.execute();
	}

	/**
	 * Inflates the product page, keeps its ListView for task() to fill, and opens a detail screen
	 * for a tapped row.
	 */
	private View getcommodityView() {
		commodityView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.x_favorites_commodity, null);
		commodityListview = (ListView) commodityView.findViewById(R.id.commodityListview);
		commodityListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Row position p maps to favoritesinfo entry p - 1, so row 1 opens the first
				// entry. IsNoSale "0" opens the product screen with ProductId; any other value
				// opens the sale screen with ActiveProductId. Both screens get Away and type "SC".
				if (favoritesinfo.get(position - 1).getIsNoSale().equals("0")) {
					Intent intent = new Intent(XFavoritesActivity.this, BProductDetilsActivity.class);
					intent.putExtra("ProductId", favoritesinfo.get(position - 1).getProductId());
					intent.putExtra("Away", favoritesinfo.get(position - 1).getAway());
					intent.putExtra("type", "SC");
					startActivity(intent);
				} else {
					Intent intent = new Intent(XFavoritesActivity.this, BOnsaleDetilsActivity.class);
					intent.putExtra("ActiveProductId", favoritesinfo.get(position - 1).getActiveProductId());
					intent.putExtra("Away", favoritesinfo.get(position - 1).getAway());
					intent.putExtra("type", "SC");
					startActivity(intent);
				}

			}

		});
		return commodityView;
	}

	/**
	 * Binds favourite products to rows, reusing inflated rows through a ViewHolder kept in each
	 * row's tag.
	 */
	class MyAdapter extends BaseAdapter {
		ViewHolder holder = null;
		private Context context;
		private List<FavoritesInfo> items;
		private ImageLoader mImageLoader;

		public MyAdapter(Context context, List<FavoritesInfo> favoritesinfo) {
			this.context = context;
			// Keeps a reference to the given list, so getCount follows later changes to it.
			items = favoritesinfo;
			mImageLoader = new ImageLoader(context);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			// No item object or stable id is exposed; the click handlers index the activity's list
			// fields directly.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated only when no recycled row is offered; otherwise its holder
			// comes back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.x_favorites_commodity_item, null);
				holder.favorites_commodityimage = (ImageView) convertView.findViewById(R.id.favorites_commodity_image);

				holder.favorites_commodityname = (TextView) convertView.findViewById(R.id.favorites_commodity_name);
				holder.favorites_commoditydesc = (TextView) convertView.findViewById(R.id.favorites_commodity_desc);

				holder.favorites_commodityxian = (TextView) convertView.findViewById(R.id.favorites_commodity_money_xian);
				holder.favorites_commodityyuan = (TextView) convertView.findViewById(R.id.favorites_commodity_money_yuan);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reads from the activity's favoritesinfo, the same list passed in as items; for an
			// in-range position the modulo changes nothing, e.g. position 2 of 5 stays 2.
			String url = favoritesinfo.get(position % favoritesinfo.size()).getProductImageDefaultUrl();
			mImageLoader.DisplayImage(url, holder.favorites_commodityimage, false);
			holder.favorites_commodityname.setText(favoritesinfo.get(position).getProductName());
			holder.favorites_commoditydesc.setText(favoritesinfo.get(position).getProductDescrib());
			holder.favorites_commodityxian.setText(favoritesinfo.get(position).getProductSalePrice());
			// The original price gets a yuan suffix and is struck through, while the sale price is
			// shown as sent.
			holder.favorites_commodityyuan.setText(favoritesinfo.get(position).getProductOriginalPrice() + "元");
			// setFlags replaces the paint's whole flag set with the strike-through flag.
			holder.favorites_commodityyuan.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			return convertView;
		}

		class ViewHolder {
			ImageView favorites_commodityimage;
			TextView favorites_commodityname;
			TextView favorites_commoditydesc;
			TextView favorites_commodityxian;
			TextView favorites_commodityyuan;
		}
	}

	/**
	 * Inflates the company page, keeps its ListView for task2() to fill, starts a company request
	 * at once, and opens the company screen for a tapped row.
	 */
	private View getcompanyView() {
		companyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.x_favorites_company, null);
		companyListview = (ListView) companyView.findViewById(R.id.companyListview);
		// Started here during onCreate, and onStart calls task2() again, so the company list is
		// requested twice when the screen is first created.
		task2();
		companyListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(XFavoritesActivity.this, ZCompanyInfo.class);
				// Same p - 1 mapping as the product list; the company's id and coordinates go to
				// ZCompanyInfo along with type.
				intent.putExtra("CompanyId", companyInfo.get(position - 1).getCompanyId());
				intent.putExtra("CompanyLatitude", companyInfo.get(position - 1).getCompanyLatitude());
				intent.putExtra("CompanyLongitude", companyInfo.get(position - 1).getCompanyLongitude());
				intent.putExtra("type", type);
				startActivity(intent);

			}

		});
		return companyView;
	}

	/**
	 * Same row reuse as MyAdapter, for companies; shows the logo, name, service score, comment
	 * count and area.
	 */
	class MyAdapter1 extends BaseAdapter {
		ViewHolder holder = null;
		private Context context;
		private List<FavoritesCompanyInfo> items;
		private ImageLoader mImageLoader;

		public MyAdapter1(Context context, List<FavoritesCompanyInfo> companyInfo) {
			this.context = context;
			items = companyInfo;
			mImageLoader = new ImageLoader(context);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.x_favorites_company_item, null);
				holder.favorites_company_image = (ImageView) convertView.findViewById(R.id.favorites_company_image);
				holder.favorites_company_name = (TextView) convertView.findViewById(R.id.favorites_company_name);
				holder.favorites_company_ServersScoring = (TextView) convertView
						.findViewById(R.id.favorites_company_ServersScoring);

				holder.favorites_company_commentsCount = (TextView) convertView
						.findViewById(R.id.favorites_company_commentsCount);
				holder.favorites_companyArea = (TextView) convertView.findViewById(R.id.favorites_companyArea);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reads from the activity's companyInfo, the same list passed in as items; for an
			// in-range position the modulo leaves the index unchanged.
			String url = companyInfo.get(position % companyInfo.size()).getCompanyLogo();
			mImageLoader.DisplayImage(url, holder.favorites_company_image, false);
			holder.favorites_company_name.setText(companyInfo.get(position).getCompanyName());
			holder.favorites_company_ServersScoring.setText(companyInfo.get(position).getServersScoring());
			holder.favorites_company_commentsCount.setText(companyInfo.get(position).getCommentsCount());
			holder.favorites_companyArea.setText(companyInfo.get(position).getCompanyAreaName());
			return convertView;
		}

		class ViewHolder {
			ImageView favorites_company_image;
			TextView favorites_company_name;
			TextView favorites_company_ServersScoring;
			TextView favorites_company_commentsCount;
			TextView favorites_companyArea;

		}
	}

	/**
	 * Tab clicks move the pager to page 0 or 1, and onPageSelected then updates the tab
	 * backgrounds.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.commodity:
				favoritesViewPager.setCurrentItem(0);
				break;
			case R.id.company:
				favoritesViewPager.setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	};

}
