/*
 * Builds the home screen: a banner pager with dot indicators, a six-cell service grid, several
 * shortcut views and a list of featured deals fetched from the server. onCreateView inflates the
 * layout, wires the click handlers and starts a background thread running tejie. tejie parses the
 * reply into the shared comm list and posts message 1 to hander. The handler shows the deal list
 * with a fresh MyAdapter over comm, or hides the homelist section when comm is empty. Tapping a
 * grid cell, shortcut or deal starts the matching activity, and onDestroyView stops the banner.
 */
package com.jx.chebaobao.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jx.chebaobao.R;
import com.jx.chebaobao.activity.BAccidentActivity;
import com.jx.chebaobao.activity.BBeautyActivity;
import com.jx.chebaobao.activity.BCarWashActivity;
import com.jx.chebaobao.activity.BCarticketActivity;
import com.jx.chebaobao.activity.BConsultationActivity;
import com.jx.chebaobao.activity.BDemandActivity;
import com.jx.chebaobao.activity.BMainTenanceActivity;
import com.jx.chebaobao.activity.BOnsaleDetilsActivity;
import com.jx.chebaobao.activity.BRepairActivity;
import com.jx.chebaobao.activity.BRescueActivity;
import com.jx.chebaobao.activity.BXianShiActivity;
import com.jx.chebaobao.bean.Tejia;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.ImageLoader;
import com.jx.chebaobao.viewtool.ViewPAagerInit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BHome extends Fragment implements View.OnClickListener {

	private LayoutInflater inflater;
	private Context context;
	Intent intent;
	private View contView;
	private GridView mGridView;
	private ListView mList;
	/**
	 * Shared by three users: the loader thread clears and refills it, while the list click handler
	 * and MyAdapter read it by row position.
	 */
	private List<Tejia> comm = new ArrayList<Tejia>();
	private MyAdapter mAdapter;
	private ImageView call, image;
	private RelativeLayout mXiChe, mOneMoney, mYiYuan;
    private LinearLayout homelist;
	/**
	 * images and Names are parallel arrays, so index i gives the icon and label of grid cell i.
	 * The grid click switch uses the same index, so reordering one array means reordering the
	 * other and the switch cases too.
	 */
	private int[] images = new int[] { R.drawable.baoyang, R.drawable.meirong,
			R.drawable.weixiu, R.drawable.jiuyuan, R.drawable.zixun,
			R.drawable.xuqiu };
	private String[] Names = new String[] { "汽车保养", "汽车美容", "汽车维修", "紧急救援",
			"咨询顾问", "需求报价" };
	private ViewPager viewPager;
	/**
	 * Kept in a field so that onDestroyView can stop it.
	 */
	private ViewPAagerInit banner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflaters, ViewGroup container,
			Bundle savedInstanceState) {
		inflater = inflaters;
		context = this.getActivity();
		contView = inflater.inflate(R.layout.b_home, container, false);
		viewPager = (ViewPager) contView.findViewById(R.id.testViewPager);
		RadioGroup dotGroupButton = (RadioGroup) contView
				.findViewById(R.id.dotGroupButton);
		mGridView = (GridView) contView.findViewById(R.id.home_gridview);
		mList = (ListView) contView.findViewById(R.id.tejia_listview);
		image = (ImageView) contView.findViewById(R.id.imageView1);
		call = (ImageView) contView.findViewById(R.id.call_ima);
		mXiChe = (RelativeLayout) contView.findViewById(R.id.xihce_rel);
		mOneMoney = (RelativeLayout) contView.findViewById(R.id.yiyuan_rel);
		// mYiYuan is bound to onemoney_rel and mOneMoney to yiyuan_rel. onClick chooses by view
		// id, so the field names do not decide which activity opens.
		mYiYuan = (RelativeLayout) contView.findViewById(R.id.onemoney_rel);
		homelist=(LinearLayout)contView.findViewById(R.id.homelist);
		image.setOnClickListener(this);
		mXiChe.setOnClickListener(this);
		mOneMoney.setOnClickListener(this);
		mYiYuan.setOnClickListener(this);
		call.setOnClickListener(this);
		// Built after the view lookups because it takes the pager and the dot group.
		banner = new ViewPAagerInit(context, viewPager, dotGroupButton);
		// 生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// Builds one map per grid cell, keyed like the from array of the SimpleAdapter below. For
		// example, i = 2 puts R.drawable.weixiu and the third label in the cell at position 2.
		for (int i = 0; i < Names.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImageView", images[i]);// 添加图像资源的ID
			map.put("ItemTextView", Names[i]);// 按序号做ItemText
			data.add(map);
		}
		// 生成适配器的ImageItem <====> 动态数组的元素，两者一一对应
		SimpleAdapter simpleAdapter = new SimpleAdapter(this.getActivity(),
				data, R.layout.b_griditem, new String[] { "ItemImageView",
						"ItemTextView" }, new int[] { R.id.gridview_image,
						R.id.gridview_text });
		// 添加并且显示
		mGridView.setAdapter(simpleAdapter);

		// 添加消息处理
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is the grid index used to build data, so case 0 is the first entry of
				// Names and images.
				switch (position) {
				case 0:
					intent = new Intent(getActivity(),
							BMainTenanceActivity.class);
					startActivity(intent);
					break;
				case 1:
					intent = new Intent(getActivity(), BBeautyActivity.class);
					startActivity(intent);
					break;
				case 2:
					intent = new Intent(getActivity(), BRepairActivity.class);
					startActivity(intent);
					break;
				case 3:
					intent = new Intent(getActivity(), BRescueActivity.class);
					startActivity(intent);
					break;
				case 4:
					intent = new Intent(getActivity(),
							BConsultationActivity.class);
					startActivity(intent);
					break;
				case 5:
					intent = new Intent(getActivity(), BDemandActivity.class);
					startActivity(intent);
					break;
				}
			}
		});

		// mList has no header rows, so position indexes comm directly. The extras carry the deal's
		// id and Away value, plus the fixed type "CP".
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent(getActivity(),
						BOnsaleDetilsActivity.class);
				intent.putExtra("ActiveProductId", comm.get(position)
						.getActiveProductId());
				intent.putExtra("Away", comm.get(position).getAway());
				intent.putExtra("type", "CP");
				startActivity(intent);
			}
		});
		// The request runs off the calling thread, and its result reaches the views only through
		// hander.
		new Thread(tejie).start();

		return contView;
	}

	/**
	 * Runs on the background thread. If the service returns null, nothing is posted and the list
	 * area keeps its layout state. Otherwise message 1 is posted even after a JSONException, so
	 * comm may hold only the rows parsed before the failure.
	 */
	Runnable tejie = new Runnable() {
		public void run() {
			String result = WebResponse.GetRecommendActiveProductList(2, "", "");
			if (result != null) {
				try {
					comm.clear();
					// Rows come from the top-level Data array. getString throws JSONException for
					// any missing key, and that ends the loop.
					JSONArray js2 = new JSONObject(result).getJSONArray("Data");
					comm.clear();
					for (int i = 0; i < js2.length(); i++) {
						Tejia info = new Tejia();
						// opt(i) returns the element as an Object, and the cast expects every Data
						// element to be a JSON object.
						JSONObject js3 = (JSONObject) js2.opt(i);
						info.setProductName(js3.getString("ProductName"));
						info.setProductImage(js3.getString("ProductImage"));
						info.setActiveProductPrice(js3
								.getString("ActiveProductPrice"));
						// Unsold is shown beside the "剩余" label; Away goes to the deal's page.
						info.setUnsold(js3.getString("Unsold"));
						info.setAway(js3.getString("Away"));
						info.setProductOriginalPrice(js3
								.getString("ProductOriginalPrice"));
						info.setProductIntroduction(js3
								.getString("ProductIntroduction"));
						info.setActiveProductId(js3.getString("ActiveProductId"));
						comm.add(info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				hander.obtainMessage(1).sendToTarget();
			}
		}
	};

	/**
	 * Created when the fragment is constructed, so handleMessage runs on that thread's looper,
	 * where the views can be changed.
	 */
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A new adapter is built for each message. When comm is empty, the whole homelist
				// section is hidden instead.
				if(comm.size()>0){
					homelist.setVisibility(View.VISIBLE);
					mAdapter = new MyAdapter(getActivity(), comm);
					mList.setAdapter(mAdapter);
				}
				else{
					homelist.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * Keeps the list passed in, which here is comm itself, so each row shows comm's contents at
	 * the time it is drawn.
	 */
	class MyAdapter extends BaseAdapter {
		private ImageLoader mImageLoader;
		class ViewHolder {
			ImageView productimage;
			TextView productname;
			TextView productdesc;
			TextView productxian;
			TextView productyuan;
			TextView productjuli;
			TextView textView2;
		}

		/**
		 * One holder field is shared across calls, and each getView reassigns it before use.
		 */
		ViewHolder holder = null;
		private Context context;
		private List<Tejia> comList;

		public MyAdapter(Context context, List<Tejia> comm) {
			this.context = context;
			comList = comm;
			mImageLoader = new ImageLoader(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are inflated once and then recycled. The tag carries the found child
			// views, so later calls skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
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
				holder.textView2=(TextView) convertView
						.findViewById(R.id.textView2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// getCount is comList.size() and comList is comm, so position is below comm.size() and
			// the modulo leaves it unchanged. For example, with 3 deals, position 2 gives 2 % 3 =
			// 2.
			String url = comm.get(position % comm.size()).getProductImage();
			mImageLoader.DisplayImage(url, holder.productimage, false);
			holder.productname.setText(comList.get(position).getProductName());
			holder.productdesc.setText(comList.get(position)
					.getProductIntroduction());
			holder.productxian.setText(comList.get(position)
					.getActiveProductPrice());
			holder.productyuan.setText(comList.get(position)
					.getProductOriginalPrice()+"元");
			// Set on every bind, so a recycled row still draws the original price struck through.
			holder.productyuan.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.textView2.setText("剩余");
			holder.productjuli.setText(comList.get(position).getUnsold());
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// getItemId and getItem return fixed values; the deal click listener reads comm by
			// position instead.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return comList.size();
		}

	}

	@Override
	public void onClick(View v) {
		// Chooses by view id, not by field. imageView1 and onemoney_rel both open BXianShiActivity
		// and differ only in the Type extra.
		switch (v.getId()) {
		case R.id.imageView1:
			intent = new Intent(getActivity(), BXianShiActivity.class);
			intent.putExtra("Type", "La");
			startActivity(intent);
			break;
		case R.id.call_ima:
			intent = new Intent(getActivity(), BAccidentActivity.class);
			startActivity(intent);
			break;
		case R.id.xihce_rel:
			intent = new Intent(getActivity(), BCarWashActivity.class);
			startActivity(intent);
			break;
		case R.id.yiyuan_rel:
			intent = new Intent(getActivity(), BCarticketActivity.class);
			startActivity(intent);
			break;
		case R.id.onemoney_rel:
			intent = new Intent(getActivity(), BXianShiActivity.class);
			intent.putExtra("Type", "LaL");
			startActivity(intent);
			break;
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// the banner made with this view stops its downloads and scrolling
		banner.stop();
	}

	/**
	 * Only defers to the superclass; nothing is paused here on stop.
	 */
	@Override
	public void onStop() {
		super.onStop();
	}
}
