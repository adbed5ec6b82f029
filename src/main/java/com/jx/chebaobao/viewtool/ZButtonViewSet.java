/*
 * A LinearLayout that inflates R.layout.butt into itself and sets its butt_name label through
 * nameSet. Only the (Context, AttributeSet) constructor, the one used when inflating from XML,
 * inflates the layout, so nameSet needs an instance built that way.
 */
package com.jx.chebaobao.viewtool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.chebaobao.R;

public class ZButtonViewSet extends LinearLayout{
	private TextView name;
	private View view;
	public ZButtonViewSet(Context context) {
		super(context);
	}
	public ZButtonViewSet(Context context,AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.butt, this);
		name=(TextView)findViewById(R.id.butt_name);

	}
	public void nameSet(String nm){
		name.setText(nm);
	}

}
