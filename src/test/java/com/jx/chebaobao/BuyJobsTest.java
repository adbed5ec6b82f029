/*
 * Drives the app's buying flow under Robolectric, from a product or deal page through checkout to
 * the order list, vouchers, payment choices, cancelling, rescheduling and reviews. Each test
 * starts signed in, then builds screens and reaches the next one through Host.follow after a
 * click. Helpers chain in a fixed order: buy opens checkout, pickDate must come before placeOrder,
 * and payWithVoucher combines them with the voucher screen and the payment dialog. Tests that use
 * Host.answer to swap in failing replies undo it with Host.restore in a finally block, so later
 * steps get normal replies again.
 */
package com.jx.chebaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.jx.chebaobao.activity.BCarticketActivity;
import com.jx.chebaobao.activity.BOnsaleDetilsActivity;
import com.jx.chebaobao.activity.BOrderDemandActivity;
import com.jx.chebaobao.activity.BOrderDemandDetails;
import com.jx.chebaobao.activity.BProductDetilsActivity;
import com.jx.chebaobao.activity.BZhiFuActivity;
import com.jx.chebaobao.activity.XEvaluationActivity;
import com.jx.chebaobao.activity.XProductEvaluation;
import com.jx.chebaobao.activity.XUseWashingVolumeActivity;
import com.jx.chebaobao.fragment.BMainActivity;

/** Buying: checkout, vouchers, paying, the product orders, reviews. */
@RunWith(RobolectricTestRunner.class)
public class BuyJobsTest {

	/**
	 * Runs before every test, so each test sees the orders of a signed-in user.
	 */
	@Before
	public void signIn() throws Exception {
		Host.signIn();
	}

	@Test
	public void placedOrderIsUnpaidInOrders() {
		// The deal page reads ActiveProductId, type and Away from the intent, all passed as
		// strings.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BOnsaleDetilsActivity.class)
				.putExtra("ActiveProductId", "3").putExtra("type", "onsale").putExtra("Away", "1.0");
		Activity deal = Robolectric.buildActivity(BOnsaleDetilsActivity.class, intent).setup().get();
		// The page counts as loaded once the price field xianjia has text, and only then is
		// payment tapped.
		assertTrue(Host.settle(() -> !Host.text(deal, R.id.xianjia).isEmpty()));
		deal.findViewById(R.id.payment).performClick();
		Activity pay = Host.follow();
		assertEquals("68.00", Host.text(pay, R.id.money));
		// A date must be set before placeOrder, or checkout only shows the missing-date toast, as
		// checkoutRefusesAMissingOrPastDate shows.
		pickDate(pay, 1);
		((EditText) pay.findViewById(R.id.desc)).setText("下午到店");
		placeOrder(pay);
		// Tab button2 is the one where these tests expect new unpaid (待付款) orders.
		String rows = Host.text(orders(R.id.button2));
		assertTrue(rows, rows.contains("打蜡特惠") && rows.contains("待付款") && rows.contains("68.00"));
	}

	@Test
	public void choosingVoucherTakesItsValueOffThePrice() {
		Activity pay = buy("5");
		pay.findViewById(R.id.xichequan).performClick();
		Activity vouchers = Host.follow();
		assertTrue(vouchers instanceof XUseWashingVolumeActivity);
		assertTrue(Host.settle(() -> Host.text(vouchers).contains("洗车抵用券")));
		click(vouchers, "洗车抵用券");
		// Robolectric does not deliver the voucher screen's result by itself, so it is handed back
		// before the price is read.
		returnTo(pay, vouchers);
		assertEquals("33.00", Host.text(pay, R.id.money));
		pickDate(pay, 1);
		placeOrder(pay);
		assertTrue(Host.text(orders(R.id.button2)).contains("33.00"));
	}

	@Test
	public void voucherCoveringThePriceIsPaidOffline() {
		payWithVoucher();
		assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
		// Tab button3 is where a paid order that still awaits its review (未评价) is expected.
		String paid = Host.text(orders(R.id.button3));
		assertTrue(paid, paid.contains("普通洗车") && paid.contains("未评价"));
	}

	@Test
	public void paymentServiceLeavesOrderUnpaid() {
		Activity pay = buy("3");
		pickDate(pay, 2);
		placeOrder(pay);
		pay.findViewById(R.id.zhifubtn).performClick();
		choose("支付宝支付");
		// Choosing Alipay finishes checkout, and the next screen followed is the payment demo
		// screen showing the amount.
		assertTrue(pay.isFinishing());
		Activity alipay = Host.follow();
		assertTrue(alipay instanceof PayDemoActivity);
		assertTrue(Host.text(alipay).contains("260.00"));
		click(alipay, "确认支付");
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		// A payment that was not completed leaves the order under button2 and keeps it out of
		// button3.
		String unpaid = Host.text(orders(R.id.button2));
		assertTrue(unpaid, unpaid.contains("更换前刹车片"));
		assertFalse(Host.text(orders(R.id.button3)).contains("更换前刹车片"));
	}

	@Test
	public void cancellingFromTheOrderDetails() {
		Activity pay = buy("4");
		pickDate(pay, 1);
		placeOrder(pay);
		Activity details = openFirstRow(orders(R.id.button2));
		details.findViewById(R.id.quxiao).performClick();
		assertTrue(Host.settle(() -> details.isFinishing()));
		assertEquals("已取消", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.text(orders(R.id.button1)).contains("已取消"));
	}

	@Test
	public void changingTheAppointmentDateOfAnOrder() {
		Activity pay = buy("6");
		pickDate(pay, 1);
		placeOrder(pay);
		ListView list = orders(R.id.button2).findViewById(R.id.orderlist);
		// The tests take child 1 as the first order row and tap its own zhifubtn, which opens the
		// reschedule screen.
		list.getChildAt(1).findViewById(R.id.zhifubtn).performClick();
		Activity again = Host.follow();
		assertEquals(day(1), Host.text(again, R.id.select_time));
		pickDate(again, 3);
		again.findViewById(R.id.zhifubtn).performClick();
		// Submitting the new date brings up a dialog, and 取消 is chosen so the order stays unpaid.
		assertTrue(Host.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		choose("取消");
		Activity details = openFirstRow(orders(R.id.button2));
		// The new date must also reach the order details, in the same yyyy-M-d form that day
		// builds.
		assertTrue(Host.settle(() -> day(3).equals(Host.text(details, R.id.time))));
	}

	@Test
	public void reviewReachesTheProductsEvaluations() {
		payWithVoucher();
		ListView list = orders(R.id.button3).findViewById(R.id.orderlist);
		list.getChildAt(1).findViewById(R.id.pingjia).performClick();
		Activity review = Host.follow();
		assertTrue(review instanceof XProductEvaluation);
		((RadioButton) review.findViewById(R.id.Overall_score3)).setChecked(true);
		((EditText) review.findViewById(R.id.etProduct_evaluation)).setText("泡沫很足，下次再来");
		review.findViewById(R.id.submit_product_evaluation).performClick();
		assertTrue(Host.settle(() -> review.isFinishing()));
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// The review is checked in two places: the product page's evaluation list and the company
		// page's evaluation list behind next.
		Activity product = product("1");
		product.findViewById(R.id.relativeout).performClick();
		Activity evaluations = Host.follow();
		assertTrue(evaluations instanceof XEvaluationActivity);
		assertTrue(Host.settle(() -> Host.text(evaluations).contains("泡沫很足，下次再来")));
		product.findViewById(R.id.business_name).performClick();
		Activity company = Host.follow();
		// next is tapped only once the company page has shown it.
		assertTrue(Host.settle(() -> company.findViewById(R.id.next).isShown()));
		company.findViewById(R.id.next).performClick();
		Activity companyEvaluations = Host.follow();
		assertTrue(Host.settle(() -> Host.text(companyEvaluations).contains("泡沫很足，下次再来")));
	}

	@Test
	public void checkoutRefusesAMissingOrPastDate() {
		Activity pay = buy("2");
		pay.findViewById(R.id.dingdan).performClick();
		assertEquals("请选择预约时间！", ShadowToast.getTextOfLatestToast());
		// Yesterday is one day before today, so checkout refuses it even though the picker
		// accepted it.
		pickDate(pay, -1);
		pay.findViewById(R.id.dingdan).performClick();
		assertEquals("预约时间不能小于当前时间，请重新选择！", ShadowToast.getTextOfLatestToast());
		// placeOrder treats a visible zhifubtn as success, so GONE here shows that no order was
		// placed.
		assertEquals(View.GONE, pay.findViewById(R.id.zhifubtn).getVisibility());
	}

	/** A car wash bought with the 25 yuan voucher, which leaves 0 to pay, so it is paid at once. */
	private static void payWithVoucher() {
		Activity pay = buy("1");
		pay.findViewById(R.id.xichequan).performClick();
		Activity vouchers = Host.follow();
		assertTrue(Host.settle(() -> Host.text(vouchers).contains("洗车抵用券")));
		click(vouchers, "洗车抵用券");
		returnTo(pay, vouchers);
		assertEquals("0.00", Host.text(pay, R.id.money));
		pickDate(pay, 0);
		placeOrder(pay);
		pay.findViewById(R.id.zhifubtn).performClick();
		choose("0元支付");
		assertTrue(Host.settle(() -> pay.isFinishing()));
	}

	/** The product's page, loaded. */
	private static Activity product(String productId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BProductDetilsActivity.class)
				.putExtra("ProductId", productId).putExtra("type", "product").putExtra("Away", "1.0");
		Activity product = Robolectric.buildActivity(BProductDetilsActivity.class, intent).setup().get();
		assertTrue(Host.settle(() -> !Host.text(product, R.id.xianjia).isEmpty()));
		return product;
	}

	/** Opens the product's page and taps buy: the checkout screen. */
	private static Activity buy(String productId) {
		Activity product = product(productId);
		product.findViewById(R.id.paymet).performClick();
		Activity pay = Host.follow();
		assertTrue(pay instanceof BZhiFuActivity);
		return pay;
	}

	/**
	 * Formats today plus an offset the way the screens show dates, with no leading zeros, so a
	 * ninth month prints as 9 and not 09; Calendar.add carries the offset across month and year
	 * ends.
	 */
	private static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("yyyy-M-d").format(c.getTime());
	}

	/** Picks a day in the appointment date picker. */
	private static void pickDate(Activity pay, int fromToday) {
		// Tapping select_time is expected to open a DatePickerDialog as the latest dialog.
		pay.findViewById(R.id.select_time).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		// Calendar.MONTH is zero-based, and so is updateDate's month, so it is passed as it is.
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition is already true and the result is ignored, so the call is made only for
		// what Host.settle does before it checks.
		Host.settle(() -> true);
		assertEquals(day(fromToday), Host.text(pay, R.id.select_time));
	}

	private static void placeOrder(Activity pay) {
		pay.findViewById(R.id.dingdan).performClick();
		// Order placement counts as finished once zhifubtn is visible, which it is not before a
		// successful reply.
		assertTrue(Host.settle(() -> pay.findViewById(R.id.zhifubtn).getVisibility() == View.VISIBLE));
	}

	/** 我的 → 服务订单, on the tab given, loaded. */
	private static Activity orders(int tab) {
		BMainActivity main = Robolectric.buildActivity(BMainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		Host.settle(() -> main.findViewById(R.id.fuwu_rel) != null);
		main.findViewById(R.id.fuwu_rel).performClick();
		Activity orders = Host.follow();
		assertTrue(orders instanceof BOrderDemandActivity);
		ListView list = orders.findViewById(R.id.orderlist);
		// The list is awaited twice: once for the first load and again after switching to the
		// requested tab.
		assertTrue(Host.settle(() -> loaded(list)));
		orders.findViewById(tab).performClick();
		assertTrue(Host.settle(() -> loaded(list)));
		return orders;
	}

	/** The list has its rows and its end line. */
	private static boolean loaded(ListView list) {
		// Rows alone are not enough; the latest dialog, taken as the loading dialog, must also be
		// closed.
		return list.getChildCount() > 0 && !ShadowDialog.getLatestDialog().isShowing();
	}

	private static Activity openFirstRow(Activity orders) {
		ListView list = orders.findViewById(R.id.orderlist);
		// Position 1 matches child 1, the row these tests treat as the newest order.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Activity details = Host.follow();
		assertTrue(details instanceof BOrderDemandDetails);
		// The details count as loaded once the order number has text.
		assertTrue(Host.settle(() -> !Host.text(details, R.id.ordernum).isEmpty()));
		return details;
	}

	/** Taps the row of the shown CommunalDialog with this label. */
	private static void choose(String label) {
		// The dialog may appear only after a reply, so the test waits until its content_list
		// exists.
		assertTrue(Host.settle(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.content_list) != null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.content_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are compared with equals, so the label must match an item exactly; a partial
			// match does not count.
			if (label.equals(list.getAdapter().getItem(i))) {
				// No row view is passed, and the position is also used as the id.
				list.performItemClick(null, i, i);
				return;
			}
		}
		// A missing label fails the test instead of clicking nothing.
		throw new AssertionError("no " + label);
	}

	/** Taps the view whose text holds this. */
	private static void click(Activity activity, String label) {
		// The search starts at the decor view, so anything in the window, list rows included, can
		// match.
		View found = find(activity.getWindow().getDecorView(), label);
		assertTrue("no " + label, found != null);
		found.performClick();
	}

	private static View find(View view, String label) {
		// Buttons are TextViews too, and a substring match is enough, so the first view in
		// depth-first order whose text holds the label wins, and a parent is checked before its
		// children.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(label)) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Hands the finished screen's result back to the screen that asked for it. */
	private static void returnTo(Activity caller, Activity callee) {
		assertTrue(callee.isFinishing());
		// Robolectric's receiveResult matches callee's intent to the caller's earlier request and
		// calls the caller's onActivityResult with the result code and data that callee set.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}

	@Test
	public void checkoutOutlivesFailedReplies() throws Exception {
		Activity pay = buy("1");
		pay.findViewById(R.id.xichequan).performClick();
		Activity vouchers = Host.follow();
		assertTrue(Host.settle(() -> Host.text(vouchers).contains("洗车抵用券")));
		click(vouchers, "洗车抵用券");
		returnTo(pay, vouchers);
		pickDate(pay, 0);
		// Placing the order with reply x must close the loading dialog and leave zhifubtn hidden;
		// after restore the same order goes through.
		try {
			Host.answer("x");
			pay.findViewById(R.id.dingdan).performClick();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(Host.settle(() -> !loading.isShowing()));
		} finally {
			Host.restore();
		}
		assertEquals(View.GONE, pay.findViewById(R.id.zhifubtn).getVisibility());
		placeOrder(pay);
		// Both a reply of x and a null reply to the zero-price payment must end in the 支付异常！
		// toast.
		for (String reply : new String[] { "x", null }) {
			try {
				Host.answer(reply);
				// Clearing toasts keeps the previous round's identical toast from passing the
				// check.
				ShadowToast.reset();
				pay.findViewById(R.id.zhifubtn).performClick();
				choose("0元支付");
				assertTrue(Host.settle(() -> "支付异常！".equals(ShadowToast.getTextOfLatestToast())));
			} finally {
				Host.restore();
			}
		}
	}

	@Test
	public void failedDateChangeOffersNoPayment() throws Exception {
		Activity pay = buy("6");
		pickDate(pay, 1);
		placeOrder(pay);
		ListView list = orders(R.id.button2).findViewById(R.id.orderlist);
		list.getChildAt(1).findViewById(R.id.zhifubtn).performClick();
		Activity again = Host.follow();
		pickDate(again, 2);
		again.findViewById(R.id.zhifubtn).performClick();
		choose("取消");
		// After each failed reply the latest dialog must still be the loading one, so no
		// payment-choice dialog was opened.
		for (String reply : new String[] { null, "x" }) {
			try {
				Host.answer(reply);
				again.findViewById(R.id.zhifubtn).performClick();
				Dialog loading = ShadowDialog.getLatestDialog();
				assertTrue(Host.settle(() -> !loading.isShowing()));
				assertSame(loading, ShadowDialog.getLatestDialog());
			} finally {
				Host.restore();
			}
		}
	}

	@Test
	public void ordersOutliveFailedReplies() throws Exception {
		Activity pay = buy("4");
		pickDate(pay, 1);
		placeOrder(pay);
		Activity orders = orders(R.id.button2);
		ListView list = orders.findViewById(R.id.orderlist);
		try {
			// With null replies the pull-to-refresh must return from 正在刷新... to 下拉刷新, and
			// fillvalues must become visible.
			Host.answer(null);
			TextView tips = list.findViewById(R.id.head_tipsTextView);
			Host.pull(list);
			assertEquals("正在刷新...", tips.getText().toString());
			list.performItemClick(list.getChildAt(1), 1, 0);
			Activity details = Host.follow();
			assertTrue(details instanceof BOrderDemandDetails);
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(Host.settle(() -> !loading.isShowing()));
			details.findViewById(R.id.zhifu).performClick();
			// The test expects Host.next to give null here: tapping zhifu on details that failed
			// to load opens no screen.
			assertEquals(null, Host.next());
			assertTrue(Host.settle(() -> "下拉刷新".equals(tips.getText().toString())));
			assertEquals(View.VISIBLE, orders.findViewById(R.id.fillvalues).getVisibility());
			Host.restore();
			// Host.restore runs before the second answer so reply x replaces the null replies, and
			// again in finally in case an assertion fails.
			Host.answer("x");
			ShadowToast.reset();
			orders.findViewById(R.id.button3).performClick();
			assertTrue(Host.settle(() -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			Host.restore();
		}
	}

	@Test
	public void scratchCardWithoutServerClosesItsDialog() throws Exception {
		try {
			// Opening the scratch-card screen with null replies must still close its loading
			// dialog.
			Host.answer(null);
			Host.launch(BCarticketActivity.class);
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(Host.settle(() -> !loading.isShowing()));
		} finally {
			Host.restore();
		}
	}

}
