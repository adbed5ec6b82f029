package com.jx.chebaobao;

import android.app.Activity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.jx.chebaobao.activity.BStartActivity;

/**
 * Starts the app (README: mvn test -Pstart): the backend stand-in, then BStartActivity as the
 * launcher would, following the app to the login screen on a first launch. Prints and pictures
 * each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.startBackend();
		Activity screen = Host.launch(BStartActivity.class);
		show(screen);
		// StartTest expects the splash to be finishing after these two seconds, so the next follow
		// should reach a new screen.
		Host.pass(Duration.ofSeconds(2));
		screen = Host.follow();
		show(screen);
		// Only a first launch shows Welcome; a later launch goes straight to login, and this block
		// is then skipped.
		if (screen instanceof com.jx.chebaobao.activity.Welcome) {
			android.support.v4.view.ViewPager pages = screen.findViewById(R.id.vp);
			// Steps through pages 1 to 3 of the four, so the start button is clicked on the last
			// page.
			for (int page = 1; page < 4; page++) {
				pages.setCurrentItem(page);
				Host.pass(Duration.ofMillis(500));
			}
			show(screen);
			screen.findViewById(R.id.start).performClick();
			screen = Host.follow();
			show(screen);
		}
	}

	private int shown;

	private void show(Activity screen) throws Exception {
		// The running count keeps names unique and in order, e.g. "2-Welcome" for the second
		// screen shown.
		String name = ++shown + "-" + screen.getClass().getSimpleName();
		System.out.println("== " + name + " (" + Host.picture(screen, name) + ")");
		System.out.println(Host.text(screen));
	}
}
