/*
 * Drives the request, quote, order and recording screens against the backend that Host starts,
 * then reads what the backend stored through the app's own WebResponse calls. Before each test a
 * customer is signed in, external storage is marked mounted and the media store provider is
 * started, as the photo screens write camera output there and scan it. Helpers act as user and
 * device would: takePhoto and shoot answer the camera intent with a small JPEG, pickFromAlbum
 * serves one picture through Album, record holds the record button and writes the clip file, and
 * latestRequirement fetches the newest stored request. Failure tests aim requests at a fixed reply
 * or at no server with Host.answer, or take the network away through the connectivity shadow, and
 * undo both in finally blocks.
 */
package com.jx.chebaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.KeyEvent;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import com.jx.chebaobao.activity.BDemandActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.jx.chebaobao.activity.BAccidentActivity;
import com.jx.chebaobao.activity.BConsultationActivity;
import com.jx.chebaobao.activity.BInsuranceActivity;
import com.jx.chebaobao.activity.BRescueActivity;
import com.jx.chebaobao.activity.BSchemeOrderActivity;
import com.jx.chebaobao.activity.BSchemeOrderDetasils;
import com.jx.chebaobao.activity.RequestAndQuotation_Image;
import com.jx.chebaobao.activity.RequestAndQuotation_Map;
import com.jx.chebaobao.activity.XLipeiActivity;
import com.jx.chebaobao.activity.XOfferActivity;
import com.jx.chebaobao.activity.XProductEvaluation;
import com.jx.chebaobao.activity.XShiGuActivity;
import com.jx.chebaobao.activity.ZCompanyInfo;
import com.jx.chebaobao.activity.ZPhoto;
import com.jx.chebaobao.fragment.BMainActivity;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.viewtool.SaveImage;
import com.telrovo.upload.UploadFiles;

@RunWith(RobolectricTestRunner.class)
public class RequestJobsTest {

	/**
	 * The signed-in customer's id, which latestRequirement and chosenQuote send to the backend.
	 */
	private String customer;

	@Before
	public void signIn() throws Exception {
		// Mounted storage lets the app write photos and clips under the external directory; the
		// media store answers the scan that the camera's output Uri needs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.startMediaStore();
		customer = Host.signIn();
	}

	@Test
	public void textRequestWithPhotoReachesBackend() throws Exception {
		Activity demand = Host.launch(BDemandActivity.class);
		GridView types = demand.findViewById(R.id.demand_gridview);
		// Grid position 5 opens the photo request screen whose request the backend stores with the
		// question type checked below.
		shadowOf(types).performItemClick(5);
		Activity request = Host.follow();
		assertTrue(request instanceof RequestAndQuotation_Image);
		takePhoto(request);

		// The keyboard button switches to text input; send_btn moves the typed text into the
		// request before up submits it.
		request.findViewById(R.id.jianpanshuru).performClick();
		((EditText) request.findViewById(R.id.editText)).setText("车门异响");
		request.findViewById(R.id.send_btn).performClick();
		request.findViewById(R.id.up).performClick();
		assertTrue(Host.settle(request::isFinishing));
		assertEquals("发送成功，请等待附近商家响应", ShadowToast.getTextOfLatestToast());

		JSONObject info = latestRequirement();
		assertEquals("其他需求", info.getString("QuestionType"));
		assertEquals("车门异响", info.getString("RequirementsDescribe"));
		// The photo is uploaded before the request, so the stored image entry holds the upload
		// URL; the list key is spelled as the backend returns it.
		assertTrue(info.getJSONArray("IamgeList").getJSONObject(0).getString("RequirementsImage")
				.startsWith("http://api.carcare.example/upload/"));
	}

	@Test
	public void photoRemovedInZPhotoStaysRemoved() throws Exception {
		Activity demand = Host.launch(BDemandActivity.class);
		shadowOf((GridView) demand.findViewById(R.id.demand_gridview)).performItemClick(3);
		Activity request = Host.follow();
		takePhoto(request);
		request.findViewById(R.id.addImage).performClick();
		ZPhoto photo = (ZPhoto) Host.follow();
		GridView grid = photo.findViewById(R.id.gridphoto);
		// With one photo taken the grid has two cells; deleting the photo must leave one.
		assertEquals(2, grid.getAdapter().getCount());
		grid.getChildAt(0).findViewById(R.id.del).performClick();
		// 100 ms let the grid lay out again before its children are counted.
		Host.pass(Duration.ofMillis(100));
		assertEquals(1, grid.getChildCount());
		photo.findViewById(R.id.sure).performClick();
		assertTrue(Host.settle(photo::isFinishing));

		// Reopening ZPhoto must show the reduced grid, so the removal reached the selection the
		// request screen keeps.
		request.findViewById(R.id.addImage).performClick();
		photo = (ZPhoto) Host.follow();
		assertEquals(1, ((GridView) photo.findViewById(R.id.gridphoto)).getAdapter().getCount());
	}

	@Test
	public void voiceRequestFromMapReachesBackend() throws Exception {
		Activity demand = Host.launch(BDemandActivity.class);
		// Position 0 opens the map request screen.
		shadowOf((GridView) demand.findViewById(R.id.demand_gridview)).performItemClick(0);
		Activity request = Host.follow();
		assertTrue(request instanceof RequestAndQuotation_Map);
		BaiduMap map = ((MapView) request.findViewById(R.id.bmp)).getMap();
		// Markers appear once the shop list has loaded, so the map is ready before recording.
		assertTrue(Host.settle(() -> !map.getMarkers().isEmpty()));

		File clip = record(request);
		// The clip is registered with ShadowMediaPlayer as 1000 ms long, so playing it does not
		// fail on an unknown data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new MediaInfo(1000, 0));
		request.findViewById(R.id.playvoice).performClick();
		// While playing, the play view shows the luyin drawable.
		assertEquals(R.drawable.luyin, shadowOf(request.findViewById(R.id.paly).getBackground()).getCreatedFromResId());
		request.findViewById(R.id.up).performClick();
		assertTrue(Host.settle(request::isFinishing));

		JSONObject info = latestRequirement();
		assertEquals("维修报价", info.getString("QuestionType"));
		assertEquals(EApplication.getPosition(), info.getString("CurrentLocation"));
		// The clip uploads first, so VoiceUrl is an upload URL ending in digits and .mp3.
		assertTrue(info.getString("VoiceUrl").matches("http://api.carcare.example/upload/\\d+\\.mp3"));
	}

	/**
	 * The h900dp qualifier gives a taller screen, so more list rows are laid out as children to
	 * click.
	 */
	@Test
	@Config(qualifiers = "h900dp")
	public void quoteOfTextRequestOrderedAndPaidAtShop() throws Exception {
		// Publishes a request of type 3 through the app's call, so the requirement tab has a row
		// with quotes.
		WebResponse.QuickReleaseRequirment("", "", 3, "换机油");
		BMainActivity main = Host.launch(BMainActivity.class);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		assertTrue(Host.settle(() -> main.findViewById(R.id.schemeListview) != null));
		ListView requirements = main.findViewById(R.id.schemeListview);
		// Item 0 is the list's refresh header, so more than two items means requirement rows are
		// present and item 1 is the newest one.
		assertTrue(Host.settle(() -> requirements.getAdapter().getCount() > 2));
		shadowOf(requirements).performItemClick(1);
		Activity offer = Host.follow();
		ListView quotes = offer.findViewById(R.id.offerListview);
		assertTrue(Host.settle(() -> quotes.getAdapter() != null && quotes.getAdapter().getCount() > 0));
		assertTrue(Host.text(offer).contains("换机油"));
		// The status text shows up only after 100 ms on the main looper.
		Host.pass(Duration.ofMillis(100));
		assertTrue(Host.text(offer).contains("待选择"));

		shadowOf(quotes).performItemClick(0);
		Activity details = Host.follow();
		TextView price = details.findViewById(R.id.ProgramPrice);
		assertTrue(Host.settle(() -> price.getText().length() > 0));
		details.findViewById(R.id.btnConfirm_purchase).performClick();
		Activity payment = Host.follow();
		payment.findViewById(R.id.llAppointment_time).performClick();
		Calendar today = Calendar.getInstance();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Today's date is chosen, so the appointment field starts with this year and a dash.
		picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView date = payment.findViewById(R.id.tvAppointment_time);
		assertTrue(Host.settle(() -> date.getText().toString().startsWith(today.get(Calendar.YEAR) + "-")));
		((EditText) payment.findViewById(R.id.etNote)).setText("上午到");
		payment.findViewById(R.id.xiadingdan).performClick();
		View confirm = payment.findViewById(R.id.btnOrderConfirm_purchase);
		assertTrue(Host.settle(() -> confirm.getVisibility() == View.VISIBLE));
		confirm.performClick();
		// The third payment choice is the one the test expects to complete the payment and close
		// the screen.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list)).performItemClick(2);
		assertTrue(Host.settle(payment::isFinishing));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		assertTrue(Host.settle(() -> main.findViewById(R.id.fangan_rel) != null));
		main.findViewById(R.id.fangan_rel).performClick();
		Activity orders = Host.follow();
		assertTrue(orders instanceof BSchemeOrderActivity);
		orders.findViewById(R.id.pingjiaa).performClick();
		// The reviews tab must list the paid order, showing the same program price as its details.
		assertTrue(Host.settle(() -> Host.text(orders).contains("未评价")));
		assertTrue(Host.text(orders).contains(price.getText()));
	}

	@Test
	@Config(qualifiers = "h900dp")
	public void schemeOrderPaidOpenedAndReviewed() throws Exception {
		// Leaves a program order waiting for payment, the state paymentChoices needs.
		JSONObject quote = chosenQuote();

		Activity orders = Host.launch(BSchemeOrderActivity.class);
		ListView list = orders.findViewById(R.id.scheme_orderlist);
		Activity payment = paymentChoices(orders);
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list)).performItemClick(2);
		assertTrue(Host.settle(payment::isFinishing));

		orders.findViewById(R.id.pingjiaa).performClick();
		assertTrue(Host.settle(() -> Host.text(orders).contains("未评价")));
		// Item 1 is the first order row after the refresh header.
		shadowOf(list).performItemClick(1);
		Activity details = Host.follow();
		String name = quote.getString("ProgramName");
		assertTrue(Host.settle(() -> Host.text(details).contains(name)));
		// Child 1 is the same order's row view; its review button opens the review screen.
		list.getChildAt(1).findViewById(R.id.scheme_pingjia).performClick();
		Activity review = Host.follow();
		((EditText) review.findViewById(R.id.etProduct_evaluation)).setText("准时，干净");
		review.findViewById(R.id.submit_product_evaluation).performClick();
		assertTrue(Host.settle(review::isFinishing));
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void consultationSendsItsQuestionType() throws Exception {
		Activity ask = Host.launch(BConsultationActivity.class);
		pickFromAlbum(ask);
		ask.findViewById(R.id.jianpanshuru).performClick();
		((EditText) ask.findViewById(R.id.editText)).setText("刹车时方向盘抖动");
		ask.findViewById(R.id.send_btn).performClick();
		GridView types = ask.findViewById(R.id.wenti);
		// The eight question types load in the background; submitting before picking one gives the
		// toast below.
		assertTrue(Host.settle(() -> types.getAdapter() != null && types.getAdapter().getCount() == 8));
		ask.findViewById(R.id.up).performClick();
		assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());
		shadowOf(types).performItemClick(0);
		ask.findViewById(R.id.up).performClick();
		assertTrue(Host.settle(ask::isFinishing));

		JSONObject info = latestRequirement();
		assertEquals("故障咨询", info.getString("QuestionType"));
		assertEquals("刹车时方向盘抖动", info.getString("RequirementsDescribe"));
		// The one album picture picked above is stored as the request's only image.
		assertEquals(1, info.getJSONArray("IamgeList").length());
	}

	@Test
	public void rescueRequestAndCompanyFromMap() throws Exception {
		Activity rescue = Host.launch(BRescueActivity.class);
		BaiduMap map = ((MapView) rescue.findViewById(R.id.bmp)).getMap();
		assertTrue(Host.settle(() -> !map.getMarkers().isEmpty()));
		// A marker click opens its info window, whose click opens the company screen.
		map.performMarkerClick(map.getMarkers().get(0));
		map.performInfoWindowClick();
		assertTrue(Host.follow() instanceof ZCompanyInfo);

		// One photo and one clip go with the request, matching the single image and the voice URL
		// checked below.
		takePhoto(rescue);
		record(rescue);
		rescue.findViewById(R.id.up).performClick();
		assertTrue(Host.settle(rescue::isFinishing));
		JSONObject info = latestRequirement();
		assertEquals("道路救援", info.getString("QuestionType"));
		assertEquals(1, info.getJSONArray("IamgeList").length());
		assertTrue(info.getString("VoiceUrl").endsWith(".mp3"));
	}

	@Test
	public void accidentRowsOpenTheirScreens() {
		BMainActivity main = Host.launch(BMainActivity.class);
		assertTrue(Host.settle(() -> main.findViewById(R.id.call_ima) != null));
		main.findViewById(R.id.call_ima).performClick();
		Activity accident = Host.follow();
		assertTrue(accident instanceof BAccidentActivity);
		accident.findViewById(R.id.kefu_rel).performClick();
		// The service row starts a call straight away; taking its intent leaves the queue empty
		// for the loop below.
		assertEquals(Intent.ACTION_CALL, shadowOf(accident).getNextStartedActivity().getAction());
		// Rows and the screens they open are paired by index.
		int[] rows = { R.id.guwen_rel, R.id.baoxian_rel, R.id.chcexian_ima, R.id.shigu_ima, R.id.jiuyuan_ima };
		Class<?>[] screens = { BConsultationActivity.class, BInsuranceActivity.class, XLipeiActivity.class,
				XShiGuActivity.class, BRescueActivity.class };
		for (int i = 0; i < rows.length; i++) {
			accident.findViewById(rows[i]).performClick();
			assertTrue(screens[i].isInstance(Host.follow()));
		}

		accident.findViewById(R.id.baoxian_ima).performClick();
		Activity insurers = Host.follow();
		shadowOf((ListView) insurers.findViewById(R.id.baoxian_listview)).performItemClick(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.settle(() -> shadowOf(insurers).peekNextStartedActivity() != null));
		Intent call = shadowOf(insurers).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel", call.getData().getScheme());
	}

	@Test
	public void requestTextStopsAt150Characters() {
		// The title and int type extras are what the photo and map request screens read.
		Intent type = new Intent().putExtra("titlename", "保养报价").putExtra("type", 3);
		Activity[] screens = { Host.launch(BRescueActivity.class), Host.launch(BConsultationActivity.class),
				Robolectric.buildActivity(RequestAndQuotation_Image.class, type).setup().get(),
				Robolectric.buildActivity(RequestAndQuotation_Map.class, type).setup().get() };
		for (Activity screen : screens) {
			EditText text = screen.findViewById(R.id.editText);
			text.setText("好".repeat(150));
			text.setSelection(150);
			// Text committed through the input connection passes the field's filters as typing
			// does; the 151st character is refused with a toast.
			text.onCreateInputConnection(new EditorInfo()).commitText("车", 1);
			assertEquals(screen.toString(), "好".repeat(150), text.getText().toString());
			assertEquals("输入字数超限,最多输入150字", ShadowToast.getTextOfLatestToast());
			// Resetting toasts lets the next screen's assertion see only its own.
			ShadowToast.reset();
			// A paste that lands several characters over keeps what fits, the cursor after it.
			text.setText("好".repeat(149));
			text.setSelection(149);
			text.onCreateInputConnection(new EditorInfo()).commitText("车门异响", 1);
			// 149 plus four pasted characters would be 153, so only the first pasted one fits,
			// making 150 with the cursor at the end.
			assertEquals(screen.toString(), "好".repeat(149) + "车", text.getText().toString());
			assertEquals(150, text.getSelectionEnd());
		}
	}

	@Test
	public void briefTapAfterATooShortTakeRecordsNothing() throws Exception {
		Intent type = new Intent().putExtra("titlename", "保养报价").putExtra("type", 3);
		Intent repair = new Intent().putExtra("titlename", "维修报价").putExtra("type", 1);
		ActivityController<?>[] screens = { Robolectric.buildActivity(BConsultationActivity.class).setup(),
				Robolectric.buildActivity(RequestAndQuotation_Image.class, type).setup(),
				Robolectric.buildActivity(BRescueActivity.class).setup(),
				Robolectric.buildActivity(RequestAndQuotation_Map.class, repair).setup() };
		for (ActivityController<?> screen : screens) {
			Activity request = (Activity) screen.get();
			View button = request.findViewById(R.id.startRecord);
			TextView seconds = request.findViewById(R.id.timer);
			// A long click starts recording and the immediate UP ends it, which the screen rejects
			// as too short.
			button.performLongClick();
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			assertEquals("录音时间太短，请重新录音", ShadowToast.getTextOfLatestToast());
			// The timer must move off 0 before the brief tap that follows.
			assertTrue(Host.settle(() -> !seconds.getText().toString().equals("0")));
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			// A down and up with no long press records nothing, so the play button stays hidden.
			assertEquals(View.GONE, request.findViewById(R.id.playvoice).getVisibility());

			// Closed, the screen's ticker ends.
			screen.destroy();
			// The screen's ticker thread is read by reflection; join waits at most 5 s for it to
			// stop after destroy.
			Thread ticker = (Thread) Host.field(request, "thread");
			ticker.join(5000);
			assertFalse(request.toString(), ticker.isAlive());
		}
	}

	@Test
	public void playTappedTwiceWithoutARecording() {
		// ASSERT makes any player call in a wrong state throw, so two taps on play with no clip
		// must not misuse the player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT));
		Intent type = new Intent().putExtra("titlename", "保养报价").putExtra("type", 3);
		Activity[] rescueAndMap = rescueAndMap();
		Activity[] screens = { Host.launch(BConsultationActivity.class),
				Robolectric.buildActivity(RequestAndQuotation_Image.class, type).setup().get(), rescueAndMap[0], rescueAndMap[1] };
		for (Activity screen : screens) {
			screen.findViewById(R.id.jianpanshuru).performClick();
			((EditText) screen.findViewById(R.id.editText)).setText("空调不凉");
			screen.findViewById(R.id.send_btn).performClick();
			screen.findViewById(R.id.playvoice).performClick();
			screen.findViewById(R.id.playvoice).performClick();
			// The typed text must still show after both taps.
			assertEquals("空调不凉", Host.text(screen, R.id.typeValues));
		}
	}

	@Test
	public void volumeKeyKeepsThePickedImages() throws Exception {
		Intent type = new Intent().putExtra("titlename", "保养报价").putExtra("type", 3);
		Activity[] screens = { Host.launch(BConsultationActivity.class),
				Robolectric.buildActivity(RequestAndQuotation_Image.class, type).setup().get() };
		for (Activity screen : screens) {
			takePhoto(screen);
			// SaveImage.Files holds the picked images in order; the last entry is the photo just
			// taken.
			File picked = SaveImage.Files.get(SaveImage.Files.size() - 1);
			// Pressing volume down must not delete the picked file.
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
			assertTrue(picked.exists());
		}
	}

	@Test
	public void voiceTaskUploadsTheClipItIsGiven() throws Exception {
		Intent type = new Intent().putExtra("titlename", "保养报价").putExtra("type", 3);
		Activity text = Robolectric.buildActivity(RequestAndQuotation_Image.class, type).setup().get();
		text.findViewById(R.id.jianpanshuru).performClick();
		((EditText) text.findViewById(R.id.editText)).setText("换雨刮");
		text.findViewById(R.id.send_btn).performClick();
		text.findViewById(R.id.up).performClick();
		assertTrue(Host.settle(text::isFinishing));

		// A fresh screen, so the voice request starts with nothing of the text request.
		Activity voice = Robolectric.buildActivity(RequestAndQuotation_Image.class, type).setup().get();
		File clip = new File(Environment.getExternalStorageDirectory(), "JX/live.mp3");
		clip.getParentFile().mkdirs();
		Files.write(clip.toPath(), new byte[] { 4, 5, 6 });
		// The upload task is called with the clip's path and the screen; success finishes the
		// screen.
		UploadFiles.StartVoiceTask(clip.getPath(), voice);
		assertTrue(Host.settle(voice::isFinishing));
		assertTrue(latestRequirement().getString("VoiceUrl").endsWith(".mp3"));
		// It carries nothing of the text request before it.
		assertTrue(latestRequirement().isNull("RequirementsDescribe"));
	}

	@Test
	public void requestWhosePhotoOrClipFailsToUploadEndsInTheFailureToast() throws Exception {
		Intent type = new Intent().putExtra("titlename", "保养报价").putExtra("type", 3);
		Activity photo = Robolectric.buildActivity(RequestAndQuotation_Image.class, type).setup().get();
		takePhoto(photo);
		photo.findViewById(R.id.jianpanshuru).performClick();
		((EditText) photo.findViewById(R.id.editText)).setText("车门异响");
		photo.findViewById(R.id.send_btn).performClick();
		// Deleting the photo's file before submitting makes its upload fail.
		SaveImage.Files.get(0).delete();
		photo.findViewById(R.id.up).performClick();
		assertTrue(Host.settle(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast())));
		ShadowToast.reset();
		File gone = new File(Environment.getExternalStorageDirectory(), "JX/gone.mp3");
		// This clip is never written, so the path names a missing file.
		UploadFiles.StartVoiceTask(gone.getPath(), Robolectric.buildActivity(RequestAndQuotation_Image.class, type).setup().get());
		assertTrue(Host.settle(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Holds the record button for a second; the clip is put where the recorder writes it. */
	private static File record(Activity request) throws Exception {
		View button = request.findViewById(R.id.startRecord);
		button.performLongClick();
		TextView seconds = request.findViewById(R.id.timer);
		assertTrue(Host.settle(() -> !seconds.getText().toString().equals("0")));
		// The clip is written at this path under external storage, given four bytes before
		// recording ends.
		File clip = new File(Environment.getExternalStorageDirectory(), "JX/CheBaoBao_JX.mp3");
		Files.write(clip.toPath(), new byte[] { 0, 1, 2, 3 });
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Ending a recording that lasted past the timer's first tick shows the play button.
		assertEquals(View.VISIBLE, request.findViewById(R.id.playvoice).getVisibility());
		return clip;
	}

	/** ZPhoto from the request screen: the camera's photo, confirmed. */
	private static void takePhoto(Activity request) throws Exception {
		request.findViewById(R.id.addImage).performClick();
		ZPhoto photo = (ZPhoto) Host.follow();
		shadowOf((GridView) photo.findViewById(R.id.gridphoto)).performItemClick(0);
		photo.findViewById(R.id.takephoto).performClick();
		// The camera intent is taken from the queue; its output extra names the file the photo
		// must be written to.
		Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
		shoot(camera);
		// The result carries no data, so the app finds the photo only through the output file.
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
		photo.findViewById(R.id.sure).performClick();
		assertTrue(Host.settle(photo::isFinishing));
	}

	/** The camera's photo, written where the camera intent asks. */
	private static void shoot(Intent camera) throws Exception {
		// The output extra is a Uri; a 40 by 30 JPEG at quality 90 is written at its path.
		File shot = new File(((Uri) camera.getParcelableExtra("output")).getPath());
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** ZPhoto from the request screen: a picture of the device's album, confirmed. */
	private static void pickFromAlbum(Activity request) throws Exception {
		// Album.query serves this static file, so it is set before the provider is registered.
		Album.picture = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
		Album.picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(Album.picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// MediaStore.AUTHORITY is media, so Album replaces the provider from setup while keeping
		// its scan call, and queries now return the one picture.
		Robolectric.buildContentProvider(Album.class).create("media");
		request.findViewById(R.id.addImage).performClick();
		ZPhoto photo = (ZPhoto) Host.follow();
		shadowOf((GridView) photo.findViewById(R.id.gridphoto)).performItemClick(0);
		photo.findViewById(R.id.photos).performClick();
		Activity folders = Host.follow();
		shadowOf((ListView) folders.findViewById(R.id.listView1)).performItemClick(0);
		// Peeking leaves the intent queued for Host.follow and keeps it for delivering the result
		// to the folder screen.
		Intent opened = shadowOf(folders).peekNextStartedActivityForResult().intent;
		Activity pictures = Host.follow();
		shadowOf((GridView) pictures.findViewById(R.id.gridView1)).performItemClick(0);
		pictures.findViewById(R.id.sure).performClick();
		// Delivering the pictures screen's result must close the folder screen.
		shadowOf(folders).receiveResult(opened, Activity.RESULT_OK, null);
		assertTrue(folders.isFinishing());
		GridView grid = photo.findViewById(R.id.gridphoto);
		// The grid counts two cells once the album picture arrives.
		assertTrue(Host.settle(() -> grid.getAdapter().getCount() == 2));
		photo.findViewById(R.id.sure).performClick();
		assertTrue(Host.settle(photo::isFinishing));
	}

	/** The device's media store, holding one picture. */
	public static class Album extends Host.MediaStoreScan {
		static File picture;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One DATA column holding one row, the picture's path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picture.getPath() });
			return cursor;
		}
	}

	/** The program orders' 待付 tab: its first order's payment screen, with the payment choices up. */
	private static Activity paymentChoices(Activity orders) {
		// The daifu tab lists orders waiting for payment; child 1 is the first order's row view.
		orders.findViewById(R.id.daifu).performClick();
		ListView list = orders.findViewById(R.id.scheme_orderlist);
		assertTrue(Host.settle(() -> Host.text(orders).contains("未支付")));
		list.getChildAt(1).findViewById(R.id.scheme_zhifu).performClick();
		Activity payment = Host.follow();
		payment.findViewById(R.id.btnOrderConfirm_purchase).performClick();
		// The confirm button brings up the payment choices as an AlertDialog.
		assertTrue(Host.settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
		return payment;
	}

	/** The first quote of a new 换机油 requirement, chosen for today: a program order that waits for payment. */
	private JSONObject chosenQuote() throws Exception {
		WebResponse.QuickReleaseRequirment("", "", 3, "换机油");
		// A fresh request's quotes come in its ProgramList; the first one is chosen.
		JSONObject quote = latestRequirement().getJSONArray("ProgramList").getJSONObject(0);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Choosing the quote with today's date and its price creates the program order that waits
		// for payment.
		WebResponse.getOptions(customer, quote.getString("ProgramId"), today, "", quote.getString("ProgramPrice"), "", "");
		return quote;
	}

	/** The customer's newest requirement, as the backend keeps it. */
	private JSONObject latestRequirement() throws Exception {
		// Page 1 of 10 of the customer's requirements; the test takes the first entry as the
		// newest.
		JSONObject list = new JSONObject(WebResponse.getScheme(customer, 1, 10, "", "")).getJSONObject("Data");
		String id = list.getJSONArray("ResultList").getJSONObject(0).getString("RequirementsId");
		// Fetches the full record of that requirement, quotes included.
		return new JSONObject(WebResponse.getOffer(id, "", "")).getJSONObject("Data");
	}

	@Test
	@Config(qualifiers = "h900dp")
	public void schemeOrderPaymentOutlivesFailedReplies() throws Exception {
		chosenQuote();
		Activity payment = paymentChoices(Host.launch(BSchemeOrderActivity.class));
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions on worker threads are collected instead of ending the run, and checked at the
		// end.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// No server: the choice must end in the network toast with the loading dialog closed.
			Host.answer(null);
			shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list)).performItemClick(2);
			assertTrue(Host.settle(() -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast())));
			Dialog loading = ShadowDialog.getLatestDialog();
			assertFalse(loading.isShowing());
			// A reply that is not JSON, then no server again; each tap gets a second for its
			// worker.
			for (String reply : new String[] { "x", null }) {
				Host.answer(reply);
				payment.findViewById(R.id.btnOrderConfirm_purchase).performClick();
				Thread.sleep(1000);
				// Runs the main looper once, so posted results are handled before the check.
				Host.settle(() -> true);
				// The latest dialog must still be the same closed loading dialog.
				assertSame(loading, ShadowDialog.getLatestDialog());
			}
			assertTrue(crashes.toString(), crashes.isEmpty());
		} finally {
			// The JVM-wide handler is put back for later tests.
			Thread.setDefaultUncaughtExceptionHandler(handler);
			Host.restore();
		}
	}

	@Test
	@Config(qualifiers = "h900dp")
	public void schemeOrdersStayUsableWhenAReloadFails() throws Exception {
		JSONObject quote = chosenQuote();
		String program = quote.getString("ProgramId");
		// The offline payment moves the order past payment, so it is listed under 未评价.
		WebResponse.getOfflinePayment(program, "", "");
		Activity orders = Host.launch(BSchemeOrderActivity.class);
		ListView list = orders.findViewById(R.id.scheme_orderlist);
		assertTrue(Host.settle(() -> Host.text(orders).contains("未评价")));
		NetworkInfo online = Host.network().getActiveNetworkInfo();
		try {
			Host.answer(null);
			// No active network, so the app sees the device offline.
			shadowOf(Host.network()).setActiveNetworkInfo(null);
			Host.pull(list);
			// The pull starts a refresh that cannot run; the refresh header stays on the list.
			assertTrue(Host.rows(list).contains("下拉刷新"));
			// The rows still shown open their order and their review.
			shadowOf(list).performItemClick(1);
			Activity details = Host.follow();
			assertTrue(details instanceof BSchemeOrderDetasils);
			assertTrue(Host.settle(() -> !ShadowDialog.getLatestDialog().isShowing()));
			details.findViewById(R.id.scheme_zhifu).performClick();
			// The details screen's pay button must start nothing for this order.
			assertEquals(null, Host.next());
			list.getChildAt(1).findViewById(R.id.scheme_pingjia).performClick();
			Intent review = Host.next();
			assertEquals(XProductEvaluation.class.getName(), review.getComponent().getClassName());
			// The review intent carries the program id as ObjectsId.
			assertEquals(program, review.getStringExtra("ObjectsId"));

			shadowOf(Host.network()).setActiveNetworkInfo(online);
			// Online again, but each reply is an empty JSON object without the expected fields.
			Host.answer("{}");
			Host.pull(list);
			assertTrue(Host.settle(() -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast())));
			assertTrue(Host.rows(list).contains("下拉刷新"));
			// The fillvalues view must be visible after the failed reload.
			assertEquals(View.VISIBLE, orders.findViewById(R.id.fillvalues).getVisibility());
		} finally {
			shadowOf(Host.network()).setActiveNetworkInfo(online);
			Host.restore();
		}
	}

	@Test
	public void requestsAndQuotesSurviveAFailedReplyAndAnEarlyClose() throws Exception {
		WebResponse.QuickReleaseRequirment("", "", 3, "换机油");
		BMainActivity main = Host.launch(BMainActivity.class);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		assertTrue(Host.settle(() -> main.findViewById(R.id.schemeListview) != null));
		ListView requests = main.findViewById(R.id.schemeListview);
		assertTrue(Host.settle(() -> requests.getAdapter().getCount() > 2));
		NetworkInfo online = Host.network().getActiveNetworkInfo();
		Activity offer;
		try {
			shadowOf(Host.network()).setActiveNetworkInfo(null);
			// Offline, the pull leaves the refresh header showing.
			Host.pull(requests);
			assertTrue(Host.rows(requests).contains("下拉刷新"));
			// Back online, a row still shown opens its quotes; their request fails.
			shadowOf(Host.network()).setActiveNetworkInfo(online);
			Host.answer(null);
			shadowOf(requests).performItemClick(1);
			offer = Host.follow();
			assertTrue(offer instanceof XOfferActivity);
			// The quotes request fails with no server, and its loading dialog must close.
			assertTrue(Host.settle(() -> !ShadowDialog.getLatestDialog().isShowing()));

			Host.answer("{}");
			Host.pull(requests);
			assertTrue(Host.settle(() -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast())));
			assertTrue(Host.rows(requests).contains("下拉刷新"));
			// The main screen's fragments field is read by reflection; index 2 is the fragment of
			// tab 2, the requirements tab.
			View shown = ((Fragment) ((Object[]) Host.field(main, "fragments"))[2]).getView().findViewById(R.id.fillvalues);
			assertEquals(View.VISIBLE, shown.getVisibility());
		} finally {
			shadowOf(Host.network()).setActiveNetworkInfo(online);
			Host.restore();
		}

		// Closed before its reply (the request waits behind another task): the page takes no result
		// and frees its player.
		CountDownLatch gate = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time, so this blocked task holds the offer page's
		// request until after the page is destroyed.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		AtomicReference<ShadowMediaPlayer> player = new AtomicReference<>();
		// Keeps the shadow of the player the page creates, to check its state at the end.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player.set(shadow));
		ActivityController<XOfferActivity> early = Robolectric.buildActivity(XOfferActivity.class,
				new Intent().putExtra("ID", offer.getIntent().getStringExtra("ID"))).setup();
		early.destroy();
		gate.countDown();
		AtomicBoolean done = new AtomicBoolean();
		// Queued after the page's task, so done means the page's task has run.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		assertTrue(Host.settle(done::get));
		// 10 ms let results posted to the main looper be handled.
		Host.pass(Duration.ofMillis(10));
		assertNull(((ListView) early.get().findViewById(R.id.offerListview)).getAdapter());
		// The END state means the page released its player when destroyed.
		assertEquals(ShadowMediaPlayer.State.END, player.get().getState());
	}

	@Test
	public void rescueAndMapMalformedShopListLeavesNoLoadingDialog() throws Exception {
		try {
			// The shop list reply is HTML, which does not parse as JSON.
			Host.answer("<html>");
			Host.launch(BRescueActivity.class);
			Dialog rescue = ShadowDialog.getLatestDialog();
			Intent type = new Intent().putExtra("titlename", "维修报价").putExtra("type", 1);
			Robolectric.buildActivity(RequestAndQuotation_Map.class, type).setup();
			Dialog map = ShadowDialog.getLatestDialog();
			// Both screens' loading dialogs must close after the bad reply.
			assertTrue(Host.settle(() -> !rescue.isShowing() && !map.isShowing()));
		} finally {
			Host.restore();
		}
	}

	@Test
	public void rescueAndMapClosedUnregisterTheirReceiver() throws Exception {
		Intent type = new Intent().putExtra("titlename", "维修报价").putExtra("type", 1);
		List<ActivityController<? extends Activity>> screens = List.of(Robolectric.buildActivity(BRescueActivity.class),
				Robolectric.buildActivity(RequestAndQuotation_Map.class, type));
		Intent out = new Intent("out");
		for (ActivityController<? extends Activity> screen : screens) {
			// Receivers for the action out are counted before the screen starts, to compare after
			// it closes.
			int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(out).size();
			record(screen.setup().get());
			// The screen goes through pause, stop and destroy, as when it is closed.
			screen.pause().stop().destroy();
			assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(out).size());
		}
	}

	@Test
	public void rescueAndMapVolumeKeyKeepsPickedPhotos() throws Exception {
		for (Activity screen : rescueAndMap()) {
			takePhoto(screen);
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
			// The first picked file must still exist after volume down.
			assertTrue(screen.toString(), SaveImage.Files.get(0).exists());
		}
	}

	@Test
	public void photoTakenWhileZPhotoIsRecreatedIsShown() throws Exception {
		// ZPhoto is started directly with action 1.
		ActivityController<ZPhoto> photo = Robolectric.buildActivity(ZPhoto.class, new Intent().putExtra("action", 1))
				.setup();
		shadowOf((GridView) photo.get().findViewById(R.id.gridphoto)).performItemClick(0);
		photo.get().findViewById(R.id.takephoto).performClick();
		Intent camera = shadowOf(photo.get()).getNextStartedActivityForResult().intent;
		// Recreating between the camera start and its result must leave exactly one notify
		// receiver.
		photo.recreate();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("notify")).size());
		shoot(camera);
		shadowOf(photo.get()).receiveResult(camera, Activity.RESULT_OK, null);
		// The recreated screen takes the result and shows the photo: two cells.
		assertEquals(2, ((GridView) photo.get().findViewById(R.id.gridphoto)).getAdapter().getCount());
	}

	/** The rescue screen and the map request screen, started. */
	private static Activity[] rescueAndMap() {
		// Extras for the map request screen, as the other repair tests give it.
		Intent type = new Intent().putExtra("titlename", "维修报价").putExtra("type", 1);
		return new Activity[] { Host.launch(BRescueActivity.class),
				Robolectric.buildActivity(RequestAndQuotation_Map.class, type).setup().get() };
	}
}
