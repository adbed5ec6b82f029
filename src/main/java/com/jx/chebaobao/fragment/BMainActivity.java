package com.jx.chebaobao.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.jx.chebaobao.R;
import com.jx.chebaobao.activity.BOrderDemandActivity;
import com.jx.chebaobao.activity.BSchemeOrderActivity;
import com.jx.chebaobao.activity.XAboutUsActivity;
import com.jx.chebaobao.activity.XFavoritesActivity;
import com.jx.chebaobao.activity.XMyModelLibraryActivity;
import com.jx.chebaobao.activity.XPersonalCenterActivity;
import com.jx.chebaobao.utils.EApplication;

/**
 * Main screen after login: four tabs (首页, 商家, 方案, 我的). The TabHost only draws the tab bar;
 * each tab's fragment is added to realtabcontent the first time it is chosen and then shown or
 * hidden, so a tab keeps its state.
 */
public class BMainActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
	/** Lets XPersonalCenterActivity close the main screen on logout. */
	public static Activity act;
	private TabHost tabHost;
	/**
	 * The titles also serve as tab tags. onTabChanged matches them by text, so they must differ.
	 */
	private String[] titles = new String[] { "首页", "商家", "方案", "我的" };
	// _a is the chosen tab's icon, _b the others'
	private int[] iconsOn = new int[] { R.drawable.shouye_a, R.drawable.shangjia_a,
			R.drawable.fangan_a, R.drawable.wode_a };
	private int[] iconsOff = new int[] { R.drawable.shouye_b, R.drawable.shangjia_b,
			R.drawable.fangan_b, R.drawable.wode_b };
	/**
	 * Each fragment is created on the first visit to its tab and kept afterwards.
	 */
	private Fragment[] fragments = new Fragment[4];
	private ImageView[] marks = new ImageView[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_main);
		act = this;
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		for (int i = 0; i < titles.length; i++) {
			View indicator = LayoutInflater.from(this).inflate(R.layout.b_tabwidget, null);
			((TextView) indicator.findViewById(R.id.tv_title)).setText(titles[i]);
			marks[i] = (ImageView) indicator.findViewById(R.id.iv_mark);
			// The tab's own content is an empty view; the fragments live in realtabcontent.
			tabHost.addTab(tabHost.newTabSpec(titles[i]).setIndicator(indicator)
					.setContent(new TabHost.TabContentFactory() {
						@Override
						public View createTabContent(String tag) {
							return new View(BMainActivity.this);
						}
					}));
		}
		tabHost.setOnTabChangedListener(this);
		// The first tab was already current before the listener was set, so it is shown here by
		// hand.
		onTabChanged(titles[0]);
	}

	@Override
	public void onTabChanged(String tabId) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < titles.length; i++) {
			if (titles[i].equals(tabId)) {
				marks[i].setImageResource(iconsOn[i]);
				if (fragments[i] == null) {
					fragments[i] = newFragment(i);
					ft.add(R.id.realtabcontent, fragments[i]);
				} else {
					ft.show(fragments[i]);
				}
			} else {
				marks[i].setImageResource(iconsOff[i]);
				if (fragments[i] != null) {
					ft.hide(fragments[i]);
				}
			}
		}
		// A single transaction hides the other tabs and adds or shows the chosen one.
		ft.commit();
	}

	private Fragment newFragment(int index) {
		switch (index) {
		case 0:
			return new BHome();
		case 1:
			return new BBusinessman();
		case 2:
			return new BScheme();
		// Index 3, and any other value, gives 我的.
		default:
			return new BMe();
		}
	}

	/**
	 * 我的: the customer's name and the rows to the personal screens.
	 */
	public static class BMe extends Fragment implements View.OnClickListener {
		private TextView name;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.b_me, container, false);
			name = (TextView) view.findViewById(R.id.name);
			// Each id here needs a case in onClick, which starts whatever intent that case set.
			int[] rows = new int[] { R.id.my_rel, R.id.shoucang_rel, R.id.fuwu_rel,
					R.id.fangan_rel, R.id.mycar_rel, R.id.about_rel };
			for (int i = 0; i < rows.length; i++) {
				((RelativeLayout) view.findViewById(rows[i])).setOnClickListener(this);
			}
			return view;
		}

		@Override
		public void onResume() {
			super.onResume();
			// Read again on every return, so a name changed in the personal center shows.
			name.setText(EApplication.getCustomerName());
		}

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.my_rel:
				intent = new Intent(getActivity(), XPersonalCenterActivity.class);
				break;
			case R.id.shoucang_rel:
				intent = new Intent(getActivity(), XFavoritesActivity.class);
				break;
			case R.id.fuwu_rel:
				intent = new Intent(getActivity(), BOrderDemandActivity.class);
				break;
			case R.id.fangan_rel:
				intent = new Intent(getActivity(), BSchemeOrderActivity.class);
				break;
			case R.id.mycar_rel:
				intent = new Intent(getActivity(), XMyModelLibraryActivity.class);
				break;
			case R.id.about_rel:
				intent = new Intent(getActivity(), XAboutUsActivity.class);
				break;
			}
			startActivity(intent);
		}
	}
}
