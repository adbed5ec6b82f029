/*
 * Robolectric tests that walk the account screens end to end against BackendServer. They cover
 * registering, logging in, resetting and changing the password, changing the name, rebinding the
 * mobile and logging out. They also cover the about-us links, feedback, and the toast each screen
 * shows for bad input or a bad reply. Each test fills fields with type, presses views with click
 * and checks toasts with says. Host supplies the screens that follow each step, and Host.settle is
 * asserted true for the state each step waits for. Two tests swap the JVM's default ProxySelector
 * through watch to observe or hold each outgoing request.
 */
package com.jx.chebaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import com.jx.chebaobao.activity.BBrandActivity;
import com.jx.chebaobao.activity.XAboutUsActivity;
import com.jx.chebaobao.activity.XChangeNameActivity;
import com.jx.chebaobao.activity.XChangePasswordActivity;
import com.jx.chebaobao.activity.XFeedbackActivity;
import com.jx.chebaobao.activity.XHelpAcitivity;
import com.jx.chebaobao.activity.XLoginActivity;
import com.jx.chebaobao.activity.XModifyBindingActivity;
import com.jx.chebaobao.activity.XPassForgetActivity;
import com.jx.chebaobao.activity.XPersonalCenterActivity;
import com.jx.chebaobao.activity.XRegisterActivity;
import com.jx.chebaobao.fragment.BMainActivity;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.EApplication;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Registers a new mobile through the login screen's link. Confirming the number reveals the
	 * password area, and matching passwords finish the screen with the success toast and lead back
	 * to login. Logging in to the new account, which has no car yet, stores the mobile and starts
	 * the brand picker with type "Login".
	 */
	@Test
	public void registerThenLogInWithoutACarOpensTheCarPicker() {
		Host.startBackend();
		String mobile = Host.newMobile();
		Activity login = Host.launch(XLoginActivity.class);
		click(login, R.id.go_registration);
		Activity register = Host.follow();
		assertTrue(register instanceof XRegisterActivity);
		type(register, R.id.etMobile_confirm, mobile);
		click(register, R.id.btnRegister_confirm);
		assertTrue(Host.settle(() -> register.findViewById(R.id.llRegister).getVisibility() == View.VISIBLE));
		type(register, R.id.etRegister_set, "654321");
		type(register, R.id.etRegister_confirm, "654321");
		click(register, R.id.btnRegister);
		assertTrue(Host.settle(register::isFinishing));
		assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
		Activity again = Host.follow();
		assertTrue(again instanceof XLoginActivity);

		type(again, R.id.login_name, mobile);
		type(again, R.id.pass_word, "654321");
		click(again, R.id.btnLogin);
		assertTrue(Host.settle(again::isFinishing));
		assertEquals(mobile, EApplication.getMobile());
		// getNextStartedActivity gives the intent the login screen started, without creating that
		// activity.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BBrandActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Login", next.getStringExtra("type"));
	}

	/**
	 * Adding car model 1001 for the signed-in customer before logging in means login stores that
	 * model and opens the main screen.
	 */
	@Test
	public void logInWithADefaultCarOpensTheMainScreen() throws Exception {
		String id = Host.signIn();
		WebResponse.GetAddCarVersion(id, "1001", "", "", "", "");
		assertTrue(logIn(EApplication.getMobile(), "123456"));
		assertEquals(id, EApplication.getCustomerId());
		assertEquals("1001", EApplication.getCarModelId());
		assertTrue(Host.follow() instanceof BMainActivity);
	}

	/**
	 * The SMS code is read from BackendServer.lastCode once the request has reached it. After the
	 * reset the old password is refused with its toast and the new one works.
	 */
	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		Host.signIn();
		String mobile = EApplication.getMobile();
		Activity login = Host.launch(XLoginActivity.class);
		click(login, R.id.pass_forget);
		Activity forget = Host.follow();
		assertTrue(forget instanceof XPassForgetActivity);
		type(forget, R.id.etMobile, mobile);
		click(forget, R.id.btnVerification_obtain);
		assertTrue(Host.settle(() -> BackendServer.lastCode(mobile) != null));
		type(forget, R.id.etVerification, BackendServer.lastCode(mobile));
		click(forget, R.id.btnVerification);
		assertTrue(Host.settle(() -> forget.findViewById(R.id.llModify).getVisibility() == View.VISIBLE));
		type(forget, R.id.etForget_set, "abcdef");
		type(forget, R.id.etForget_confirm, "abcdef");
		click(forget, R.id.btnConfirm_change);
		assertTrue(Host.settle(forget::isFinishing));
		assertTrue(Host.follow() instanceof XLoginActivity);
		assertFalse(logIn(mobile, "123456"));
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(logIn(mobile, "abcdef"));
	}

	/**
	 * Opens the personal centre from the main screen's fourth tab. A wrong current password is
	 * refused first, then the right one changes the password. The new name contains a space, and
	 * it must show on the main screen after a pause and resume.
	 */
	@Test
	public void personalCentreChangesPasswordAndName() throws Exception {
		Host.signIn();
		String mobile = EApplication.getMobile();
		ActivityController<BMainActivity> main = Robolectric.buildActivity(BMainActivity.class).setup();
		Activity centre = fromMyPage(main.get(), R.id.my_rel);
		assertTrue(centre instanceof XPersonalCenterActivity);

		click(centre, R.id.rlChange_password);
		Activity password = Host.follow();
		assertTrue(password instanceof XChangePasswordActivity);
		type(password, R.id.etCurrent_password, "000000");
		type(password, R.id.etNew_password, "abcdef");
		type(password, R.id.etNew_confirm_password, "abcdef");
		says(password, R.id.btnChange_password_confirm, "输入当前密码错误!!!");
		type(password, R.id.etCurrent_password, "123456");
		click(password, R.id.btnChange_password_confirm);
		assertTrue(Host.settle(password::isFinishing));
		assertFalse(logIn(mobile, "123456"));
		assertTrue(logIn(mobile, "abcdef"));

		click(centre, R.id.rlLogin_name);
		Activity name = Host.follow();
		assertTrue(name instanceof XChangeNameActivity);
		type(name, R.id.etChangeName, "老 王");
		click(name, R.id.btnChange_name);
		assertTrue(Host.settle(name::isFinishing));
		main.pause().resume();
		assertEquals("老 王", ((TextView) main.get().findViewById(R.id.name)).getText().toString());
	}

	/**
	 * Rebinding takes two codes: one sent to the current mobile, then one sent to the new mobile
	 * typed in the next step. Afterwards only the new mobile logs in with the same password.
	 * Logging out then finishes both the main screen and the centre before login opens.
	 */
	@Test
	public void personalCentreRebindsTheMobileAndLogsOut() throws Exception {
		Host.signIn();
		String mobile = EApplication.getMobile(), newMobile = Host.newMobile();
		Activity main = Robolectric.buildActivity(BMainActivity.class).setup().get();
		Activity centre = fromMyPage(main, R.id.my_rel);
		assertTrue(centre instanceof XPersonalCenterActivity);

		click(centre, R.id.rlxgMobile);
		Activity binding = Host.follow();
		assertTrue(binding instanceof XModifyBindingActivity);
		click(binding, R.id.btnVerification_obtain_modify);
		assertTrue(Host.settle(() -> BackendServer.lastCode(mobile) != null));
		// On this screen etMobile_modify takes the code, not a number.
		type(binding, R.id.etMobile_modify, BackendServer.lastCode(mobile));
		click(binding, R.id.btnVerification_modify);
		assertTrue(Host.settle(() -> binding.findViewById(R.id.llVerification1).getVisibility() == View.VISIBLE));
		type(binding, R.id.etVerification_modify1, newMobile);
		click(binding, R.id.btnVerification_obtain_modify1);
		assertTrue(Host.settle(() -> binding.findViewById(R.id.btnVerification_modify1).getVisibility() == View.VISIBLE));
		type(binding, R.id.etMobile_modify1, BackendServer.lastCode(newMobile));
		click(binding, R.id.btnVerification_modify1);
		assertTrue(Host.settle(binding::isFinishing));
		assertTrue(Host.follow() instanceof XLoginActivity);
		assertFalse(logIn(mobile, "123456"));
		assertTrue(logIn(newMobile, "123456"));

		click(centre, R.id.btnLog_out);
		assertTrue(main.isFinishing());
		assertTrue(centre.isFinishing());
		assertTrue(Host.follow() instanceof XLoginActivity);
	}

	/**
	 * Follows each about-us row in turn. Product introduction must show its text, share must open
	 * a chooser around ACTION_SEND, and the phone row must start ACTION_CALL. Help must load a
	 * page whose URL is also fetched over HTTP to check its content. Feedback submitted last must
	 * be stored with its text and the customer's mobile.
	 */
	@Test
	public void aboutUsLinksAndFeedbackReachesTheBackend() throws Exception {
		String id = Host.signIn();
		Activity about = fromMyPage(Robolectric.buildActivity(BMainActivity.class).setup().get(), R.id.about_rel);
		assertTrue(about instanceof XAboutUsActivity);

		click(about, R.id.rlProduct_introduction);
		assertTrue(Host.text(Host.follow()).contains("车宝宝是一款汽车养护服务应用"));
		click(about, R.id.rlShare);
		Intent chooser = Host.next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("下载地址"));
		click(about, R.id.rlCustomer_service_telephone);
		Intent call = Host.next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());
		click(about, R.id.rlHelp);
		Activity help = Host.follow();
		assertTrue(help instanceof XHelpAcitivity);
		String page = shadowOf((WebView) help.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals("http://app.example/helpcenter", page);
		HttpURLConnection helpCentre = (HttpURLConnection) new URL(page).openConnection();
		assertEquals(200, helpCentre.getResponseCode());
		assertTrue(new String(helpCentre.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("帮助中心"));

		click(about, R.id.rlFeedback);
		Activity feedback = Host.follow();
		assertTrue(feedback instanceof XFeedbackActivity);
		type(feedback, R.id.etFeedback, "洗车 很好，很快！");
		click(feedback, R.id.submit_feedback);
		assertTrue(Host.settle(feedback::isFinishing));
		assertEquals("感谢您宝贵的意见，我们会及时处理……", ShadowToast.getTextOfLatestToast());
		assertEquals("洗车 很好，很快！", BackendServer.lastFeedback(id).getString("Content"));
		assertEquals(EApplication.getMobile(), BackendServer.lastFeedback(id).getString("CustomerMobile"));
	}

	/**
	 * Presses each screen's button with missing or wrong input and waits for that screen's toast.
	 * The fixed number typed into register is expected to be already taken, while Host.newMobile
	 * gives unused numbers.
	 */
	@Test
	public void screensRefuseBadInputWithTheirMessage() throws Exception {
		Host.signIn();
		Activity login = Host.launch(XLoginActivity.class);
		type(login, R.id.login_name, "");
		type(login, R.id.pass_word, "");
		says(login, R.id.btnLogin, "请输入用户名");
		type(login, R.id.login_name, "13800138000");
		says(login, R.id.btnLogin, "请输入密码");

		Activity register = Host.launch(XRegisterActivity.class);
		says(register, R.id.btnRegister_confirm, "手机号码不能为空");
		type(register, R.id.etMobile_confirm, "1380013800");
		says(register, R.id.btnRegister_confirm, "请输入正确格式的手机号");
		type(register, R.id.etMobile_confirm, "13800138000");
		says(register, R.id.btnRegister_confirm, "手机号已注册，请直接登录！！！");
		// The first click unticks the agreement box, which blocks the request; the second click
		// ticks it again.
		click(register, R.id.select);
		says(register, R.id.btnRegister_confirm, "请阅读车宝宝用户协议！");
		click(register, R.id.select);
		type(register, R.id.etMobile_confirm, Host.newMobile());
		click(register, R.id.btnRegister_confirm);
		assertTrue(Host.settle(() -> register.findViewById(R.id.llRegister).getVisibility() == View.VISIBLE));
		type(register, R.id.etRegister_set, "12345");
		says(register, R.id.btnRegister, "密码格式不正确，请重新输入");
		type(register, R.id.etRegister_set, "123456");
		type(register, R.id.etRegister_confirm, "123457");
		says(register, R.id.btnRegister, "两次密码输入不一致，请检查！");

		Activity forget = Host.launch(XPassForgetActivity.class);
		type(forget, R.id.etMobile, Host.newMobile());
		says(forget, R.id.btnVerification_obtain, "您的手机还未注册,请直接去注册！");
		type(forget, R.id.etMobile, EApplication.getMobile());
		click(forget, R.id.btnVerification_obtain);
		assertTrue(Host.settle(() -> BackendServer.lastCode(EApplication.getMobile()) != null));
		// Picks a code that cannot match the last one sent: 111111 when the real code is 000000,
		// otherwise 000000.
		type(forget, R.id.etVerification, "000000".equals(BackendServer.lastCode(EApplication.getMobile())) ? "111111" : "000000");
		says(forget, R.id.btnVerification, "验证码错误，请重新输入");

		Activity password = Host.launch(XChangePasswordActivity.class);
		type(password, R.id.etCurrent_password, "123456");
		type(password, R.id.etNew_password, "abc");
		says(password, R.id.btnChange_password_confirm, "密码格式不正确，请重新输入");
		type(password, R.id.etNew_password, "abcdef");
		type(password, R.id.etNew_confirm_password, "abcdeg");
		says(password, R.id.btnChange_password_confirm, "两次密码输入不一致，请检查后重新输入");

		says(Host.launch(XChangeNameActivity.class), R.id.btnChange_name, "请输入您要修改的用户名");
		says(Host.launch(XFeedbackActivity.class), R.id.submit_feedback, "请输入您的评价");

		Activity binding = Host.launch(XModifyBindingActivity.class);
		// The last code for this mobile was requested by the forget screen above; the typed value
		// is again chosen to differ from it.
		type(binding, R.id.etMobile_modify, "000000".equals(BackendServer.lastCode(EApplication.getMobile())) ? "111111" : "000000");
		says(binding, R.id.btnVerification_modify, "验证码错误，请重新输入");
	}

	/**
	 * Runs three flows that send passwords while watch records every request URI. The
	 * ModifyPassword path must appear, so the check has requests to examine. No URI may contain
	 * "password=", so passwords must travel in request bodies.
	 */
	@Test
	public void passwordsTravelOutsideTheUrl() throws Exception {
		List<URI> seen = new CopyOnWriteArrayList<>();
		ProxySelector proxies = watch(seen::add);
		try {
			registerThenLogInWithoutACarOpensTheCarPicker();
			forgottenPasswordIsResetWithTheSmsCode();
			personalCentreChangesPasswordAndName();
		} finally {
			// Restoring in finally keeps later tests unwatched even when a flow fails.
			ProxySelector.setDefault(proxies);
		}
		assertTrue(seen.toString(), seen.stream().anyMatch(uri -> uri.getPath().equals("/Login/ModifyPassword")));
		for (URI uri : seen) {
			assertFalse(uri.toString(), uri.toString().toLowerCase().contains("password="));
		}
	}

	/**
	 * The feedback text holds &, =, +, # and %, each of which would be misread in a form body or
	 * URL if sent unescaped. The watcher holds each request up to 10 seconds on answered, so the
	 * loading dialog is still up when the screen is destroyed, and it must be gone by then. The
	 * request is then released and must arrive with the exact text.
	 */
	@Test
	public void feedbackArrivesWholeAndItsDialogGoesWithTheScreen() throws Exception {
		String id = Host.signIn();
		ActivityController<XFeedbackActivity> feedback = Robolectric.buildActivity(XFeedbackActivity.class).setup();
		type(feedback.get(), R.id.etFeedback, "洗车 a&b=1+1 #2 100%");
		CountDownLatch answered = new CountDownLatch(1);
		ProxySelector proxies = watch(uri -> {
			try {
				answered.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		try {
			click(feedback.get(), R.id.submit_feedback);
			Dialog pb = ShadowDialog.getLatestDialog();
			assertTrue(pb.isShowing());
			feedback.pause().stop().destroy();
			assertFalse(pb.isShowing());
			answered.countDown();
			assertTrue(Host.settle(() -> BackendServer.lastFeedback(id) != null));
		} finally {
			// A second countDown does no harm and frees a held request if an assertion failed
			// first.
			answered.countDown();
			ProxySelector.setDefault(proxies);
		}
		assertEquals("洗车 a&b=1+1 #2 100%", BackendServer.lastFeedback(id).getString("Content"));
	}

	/**
	 * First requests a real code on both code screens, calling Host.pass for 61 seconds after
	 * each. With Host.answer(null) or Host.answer("<html>") in effect, each press must show that
	 * screen's failure toast; Host.restore ends the effect. The binding screen must not finish on
	 * any of these replies.
	 */
	@Test
	public void codeScreensMeetAFailedOrMalformedReplyWithTheirMessage() throws Exception {
		Host.signIn();
		String mobile = EApplication.getMobile(), newMobile = Host.newMobile();
		Activity forget = Host.launch(XPassForgetActivity.class);
		type(forget, R.id.etMobile, mobile);
		click(forget, R.id.btnVerification_obtain);
		assertTrue(Host.settle(() -> BackendServer.lastCode(mobile) != null));
		Host.pass(Duration.ofSeconds(61));
		Activity binding = Host.launch(XModifyBindingActivity.class);
		click(binding, R.id.btnVerification_obtain_modify);
		assertTrue(Host.settle(() -> Host.text(binding, R.id.btnVerification_obtain_modify).endsWith("秒")));
		Host.pass(Duration.ofSeconds(61));
		try {
			Host.answer(null);
			says(forget, R.id.btnVerification_obtain, "您的手机还未注册,请直接去注册！");
			says(binding, R.id.btnVerification_obtain_modify, "您的手机还未注册,请注册！");
			Host.restore();
			Host.answer("<html>");
			says(binding, R.id.btnVerification_obtain_modify, "您的手机还未注册,请注册！");
			Host.restore();
			type(binding, R.id.etMobile_modify, BackendServer.lastCode(mobile));
			click(binding, R.id.btnVerification_modify);
			assertTrue(Host.settle(() -> binding.findViewById(R.id.llVerification1).getVisibility() == View.VISIBLE));
			type(binding, R.id.etVerification_modify1, newMobile);
			// Counts down when the GetEditCode request goes out, so the test can wait for it.
			CountDownLatch asked = new CountDownLatch(1);
			ProxySelector proxies = watch(uri -> {
				if (uri.getPath().equals("/Login/GetEditCode")) {
					asked.countDown();
				}
			});
			Host.answer("<html>");
			click(binding, R.id.btnVerification_obtain_modify1);
			assertTrue(Host.settle(() -> !ShadowDialog.getLatestDialog().isShowing()));
			// The code request that follows the number check meets the malformed reply too.
			assertTrue(asked.await(10, TimeUnit.SECONDS));
			// A short pause lets that request take its malformed reply before real replies come
			// back.
			Thread.sleep(200);
			ProxySelector.setDefault(proxies);
			Host.restore();
			click(binding, R.id.btnVerification_obtain_modify1);
			assertTrue(Host.settle(() -> binding.findViewById(R.id.btnVerification_modify1).getVisibility() == View.VISIBLE));
			type(binding, R.id.etMobile_modify1, BackendServer.lastCode(newMobile));
			Host.answer("<html>");
			says(binding, R.id.btnVerification_modify1, "验证码错误，或您的手机号已经注册！");
			Host.restore();
			Host.answer(null);
			says(binding, R.id.btnVerification_modify1, "验证码错误，或您的手机号已经注册！");
		} finally {
			Host.restore();
		}
		assertFalse(binding.isFinishing());
	}

	/** The screen that a row of the main screen's 我的 page opens. */
	private static Activity fromMyPage(Activity main, int row) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Gives the tab switch 100 ms of Host time before the row is clicked.
		Host.pass(Duration.ofMillis(100));
		click(main, row);
		return Host.follow();
	}

	/** Hands each request's URI to each before it goes out, until the selector answered (the JVM's own) is set back. */
	private static ProxySelector watch(Consumer<URI> each) {
		// The current default is kept so requests still go through it and so it can be set back.
		ProxySelector proxies = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				each.accept(uri);
				return proxies.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				proxies.connectFailed(uri, address, e);
			}
		});
		return proxies;
	}

	/** Logs in on a new login screen; answers whether it got through (else its toast tells why). */
	private static boolean logIn(String mobile, String password) {
		Activity login = Host.launch(XLoginActivity.class);
		type(login, R.id.login_name, mobile);
		type(login, R.id.pass_word, password);
		// Clearing old toasts makes the wait end on this attempt's toast, not an earlier one.
		ShadowToast.reset();
		click(login, R.id.btnLogin);
		// The wait's result is not asserted; when it runs out, the screen is unfinished and false
		// is returned.
		Host.settle(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return login.isFinishing();
	}

	/** Clicks and waits for the toast that the screen answers with. */
	private static void says(Activity activity, int button, String toast) {
		ShadowToast.reset();
		click(activity, button);
		// The expected toast is the assertion message, so a failure names which message never
		// came.
		assertTrue(toast, Host.settle(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
	}

	private static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	private static void click(Activity activity, int view) {
		activity.findViewById(view).performClick();
	}
}
