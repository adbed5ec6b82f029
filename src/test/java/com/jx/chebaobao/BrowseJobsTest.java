/*
 * Robolectric tests drive the browse screens as a user would: they launch or build an activity,
 * wait through Host.settle until a load has changed the views, then click, tap rows or pick popup
 * entries and check the rows, texts, toasts and the intents asked for. Each test starts from the
 * signed-in state that signIn sets up. The helpers below turn adapters into row counts, find lists
 * inside the latest popup, and check that an action opens a given screen. Failure tests switch
 * replies with Host.answer or drop the active network, and each Host.answer call sits in a try
 * whose finally calls Host.restore.
 */
package com.jx.chebaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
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
import com.jx.chebaobao.bean.ProductDetilsInfo;
import com.jx.chebaobao.fragment.BBusinessman;
import com.jx.chebaobao.fragment.BMainActivity;
import com.jx.chebaobao.map.Map;
import com.jx.chebaobao.utils.EApplication;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Issue 6: browsing the home and company tabs, the product lists, and the product, deal and company pages. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	/** A signed-in customer whose position is known, as after the app's start and login. */
	@Before
	public void signIn() throws Exception {
		// Runs before every test, so each one starts signed in without going through the login
		// screens.
		Host.signIn();
		// Waits until a latitude is set, since the company lists are checked for nearest-first
		// order and the deal page is checked for its distance.
		assertTrue(Host.settle(() -> EApplication.getLatitude() != null));
	}

	// ---- helpers: what a user does on these screens

	private static int dataRows(ListView list) {
		// The adapter a ListView returns includes any header and footer rows, so the count has to
		// be corrected before it means data rows.
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter yet counts as zero rows. For example, one header, one footer and
		// an adapter count of 11 give 9 data rows.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Waits until the list shows rows and one of them holds the text. */
	private static void shows(ListView list, String text) {
		// The whole row text is the failure message, so a failed wait shows what the list held at
		// that moment.
		assertTrue(Host.rows(list), Host.settle(() -> dataRows(list) > 0 && Host.rows(list).contains(text)));
	}

	/**
	 * True only when both texts appear and the first comes earlier in the list's text.
	 */
	private static boolean before(ListView list, String first, String second) {
		String text = Host.rows(list);
		// If second is absent its index is -1, which no index of first can be below, so a missing
		// second text also gives false.
		return text.contains(first) && text.indexOf(first) < text.indexOf(second);
	}

	/** The pull-to-refresh list's footer row (加载更多). */
	private static View footer(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Builds the view for the last adapter position afresh, with no view to recycle. Tests
		// click this view to start a load-more.
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	private static void tap(ListView list, int position) {
		// Positions count from the adapter's start, headers included. That is why later taps use 1
		// for the first data row on lists that have a header.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** A list in the popup the app showed last. */
	private static ListView popupList(int id) {
		// Takes whatever popup the application showed last, so this must come after the click that
		// opens the popup. A second call with another id reads the same popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) popup.getContentView().findViewById(id);
	}

	/** The action asks for the screen; answers the request. */
	private static Intent opens(Class<?> type, Runnable action) {
		// The action runs first. Its request is then taken with Host.next and checked only by
		// target class; no activity is brought up for it.
		action.run();
		Intent intent = Host.next();
		// A null intent means the action asked for no screen at all, and the assertion names the
		// expected class.
		assertNotNull("nothing opened for " + type.getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Class<T> type, Runnable action) {
		action.run();
		// Unlike opens, this goes on through Host.follow to the activity that was started, so the
		// caller can inspect it.
		Activity next = Host.follow();
		// The message is the String form of whatever came back, null included, so a wrong screen
		// is named in the failure.
		assertTrue(String.valueOf(next), type.isInstance(next));
		return (T) next;
	}

	// ---- the jobs

	@Test
	public void homeTabShowsBannerDealsAndTiles() {
		// Opens the main screen on its first tab, which holds the home banner, the deals list and
		// the tile grid.
		BMainActivity main = Host.launch(BMainActivity.class);
		ViewPager banner = main.findViewById(R.id.testViewPager);
		ListView deals = main.findViewById(R.id.tejia_listview);
		// The banner and the deals list get adapters only once their data is in, so nothing is
		// read from them before both are set.
		assertTrue(Host.settle(() -> banner.getAdapter() != null && deals.getAdapter() != null));
		assertTrue(Host.rows(deals).contains("精洗限时特价"));
		BNotseActivity notice = open(BNotseActivity.class, () -> banner.getChildAt(0).performClick());
		assertTrue(notice.getIntent().getStringExtra("url").contains("/Notice/Content?id="));

		// A deal opens its page, which shows its distance, not its stock left.
		BOnsaleDetilsActivity deal = open(BOnsaleDetilsActivity.class, () -> tap(deals, 0));
		TextView name = deal.findViewById(R.id.productname);
		assertTrue(Host.settle(() -> "精洗限时特价".equals(name.getText().toString())));
		String left = ((TextView) deal.findViewById(R.id.renshu)).getText().toString();
		// If the stock-left field reads 8, the distance field must not read "8km". This catches
		// the distance being filled from the stock value.
		assertFalse(((TextView) deal.findViewById(R.id.business_juli)).getText().toString().equals(left + "km"));

		GridView grid = main.findViewById(R.id.home_gridview);
		Class<?>[] tiles = { BMainTenanceActivity.class, BBeautyActivity.class, BRepairActivity.class,
				BRescueActivity.class, BConsultationActivity.class, BDemandActivity.class };
		// Tile i of the grid must open tiles[i], so the array order is the grid order.
		for (int i = 0; i < tiles.length; i++) {
			// Copied into a final local because the lambda cannot capture the changing loop
			// variable.
			final int position = i;
			opens(tiles[i], () -> grid.performItemClick(grid.getChildAt(position), position, 0));
		}
		opens(BAccidentActivity.class, () -> main.findViewById(R.id.call_ima).performClick());
		opens(BCarWashActivity.class, () -> main.findViewById(R.id.xihce_rel).performClick());
		opens(BCarticketActivity.class, () -> main.findViewById(R.id.yiyuan_rel).performClick());
		// The two banner entries open the same list screen. Only the Type extra, "La" or "LaL",
		// tells the two kinds of deal apart.
		assertEquals("La", opens(BXianShiActivity.class, () -> main.findViewById(R.id.imageView1).performClick())
				.getStringExtra("Type"));
		assertEquals("LaL", opens(BXianShiActivity.class, () -> main.findViewById(R.id.onemoney_rel).performClick())
				.getStringExtra("Type"));
	}

	@Test
	public void companiesTabListsSortsFiltersAndMapsCompanies() {
		// The companies list sits on tab 1 of the main screen.
		BMainActivity main = Host.launch(BMainActivity.class);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The outcome is not asserted here; if the list never appears, the shows call below fails
		// instead.
		Host.settle(() -> main.findViewById(R.id.list_usiness) != null);
		ListView list = main.findViewById(R.id.list_usiness);
		shows(list, "钟楼汽车服务中心");
		// Five companies before any filter is applied.
		assertEquals(5, dataRows(list));

		// 分类: 美容, then 车身美容 leaves the two companies with such a product, nearest first.
		main.findViewById(R.id.calssification).performClick();
		// Both lists come from the same popup: the big class list on the left, and the small class
		// list, which fills only after a big class is picked.
		ListView big = popupList(R.id.bigclass);
		ListView small = popupList(R.id.smallclass);
		// Position 1 of the big class list is 美容, and position 1 of the small list is 车身美容.
		tap(big, 1);
		assertTrue(Host.settle(() -> small.getAdapter().getCount() > 0));
		assertTrue(Host.rows(small).contains("车身美容"));
		tap(small, 1);
		// The filter narrows the five companies down to two.
		assertTrue(Host.settle(() -> dataRows(list) == 2));
		assertTrue(before(list, "新城洗车美容馆", "雁塔名车养护"));

		// 好评优先 puts the better scored one first.
		main.findViewById(R.id.sorting).performClick();
		tap(popupList(R.id.paixu), 0);
		assertTrue(Host.settle(() -> before(list, "雁塔名车养护", "新城洗车美容馆")));

		// The map screen is opened from the filtered list, so it carries the two companies left by
		// the filter.
		Map map = open(Map.class, () -> main.findViewById(R.id.map).performClick());
		BaiduMap baidu = ((MapView) map.findViewById(R.id.id_bmapView)).getMap();
		// One marker for each filtered company.
		assertEquals(2, baidu.getMarkers().size());
		// Tapping a marker opens its info window, and tapping that window asks for the company
		// page.
		baidu.performMarkerClick(baidu.getMarkers().get(0));
		assertNotNull(baidu.getInfoWindow());
		opens(ZCompanyInfo.class, () -> baidu.performInfoWindowClick());

		// Row 1 is the first company, since position 0 is the header.
		ZCompanyInfo company = open(ZCompanyInfo.class, () -> tap(list, 1));
		TextView name = company.findViewById(R.id.CompanyName);
		assertTrue(Host.settle(() -> name.getText().length() > 0));
	}

	@Test
	public void carWashListSwitchesKindRefreshesAndLoadsMore() {
		BCarWashActivity wash = Host.launch(BCarWashActivity.class);
		ListView list = wash.findViewById(R.id.xiche_listview);
		shows(list, "普通洗车");
		// The first page holds nine 普洗 rows; the tenth comes only with the next page.
		assertEquals(9, dataRows(list));
		assertFalse(Host.rows(list).contains("快速洗车"));
		// The footer row loads the next page: the tenth 普洗.
		footer(list).performClick();
		assertTrue(Host.settle(() -> dataRows(list) == 10 && Host.rows(list).contains("快速洗车")));
		assertTrue(Host.rows(list).contains("没有更多了"));

		// A pull refresh must end with the header back at 下拉刷新 and still ten rows, not doubled and
		// not cut back to the first page.
		Host.pull(list);
		assertTrue(Host.settle(() -> Host.rows(list).contains("下拉刷新") && dataRows(list) == 10));

		// The text2 tab switches the list to the other kind of wash, which replaces the rows
		// rather than adding to them.
		wash.findViewById(R.id.text2).performClick();
		shows(list, "精致洗车");
		assertFalse(Host.rows(list).contains("普通洗车"));
		BProductDetilsActivity page = open(BProductDetilsActivity.class, () -> tap(list, 1));
		// The first 精洗 row carries product id "5" in its extra.
		assertEquals("5", page.getIntent().getStringExtra("ProductId"));
	}

	@Test
	public void productListsFilterByCategoryAreaAndSort() {
		BRepairActivity repair = Host.launch(BRepairActivity.class);
		ListView list = repair.findViewById(R.id.weixiu_xListView);
		shows(list, "更换电瓶");
		assertEquals(6, dataRows(list));
		// 区域 雁塔区 has no repair: the empty view offers a request and a reset.
		repair.findViewById(R.id.repair_button2).performClick();
		ListView yanta = popupList(R.id.paixu);
		assertTrue(Host.settle(() -> yanta.getAdapter() != null));
		tap(yanta, 4);
		View empty = repair.findViewById(R.id.novalues);
		assertTrue(Host.settle(() -> empty.getVisibility() == View.VISIBLE));
		// From the empty view, button4 asks for the request screen and button5 clears the filter,
		// bringing back all six rows.
		opens(BDemandActivity.class, () -> repair.findViewById(R.id.button4).performClick());
		repair.findViewById(R.id.button5).performClick();
		assertTrue(Host.settle(() -> empty.getVisibility() != View.VISIBLE && dataRows(list) == 6));
		// 智能排序 价格最低: 补胎 (30元) first.
		repair.findViewById(R.id.repair_button3).performClick();
		// Position 6 of the sort popup is 价格最低, so 补胎 must now come before 四轮定位.
		tap(popupList(R.id.paixu), 6);
		assertTrue(Host.settle(() -> before(list, "补胎", "四轮定位")));
		// 区域 莲湖区: the two of 莲湖快修.
		repair.findViewById(R.id.repair_button2).performClick();
		ListView areas = popupList(R.id.paixu);
		assertTrue(Host.settle(() -> areas.getAdapter() != null));
		// Position 2 is 莲湖区, which leaves the two products of 莲湖快修.
		tap(areas, 2);
		assertTrue(Host.settle(() -> dataRows(list) == 2 && Host.rows(list).contains("更换电瓶")));
		// 分类 轮胎轮毂 / 补胎.
		repair.findViewById(R.id.repair_button1).performClick();
		// The small class list is taken before the big class tap, because the tap changes only
		// that list's adapter and not the popup.
		ListView small = popupList(R.id.smallclass);
		tap(popupList(R.id.bigclass), 1);
		// Big class 1 gives two small classes; the first of them, 补胎, leaves one row.
		assertTrue(Host.settle(() -> small.getAdapter().getCount() == 2));
		tap(small, 0);
		assertTrue(Host.settle(() -> dataRows(list) == 1 && Host.rows(list).contains("补胎")));

		// The maintenance screen starts with four packages. Big class 0 alone, with no small class
		// picked, filters it down to one.
		BMainTenanceActivity care = Host.launch(BMainTenanceActivity.class);
		ListView careList = care.findViewById(R.id.baoyang_xListView);
		shows(careList, "大保养套餐");
		assertEquals(4, dataRows(careList));
		care.findViewById(R.id.button1).performClick();
		tap(popupList(R.id.bigclass), 0);
		assertTrue(Host.settle(() -> dataRows(careList) == 1 && Host.rows(careList).contains("小保养套餐")));

		// The beauty screen starts with three rows. Big class 0 then small class 0 leaves only
		// 内饰深度清洗.
		BBeautyActivity beauty = Host.launch(BBeautyActivity.class);
		ListView beautyList = beauty.findViewById(R.id.meirong_xListView);
		shows(beautyList, "全车打蜡");
		assertEquals(3, dataRows(beautyList));
		beauty.findViewById(R.id.beauty_button1).performClick();
		ListView kinds = popupList(R.id.smallclass);
		tap(popupList(R.id.bigclass), 0);
		assertTrue(Host.settle(() -> kinds.getAdapter().getCount() == 2));
		tap(kinds, 0);
		assertTrue(Host.settle(() -> dataRows(beautyList) == 1 && Host.rows(beautyList).contains("内饰深度清洗")));
		// Row 1 after filtering still opens a product page.
		opens(BProductDetilsActivity.class, () -> tap(beautyList, 1));
	}

	@Test
	public void dealListsShowTheirActivity() {
		// The list screen is built directly with its Type extra, the same value the home screen's
		// banner entry sends.
		Intent la = new Intent(RuntimeEnvironment.getApplication(), BXianShiActivity.class).putExtra("Type", "La");
		BXianShiActivity special = Robolectric.buildActivity(BXianShiActivity.class, la).setup().get();
		ListView list = special.findViewById(R.id.xianshi_listview);
		shows(list, "精洗限时特价");
		// Two "La" deals, while the "LaL" list below has one.
		assertEquals(2, dataRows(list));
		assertEquals("限时特价", ((TextView) special.findViewById(R.id.title_text)).getText().toString());
		BOnsaleDetilsActivity deal = open(BOnsaleDetilsActivity.class, () -> tap(list, 1));
		// A deal row hands its page an ActiveProductId rather than a ProductId.
		assertNotNull(deal.getIntent().getStringExtra("ActiveProductId"));

		Intent lal = new Intent(RuntimeEnvironment.getApplication(), BXianShiActivity.class).putExtra("Type", "LaL");
		BXianShiActivity trial = Robolectric.buildActivity(BXianShiActivity.class, lal).setup().get();
		ListView trials = trial.findViewById(R.id.xianshi_listview);
		shows(trials, "一元洗车体验");
		assertEquals(1, dataRows(trials));
	}

	@Test
	public void companyProductListPages() {
		// companyId chooses whose products are listed. away is a distance string passed on by the
		// caller.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZProductList.class)
				.putExtra("companyId", "1").putExtra("away", "0.75");
		ZProductList products = Robolectric.buildActivity(ZProductList.class, intent).setup().get();
		ListView list = products.findViewById(R.id.product_list);
		shows(list, "市区代驾");
		// The first page holds ten rows and the second adds two, for twelve.
		assertEquals(10, dataRows(list));
		footer(list).performClick();
		assertTrue(Host.settle(() -> dataRows(list) == 12 && Host.rows(list).contains("洗车年卡")));
		// This row is clicked as a view rather than through performItemClick, so the row's own
		// click handler must open the page.
		BProductDetilsActivity page = open(BProductDetilsActivity.class, () -> list.getAdapter().getView(1, null, list).performClick());
		assertEquals("1", page.getIntent().getStringExtra("ProductId"));
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Sets the intent's target to the given class, so callers need only pass an intent
		// carrying extras.
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** A product as a list opens it. */
	private static BProductDetilsActivity product(String id, String type) {
		// Gives the same extras a product list row would send. The wait on a non-empty product
		// name means the page's details have loaded.
		BProductDetilsActivity page = start(BProductDetilsActivity.class,
				new Intent().putExtra("ProductId", id).putExtra("Away", "0.75").putExtra("type", type));
		assertTrue(Host.settle(() -> Host.text(page, R.id.productname).length() > 0));
		return page;
	}

	@Test
	public void productPageShowsTheProductAndLeadsOn() {
		// Product 2 is the 小保养套餐 of 钟楼汽车服务中心.
		BProductDetilsActivity page = product("2", "CP");
		assertEquals("小保养套餐", Host.text(page, R.id.productname));
		assertEquals("298.00", Host.text(page, R.id.xianjia));
		assertEquals("钟楼汽车服务中心", Host.text(page, R.id.business_name));
		// The company score of 4.0 shows somewhere on the page, though not in a field checked
		// here.
		assertTrue(Host.text(page).contains("4.0"));

		TwoActivity images = open(TwoActivity.class, () -> page.findViewById(R.id.imgBanner).performClick());
		ViewPager pager = images.findViewById(R.id.viewPager);
		// Product 2 has two images, so the image pager ends with two pages.
		assertTrue(Host.settle(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2));
		BPictureActivity picture = open(BPictureActivity.class, () -> page.findViewById(R.id.picture).performClick());
		assertEquals("2", picture.getIntent().getStringExtra("ProductId"));
		XEvaluationActivity reviews = open(XEvaluationActivity.class, () -> page.findViewById(R.id.relativeout).performClick());
		ListView list = reviews.findViewById(R.id.evaluationListview);
		shows(list, "保养认真，价格实在。");
		ZCompanyInfo company = open(ZCompanyInfo.class, () -> page.findViewById(R.id.business_name).performClick());
		assertTrue(Host.settle(() -> "钟楼汽车服务中心".equals(Host.text(company, R.id.CompanyName))));

		// The phone button asks for a dial intent whose data is the company's number with the tel:
		// scheme.
		page.findViewById(R.id.phone).performClick();
		assertEquals("tel:029-87210001", Host.next().getDataString());
		opens(BZhiFuActivity.class, () -> page.findViewById(R.id.paymet).performClick());
	}

	@Test
	public void dealPageShowsTheDealAndLeadsOn() {
		BOnsaleDetilsActivity deal = start(BOnsaleDetilsActivity.class,
				new Intent().putExtra("ActiveProductId", "2").putExtra("Away", "2.4").putExtra("type", "CP"));
		assertTrue(Host.settle(() -> "一元洗车体验".equals(Host.text(deal, R.id.productname))));
		assertEquals("1.00", Host.text(deal, R.id.xianjia));
		assertEquals("2.4km", Host.text(deal, R.id.business_juli));
		// The days field counts down and starts with 剩余, so only its prefix is fixed.
		assertTrue(Host.text(deal, R.id.day).startsWith("剩余"));
		TwoActivity images = open(TwoActivity.class, () -> deal.findViewById(R.id.imgBanner).performClick());
		// The image screen's counter shows the total number of images.
		assertEquals("2", Host.text(images, R.id.allsize));
		opens(BPictureActivity.class, () -> deal.findViewById(R.id.picture).performClick());
		opens(ZCompanyInfo.class, () -> deal.findViewById(R.id.business_name).performClick());
		opens(BZhiFuActivity.class, () -> deal.findViewById(R.id.payment).performClick());
	}

	@Test
	public void companyPageShowsProductsAndEvaluations() {
		ZCompanyInfo company = start(ZCompanyInfo.class,
				new Intent().putExtra("companyinfo", "2").putExtra("type", "shangjia").putExtra("away", "4.6"));
		assertTrue(Host.settle(() -> "雁塔名车养护".equals(Host.text(company, R.id.CompanyName))
				&& ((ViewGroup) company.findViewById(R.id.productlist)).getChildCount() == 3));
		// The score is shown with the 分 suffix.
		assertEquals("5.0分", Host.text(company, R.id.ServersScoring));
		assertTrue(Host.text(company).contains("精致洗车"));

		ZProductList more = open(ZProductList.class, () -> company.findViewById(R.id.more).performClick());
		ListView all = more.findViewById(R.id.product_list);
		shows(all, "全车打蜡");
		assertEquals(4, dataRows(all));
		XEvaluationActivity reviews = open(XEvaluationActivity.class, () -> company.findViewById(R.id.next).performClick());
		shows((ListView) reviews.findViewById(R.id.evaluationListview), "师傅专业，环境好。");
		Map map = open(Map.class, () -> company.findViewById(R.id.map).performClick());
		// The map from a company page marks only that company.
		assertEquals(1, ((MapView) map.findViewById(R.id.id_bmapView)).getMap().getMarkers().size());
		company.findViewById(R.id.call).performClick();
		assertEquals("tel:029-85230002", Host.next().getDataString());
	}

	/**
	 * Favourites are reached from tab 3 of a newly launched main screen, so each call reloads the
	 * saved items.
	 */
	private static XFavoritesActivity favourites() {
		BMainActivity main = Host.launch(BMainActivity.class);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		assertTrue(Host.settle(() -> main.findViewById(R.id.shoucang_rel) != null));
		return open(XFavoritesActivity.class, () -> main.findViewById(R.id.shoucang_rel).performClick());
	}

	private static void toast(String text) {
		// Compares against the latest toast only, so an earlier toast with the same text cannot
		// satisfy a later check unless no newer toast has been shown.
		assertTrue(Host.settle(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void collectedProductsDealsAndCompaniesShowInFavouritesUntilUncollected() {
		// Collects product 6, deal 3 and company 5, one of each kind of favourite.
		product("6", "CP").findViewById(R.id.shoucang).performClick();
		toast("收藏成功！");
		BOnsaleDetilsActivity deal = start(BOnsaleDetilsActivity.class,
				new Intent().putExtra("ActiveProductId", "3").putExtra("Away", "1.2").putExtra("type", "CP"));
		assertTrue(Host.settle(() -> "打蜡特惠".equals(Host.text(deal, R.id.productname))));
		deal.findViewById(R.id.shoucang).performClick();
		toast("收藏成功！");
		ZCompanyInfo company = start(ZCompanyInfo.class,
				new Intent().putExtra("companyinfo", "5").putExtra("type", "shangjia").putExtra("away", "4"));
		assertTrue(Host.settle(() -> "未央轮胎钣喷".equals(Host.text(company, R.id.CompanyName))));
		company.findViewById(R.id.save).performClick();
		// The company page's success toast has no exclamation mark, unlike those of the product
		// and deal pages, and the toast check needs the exact text.
		toast("收藏成功");

		XFavoritesActivity favourites = favourites();
		ListView products = favourites.findViewById(R.id.commodityListview);
		ListView companies = favourites.findViewById(R.id.companyListview);
		shows(products, "打蜡特惠");
		shows(companies, "未央轮胎钣喷");
		// The product and the deal share one list, two rows in all, while companies have their own
		// list.
		assertEquals(2, dataRows(products));
		assertEquals(1, dataRows(companies));

		// The first row is the product, the second the deal; each opens its own page.
		BOnsaleDetilsActivity saved = open(BOnsaleDetilsActivity.class, () -> tap(products, 2));
		assertEquals("3", saved.getIntent().getStringExtra("ActiveProductId"));
		BProductDetilsActivity page = open(BProductDetilsActivity.class, () -> tap(products, 1));
		assertTrue(Host.settle(() -> "大保养套餐".equals(Host.text(page, R.id.productname))));
		// Tapping the collect icon on a page already collected uncollects it.
		page.findViewById(R.id.shoucang).performClick();
		toast("已取消收藏");
		ZCompanyInfo savedCompany = open(ZCompanyInfo.class, () -> tap(companies, 1));
		assertTrue(Host.settle(() -> "未央轮胎钣喷".equals(Host.text(savedCompany, R.id.CompanyName))));
		savedCompany.findViewById(R.id.save).performClick();
		toast("已取消收藏");

		// Opening favourites again shows only what is still collected: the deal stays and no
		// company remains.
		XFavoritesActivity again = favourites();
		ListView left = again.findViewById(R.id.commodityListview);
		shows(left, "打蜡特惠");
		assertEquals(1, dataRows(left));
		assertFalse(Host.rows(left).contains("大保养套餐"));
		assertEquals(0, dataRows((ListView) again.findViewById(R.id.companyListview)));
	}

	/**
	 * A list after a failed pull or load-more: neither is still running, and the rows shown stay.
	 * After a failed pull the footer offers no more (没有更多了) until a refresh succeeds.
	 */
	private static void outlived(Activity screen, ListView list, int rows, String foot) {
		// The header back at 下拉刷新 means no refresh is still running, and the given footer text
		// shows whether more can still be loaded.
		assertTrue(Host.rows(list), Host.settle(() -> Host.rows(list).contains("下拉刷新") && Host.rows(list).contains(foot)));
		// fillvalues, the view that holds the rows, stays visible after a failure.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.fillvalues).getVisibility());
		// The row count from before the failure must be unchanged.
		assertEquals(rows, dataRows(list));
	}

	@Test
	public void beautyListOutlivesNoNetworkAndNonsense() throws Exception {
		BBeautyActivity beauty = Host.launch(BBeautyActivity.class);
		ListView list = beauty.findViewById(R.id.meirong_xListView);
		shows(list, "全车打蜡");
		// Offline, a pull ends at once, and a row still shown opens its product.
		ConnectivityManager network = Host.network();
		// The current network is kept so it can be put back after the offline steps.
		NetworkInfo online = network.getActiveNetworkInfo();
		// A null active network makes the screen see no connection at all.
		shadowOf(network).setActiveNetworkInfo(null);
		Host.pull(list);
		// Offline, the pull ends and the footer drops to 没有更多了, as the helper's own comment
		// describes.
		outlived(beauty, list, 3, "没有更多了");
		opens(BProductDetilsActivity.class, () -> tap(list, 1));
		shadowOf(network).setActiveNetworkInfo(online);
		// The server answers nonsense to a pull; the footer then loads nothing.
		try {
			Host.answer("<html></html>");
			Host.pull(list);
			outlived(beauty, list, 3, "没有更多了");
			// A footer click after the failed pull must start no load. Within 100 ms not even a
			// toast appears, so the count stays the same.
			int toasts = ShadowToast.shownToastCount();
			footer(list).performClick();
			Host.pass(Duration.ofMillis(100));
			assertEquals(toasts, ShadowToast.shownToastCount());
			outlived(beauty, list, 3, "没有更多了");
			opens(BProductDetilsActivity.class, () -> tap(list, 1));
		} finally {
			Host.restore();
		}
	}

	@Test
	public void carWashListOutlivesNoServerAndNonsense() throws Exception {
		BCarWashActivity wash = Host.launch(BCarWashActivity.class);
		ListView list = wash.findViewById(R.id.xiche_listview);
		shows(list, "普通洗车");
		try {
			// A load-more meets nonsense; the next one asks for the same page: the tenth 普洗.
			Host.answer("<html></html>");
			footer(list).performClick();
			outlived(wash, list, 9, "加载更多");
			Host.restore();
			// After Host.restore, one footer click brings ten rows including 快速洗车. That shows the
			// failed load did not move on to the page after.
			footer(list).performClick();
			assertTrue(Host.settle(() -> dataRows(list) == 10 && Host.rows(list).contains("快速洗车")));
			// A pull that reaches no server ends, and a row still shown opens its product.
			Host.answer(null);
			Host.pull(list);
			outlived(wash, list, 10, "没有更多了");
			// Row 1 still carries product id "1" after the failed pull.
			assertEquals("1", opens(BProductDetilsActivity.class, () -> tap(list, 1)).getStringExtra("ProductId"));
		} finally {
			Host.restore();
		}
	}

	@Test
	public void dealListOutlivesNonsense() throws Exception {
		Intent la = new Intent(RuntimeEnvironment.getApplication(), BXianShiActivity.class).putExtra("Type", "La");
		BXianShiActivity special = Robolectric.buildActivity(BXianShiActivity.class, la).setup().get();
		ListView list = special.findViewById(R.id.xianshi_listview);
		shows(list, "精洗限时特价");
		try {
			Host.answer("<html></html>");
			Host.pull(list);
			// A failed pull on the deal list also keeps its two rows and leaves 没有更多了 in the
			// footer.
			outlived(special, list, 2, "没有更多了");
			opens(BOnsaleDetilsActivity.class, () -> tap(list, 1));
		} finally {
			Host.restore();
		}
	}

	private static boolean loading() {
		// Counts as loading only while the most recent dialog is still up; an earlier dialog left
		// open elsewhere is not looked at.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void detailPagesCloseTheirDialogOnAFailedLoadAndShowAFailedCollect() throws Exception {
		try {
			// No network: the dialog goes, and a tap on the collect icon does nothing.
			Host.answer(null);
			BProductDetilsActivity page = start(BProductDetilsActivity.class,
					new Intent().putExtra("ProductId", "2").putExtra("Away", "0.75").putExtra("type", "CP"));
			// The loading dialog must close even though the load failed.
			assertTrue(Host.settle(() -> !loading()));
			page.findViewById(R.id.shoucang).performClick();
			// Nor does buying: there is nothing loaded to buy.
			page.findViewById(R.id.paymet).performClick();
			BOnsaleDetilsActivity deal = start(BOnsaleDetilsActivity.class,
					new Intent().putExtra("ActiveProductId", "3").putExtra("Away", "1.2").putExtra("type", "CP"));
			assertTrue(Host.settle(() -> !loading()));
			deal.findViewById(R.id.shoucang).performClick();
			deal.findViewById(R.id.payment).performClick();
			// None of the collect or buy taps asked for a screen, so there is no intent to take.
			assertEquals(null, Host.next());
			Host.restore();

			BOnsaleDetilsActivity saved = start(BOnsaleDetilsActivity.class,
					new Intent().putExtra("ActiveProductId", "3").putExtra("Away", "1.2").putExtra("type", "CP"));
			// The test waits for both the name and a closed dialog, so the collect tap below meets
			// a page that has finished loading.
			assertTrue(Host.settle(() -> "打蜡特惠".equals(Host.text(saved, R.id.productname)) && !loading()));
			saved.findViewById(R.id.shoucang).performClick();
			toast("收藏成功！");
			assertTrue(Host.settle(() -> !loading()));
			// An uncollect whose reply does not parse changes nothing.
			Host.answer("<html>busy</html>");
			// MesssageType1 is read and written by reflection. It is set to "pending" so the test
			// can see the uncollect's reply handler clear it to null.
			Field reply = BOnsaleDetilsActivity.class.getDeclaredField("MesssageType1");
			reply.setAccessible(true);
			reply.set(saved, "pending");
			saved.findViewById(R.id.shoucang).performClick();
			// The field becoming null shows the bad reply was handled. The short sleep and looper
			// idle then let any work still posted to the main thread run before the next step.
			assertTrue(Host.settle(() -> Host.field(saved, "MesssageType1") == null));
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Host.restore();
			// With replies restored, this tap still uncollects, which shows the failed uncollect
			// left the deal marked as collected.
			saved.findViewById(R.id.shoucang).performClick();
			toast("已取消收藏");
			assertTrue(Host.settle(() -> !loading()));
			// A collect whose reply does not parse fails, though the collect before it succeeded.
			Host.answer("<html>busy</html>");
			// The malformed reply must give the failure toast here, rather than the success toast
			// kept from the earlier collect.
			saved.findViewById(R.id.shoucang).performClick();
			toast("收藏失败！");
		} finally {
			Host.restore();
		}
	}

	@Test
	public void companiesTabSurvivesFailedAndOverlappingReloads() throws Exception {
		BMainActivity main = Host.launch(BMainActivity.class);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		Host.settle(() -> main.findViewById(R.id.list_usiness) != null);
		ListView list = main.findViewById(R.id.list_usiness);
		shows(list, "钟楼汽车服务中心");
		// fragments is read by reflection. Entry 1 is the companies fragment, and its data list is
		// watched below while loads run on other threads.
		BBusinessman shops = (BBusinessman) ((Object[]) Host.field(main, "fragments"))[1];
		List<?> data = (List<?>) Host.field(shops, "data");
		try {
			// A pull that fails ends the refresh, and the rows still shown open their company.
			Host.answer(null);
			Host.pull(list);
			// A failed pull shows the network toast, ends the refresh and keeps the five
			// companies.
			assertTrue(Host.settle(() -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast())
					&& Host.rows(list).contains("下拉刷新")));
			assertEquals(5, dataRows(list));
			assertEquals(View.VISIBLE, shops.getView().findViewById(R.id.fillvalues).getVisibility());
			opens(ZCompanyInfo.class, () -> tap(list, 1));

			// A reload's result waits on the main thread while a second one fails.
			Host.restore();
			main.findViewById(R.id.sorting).performClick();
			tap(popupList(R.id.paixu), 0);
			// Polls up to 500 times at 20 ms, about ten seconds, for the first reload's result to
			// fill data. The 200 ms that follow give any later step time to finish.
			for (int i = 0; i < 500 && data.size() < 5; i++) {
				Thread.sleep(20);
			}
			Thread.sleep(200);
			// The main looper is not idled between the two reloads, so the first result is still
			// waiting on the main thread when the second, failing reload starts.
			Host.answer(null);
			main.findViewById(R.id.sorting).performClick();
			tap(popupList(R.id.paixu), 1);
			// Waits until types holds 4, set by the second sort choice, before letting the main
			// thread run.
			for (int i = 0; i < 500 && !Integer.valueOf(4).equals(Host.field(shops, "types")); i++) {
				Thread.sleep(20);
			}
			Thread.sleep(200);
			// Idling now runs the posted work from both reloads. The list must still end at five
			// rows, with the failure toast last.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(5, dataRows(list));
			toast("网络连接异常");
		} finally {
			Host.restore();
		}
	}

	private static ArrayList<ProductDetilsInfo> images(String... urls) {
		// Each entry carries only an image URL, which is all the image screen is given here.
		ArrayList<ProductDetilsInfo> images = new ArrayList<ProductDetilsInfo>();
		for (String url : urls) {
			ProductDetilsInfo image = new ProductDetilsInfo();
			image.setImageUrl(url);
			images.add(image);
		}
		return images;
	}

	private static ActivityController<TwoActivity> imagePage(ArrayList<ProductDetilsInfo> images) {
		// The extra key "iamge" must match the one the image screen reads, so it keeps that
		// spelling.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwoActivity.class).putExtra("iamge", images);
		return Robolectric.buildActivity(TwoActivity.class, intent).setup();
	}

	@Test
	public void imagePagesGoPastFailedImagesAndStopWhenClosed() throws Exception {
		// Loaded images still travel in an intent, which Android sends as a parcel.
		BProductDetilsActivity page = product("2", "CP");
		TwoActivity shown = open(TwoActivity.class, () -> page.findViewById(R.id.imgBanner).performClick());
		ViewPager pager = shown.findViewById(R.id.viewPager);
		assertTrue(Host.settle(() -> pager.getAdapter() != null));
		Intent again = opens(TwoActivity.class, () -> page.findViewById(R.id.imgBanner).performClick());
		// Writing the intent into a parcel throws if any extra cannot be written, so this checks
		// the image list a product page sends. The parcel is recycled straight after.
		Parcel parcel = Parcel.obtain();
		again.writeToParcel(parcel, 0);
		parcel.recycle();

		// Binds to the loopback address on port 0, so the system picks a free port. The server
		// starts only once its handler is in place.
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		try {
			// An image that cannot be fetched is passed over.
			Host.answer(null);
			TwoActivity failed = imagePage(images("http://api.example/upload/a.jpg")).get();
			ViewPager one = failed.findViewById(R.id.viewPager);
			assertTrue(Host.settle(() -> one.getAdapter() != null && one.getAdapter().getCount() == 1));
			// The screen closed while its images load starts no more of them; then a reply with no
			// image (204) says so.
			CountDownLatch hold = new CountDownLatch(1);
			// Each request blocks on the latch until the test releases it, then gets 204. A length
			// of -1 means the reply has no body.
			empty.createContext("/", exchange -> {
				try {
					hold.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				exchange.sendResponseHeaders(204, -1);
			});
			empty.start();
			// The http.proxyPort property is set to the stub server's port, and the image screens
			// below are built after it.
			System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
			ActivityController<TwoActivity> closed = imagePage(images("http://api.example/upload/a.jpg",
					"http://api.example/upload/b.jpg"));
			ViewPager none = closed.get().findViewById(R.id.viewPager);
			// The screen is destroyed while its first image request is held. Only then is the
			// request let go, so the reply arrives after the screen has gone.
			closed.pause().stop().destroy();
			hold.countDown();
			// The pager never gets an adapter, which shows the closed screen did nothing with the
			// late reply.
			assertFalse(Host.settle(() -> none.getAdapter() != null));

			// Old toasts are cleared so the check below can only match a toast raised by this
			// screen.
			ShadowToast.reset();
			TwoActivity nothing = imagePage(images("http://api.example/upload/a.jpg")).get();
			// With the 204 reply the screen reports 下载失败, yet its pager still gets an adapter.
			toast("下载失败");
			ViewPager blank = nothing.findViewById(R.id.viewPager);
			assertTrue(Host.settle(() -> blank.getAdapter() != null));
		} finally {
			empty.stop(0);
			Host.restore();
		}
	}

	@Test
	public void homeBannerCopesWithFailuresAndStopsWithItsScreen() throws Exception {
		try {
			// No network: the banner says it failed.
			Host.answer(null);
			Host.launch(BMainActivity.class);
			// With no reply at all the banner's failure toast shows.
			toast("活动信息获取失败");
			// An entry whose image cannot be fetched is passed over.
			Host.answer("{\"MesssageType\":\"OK\",\"Data\":[{\"ContentInfoId\":1,\"ContentTitle\":\"春季\","
					+ "\"ContentUrl\":\"http://app.example/a\",\"ImgUrl\":\"\"}]}");
			ViewPager one = Host.launch(BMainActivity.class).findViewById(R.id.testViewPager);
			assertTrue(Host.settle(() -> one.getAdapter() != null && one.getAdapter().getCount() == 1));
		} finally {
			Host.restore();
		}
		// Once the screen is gone, the banner no longer turns.
		ActivityController<BMainActivity> main = Robolectric.buildActivity(BMainActivity.class).setup();
		ViewPager banner = main.get().findViewById(R.id.testViewPager);
		assertTrue(Host.settle(() -> banner.getAdapter() != null));
		main.pause().stop().destroy();
		// A turn the banner had already posted before the screen went is let through first.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		int item = banner.getCurrentItem();
		// Over six seconds the main looper is idled every 50 ms, and the current item must never
		// change.
		long end = System.currentTimeMillis() + 6000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(item, banner.getCurrentItem());
			Thread.sleep(50);
		}
	}

	private static Intent company() {
		// The same extras go to each screen type started with it. companyId "1" is the company
		// whose products span two pages.
		return new Intent().putExtra("companyId", "1").putExtra("away", "0.75");
	}

	/** The load ends as a network failure: its toast shows and no loading dialog stays up. */
	private static void failed() {
		toast("网络连接异常");
		// Every dialog ever shown must be closed, not only the latest, so a second loading dialog
		// left up also fails the check.
		assertTrue(Host.settle(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));
		// Clearing toasts keeps the next failed() call from passing on this toast.
		ShadowToast.reset();
	}

	@Test
	public void productListsReportAMalformedReplyAsAFailure() throws Exception {
		try {
			Host.answer("<html>busy</html>");
			// Each of the three list screens starts while the malformed reply is in force and must
			// end its first load as a failure.
			for (Class<? extends Activity> type : Arrays.asList(BMainTenanceActivity.class, BRepairActivity.class,
					ZProductList.class)) {
				start(type, company());
				failed();
			}
		} finally {
			Host.restore();
		}
	}

	@Test
	public void productListsEndAFailedOrOfflinePullOrLoadAndKeepTheirRows() throws Exception {
		ZProductList products = start(ZProductList.class, company());
		ListView list = products.findViewById(R.id.product_list);
		shows(list, "市区代驾");
		BRepairActivity repair = Host.launch(BRepairActivity.class);
		ListView repairs = repair.findViewById(R.id.weixiu_xListView);
		shows(repairs, "更换电瓶");
		BMainTenanceActivity care = Host.launch(BMainTenanceActivity.class);
		ListView cares = care.findViewById(R.id.baoyang_xListView);
		shows(cares, "大保养套餐");
		try {
			Host.answer(null);
			// A load-more that fails leaves the page where it was: the next one loads page 2.
			footer(list).performClick();
			failed();
			outlived(products, list, 10, "加载更多");
			Host.restore();
			footer(list).performClick();
			assertTrue(Host.settle(() -> dataRows(list) == 12 && Host.rows(list).contains("洗车年卡")));
			Host.answer(null);
			// A failed pull after the full load keeps the twelve rows and leaves 没有更多了 in the
			// footer.
			Host.pull(list);
			failed();
			outlived(products, list, 12, "没有更多了");

			Host.pull(repairs);
			failed();
			outlived(repair, repairs, 6, "没有更多了");
			opens(BProductDetilsActivity.class, () -> tap(repairs, 1));

			// A filter whose request fails takes its loading dialog down.
			care.findViewById(R.id.button1).performClick();
			tap(popupList(R.id.bigclass), 0);
			failed();
			outlived(care, cares, 4, "没有更多了");
		} finally {
			Host.restore();
		}

		ConnectivityManager network = Host.network();
		// This offline state is not undone here. Each list is pulled and its footer clicked, and
		// neither may leave running text (正在) in the rows.
		shadowOf(network).setActiveNetworkInfo(null);
		for (ListView shown : Arrays.asList(list, repairs, cares)) {
			Host.pull(shown);
			footer(shown).performClick();
			assertTrue(Host.rows(shown).contains("下拉刷新"));
			assertFalse(Host.rows(shown).contains("正在"));
		}
		// Rows loaded earlier still open their product pages while offline.
		opens(BProductDetilsActivity.class, () -> tap(repairs, 1));
		opens(BProductDetilsActivity.class, () -> tap(cares, 1));
		// Closed, the maintenance list takes no more category broadcasts.
		Intent category = new Intent("message");
		// Counts the receivers registered for the "message" action before the extra screen is
		// built.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(category).size();
		// That screen registers and is then destroyed. An unchanged count shows its receiver was
		// removed when it closed.
		Robolectric.buildActivity(BMainTenanceActivity.class).setup().pause().stop().destroy();
		assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(category).size());
	}
}
