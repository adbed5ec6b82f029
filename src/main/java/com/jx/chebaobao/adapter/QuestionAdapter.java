/*
 * Adapter for the question-category grid. The cell at select is drawn orange with white text, and
 * all other cells are white with dark text.
 */
package com.jx.chebaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jx.chebaobao.R;
import com.jx.chebaobao.bean.Question;

import java.util.List;

/**
 * 问题分类表格，选中的一格高亮
 */
public class QuestionAdapter extends BaseAdapter {
	private Context context;
	private List<Question> list;
	private int select = -1;

	public QuestionAdapter(Context context, List<Question> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only stores the index. The caller must call notifyDataSetChanged for the highlight to move.
	 * The value -1 highlights no cell.
	 */
	public void setselect(int select) {
		this.select = select;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.trouble_list_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.questionname);
		name.setText(list.get(position).getQuestionTypeName());
		// Both colours are set on every call because cells are reused. Without that, a reused cell
		// would keep the old highlight.
		name.setBackgroundColor(position == select ? 0xFFFF8800 : 0xFFFFFFFF);
		name.setTextColor(position == select ? 0xFFFFFFFF : 0xFF333333);
		return convertView;
	}
}
