package com.dorbero.escwifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Does the host's part for tests and the launcher: the ESC stand-in, StartPage, the next screens. */
final class Host {
	static EscStandIn esc;

	/** Starts the ESC stand-in with the factory block on loopback and points the search at it. */
	static EscStandIn startEsc() throws Exception {
		Config.devs.clear();
		Config.selectTab = "general";
		esc = new EscStandIn(Config.sendESCDefaultData());
		esc.start();
		Config.searchHost = "127.0.0.1";
		return esc;
	}

	static void stopEsc() {
		if (esc != null) {
			esc.close();
		}
		esc = null;
	}

	/** Runs the main looper, its clock moving with real time, until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the activity starts another, then creates that one from its intent. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Starts StartPage and returns the MainActivity it opens once the ESC is read. */
	static MainActivity connect() throws InterruptedException {
		StartPage start = Robolectric.buildActivity(StartPage.class).setup().get();
		return next(start, MainActivity.class);
	}
}
