package com.dorbero.escwifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that talk to the ESC, run against the ESC stand-in on loopback from StartPage on. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	@After
	public void stop() {
		Host.stopEsc();
	}

	private static byte[] block(EscStandIn esc, int from, int length) {
		return Arrays.copyOfRange(esc.memory, from, from + length);
	}

	@Test
	public void connectShowsTheDeviceAndItsCurrentProfile() throws Exception {
		EscStandIn esc = Host.startEsc();
		// Byte 2420 is read as the current profile index: 2 here becomes Config.profileid 2 and
		// the spinner's "Profile 3".
		esc.memory[2420] = 2;
		// Profiles sit in 242-byte blocks, so 242 * 2 is the first byte of profile 2's block; a 1
		// there shows up as running-mode position 1.
		esc.memory[242 * 2] = 1;
		MainActivity main = Host.connect();
		assertEquals("ESC-WIFI", ((TextView) main.findViewById(R.id.textlist)).getText().toString());
		// The device the search found reports ESC type 8.
		assertEquals(8, Config.devs.get(0).escType);
		assertEquals(2, Config.profileid);
		assertEquals("Profile 3", ((Spinner) main.findViewById(R.id.profile_spinner)).getSelectedItem());
		assertEquals(1, ((Spinner) main.findViewById(R.id.runningmode_spinner)).getSelectedItemPosition());
		// The start dialog is closed once the read has finished.
		assertFalse(StartPage.startProdlg.isShowing());
	}

	@Test
	public void withNoEscTheStartDialogStays() throws Exception {
		Config.devs.clear();
		Config.searchHost = "127.0.0.1";
		StartPage start = Robolectric.buildActivity(StartPage.class).setup().get();
		// Runs the looper for 12 seconds of real time, then checks that the search neither found a
		// device nor started another screen.
		long end = System.currentTimeMillis() + 12000;
		Host.waitFor(() -> System.currentTimeMillis() > end);
		assertTrue(StartPage.startProdlg.isShowing());
		assertTrue(Config.devs.isEmpty());
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void applyWritesTheProfileAndRfCalibration() throws Exception {
		EscStandIn esc = Host.startEsc();
		MainActivity main = Host.connect();
		((Spinner) main.findViewById(R.id.profile_spinner)).setSelection(4);
		// A spinner choice reaches Config through the looper, so each step waits until Config
		// holds it before making the next one.
		Host.waitFor(() -> Config.profileid == 4);
		((Spinner) main.findViewById(R.id.runningmode_spinner)).setSelection(2);
		Host.waitFor(() -> Config.runningmodeArr[4] == 2);
		Config.deadbandNow = 33;
		// Called directly with no view, where a click would pass the button.
		main.OnApply(null);
		// The apply is done when Config.CUR_STATE is back at NO_STATE and the progress dialog is
		// gone.
		Host.waitFor(() -> Config.CUR_STATE == Config.NO_STATE && !MainActivity.mainProDlog.isShowing());
		// After apply, the block at 242 * 4 holds profile 4 byte for byte as sendApplyCarData
		// builds it from Config; its first byte is the running mode 2 chosen above.
		assertArrayEquals(Config.sendApplyCarData(), block(esc, 242 * 4, 242));
		assertEquals(2, esc.memory[242 * 4]);
		// The block at 2420 starts with the profile index 4 and ends with the deadband 33 set
		// before applying.
		assertArrayEquals(new byte[] {4, 7, (byte) 208, 11, (byte) 184, 15, (byte) 160, 0, 33}, block(esc, 2420, 9));
	}

	@Test
	public void readAgainShowsWhatTheEscHolds() throws Exception {
		EscStandIn esc = Host.startEsc();
		MainActivity main = Host.connect();
		// Changed behind the app's back, so only a fresh read can show it.
		esc.memory[1] = 99;
		main.OnEscRead(null);
		// Reading again restarts the settings screen: the old one finishes and a new one opens on
		// the values just read.
		MainActivity again = Host.next(main, MainActivity.class);
		assertTrue(main.isFinishing());
		assertEquals(99, Config.reversespeedArr[0]);
		// The raw byte 99 is shown as 38%.
		assertEquals("38%", ((TextView) again.findViewById(R.id.reversespeed_value_tv)).getText().toString());
	}

	@Test
	public void defaultsWriteTheFactoryBlock() throws Exception {
		EscStandIn esc = Host.startEsc();
		// Makes profile 2 current, puts a changed byte at 2421 and a name at offset 226 of profile
		// 7's block, so the reset has something to undo.
		esc.memory[2420] = 2;
		esc.memory[2421] = 9;
		System.arraycopy("Wet Track".getBytes(), 0, esc.memory, 242 * 7 + 226, 9);
		MainActivity main = Host.connect();
		assertEquals("Wet Track", Config.profileNameArr[7]);
		// Taken while the ESC's own values are loaded into Config, yet it still equals memory
		// after the reset below, so those loaded values do not enter the factory block.
		byte[] factory = Config.sendESCDefaultData();
		// A byte changed after connecting, so comparing all of memory shows the reset wrote it.
		esc.memory[5] = 7;
		main.OnDefault(null);
		main = Host.next(main, MainActivity.class);
		// All of memory, not only the current profile, equals the factory block.
		assertArrayEquals(factory, esc.memory);
		Spinner profiles = (Spinner) main.findViewById(R.id.profile_spinner);
		assertEquals("Profile 1", profiles.getSelectedItem());
		assertEquals("Profile 8", profiles.getItemAtPosition(7));
		assertEquals(0, Config.profileid);
		assertEquals(2000, Config.RF_MIN);

		// The second path, the general tab's default button, is checked the same way and also
		// resets profile 0's punch point in Config to 128.
		esc.memory[5] = 7;
		Config.prswpointArr[0] = 7;
		main.findViewById(R.id.general_default_btn).performClick();
		main = Host.next(main, MainActivity.class);
		assertArrayEquals(factory, esc.memory);
		assertEquals(128, Config.prswpointArr[0]);
	}

	@Test
	public void boostCurveOkSendsItToTheEsc() throws Exception {
		EscStandIn esc = Host.startEsc();
		Host.connect();
		// Set after connecting so the fresh MainActivity built below is for type 10 with boost
		// timing 20.
		Config.devs.get(0).escType = 10;
		Config.boosttimingArr[0] = 20;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.boostTab).performClick();
		main.findViewById(R.id.boostslope_no).performClick();
		BoostChart chart = Host.next(main, BoostChart.class);
		int[] shown = new int[64];
		StringBuilder xs = new StringBuilder();
		// Each pair is a button and whether it is held; the first press resets the chart to its
		// default curve.
		int[][] presses = {{R.id.boost_linechart_default, 0}, {R.id.leftbtn, 0}, {R.id.upbtn, 0}, {R.id.leftbtn, 1},
				{R.id.downbtn, 1}, {R.id.rightbtn, 0}, {R.id.downbtn, 0}, {R.id.rightbtn, 1}, {R.id.upbtn, 1}};
		for (int[] p : presses) {
			xs.append(press(chart, p[0], p[1] == 1, shown)).append(' ');
		}
		// The point number after each press: a tap or a held press of Left or Right moves the
		// selection by one point, while Up and Down leave it where it is.
		assertEquals("19 18 18 17 17 18 18 19 19 ", xs.toString());
		chart.findViewById(R.id.boost_linechart_ok).performClick();
		Host.waitFor(() -> Config.CUR_STATE == Config.NO_STATE && esc.memory[21] == 0);
		// The first 242 bytes equal StartPage.applyCarData once the send is done.
		assertArrayEquals(StartPage.applyCarData, block(esc, 0, 242));
		int[] rpm = new int[64];
		// The curve is 64 two-byte points from byte 98; each must not fall below the one before,
		// point 0 must be 5000, and any point whose rpm the chart showed must have been sent with
		// that rpm.
		for (int i = 0; i < 64; i++) {
			rpm[i] = Config.merger16Toint10(esc.memory[98 + i * 2] & 255, esc.memory[99 + i * 2] & 255);
			assertTrue(i > 0 ? rpm[i] >= rpm[i - 1] : rpm[i] == 5000);
			assertTrue(i + ": " + shown[i] + " shown, " + rpm[i] + " sent", shown[i] == 0 || shown[i] == rpm[i]);
		}
		assertEquals(20000, rpm[63]);
		// A point inside the curve lies strictly between the two end values.
		assertTrue(rpm[10] > 5000 && rpm[10] < 20000);

		// reopened and OK at once, the stored curve stays (point 1 0x16E0 before point 2 0x1A20)
		byte[] curve = block(esc, 98, 128);
		main.findViewById(R.id.boostslope_no).performClick();
		Host.next(main, BoostChart.class).findViewById(R.id.boost_linechart_ok).performClick();
		Host.waitFor(() -> Config.CUR_STATE == Config.NO_STATE);
		assertArrayEquals(curve, block(esc, 98, 128));

		// at timing 2 point 0 is selected; holding Up keeps it at the start rpm
		Config.boosttimingArr[0] = 2;
		main.findViewById(R.id.boostslope_no).performClick();
		chart = Host.next(main, BoostChart.class);
		// Each of eight held Up presses still reports point 1, and the sent first point is still
		// 5000 afterwards.
		for (int i = 0; i < 8; i++) {
			assertEquals("1", press(chart, R.id.upbtn, true, shown));
		}
		chart.findViewById(R.id.boost_linechart_ok).performClick();
		Host.waitFor(() -> Config.CUR_STATE == Config.NO_STATE);
		assertEquals(5000, Config.merger16Toint10(esc.memory[98] & 255, esc.memory[99] & 255));
	}

	/**
	 * Presses a chart button (held: until its first repeat), draws the window as the device does
	 * and notes the rpm shown for the point; returns the point's number.
	 */
	private static String press(BoostChart chart, int id, boolean held, int[] shown) {
		View button = chart.findViewById(id);
		if (held) {
			// Down and up share one down time so they form a single gesture; between them the
			// looper runs 50 ms past the long-press timeout.
			long now = SystemClock.uptimeMillis();
			button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
			button.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		} else {
			button.performClick();
		}
		// Lets the work queued by the press run before the window is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View d = chart.getWindow().getDecorView();
		d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
		// The label reads like "X:3,Y:128"; dropping the first two characters and splitting on
		// ",Y:" gives 3, the 1-based point, and 128, its value.
		String[] xy = ((TextView) chart.findViewById(R.id.boost_showtv)).getText().toString().substring(2).split(",Y:");
		// Stored at index n - 1, so shown keeps the last value seen for each point and 0 where
		// none was seen.
		shown[Integer.parseInt(xy[0]) - 1] = Integer.parseInt(xy[1]);
		return xy[0];
	}

	@Test
	public void networkSettingsReachTheEsc() throws Exception {
		EscStandIn esc = Host.startEsc();
		MainActivity main = Host.connect();
		main.OnNetWork(null);
		netActivity client = Host.next(main, netActivity.class);
		client.OnClient(null);
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView() != null
				&& ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().getCount() == 2);
		// Picks the second network, then types its password into the dialog that follows.
		shadowOf(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView()).performItemClick(1);
		answer("garage pass");
		Host.waitFor(() -> client.isFinishing());
		assertEquals(1, esc.mode);
		assertEquals("Garage", esc.name);
		assertEquals("garage pass", esc.password);

		// A fresh screen for access-point mode, which shows its Confirm button.
		netActivity ap = Robolectric.buildActivity(netActivity.class).setup().get();
		ap.OnAP(null);
		assertEquals(View.VISIBLE, ap.findViewById(R.id.Confirm).getVisibility());
		ap.OnSetPass(null);
		// A password this short is refused with the format toast and the field keeps 12345678.
		answer("short");
		assertEquals(main.getString(R.string.pwdformat), ShadowToast.getTextOfLatestToast());
		assertEquals("12345678", ((TextView) ap.findViewById(R.id.textpasswd)).getText().toString());
		ap.OnSetPass(null);
		answer("a longer secret");
		ap.OnSetSSID(null);
		answer("MyCar");
		// Confirm sends mode 0 with the new name and password.
		ap.findViewById(R.id.Confirm).performClick();
		Host.waitFor(() -> ap.isFinishing());
		assertEquals(0, esc.mode);
		assertEquals("MyCar", esc.name);
		assertEquals("a longer secret", esc.password);

		// With the ESC out of reach the screen says the settings failed, and stays.
		netActivity unsent = Robolectric.buildActivity(netActivity.class).setup().get();
		// Stopped before Confirm, so the send fails; the screen shows operatortips and does not
		// finish.
		Host.stopEsc();
		unsent.OnAP(null);
		unsent.findViewById(R.id.Confirm).performClick();
		Host.waitFor(() -> main.getString(R.string.operatortips).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(unsent.isFinishing());
	}

	@Test
	public void twoRequestsTogetherEachGetTheirReply() throws Exception {
		Host.startEsc();
		MainActivity main = Host.connect();
		main.OnNetWork(null);
		netActivity client = Host.next(main, netActivity.class);
		client.OnClient(null);
		client.OnClient(null); // a second tap while the first list is on its way
		// Ends only when two list dialogs with two entries each are showing, so neither request
		// loses its reply to the other.
		Host.waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& ((AlertDialog) d).getListView() != null && ((AlertDialog) d).getListView().getCount() == 2).count() == 2);
	}

	/** Types the text into the latest dialog and presses its OK. */
	private static void answer(String text) {
		// The dialog's view is the EditText itself; after OK the looper runs so the dialog's
		// handler is done before the caller checks.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aLanguageChangeRebuildsTheSettingsScreen() throws Exception {
		Host.startEsc();
		MainActivity main = Host.connect();
		// The locale broadcast makes the settings screen finish and start itself again.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		MainActivity again = Host.next(main, MainActivity.class);
		assertTrue(main.isFinishing());
		assertEquals("ESC-WIFI", ((TextView) again.findViewById(R.id.textlist)).getText().toString());
	}

	@Test
	public void aLanguageChangeWhileSearchingOpensNothing() throws Exception {
		Config.devs.clear();
		Config.searchHost = "127.0.0.1";
		// Cleared so that no earlier test's settings screen is in place when the broadcast
		// arrives.
		MainActivity.mainAct = null;
		StartPage start = Robolectric.buildActivity(StartPage.class).setup().get();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		((Thread) start.net_user_inter.searchDevThread).join(); // lets the search end, so it finds no later test's ESC
		shadowOf(Looper.getMainLooper()).idle();
		// The search dialog is still up and no screen was opened.
		assertTrue(StartPage.startProdlg.isShowing());
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void firmwareTabShowsTheDevice() throws Exception {
		Host.startEsc().softMajor = 3;
		MainActivity main = Host.connect();
		main.findViewById(R.id.firmwareTab).performClick();
		assertEquals("ESC8", ((TextView) main.findViewById(R.id.devicetype_value_tv)).getText().toString());
		String soft = ((TextView) main.findViewById(R.id.softwareversion_value_tv)).getText().toString();
		assertTrue(soft, soft.startsWith("3."));
		// A fresh settings screen shows the device type without the firmware tab being opened.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("ESC8", ((TextView) main.findViewById(R.id.devicetype_value_tv)).getText().toString());
	}
}
