package com.jx.chebaobao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONException;
import org.json.JSONObject;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.EApplication;

/**
 * The host's part, as Android and a device would do it: the backend stand-in reached through the
 * JVM's proxy setting, activities started as the app asks, time passing, and a look at a screen.
 */
public final class Host {

	private Host() {
	}

	/** Starts the backend stand-in once per JVM, on the port that backend.port gives (0: a free one). */
	public static synchronized void startBackend() {
		// A set proxy port means the backend already runs in this JVM, even while answer() has
		// pointed the port elsewhere.
		if (System.getProperty("http.proxyPort") != null) {
			return;
		}
		BackendServer server = BackendServer.start(Integer.getInteger("backend.port", 0));
		// The app's HTTP requests use the JVM proxy, so they reach this server whatever host they
		// name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	private static HttpServer other;
	private static String backendPort;

	/**
	 * Until restore(), the app's requests reach a server that answers each of them with this body
	 * and status 200, or with null, reach no server at all, as when the network fails.
	 */
	public static synchronized void answer(String body) throws IOException {
		startBackend();
		// Only the first answer() since restore() saves the port. Two answers in a row still
		// restore to the backend, not to the first replacement.
		if (backendPort == null) {
			backendPort = System.getProperty("http.proxyPort");
		}
		int port;
		if (body == null) {
			// The port is bound and closed again, so nothing listens on it and connections are
			// refused.
			try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				port = free.getLocalPort();
			}
		} else {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			other.createContext("/", exchange -> {
				// The length is in UTF-8 bytes, not characters, so Chinese bodies are sent whole.
				exchange.sendResponseHeaders(200, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			});
			other.start();
			port = other.getAddress().getPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** The backend stand-in answers again. */
	public static synchronized void restore() {
		// Calling restore() with nothing replaced changes nothing.
		if (other != null) {
			other.stop(0);
			other = null;
		}
		if (backendPort != null) {
			System.setProperty("http.proxyPort", backendPort);
			backendPort = null;
		}
	}

	/** A mobile number that no customer of this run's backend has yet (counted JVM-wide, as the backend is). */
	public static synchronized String newMobile() {
		// The counter lives in a system property so it survives across test classes in the JVM, as
		// the backend's customers do. The third call gives "13900000003"; from 10000 on the number
		// grows past eleven digits.
		int customers = Integer.getInteger("host.customers", 0) + 1;
		System.setProperty("host.customers", String.valueOf(customers));
		return String.format("1390000%04d", customers);
	}

	/**
	 * A new customer, registered and logged in through the app's own backend calls, with the session
	 * that XLoginActivity leaves in EApplication; answers the customer's id.
	 */
	public static String signIn() throws JSONException {
		startBackend();
		String mobile = newMobile();
		WebResponse.getRegister(mobile, "123456", "", "");
		// Throws JSONException when the login reply has no Data, CustomerId or CustomerName.
		JSONObject data = new JSONObject(WebResponse.getLogin(mobile, "123456", "", "")).getJSONObject("Data");
		EApplication.setCustomerId(data.getString("CustomerId"));
		EApplication.setCustomerName(data.getString("CustomerName"));
		EApplication.setMobile(mobile);
		return data.getString("CustomerId");
	}

	/** Launches an activity as the launcher does. */
	public static <T extends Activity> T launch(Class<T> type) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the app asked for last, as Android would; null when it asked for none. */
	@SuppressWarnings("unchecked")
	public static Activity follow() {
		// Robolectric takes the intent off its queue, so each request is followed at most once.
		Intent next = next();
		if (next == null) {
			return null;
		}
		try {
			// A class that cannot be loaded fails the test instead of returning null.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets time pass on the main thread. */
	public static void pass(Duration time) {
		// The paused main looper runs everything due within this span of its own clock; no real
		// time passes.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Runs the main thread while workers finish, until done holds (10 s at most). */
	public static boolean settle(BooleanSupplier done) {
		// The deadline is wall-clock time because worker threads run in real time. Each round runs
		// the main looper, then sleeps 20 ms, about 500 rounds at most.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is set again and the wait ends as not done.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/** The activity the app asked for last, not started; null when it asked for none. */
	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A finger pulls the list down from its top and lets go (the list takes over a drag that began on a row). */
	public static void pull(ListView list) {
		// The moves come 10, 20 and 90 ms after the down and the release at 100 ms, dragging from
		// y 10 to 900.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y : new int[] { 100, 200, 900 }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 900, 0));
	}

	/** The device's connectivity, which a test can take offline through its shadow. */
	public static ConnectivityManager network() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** A field of an object that nothing on screen shows. */
	public static Object field(Object owner, String name) {
		try {
			// Only fields declared on the object's own class are found; an inherited field fails
			// the test.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The visible text of a screen, one view a line. */
	public static String text(Activity activity) {
		return text(activity.getWindow().getDecorView());
	}

	/** The visible text of a view and its children, one view a line. */
	public static String text(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	/** The text of a TextView of a screen. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The visible text of each row of a list, header and footer rows included; empty while it has no adapter. */
	public static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		// Each row is built fresh (no view to reuse), so the text is what the adapter would show
		// now.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), out);
		}
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden view hides its children too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Empty texts add no line, so blank labels do not show up in expected strings.
			if (text != null && text.length() > 0) {
				out.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Starts the device's media store, as a phone has one. */
	public static void startMediaStore() {
		// Registered under the media store's own authority, so the app's calls to it reach this
		// provider.
		Robolectric.buildContentProvider(MediaStoreScan.class).create(MediaStore.AUTHORITY);
	}

	/**
	 * The media store's scan, which Android calls for the camera's file:// output Uri of an app that
	 * targets SDK 22: it answers a Uri through which the camera writes that file.
	 */
	public static class MediaStoreScan extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			// The path argument of the call comes back as a file Uri under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Draws the screen into target/screens/NAME.png (needs the NATIVE graphics mode). */
	public static File picture(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// At least 1×1, since Bitmap.createBitmap rejects a zero width or height before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
