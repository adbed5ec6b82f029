/*
 * Checks in one Robolectric test that the splash activity finishes after two seconds and hands
 * over to a four-page welcome pager whose start button opens login, then that a second launch
 * opens login directly.
 */
package com.jx.chebaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.jx.chebaobao.activity.BStartActivity;
import com.jx.chebaobao.activity.Welcome;
import com.jx.chebaobao.activity.XLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchGuidesToLoginAndSecondGoesStraightThere() {
		Activity splash = Host.launch(BStartActivity.class);
		Host.pass(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
		Activity welcome = Host.follow();
		assertTrue(welcome instanceof Welcome);
		ViewPager pages = welcome.findViewById(R.id.vp);
		assertEquals(4, pages.getAdapter().getCount());
		pages.setCurrentItem(3);
		Host.pass(Duration.ofMillis(500));
		welcome.findViewById(R.id.start).performClick();
		assertTrue(Host.follow() instanceof XLoginActivity);

		// Both launches share one test, so whatever the first run recorded still holds when the
		// splash starts again.
		Host.launch(BStartActivity.class);
		Host.pass(Duration.ofSeconds(2));
		assertTrue(Host.follow() instanceof XLoginActivity);
	}
}
