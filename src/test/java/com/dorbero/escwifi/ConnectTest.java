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
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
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
		esc.memory[2420] = 2;
		esc.memory[242 * 2] = 1;
		MainActivity main = Host.connect();
		assertEquals("ESC-WIFI", ((TextView) main.findViewById(R.id.textlist)).getText().toString());
		assertEquals(8, Config.devs.get(0).escType);
		assertEquals(2, Config.profileid);
		assertEquals("Profile 3", ((Spinner) main.findViewById(R.id.profile_spinner)).getSelectedItem());
		assertEquals(1, ((Spinner) main.findViewById(R.id.runningmode_spinner)).getSelectedItemPosition());
		assertFalse(StartPage.startProdlg.isShowing());
	}

	@Test
	public void withNoEscTheStartDialogStays() throws Exception {
		Config.devs.clear();
		Config.searchHost = "127.0.0.1";
		StartPage start = Robolectric.buildActivity(StartPage.class).setup().get();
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
		Host.waitFor(() -> Config.profileid == 4);
		((Spinner) main.findViewById(R.id.runningmode_spinner)).setSelection(2);
		Host.waitFor(() -> Config.runningmodeArr[4] == 2);
		Config.deadbandNow = 33;
		main.OnApply(null);
		Host.waitFor(() -> Config.CUR_STATE == Config.NO_STATE && !MainActivity.mainProDlog.isShowing());
		assertArrayEquals(Config.sendApplyCarData(), block(esc, 242 * 4, 242));
		assertEquals(2, esc.memory[242 * 4]);
		assertArrayEquals(new byte[] {4, 7, (byte) 208, 11, (byte) 184, 15, (byte) 160, 0, 33}, block(esc, 2420, 9));
	}

	@Test
	public void readAgainShowsWhatTheEscHolds() throws Exception {
		EscStandIn esc = Host.startEsc();
		MainActivity main = Host.connect();
		esc.memory[1] = 99;
		main.OnEscRead(null);
		MainActivity again = Host.next(main, MainActivity.class);
		assertTrue(main.isFinishing());
		assertEquals(99, Config.reversespeedArr[0]);
		assertEquals("38%", ((TextView) again.findViewById(R.id.reversespeed_value_tv)).getText().toString());
	}

	@Test
	public void defaultsWriteTheFactoryBlock() throws Exception {
		EscStandIn esc = Host.startEsc();
		esc.memory[2420] = 2;
		esc.memory[2421] = 9;
		System.arraycopy("Wet Track".getBytes(), 0, esc.memory, 242 * 7 + 226, 9);
		MainActivity main = Host.connect();
		assertEquals("Wet Track", Config.profileNameArr[7]);
		byte[] factory = Config.sendESCDefaultData();
		esc.memory[5] = 7;
		main.OnDefault(null);
		main = Host.next(main, MainActivity.class);
		assertArrayEquals(factory, esc.memory);
		Spinner profiles = (Spinner) main.findViewById(R.id.profile_spinner);
		assertEquals("Profile 1", profiles.getSelectedItem());
		assertEquals("Profile 8", profiles.getItemAtPosition(7));
		assertEquals(0, Config.profileid);
		assertEquals(2000, Config.RF_MIN);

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
		Config.devs.get(0).escType = 10;
		Config.boosttimingArr[0] = 20;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.boostTab).performClick();
		main.findViewById(R.id.boostslope_no).performClick();
		BoostChart chart = Host.next(main, BoostChart.class);
		chart.findViewById(R.id.boost_linechart_default).performClick();
		chart.findViewById(R.id.rightbtn).performClick();
		chart.findViewById(R.id.upbtn).performClick();
		String shown = ((TextView) chart.findViewById(R.id.boost_showtv)).getText().toString();
		assertTrue(shown, shown.startsWith("X:18,Y:"));
		chart.findViewById(R.id.boost_linechart_ok).performClick();
		Host.waitFor(() -> Config.CUR_STATE == Config.NO_STATE && esc.memory[21] == 0);
		assertArrayEquals(StartPage.applyCarData, block(esc, 0, 242));
		int[] rpm = new int[64];
		for (int i = 0; i < 64; i++) {
			rpm[i] = Config.merger16Toint10(esc.memory[98 + i * 2] & 255, esc.memory[99 + i * 2] & 255);
			assertTrue(i > 0 ? rpm[i] >= rpm[i - 1] : rpm[i] == 5000);
		}
		assertEquals(20000, rpm[63]);
		assertTrue(rpm[10] > 5000 && rpm[10] < 20000);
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
		shadowOf(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView()).performItemClick(1);
		answer("garage pass");
		Host.waitFor(() -> client.isFinishing());
		assertEquals(1, esc.mode);
		assertEquals("Garage", esc.name);
		assertEquals("garage pass", esc.password);

		netActivity ap = Robolectric.buildActivity(netActivity.class).setup().get();
		ap.OnAP(null);
		assertEquals(View.VISIBLE, ap.findViewById(R.id.Confirm).getVisibility());
		ap.OnSetPass(null);
		answer("short");
		assertEquals(main.getString(R.string.pwdformat), ShadowToast.getTextOfLatestToast());
		assertEquals("12345678", ((TextView) ap.findViewById(R.id.textpasswd)).getText().toString());
		ap.OnSetPass(null);
		answer("a longer secret");
		ap.OnSetSSID(null);
		answer("MyCar");
		ap.findViewById(R.id.Confirm).performClick();
		Host.waitFor(() -> ap.isFinishing());
		assertEquals(0, esc.mode);
		assertEquals("MyCar", esc.name);
		assertEquals("a longer secret", esc.password);
	}

	/** Types the text into the latest dialog and presses its OK. */
	private static void answer(String text) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aLanguageChangeRebuildsTheSettingsScreen() throws Exception {
		Host.startEsc();
		MainActivity main = Host.connect();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		MainActivity again = Host.next(main, MainActivity.class);
		assertTrue(main.isFinishing());
		assertEquals("ESC-WIFI", ((TextView) again.findViewById(R.id.textlist)).getText().toString());
	}

	@Test
	public void aLanguageChangeWhileSearchingOpensNothing() throws Exception {
		Config.devs.clear();
		Config.searchHost = "127.0.0.1";
		MainActivity.mainAct = null;
		StartPage start = Robolectric.buildActivity(StartPage.class).setup().get();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		((Thread) start.net_user_inter.SeardevThread).join(); // lets the search end, so it finds no later test's ESC
		shadowOf(Looper.getMainLooper()).idle();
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
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("ESC8", ((TextView) main.findViewById(R.id.devicetype_value_tv)).getText().toString());
	}
}
