package com.jx.chebaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.jx.chebaobao.activity.BAccidentActivity;
import com.jx.chebaobao.activity.BBeautyActivity;
import com.jx.chebaobao.activity.BCarWashActivity;
import com.jx.chebaobao.activity.BCarticketActivity;
import com.jx.chebaobao.activity.BConsultationActivity;
import com.jx.chebaobao.activity.BDemandActivity;
import com.jx.chebaobao.activity.BMainTenanceActivity;
import com.jx.chebaobao.activity.BNotseActivity;
import com.jx.chebaobao.activity.BOnsaleDetilsActivity;
import com.jx.chebaobao.activity.BPictureActivity;
import com.jx.chebaobao.activity.BProductDetilsActivity;
import com.jx.chebaobao.activity.BRepairActivity;
import com.jx.chebaobao.activity.BRescueActivity;
import com.jx.chebaobao.activity.BXianShiActivity;
import com.jx.chebaobao.activity.BZhiFuActivity;
import com.jx.chebaobao.activity.TwoActivity;
import com.jx.chebaobao.activity.XEvaluationActivity;
import com.jx.chebaobao.activity.XFavoritesActivity;
import com.jx.chebaobao.activity.ZCompanyInfo;
import com.jx.chebaobao.activity.ZProductList;
import com.jx.chebaobao.fragment.BMainActivity;
import com.jx.chebaobao.map.Map;

/** Issue 6: browsing the home and company tabs, the product lists, and the product, deal and company pages. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	@Before
	public void signIn() throws Exception {
		Host.signIn();
	}

	// ---- helpers: what a user does on these screens

	/** Every row's text, as the list's adapter draws it (header and footer rows included). */
	private static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			collect(adapter.getView(i, null, list), out);
		}
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static int dataRows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Waits until the list shows rows and holds the text (or shows no rows, for null). */
	private static void shows(ListView list, String text) {
		assertTrue(rows(list), Host.settle(() -> dataRows(list) > 0 && rows(list).contains(text)));
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** A tap on the popup's list row the app showed last. */
	private static ListView popupList(int id) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) popup.getContentView().findViewById(id);
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void opens(Class<?> type, Runnable action) {
		action.run();
		Intent intent = next();
		assertNotNull("nothing opened for " + type.getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Class<T> type, Runnable action) {
		action.run();
		Activity next = Host.follow();
		assertTrue(String.valueOf(next), type.isInstance(next));
		return (T) next;
	}

	// ---- the jobs

	@Test
	public void homeTabShowsBannerDealsAndTiles() {
		BMainActivity main = Host.launch(BMainActivity.class);
		ViewPager banner = main.findViewById(R.id.testViewPager);
		ListView deals = main.findViewById(R.id.tejia_listview);
		assertTrue(Host.settle(() -> banner.getAdapter() != null && deals.getAdapter() != null));
		assertTrue(rows(deals).contains("精洗限时特价"));
		BNotseActivity notice = open(BNotseActivity.class, () -> banner.getChildAt(0).performClick());
		assertTrue(notice.getIntent().getStringExtra("url").contains("/Notice/Content?id="));

		// A deal opens its page, which shows its distance, not its stock left.
		BOnsaleDetilsActivity deal = open(BOnsaleDetilsActivity.class, () -> tap(deals, 0));
		TextView name = deal.findViewById(R.id.productname);
		assertTrue(Host.settle(() -> "精洗限时特价".equals(name.getText().toString())));
		String left = ((TextView) deal.findViewById(R.id.renshu)).getText().toString();
		assertFalse(((TextView) deal.findViewById(R.id.business_juli)).getText().toString().equals(left + "km"));

		GridView grid = main.findViewById(R.id.home_gridview);
		Class<?>[] tiles = { BMainTenanceActivity.class, BBeautyActivity.class, BRepairActivity.class,
				BRescueActivity.class, BConsultationActivity.class, BDemandActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			final int position = i;
			opens(tiles[i], () -> grid.performItemClick(grid.getChildAt(position), position, 0));
		}
		opens(BAccidentActivity.class, () -> main.findViewById(R.id.call_ima).performClick());
		opens(BCarWashActivity.class, () -> main.findViewById(R.id.xihce_rel).performClick());
		opens(BCarticketActivity.class, () -> main.findViewById(R.id.yiyuan_rel).performClick());
		opens(BXianShiActivity.class, () -> main.findViewById(R.id.imageView1).performClick());
		opens(BXianShiActivity.class, () -> main.findViewById(R.id.onemoney_rel).performClick());
	}

	@Test
	public void companiesTabListsSortsFiltersAndMapsCompanies() {
		BMainActivity main = Host.launch(BMainActivity.class);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		Host.settle(() -> main.findViewById(R.id.list_usiness) != null);
		ListView list = main.findViewById(R.id.list_usiness);
		shows(list, "钟楼汽车服务中心");
		assertEquals(5, dataRows(list));

		// 分类: 美容, then 车身美容 leaves the two companies with such a product, nearest first.
		main.findViewById(R.id.calssification).performClick();
		ListView big = popupList(R.id.bigclass);
		ListView small = popupList(R.id.smallclass);
		tap(big, 1);
		assertTrue(Host.settle(() -> small.getAdapter().getCount() > 0));
		assertTrue(rows(small).contains("车身美容"));
		tap(small, 1);
		assertTrue(Host.settle(() -> dataRows(list) == 2));
		assertTrue(rows(list).indexOf("新城洗车美容馆") < rows(list).indexOf("雁塔名车养护"));

		// 好评优先 puts the better scored one first.
		main.findViewById(R.id.sorting).performClick();
		tap(popupList(R.id.paixu), 0);
		assertTrue(Host.settle(() -> rows(list).indexOf("雁塔名车养护") < rows(list).indexOf("新城洗车美容馆")));

		Map map = open(Map.class, () -> main.findViewById(R.id.map).performClick());
		BaiduMap baidu = ((MapView) map.findViewById(R.id.id_bmapView)).getMap();
		assertEquals(2, baidu.getMarkers().size());
		baidu.performMarkerClick(baidu.getMarkers().get(0));
		assertNotNull(baidu.getInfoWindow());
		opens(ZCompanyInfo.class, () -> baidu.performInfoWindowClick());

		ZCompanyInfo company = open(ZCompanyInfo.class, () -> tap(list, 1));
		TextView name = company.findViewById(R.id.CompanyName);
		assertTrue(Host.settle(() -> name.getText().length() > 0));
	}
}
