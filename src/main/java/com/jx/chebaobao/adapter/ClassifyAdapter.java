/*
 * Adapter for the category list. The row whose position equals the static isNo gets a white
 * background, and every other row gets grey.
 */
package com.jx.chebaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jx.chebaobao.R;
import com.jx.chebaobao.bean.Classify;

import java.util.List;

/**
 * 分类弹窗左侧的大类列表，第 isNo 行高亮
 */
public class ClassifyAdapter extends BaseAdapter {
	/** 高亮的行，-1 表示没有 */
	public static int isNo = -1;
	/**
	 * Held by reference, so changes to the caller's list show after the next refresh.
	 */
	private List<Classify> list;
	private Context context;

	public ClassifyAdapter(List<Classify> list, Context context) {
		this.list = list;
		this.context = context;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(list.get(position).getName());
		// isNo is static, so it is shared by every instance of this adapter. Callers change it and
		// then refresh the list. The colour is set on each call because rows are reused.
		convertView.setBackgroundColor(position == isNo ? 0xFFFFFFFF : 0xFFEEEEEE);
		return convertView;
	}
}
