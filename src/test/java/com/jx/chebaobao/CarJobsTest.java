/*
 * Drives the car picker and the car library through Robolectric activities against the backend
 * that Host starts, then checks what the screens show and what EApplication holds. Each step acts
 * on a view, waits with Host.settle while the app's background work lands on the main looper, and
 * uses Host.follow to start whatever activity the app queued next. The private helpers pick and
 * click find a list row by its visible text, so a flow reads as a chain of brand, line, paragraph
 * and model screens. Tests that change the backend's replies with Host.answer undo it with
 * Host.restore in a finally block.
 */
package com.jx.chebaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.jx.chebaobao.activity.BBrandActivity;
import com.jx.chebaobao.activity.BCarLineActivity;
import com.jx.chebaobao.activity.BCarModelActivity;
import com.jx.chebaobao.activity.BParagraphActivity;
import com.jx.chebaobao.activity.XLoginActivity;
import com.jx.chebaobao.activity.XMyModelLibraryActivity;
import com.jx.chebaobao.fragment.BMainActivity;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.utils.SideBar;

@RunWith(RobolectricTestRunner.class)
public class CarJobsTest {

	@Test
	public void newCustomerPicksModelThroughFourScreens() {
		Host.startBackend();
		String mobile = Host.newMobile();
		// The account is registered directly through WebResponse so the login screen has a
		// customer to accept; the password typed below must match this one.
		WebResponse.getRegister(mobile, "123456", "", "");
		Activity login = Host.launch(XLoginActivity.class);
		((EditText) login.findViewById(R.id.login_name)).setText(mobile);
		((EditText) login.findViewById(R.id.pass_word)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		// The login screen finishing is the sign that the login reply arrived; settle polls for up
		// to ten seconds, running the main looper between checks.
		assertTrue(Host.settle(() -> login.isFinishing()));
		// A new customer with no car is expected to land on the brand picker.
		Activity brand = Host.follow();
		assertTrue(brand instanceof BBrandActivity);
		Activity line = pick(brand, R.id.brandlistview, "大众");
		Activity paragraph = pick(line, R.id.childcategory, "速腾");
		Activity model = pick(paragraph, R.id.paragraph_list, "2016款");
		// The model screen is clicked rather than picked, because choosing a model finishes it
		// instead of opening another picker.
		click(model, R.id.carmodel_list, "1.4TSI 自动豪华型");
		assertTrue(Host.settle(() -> model.isFinishing()));
		// Host.next takes the queued intent without starting it, so the main screen is checked by
		// class name only.
		assertEquals(BMainActivity.class.getName(), Host.next().getComponent().getClassName());
		// Every earlier picker screen must close once a model is chosen, so going back does not
		// return into the picker.
		assertTrue(brand.isFinishing() && line.isFinishing() && paragraph.isFinishing());
		// The chosen model becomes the current car; 3003 is the id the backend gives that model.
		assertEquals("3003", EApplication.getCarModelId());
		ListView cars = Host.launch(XMyModelLibraryActivity.class).findViewById(R.id.myModelListview);
		assertTrue(Host.settle(() -> cars.getAdapter() != null));
		// Host.rows joins each visible, non-empty TextView of every row with a newline, so this
		// string is the single saved car: brand, model line and the default marker.
		assertEquals("大众\n速腾 2016款 1.4TSI 自动豪华型\n默认车型\n", Host.rows(cars));
	}

	@Test
	public void brandsSortByPinyinUnderLettersAndFilterByNameOrPinyin() {
		Host.startBackend();
		Activity brand = Host.launch(BBrandActivity.class);
		ListView list = brand.findViewById(R.id.brandlistview);
		// Waiting for the last brand means the whole list has loaded before its rows are compared.
		assertTrue(Host.settle(() -> row(list, "现代") >= 0));
		// Brands sort by pinyin, each letter shown above the first brand of its section.
		assertEquals("A\n奥迪\nB\n宝骏\n宝马\n本田\nD\n大众\nF\n丰田\nX\n现代\n", Host.rows(list));
		SideBar bar = brand.findViewById(R.id.sidrbar);
		// The touch lands in the middle of the fourth of 27 equal slots on the bar, which the test
		// expects to be D.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 3.5f / 27, 0));
		assertEquals("D", ((TextView) brand.findViewById(R.id.dialog)).getText().toString());
		// The adapter holds one item per brand (seven, see the empty search below) and the letter
		// lives inside the first row of its section, so D selects position 4, the brand under it.
		assertEquals(4, list.getSelectedItemPosition());
		EditText search = brand.findViewById(R.id.textview_lbs_address);
		search.setText("宝");
		// A search matches names by substring: two brands contain this character.
		assertEquals("B\n宝骏\n宝马\n", Host.rows(list));
		search.setText("ben");
		// Latin input matches the brand's pinyin instead.
		assertEquals("B\n本田\n", Host.rows(list));
		search.setText("");
		// Clearing the search brings back all seven brands; letters add no items of their own.
		assertEquals(7, list.getAdapter().getCount());
		search.setText("da");
		// With this search the first filtered row is the D brand, so position 0 picks it and the
		// next screen shows it in its brand view.
		list.performItemClick(null, 0, 0);
		assertEquals("大众", ((TextView) Host.follow().findViewById(R.id.brand)).getText().toString());
	}

	@Test
	public void libraryFromMePageAddsCarThroughPickerAndSetsDefault() throws Exception {
		String customer = Host.signIn();
		// Model 1001 is saved beforehand so the picker later meets a car the library already
		// holds.
		WebResponse.GetAddCarVersion(customer, "1001", EApplication.getCustomerName(), "", "", "");
		Activity library = library();
		library.findViewById(R.id.btnAdd_model).performClick();
		// The add button closes the library; it comes back only after a model is chosen.
		assertTrue(library.isFinishing());
		Activity brand = Host.follow();
		Activity model = pick(pick(pick(brand, R.id.brandlistview, "奥迪"), R.id.childcategory, "A4L"), R.id.paragraph_list, "2016款");
		click(model, R.id.carmodel_list, "35 TFSI 自动标准型");
		// Choosing a model already in the library shows a toast and keeps the model screen open.
		assertTrue(Host.settle(() -> "该车型已存在".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(model.isFinishing());
		click(model, R.id.carmodel_list, "45 TFSI quattro 运动型");
		assertTrue(Host.settle(() -> model.isFinishing()));
		Activity back = Host.follow();
		assertTrue(back instanceof XMyModelLibraryActivity && brand.isFinishing());
		// The newly added model becomes the current car.
		assertEquals("1002", EApplication.getCarModelId());
		ListView list = back.findViewById(R.id.myModelListview);
		String quattro = "奥迪\nA4L 2016款 45 TFSI quattro 运动型\n";
		// The new car carries the default marker and is listed second, after the one saved first.
		assertTrue(Host.settle(() -> Host.rows(list).equals(AUDI + quattro + "默认车型\n")));

		list.performItemClick(null, 0, 0);
		// Item 0 of the row's dialog makes that car the default; item 1 deletes it, as the next
		// test uses.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(Host.settle(() -> Host.rows(list).equals(AUDI + "默认车型\n" + quattro)));
		assertEquals("默认车型修改成功", ShadowToast.getTextOfLatestToast());
		// The current car id follows the default, back to 1001.
		assertEquals("1001", EApplication.getCarModelId());
		// A later change whose reply does not parse fails, though the one before it succeeded.
		try {
			// Every request now gets this HTML body with status 200, a reply that does not parse
			// as JSON.
			Host.answer("<html>busy</html>");
			list.performItemClick(null, 1, 1);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			assertTrue(Host.settle(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast())));
			// The failed change leaves the current car as it was.
			assertEquals("1001", EApplication.getCarModelId());
		} finally {
			// Restoring the backend port keeps later tests in the same JVM reaching the backend.
			Host.restore();
		}
	}

	@Test
	public void onlyCarThatIsNotDefaultCanBeDeleted() throws JSONException {
		String customer = Host.signIn();
		WebResponse.GetAddCarVersion(customer, "1001", EApplication.getCustomerName(), "", "", "");
		WebResponse.GetAddCarVersion(customer, "2001", EApplication.getCustomerName(), "", "", "");
		String bmw = "宝马\n3系 2016款 320Li 时尚型\n";
		ListView list = library().findViewById(R.id.myModelListview);
		// Row 1 is the default car, the one added last; the delete item on it is refused with a
		// toast.
		list.performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("默认车型不能删除！", ShadowToast.getTextOfLatestToast());
		// Row 0 is not the default, so deleting it leaves only the other car, still default.
		list.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(Host.settle(() -> Host.rows(list).equals(bmw + "默认车型\n")));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickerAndLibraryGetOverAFailedOrMalformedReply() throws Exception {
		Host.signIn();
		Activity model = pick(pick(pick(Host.launch(BBrandActivity.class), R.id.brandlistview, "奥迪"), R.id.childcategory, "A4L"),
				R.id.paragraph_list, "2016款");
		try {
			// An empty JSON object parses but holds none of the expected fields; the test expects
			// the app to answer it with the existing-model toast and keep the screen open.
			Host.answer("{}");
			click(model, R.id.carmodel_list, "35 TFSI 自动标准型");
			assertTrue(Host.settle(() -> "该车型已存在".equals(ShadowToast.getTextOfLatestToast())));
			assertFalse(model.isFinishing());
			Host.restore();

			// With no body every request goes to a closed port, as when the network fails.
			Host.answer(null);
			Activity brand = Host.launch(BBrandActivity.class);
			SideBar bar = brand.findViewById(R.id.sidrbar);
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 3.5f / 27, 0));
			// Touching the side bar before any brand loads must not throw, and the loading dialog
			// must close once the request fails.
			assertTrue(Host.settle(() -> !ShadowDialog.getLatestDialog().isShowing()));
			((EditText) brand.findViewById(R.id.textview_lbs_address)).setText("da");
			for (Class<? extends Activity> screen : Arrays.asList(BCarLineActivity.class, BParagraphActivity.class,
					BCarModelActivity.class, XMyModelLibraryActivity.class)) {
				// Each screen gets the type extra it reads and must close its loading dialog after
				// the failed request; the screen's name is the assertion message.
				Robolectric.buildActivity(screen, new Intent().putExtra("type", "CheKu")).setup();
				assertTrue(screen.getSimpleName(), Host.settle(() -> !ShadowDialog.getLatestDialog().isShowing()));
			}
		} finally {
			Host.restore();
		}
	}

	/**
	 * The library rows of car 1001 as Host.rows renders them.
	 */
	private static final String AUDI = "奥迪\nA4L 2016款 35 TFSI 自动标准型\n";

	/** The 我的 tab of the main screen, its 我的车库 row, and the library once loaded. */
	private static Activity library() {
		// Tab 3 is the fourth tab; 100 ms on the main looper let it show before its car row is
		// clicked.
		BMainActivity main = Robolectric.buildActivity(BMainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		Host.pass(Duration.ofMillis(100));
		main.findViewById(R.id.mycar_rel).performClick();
		Activity library = Host.follow();
		assertTrue(library instanceof XMyModelLibraryActivity);
		ListView list = library.findViewById(R.id.myModelListview);
		assertTrue(Host.settle(() -> list.getAdapter() != null));
		return library;
	}

	/** Clicks the row that shows text and follows to the screen it opens. */
	private static Activity pick(Activity screen, int listId, String text) {
		click(screen, listId, text);
		return Host.follow();
	}

	/** Waits for the screen's list to show text and clicks that row. */
	private static void click(Activity screen, int listId, String text) {
		ListView list = screen.findViewById(listId);
		// The settle result is the only wait, so a row that never appears fails with its text as
		// message.
		assertTrue(text, Host.settle(() -> row(list, text) >= 0));
		// The position is looked up again because the supplier's result is not kept.
		int position = row(list, text);
		list.performItemClick(null, position, position);
	}

	/**
	 * Returns the first adapter position whose row view contains text, or -1 with no adapter or no
	 * match; rows are built through getView, so rows off screen count too.
	 */
	private static int row(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (Host.text(adapter.getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

}
