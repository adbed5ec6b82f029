/*
 * Shows four onboarding pages in a ViewPager. onCreate inflates each layout once into the view
 * list, and the adapter hands out those same views by position. The start button on the last page
 * opens XLoginActivity and closes this screen.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jx.chebaobao.R;

import java.util.ArrayList;
import java.util.List;

public class Welcome extends Activity {

	// 引导页布局
	private int[] pageLayouts = { R.layout.page1, R.layout.page2, R.layout.page3, R.layout.page4 };
	private ViewPager vp;
	private LayoutInflater inflater;
	private List<View> view = new ArrayList<View>();
	private Myadapter adapter;
	private Button finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		vp = (ViewPager) this.findViewById(R.id.vp);

		inflater = this.getLayoutInflater();
		for (int i = 0; i < pageLayouts.length; i++) {
			View v = inflater.inflate(pageLayouts[i], null);
			view.add(v);
		}

		// Index 3 is page4, the last layout, whose layout must contain a view with id start.
		finish = (Button) view.get(3).findViewById(R.id.start);
		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goHoempage();

			}
		});
		adapter = new Myadapter();
		vp.setAdapter(adapter);

	}

	private void goHoempage() {
		Intent intent = new Intent(Welcome.this, XLoginActivity.class);
		startActivity(intent);
		// Finishing here keeps Back on the login screen from returning to the onboarding pages.
		this.finish();
	}

	private class Myadapter extends PagerAdapter {

		@Override
		public int getCount() {

			// Follows the inflated list, so adding a layout to pageLayouts adds a page.
			return view.size();
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

		/**
		 * container--ViewPager 要销毁的界面
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(view.get(position));
		}

		// 初始化自定义item
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			((ViewPager) container).addView(view.get(position));
			return view.get(position);
		}

	}
}
