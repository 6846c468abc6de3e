/*
 * Checks longPressButton's repeat on a bare activity: held past the long-press timeout it calls
 * its repeat listener every 100 ms until released, a release after holding sends no click, and a
 * short tap clicks without repeating. The main looper's clock is moved by hand, so timing does not
 * depend on real time.
 */
package com.dorbero.escwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LongPressButtonTest {
	/**
	 * Down time and event time are the same moment, at (5, 5) inside the button.
	 */
	private static void touch(longPressButton button, int action) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void repeatsWhileHeldStopsWhenReleasedAndATapStillClicks() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		longPressButton button = new longPressButton(activity, null);
		activity.setContentView(button);
		int[] repeats = new int[1];
		int[] clicks = new int[1];
		// The listener records count + 1, the number of repeats so far, with 100 ms between
		// repeats.
		button.setRepeatListener((view, duration, count) -> repeats[0] = count + 1, 100);
		button.setOnClickListener(view -> clicks[0]++);
		idle(100);

		touch(button, MotionEvent.ACTION_DOWN);
		// 350 ms past the timeout leaves room for at least three repeats at 100 ms.
		idle(ViewConfiguration.getLongPressTimeout() + 350);
		assertTrue(repeats[0] >= 3);
		touch(button, MotionEvent.ACTION_UP);
		int held = repeats[0];
		// A second of idling after release adds no repeat.
		idle(1000);
		assertEquals(held, repeats[0]);
		assertEquals(0, clicks[0]);

		touch(button, MotionEvent.ACTION_DOWN);
		// Released well before the long-press timeout, so this counts as a tap.
		idle(50);
		touch(button, MotionEvent.ACTION_UP);
		idle(100);
		assertEquals(1, clicks[0]);
		assertEquals(held, repeats[0]);
	}
}
