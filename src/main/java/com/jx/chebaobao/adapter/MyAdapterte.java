/*
 * Adapter for the brand list. A row shows its letter header only when it is the first row whose
 * sort letter starts with that character; getSectionForPosition and getPositionForSection work
 * that out. updateListView swaps in a new list, such as the filtered one, and redraws it.
 */
package com.jx.chebaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.chebaobao.R;
import com.jx.chebaobao.bean.Brand;
import com.jx.chebaobao.utils.ImageLoader;

import java.util.List;

/**
 * 品牌列表（已按首字母排序），每个字母的第一行上方显示该字母
 */
public class MyAdapterte extends BaseAdapter {
	private Context mContext;
	private List<Brand> list;
	private ImageLoader mImageLoader;

	public MyAdapterte(Context mContext, List<Brand> list) {
		this.mContext = mContext;
		this.list = list;
		// One loader for all rows. It fetches each brand logo into the row's ImageView.
		mImageLoader = new ImageLoader(mContext);
	}

	/**
	 * 换成筛选后的列表并刷新
	 */
	public void updateListView(List<Brand> list) {
		this.list = list;
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.b_brand_item, null);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.logo = (ImageView) convertView.findViewById(R.id.iamgetitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Brand brand = list.get(position);
		// For the letters A, A, B: at position 1 the section is 'A', whose first row is 0, so the
		// header is hidden; at position 2 the section is 'B', whose first row is 2, so "B" is
		// shown. This relies on equal letters sitting next to each other.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(brand.getSortLetters());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.title.setText(brand.getBrandName());
		mImageLoader.DisplayImage(brand.getBrandLogo(), holder.logo, false);
		return convertView;
	}

	/**
	 * 第 position 行的首字母（char 值）
	 */
	public int getSectionForPosition(int position) {
		// Every brand needs a non-empty sortLetters; an empty one makes charAt(0) throw.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 首字母为 section 的第一行，没有时返回 -1
	 */
	public int getPositionForSection(int section) {
		// A linear scan, so each getView walks the list from the start.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	private static class ViewHolder {
		TextView catalog;
		TextView title;
		ImageView logo;
	}
}
