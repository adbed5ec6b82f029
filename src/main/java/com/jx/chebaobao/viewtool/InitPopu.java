/*
 * Builds dropdown PopupWindows that show either a single list or two lists side by side. In the
 * two-list form, the left list (bigclass) holds fixed parent categories, and the right list
 * (smallclass) is filled from a web call. A tap on the left stores the position in the static
 * ClassifyAdapter.isNo, empties the shared static list bao, sets typeParentId and runs
 * GetmessageTask. That task parses the JSON "Data" array into bao and refreshes MyAdapter. The
 * region popup fills the static list regional through GetRegionMessage, and each task shows and
 * dismisses the current pb dialog.
 */
package com.jx.chebaobao.viewtool;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.adapter.ClassifyAdapter;
import com.jx.chebaobao.bean.BaoYangInfo;
import com.jx.chebaobao.bean.Classify;
import com.jx.chebaobao.http.WebResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitPopu {
	/**
	 * Each builder replaces this window, so popDismis and show act on the window built most
	 * recently, not on the one given to the constructor.
	 */
	PopupWindow popupWindow;
	ClassifyAdapter adapter;
	/**
	 * The click listeners read this field when a tap happens, so a tapped position always indexes
	 * the categories of the last builder that ran.
	 */
	List<Classify> bigdata = new ArrayList<Classify>();
	/**
	 * These are reassigned on every build, so a running GetmessageTask updates whichever right
	 * list was built last.
	 */
	ListView bigclass, smallclass;
	/**
	 * Filled by GetRegionMessage.onPostExecute once the region data has arrived.
	 */
	private ListView lv_group;
	private Context contex;

	/**
	 * The window passed here is used only until a builder creates its own.
	 */
	public InitPopu(PopupWindow popupWindow, Context contex) {
		this.popupWindow = popupWindow;
		this.contex = contex;
	}

	/**
	 * 设置PopupWindow全局dismiss
	 */
	public void popDismis() {
		// Fails if no window was passed in and no builder has run, because popupWindow is then
		// null.
		popupWindow.dismiss();
	}

	/**
	 * 维修
	 */
	public ListView bRepair() {
		// Builds the repair window without showing it; the caller must call show. It returns the
		// right list so the caller can attach its own item handling.
		TwoListInint();
		// Empties the old list object first, because adapters from an earlier build may still hold
		// it, and then gives the new adapter a fresh list.
		bigdata.clear();
		bigdata = new ArrayList<Classify>();
		Classify cla1 = new Classify(40, "配件更换");
		Classify cla2 = new Classify(53, "轮胎轮毂");
		Classify cla3 = new Classify(61, "钣金油漆");
		bigdata.add(cla1);
		bigdata.add(cla2);
		bigdata.add(cla3);
		adapter = new ClassifyAdapter(bigdata, contex);
		bigclass.setAdapter(adapter);
		// The list smalldata is new and empty, so after addAll bao is still empty. The right-hand list
		// starts blank until a category is tapped.
		bao.clear();
		smalldata = new ArrayList<BaoYangInfo>();
		bao.addAll(smalldata);
		madapter = new MyAdapter(contex, bao);
		smallclass.setAdapter(madapter);
		bigclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				ClassifyAdapter.isNo = position;

				// The dialog is only created here; GetmessageTask shows it in onPreExecute and
				// dismisses it in onPostExecute.
				pb = Z_PopuWindou.createLoadingDialog(contex, "");
				// Setting the adapter again makes the left list rebuild its rows after isNo has
				// changed.
				bigclass.setAdapter(adapter);
				// The old sub-items are cleared before the request, and the right list is told at
				// once, so results from this tap are not appended to the previous ones and a failed
				// request leaves the list empty.
				bao.clear();
				smalldata.clear();
				madapter.notifyDataSetChanged();
				// For example, tapping position 1 sets 53, which GetmessageTask sends in its
				// background request.
				typeParentId = bigdata.get(position).getId();
				new GetmessageTask().execute();

			}
		});
		return smallclass;
	}

	/**
	 * 美容
	 */
	public ListView bbeautyWindow() {
		// Works like bRepair but with two categories, with ids 5 and 6.
		TwoListInint();
		bigdata.clear();
		bigdata = new ArrayList<Classify>();
		Classify cla1 = new Classify(5, "清洁护理");
		Classify cla2 = new Classify(6, "车身美容");
		bigdata.add(cla1);
		bigdata.add(cla2);
		adapter = new ClassifyAdapter(bigdata, contex);
		bigclass.setAdapter(adapter);
		bao.clear();
		smalldata = new ArrayList<BaoYangInfo>();
		bao.addAll(smalldata);
		madapter = new MyAdapter(contex, bao);
		smallclass.setAdapter(madapter);
		bigclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ClassifyAdapter.isNo = position;

				bigclass.setAdapter(adapter);
				bao.clear();
				smalldata.clear();
				madapter.notifyDataSetChanged();
				pb = Z_PopuWindou.createLoadingDialog(contex, "");
				typeParentId = bigdata.get(position).getId();
				new GetmessageTask().execute();

			}
		});
		return smallclass;
	}

	/**
	 * 保养
	 */
	public ListView bmaintenanceWindow() {
		// Works like bRepair, except that two of its four categories do not load sub-items.
		TwoListInint();
		bigdata.clear();
		bigdata = new ArrayList<Classify>();
		Classify cla1 = new Classify(20, "小保养");
		Classify cla2 = new Classify(21, "专项保养");
		Classify cla3 = new Classify(34, "清洁养护");
		Classify cla4 = new Classify(71, "大保养");
		bigdata.add(cla1);
		bigdata.add(cla2);
		bigdata.add(cla3);
		bigdata.add(cla4);
		adapter = new ClassifyAdapter(bigdata, contex);
		bigclass.setAdapter(adapter);
		bao.clear();
		smalldata = new ArrayList<BaoYangInfo>();
		bao.addAll(smalldata);
		madapter = new MyAdapter(contex, bao);
		smallclass.setAdapter(madapter);
		bigclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ClassifyAdapter.isNo = position;
				// Positions 0 and 3 (ids 20 and 71) skip the request. For example, tapping
				// position 3 broadcasts ProductChildTypeId "71" with its name, and the right list
				// keeps its current rows.
				if (position == 0 || position == 3) {
					// The id is sent as a String, built by joining it to "".
					Intent mIntent = new Intent("message");
					mIntent.putExtra("ProductChildTypeId", ""
							+ bigdata.get(position).getId());
					mIntent.putExtra("name", bigdata.get(position).getName());
					contex.sendBroadcast(mIntent);
				} else {
					bigclass.setAdapter(adapter);
					bao.clear();
					smalldata.clear();
					madapter.notifyDataSetChanged();
					pb = Z_PopuWindou.createLoadingDialog(contex, "");
					typeParentId = bigdata.get(position).getId();
					new GetmessageTask().execute();

				}

			}
		});
		return smallclass;
	}

	/**
	 * Prepares a two-list window that the caller shows later with show(View). It starts at 300 by
	 * 350 and is then widened to fill its parent.
	 */
	private void TwoListInint() {
		LayoutInflater inflater = (LayoutInflater) contex
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.twolist, null);
		bigclass = (ListView) view.findViewById(R.id.bigclass);
		smallclass = (ListView) view.findViewById(R.id.smallclass);
		popupWindow = new PopupWindow(view, 300, 350);
		// 设置PopupWindow可获得焦点
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The stored selection goes back to -1 whenever the window closes, whatever closed
				// it.
				ClassifyAdapter.isNo = -1;
			}
		});
		// 设置PopupWindow外部区域是否可以点击
		popupWindow.setOutsideTouchable(true);
		// 设置背景，点击外部区域时可关闭
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 获得窗口管理器，屏幕宽
		WindowManager windowManager = (WindowManager) contex
				.getSystemService(Context.WINDOW_SERVICE);
		// Computed from the starting width of 300 and only logged; the width is set to
		// MATCH_PARENT on the next line anyway.
		int xPos = windowManager.getDefaultDisplay().getWidth()
				- popupWindow.getWidth();
		Log.i("coder", "xPos:" + xPos);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置PopupWindow属性，高
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

	}

	/**
	 * Must run after a builder, or after a constructor given a non-null window.
	 */
	public void show(View paramView) {
		popupWindow.showAsDropDown(paramView);
	}

	/**
	 * Shows the top-level categories (ids 3, 2 and 4) and, unlike the b* builders, displays the
	 * window at once below paramView.
	 */
	public ListView showTwoWindow(View paramView) {
		LayoutInflater inflater = (LayoutInflater) contex
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.twolist, null);
		bigclass = (ListView) view.findViewById(R.id.bigclass);
		smallclass = (ListView) view.findViewById(R.id.smallclass);
		bigdata = new ArrayList<Classify>();
		Classify cla1 = new Classify(3, "保养");
		Classify cla2 = new Classify(2, "美容");
		Classify cla3 = new Classify(4, "维修");
		bigdata.add(cla1);
		bigdata.add(cla2);
		bigdata.add(cla3);
		adapter = new ClassifyAdapter(bigdata, contex);
		bigclass.setAdapter(adapter);
		bao.clear();
		smalldata = new ArrayList<BaoYangInfo>();
		bao.addAll(smalldata);
		madapter = new MyAdapter(contex, bao);
		smallclass.setAdapter(madapter);
		bigclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ClassifyAdapter.isNo = position;

				// The dialog is created before the lists are cleared here; the order has no effect
				// because nothing is shown until the task starts.
				bigclass.setAdapter(adapter);
				pb = Z_PopuWindou.createLoadingDialog(contex, "");
				typeParentId = bigdata.get(position).getId();
				bao.clear();
				smalldata.clear();
				madapter.notifyDataSetChanged();
				new GetmessageTask().execute();

			}
		});
		popupWindow = new PopupWindow(view, 300, 350);
		// 设置PopupWindow可获得焦点
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ClassifyAdapter.isNo = -1;
			}
		});
		// 设置PopupWindow外部区域是否可以点击
		popupWindow.setOutsideTouchable(true);
		// 设置背景，点击外部区域时可关闭
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 获得窗口管理器，屏幕宽
		WindowManager windowManager = (WindowManager) contex
				.getSystemService(Context.WINDOW_SERVICE);
		int xPos = windowManager.getDefaultDisplay().getWidth()
				- popupWindow.getWidth();
		Log.i("coder", "xPos:" + xPos);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置PopupWindow属性，高
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.showAsDropDown(paramView);
		return smallclass;
	}

	/**
	 * Shows the caller's groups in a single list straight away. The local lv_group hides the
	 * field, so regionPop's list is not affected.
	 */
	public ListView showWindow(View paramView, List<Classify> groups) {
		LayoutInflater inflater = (LayoutInflater) contex
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popuview, null);
		ListView lv_group = (ListView) view.findViewById(R.id.paixu);
		// GroupAdapter keeps the caller's list object itself, so changes to groups appear after a
		// notify.
		GroupAdapter groupAdapter = new GroupAdapter(contex, groups);
		lv_group.setAdapter(groupAdapter);
		popupWindow = new PopupWindow(view, 300, 350);
		// 设置PopupWindow可获得焦点
		popupWindow.setFocusable(true);
		// 设置PopupWindow外部区域是否可以点击
		popupWindow.setOutsideTouchable(true);
		// 设置背景，点击外部区域时可关闭
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 获得窗口管理器，屏幕宽
		WindowManager windowManager = (WindowManager) contex
				.getSystemService(Context.WINDOW_SERVICE);
		int xPos = windowManager.getDefaultDisplay().getWidth()
				- popupWindow.getWidth();
		Log.i("coder", "xPos:" + xPos);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置PopupWindow属性，高
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.showAsDropDown(paramView);

		return lv_group;
	}

	/**
	 * 地区
	 */
	public static List<Classify> regional = new ArrayList<Classify>();

	/**
	 * Returns the region list while it is still empty and does not show the window; the caller
	 * shows it. If the fetch fails, the task closes the window.
	 */
	public ListView regionPop() {
		LayoutInflater inflater = (LayoutInflater) contex
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popuview, null);
		lv_group = (ListView) view.findViewById(R.id.paixu);
		// The task starts before popupWindow is assigned, but onPostExecute runs later on the main
		// thread. By then the field points at the window built below, unless another build has
		// replaced it.
		new GetRegionMessage().execute();
		popupWindow = new PopupWindow(view, 300, 350);
		// 设置PopupWindow可获得焦点
		popupWindow.setFocusable(true);
		// 设置PopupWindow外部区域是否可以点击
		popupWindow.setOutsideTouchable(true);
		// 设置背景，点击外部区域时可关闭
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 获得窗口管理器，屏幕宽
		WindowManager windowManager = (WindowManager) contex
				.getSystemService(Context.WINDOW_SERVICE);
		int xPos = windowManager.getDefaultDisplay().getWidth()
				- popupWindow.getWidth();
		Log.i("coder", "xPos:" + xPos);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置PopupWindow属性，高
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		return lv_group;
	}

	/**
	 * Loads areas into regional and binds them to lv_group. Only the result "ok" counts as
	 * success.
	 */
	public class GetRegionMessage extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb = Z_PopuWindou.createLoadingDialog(contex, "");
			pb.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The first argument is a fixed code, and the other two are passed as empty strings.
			String result = WebResponse.QuYuInfo(610100, "", "");
			try {
				// A null response gives "error", and a JSONException falls through to return null;
				// both take the failure branch in onPostExecute.
				if (result != null) {

					JSONObject jb = new JSONObject(result);
					JSONArray js1 = jb.getJSONArray("Data");
					regional.clear();
					for (int i = 0; i < js1.length(); i++) {
						Classify info = new Classify();
						JSONObject js2 = (JSONObject) js1.opt(i);
						info.setName(js2.getString("AreaName"));
						info.setId(js2.getInt("AreaId"));
						regional.add(info);
					}
					return "ok";
				} else {
					return "error";
				}

			} catch (JSONException e) {

				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if ("ok".equals(result)) {
				GroupAdapter groupAdapter = new GroupAdapter(contex, regional);
				lv_group.setAdapter(groupAdapter);
				pb.dismiss();
			} else {
				Toast.makeText(contex, "区域获取失败", Toast.LENGTH_SHORT).show();
				pb.dismiss();
				popupWindow.dismiss();
			}

		}

	}

	/**
	 * PopupWindowListView数据适配器
	 */

	public class GroupAdapter extends BaseAdapter {
		private List<Classify> list;
		private Context context;

		/**
		 * Holds the given list itself, without copying it. Each row shows getName(), and getItemId
		 * returns the position.
		 */
		public GroupAdapter(Context context, List<Classify> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			// A new row inflates list_item and keeps its holder in the view tag, so a recycled row
			// skips findViewById.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.list_item, null);
				holder = new ViewHolder();
				view.setTag(holder);

				holder.groupItem = (TextView) view.findViewById(R.id.name);

			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.groupItem.setText(list.get(position).getName());

			return view;
		}

		private class ViewHolder {
			TextView groupItem;
		}
	}

	/**
	 * Written on the main thread by a tap before the task starts, and read by doInBackground.
	 */
	private int typeParentId;

	/**
	 * 小列表信息
	 */
	private List<BaoYangInfo> smalldata = null;
	/**
	 * Static and shared by every instance. MyAdapter shows this list directly, so it must change
	 * only on the main thread and be followed by notifyDataSetChanged.
	 */
	public static List<BaoYangInfo> bao = new ArrayList<BaoYangInfo>();
	private MyAdapter madapter;
	/**
	 * Holds the dialog made most recently. The tasks read this field when they run, so they act on
	 * whichever dialog it holds at that moment.
	 */
	private Dialog pb;

	/**
	 * Fetches the sub-items of typeParentId off the main thread and appends them to bao when the
	 * result arrives.
	 */
	private class GetmessageTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// pb must already be set; every tap creates it before starting this task.
			pb.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return WebResponse.BaoYangInfo(typeParentId, "", "");
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			// A null response skips parsing and leaves the right list empty, as the tap left it.
			// The dialog is dismissed on every path.
			if (result != null) {
				try {
					JSONObject jb = new JSONObject(result);
					JSONArray js1 = jb.getJSONArray("Data");

					// The items go into a new list and are then appended to bao. The tap has
					// already emptied bao, so it normally holds only this fetch's items.
					smalldata = new ArrayList<BaoYangInfo>();
					for (int i = 0; i < js1.length(); i++) {
						BaoYangInfo info = new BaoYangInfo();
						JSONObject js2 = (JSONObject) js1.opt(i);
						// Each item keeps productType as its display name and CategoryTypeId as a
						// String.
						info.setCategoryTypeName(js2.getString("productType"));
						info.setCategoryTypeId(js2.getString("CategoryTypeId"));
						smalldata.add(info);
					}

					bao.addAll(smalldata);
					if (bao != null) {
						smallclass.setVisibility(View.VISIBLE);
						madapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// This also runs after a JSON error, so the dialog closes on every path.
			pb.dismiss();
		}
	}

	/**
	 * Shows the list it was given without copying it, which is bao in every shown use. A null
	 * argument is replaced by an empty list of its own.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<BaoYangInfo> circuit;
		private boolean mBusy = false;
		ViewHolder holder = null;

		public MyAdapter(Context context, List<BaoYangInfo> baoyanginfo) {
			this.context = context;
			if (baoyanginfo == null) {
				this.circuit = new ArrayList<BaoYangInfo>();
			} else {
				this.circuit = baoyanginfo;
			}
		}

		/**
		 * Stores the flag in mBusy; rows are built the same way whatever its value.
		 */
		public void setFlagBusy(boolean flagBusy) {
			this.mBusy = flagBusy;
		}

		@Override
		public int getCount() {
			return circuit.size();
		}

		@Override
		public Object getItem(int position) {
			// Every row returns null here and 0 from getItemId, so a click handler on the right
			// list has to read bao by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row inflates b_type_item and keeps its holder in the tag, and recycled rows
			// reuse it.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.b_type_item, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.ivSpecial_maintenance);
				holder.name = (TextView) convertView
						.findViewById(R.id.tvSpecial_maintenance);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(circuit.get(position).getCategoryTypeName());
			// The image view is hidden on every row, so only the name shows.
			holder.img.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {
			TextView name;
			ImageView img;
		}
	}

}
