/*
 * Works the settings screen's tabs and dialogs without a network. open() puts one device of the
 * given ESC type into Config and loads the factory profiles; the helpers then click, hold, seek
 * and select on the activity in act, which a test points at a chart screen it opens. Each test
 * reads back both the per-profile Config arrays a control writes and the labels the screen shows.
 * Config is static, so open() resets it on each call, and a test that changes the default locale
 * restores it.
 */
package com.dorbero.escwifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen's tabs and dialogs, on the profiles of the factory-default ESC. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	private MainActivity main;
	/**
	 * The activity the view helpers search; it starts as main and becomes a chart screen after
	 * Host.next.
	 */
	private Activity act;

	/**
	 * A single fake device in Config.devs lets the screen be built without a search; initConfig
	 * fills Config from the factory block.
	 */
	private MainActivity open(int escType) {
		Config.device dev = new Config.device();
		dev.m_name = "ESC-WIFI";
		dev.m_ip = "127.0.0.1";
		dev.escType = escType;
		Config.devs.clear();
		Config.devs.add(dev);
		Config.initConfig(Config.getDefaultESC());
		Config.selectTab = "general";
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		act = main;
		return main;
	}

	private static void idle() {
		// Moves the looper's clock 100 ms so work posted by a click or a selection runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void click(int id) {
		act.findViewById(id).performClick();
		idle();
	}

	private void clicks(int id, int times) {
		for (int i = 0; i < times; i++) {
			click(id);
		}
	}

	private void hold(int id, long ms) {
		hold(act.findViewById(id), ms);
	}

	/** Holds the button down for ms (its repeat runs at once, then every 100 ms), then lets go. */
	private static void hold(View button, long ms) {
		// performLongClick starts the button's repeat; the ACTION_UP passed straight to
		// onTouchEvent is what stops it.
		button.performLongClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * Sets progress directly with no idle; the bar's change listener runs at once.
	 */
	private void seek(int id, int progress) {
		((SeekBar) act.findViewById(id)).setProgress(progress);
	}

	private void select(int id, int position) {
		((Spinner) act.findViewById(id)).setSelection(position);
		idle();
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private boolean checked(int id) {
		return ((CompoundButton) act.findViewById(id)).isChecked();
	}

	@Test
	public void generalTabStoresWhatItShows() {
		// Profile 3 is selected first, so each change below lands at index 3 while profile 0 keeps
		// its factory values.
		open(8);
		select(R.id.profile_spinner, 3);
		assertEquals(3, Config.profileid);
		assertEquals("Profile 1", Config.profileNameArr[0]);
		select(R.id.runningmode_spinner, 2);
		select(R.id.escoverheadprotection_spinner, 2);
		select(R.id.motoroverheadprotection_spinner, 0);
		click(R.id.motor_reverse);
		seek(R.id.reversespeed_seekbar, 192);
		// Progress 192 shows as 100%; the 100 set next is stored as 163 and shown later as 63%.
		assertEquals("100%", text(R.id.reversespeed_value_tv));
		seek(R.id.reversespeed_seekbar, 100);
		click(R.id.voltagecutoff_cb);
		seek(R.id.voltagecutoff_seekbar, 20);
		// Progress 20 is stored as 80 and shown in tenths of a volt.
		assertEquals("8.0V", text(R.id.voltagecutoff_value_tv));
		click(R.id.radiov2);
		assertEquals(2, Config.runningmodeArr[3]);
		assertEquals(2, Config.escoverheatArr[3]);
		assertEquals(0, Config.motoroverheatArr[3]);
		assertEquals(163, Config.reversespeedArr[3]);
		assertEquals(80, Config.voltagecutoffArr[3]);
		// Together, the reverse, cutoff and radio choices leave 0xA1 in thlineArr[3].
		assertEquals(0xA1, Config.thlineArr[3]);
		assertEquals(128, Config.reversespeedArr[0]);

		// Disabling the cutoff stores 0 and disables the bar; enabling it again starts from
		// VOLTAGECUTOFF_MIN and turns thline into 0xE1.
		click(R.id.voltagecutoff_dis);
		assertEquals(0, Config.voltagecutoffArr[3]);
		assertFalse(main.findViewById(R.id.voltagecutoff_seekbar).isEnabled());
		click(R.id.voltagecutoff_cb);
		assertEquals(0xE1, Config.thlineArr[3]);
		assertEquals(Config.VOLTAGECUTOFF_MIN, Config.voltagecutoffArr[3]);
		assertFalse(checked(R.id.voltagecutoff_dis));

		// Switching away and back rebuilds the controls from profile 3's stored values.
		select(R.id.profile_spinner, 0);
		assertFalse(checked(R.id.motor_reverse));
		select(R.id.profile_spinner, 3);
		assertTrue(checked(R.id.motor_reverse));
		assertTrue(checked(R.id.radiov2));
		assertEquals("63%", text(R.id.reversespeed_value_tv));
	}

	@Test
	public void profilesShowTheirCutoffAndKeepTheirBytes() {
		open(8);
		// Profile 0 gets cutoff and thline 0, profile 1 a cutoff of 85, profile 2 a cutoff of 74
		// with thline 0x01.
		Config.voltagecutoffArr[0] = 0;
		Config.thlineArr[0] = 0;
		Config.voltagecutoffArr[1] = 85;
		Config.voltagecutoffArr[2] = 74;
		Config.thlineArr[2] = 0x01;
		// Copies taken before anything is shown, to prove that showing writes nothing back.
		int[] cutoff = Config.voltagecutoffArr.clone();
		int[] thline = Config.thlineArr.clone();
		// Leaving and reopening the general tab rebuilds it from Config.
		click(R.id.throttleTab);
		click(R.id.generalTab);
		assertTrue(checked(R.id.voltagecutoff_dis));
		assertFalse(checked(R.id.voltagecutoff_cb));
		assertFalse(main.findViewById(R.id.voltagecutoff_seekbar).isEnabled());
		// A disabled cutoff still shows a voltage, 6.0V here.
		assertEquals("6.0V", text(R.id.voltagecutoff_value_tv));
		select(R.id.profile_spinner, 1);
		assertTrue(checked(R.id.voltagecutoff_cb));
		assertEquals("8.5V", text(R.id.voltagecutoff_value_tv));
		select(R.id.profile_spinner, 2);
		assertTrue(checked(R.id.motor_normal));
		// Profile 2 shows its 74 while the cutoff box stays unchecked.
		assertFalse(checked(R.id.voltagecutoff_cb));
		assertEquals("7.4V", text(R.id.voltagecutoff_value_tv));
		select(R.id.profile_spinner, 0);
		assertTrue(checked(R.id.voltagecutoff_dis));
		assertArrayEquals(cutoff, Config.voltagecutoffArr);
		assertArrayEquals(thline, Config.thlineArr);
	}

	@Test
	public void profileIdOverNineFallsBackToTheFirst() {
		open(8);
		// Out of range for the screen, so building the general tab resets it to 0 and shows the
		// operatortips toast.
		Config.profileid = 10;
		main.initGeneralFromConfig();
		assertEquals(0, Config.profileid);
		assertEquals(main.getString(R.string.operatortips), ShadowToast.getTextOfLatestToast());
	}

	private void rename(String name) {
		// Opens the rename dialog, types into its field and presses OK.
		click(R.id.general_rename_btn);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.rename_dialog_et)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void renameSetsTheNameAndEmptyRestoresTheDefault() {
		open(8);
		rename("Race");
		assertEquals("Race", Config.profileNameArr[0]);
		assertEquals("Race", ((Spinner) main.findViewById(R.id.profile_spinner)).getSelectedItem());
		// The name is written into the profile's apply data at offset 226.
		assertEquals("Race", new String(Config.sendApplyCarData(), 226, 4));
		select(R.id.profile_spinner, 1);
		rename("Drift");
		// An empty name gives profile 1 back its default name; profile 0 keeps its own.
		rename("");
		assertEquals("Profile 2", Config.profileNameArr[1]);
		select(R.id.profile_spinner, 0);
		assertEquals("Race", Config.profileNameArr[0]);
	}

	/** A touch on the bar without a move, as Android reports it. */
	private void tap(int id) {
		// Only the listener is called, not the bar's own touch handling, so progress stays where
		// seek left it.
		SeekBar bar = (SeekBar) act.findViewById(id);
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void throttleTabStoresWhatItShows() {
		open(8);
		click(R.id.throttleTab);
		seek(R.id.punchpoint_seekbar, 60);
		seek(R.id.firststage_seekbar, 36);
		seek(R.id.secondstage_seekbar, 60);
		seek(R.id.deadband_seekbar, 10);
		assertEquals("10μs", text(R.id.deadband_value_tv));
		// Punch point and deadband are checked only after a tap: seek 60 is stored as 154 and
		// deadband 10 as 21, while the label still shows 10μs.
		tap(R.id.punchpoint_seekbar);
		tap(R.id.deadband_seekbar);
		assertEquals(154, Config.prswpointArr[0]);
		assertEquals("60%", text(R.id.punchpoint_sbvalue_tv));
		assertEquals(36, Config.punchrate1stArr[0]);
		assertEquals(60, Config.punchrate2ndArr[0]);
		// Stage labels come from throArray: 36 shows entry 6 and 60 entry 10, and both survive a
		// tab switch.
		String[] levels = main.getResources().getStringArray(R.array.throArray);
		assertEquals(levels[6], text(R.id.firststage_sbvalue_tv));
		assertEquals(levels[10], text(R.id.secondstage_sbvalue_tv));
		assertEquals(21, Config.deadbandNow);
		assertEquals("10μs", text(R.id.deadband_value_tv));
		click(R.id.generalTab);
		click(R.id.throttleTab);
		assertEquals(levels[6], text(R.id.firststage_sbvalue_tv));
		assertEquals(levels[10], text(R.id.secondstage_sbvalue_tv));

		// The linear choice sets bit 0 of thline and keeps the other bits, so 0x40 becomes 0x41.
		Config.thlineArr[0] = 0x40;
		click(R.id.thinputcurve_line);
		assertEquals(0x41, Config.thlineArr[0]);
		click(R.id.thinputcurve_custon);
		// The custom choice opens the throttle chart.
		assertEquals(ThrottleChart.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private int point(int[] data, int i) {
		// Joins the two bytes of point i, stored at 2i and 2i + 1, with merger16Toint10.
		return Config.merger16Toint10(data[i * 2], data[i * 2 + 1]);
	}

	@Test
	public void throttleCurveKeepsRisingAndOkMarksItCustom() throws Exception {
		open(8);
		click(R.id.throttleTab);
		click(R.id.thinputcurve_custon);
		act = Host.next(main, ThrottleChart.class);
		// Selects point 3, then resets the chart, which puts that point at 128.
		click(R.id.rightbtn);
		clicks(R.id.upbtn, 3);
		click(R.id.boost_linechart_default);
		assertEquals("X:3,Y:128", text(R.id.boost_showtv));
		// Ten Up presses raise it to 288, 16 per press.
		clicks(R.id.upbtn, 10);
		assertEquals("X:3,Y:288", text(R.id.boost_showtv));
		click(R.id.boost_linechart_ok);
		// After OK, points 2 to 4 hold 288 and point 5 holds 320.
		for (int i = 2; i <= 4; i++) {
			assertEquals(288, point(Config.thdataArr[0], i));
		}
		assertEquals(320, point(Config.thdataArr[0], 5));
		// OK clears bit 0 of thline, finishes the chart and returns to MainActivity.
		assertEquals(0, Config.thlineArr[0] & 0x01);
		assertTrue(act.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// A fresh chart left with Back sets bit 0 again.
		act = Robolectric.buildActivity(ThrottleChart.class).setup().get();
		act.onBackPressed();
		assertEquals(1, Config.thlineArr[0] & 0x01);
	}

	@Test
	public void brakeCurveOkStoresItAndBackMarksItLinear() throws Exception {
		open(8);
		click(R.id.brakeTab);
		click(R.id.brakeinputcurve_custon);
		act = Host.next(main, BrakeChart.class);
		// Two steps right and ten down give point 4 a value of 32.
		clicks(R.id.rightbtn, 2);
		clicks(R.id.downbtn, 10);
		assertEquals("X:4,Y:32", text(R.id.boost_showtv));
		click(R.id.boost_linechart_ok);
		// OK stores 32 at points 1 and 3, leaves point 0 at 0 and sets the brake line to 0.
		assertEquals(32, point(Config.bkdataArr[0], 1));
		assertEquals(32, point(Config.bkdataArr[0], 3));
		assertEquals(0, point(Config.bkdataArr[0], 0));
		assertEquals(0, Config.brakelineArr[0]);

		// Changes on a fresh chart followed by Back set the line to 1 and leave the stored curve
		// as it was.
		act = Robolectric.buildActivity(BrakeChart.class).setup().get();
		clicks(R.id.downbtn, 2);
		click(R.id.boost_linechart_back);
		assertEquals(1, Config.brakelineArr[0]);
		assertEquals(32, point(Config.bkdataArr[0], 1));
	}

	@Test
	public void brakeTabAndDialogsRestoreOnCancel() {
		open(8);
		// An initial brake of -1 is the value the drag dialog's Cancel must restore.
		Config.initialbrakeArr[0] = -1;
		click(R.id.brakeTab);
		seek(R.id.firstbrake_seekbar, 40);
		seek(R.id.secondbrake_seekbar, 9);
		// The brake stage seeks are stored at once.
		assertEquals(40, Config.brakerate1stArr[0]);
		assertEquals(9, Config.brakerate2ndArr[0]);
		String[] levels = main.getResources().getStringArray(R.array.throArray);
		// 40 shows throArray entry 10 and 9 shows entry 2.
		assertEquals(levels[10], text(R.id.firstbrake_value_tv));
		assertEquals(levels[2], text(R.id.secondbrake_value_tv));
		click(R.id.generalTab);
		click(R.id.brakeTab);
		assertEquals(levels[10], text(R.id.firstbrake_value_tv));
		click(R.id.brakeinputcurve_line);
		assertEquals(1, Config.brakelineArr[0]);

		// In the drag dialog, a hold then a click of plus take the initial brake from -1 to 2, and
		// two minus clicks bring it back to -1.
		click(R.id.drag_initial_btn);
		AlertDialog drag = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) drag.findViewById(R.id.drag_seekbar)).setProgress(30);
		View plus = drag.findViewById(R.id.initialbrake_plus_btn);
		hold(plus, 50);
		plus.performClick();
		assertEquals(30, Config.dragbrakeArr[0]);
		assertEquals(2, Config.initialbrakeArr[0]);
		assertEquals("2%", ((TextView) drag.findViewById(R.id.initalbrake_value_tv)).getText().toString());
		drag.findViewById(R.id.initialbrake_minus_btn).performClick();
		drag.findViewById(R.id.initialbrake_minus_btn).performClick();
		assertEquals(-1, Config.initialbrakeArr[0]);
		// Cancel puts back the values held when the dialog opened: drag brake 0 and initial brake
		// -1.
		drag.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, Config.dragbrakeArr[0]);
		assertEquals(-1, Config.initialbrakeArr[0]);
		click(R.id.drag_initial_btn);
		drag = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog starts from -1 again, and one plus shows 1%.
		drag.findViewById(R.id.initialbrake_plus_btn).performClick();
		assertEquals("1%", ((TextView) drag.findViewById(R.id.initalbrake_value_tv)).getText().toString());

		click(R.id.strength_point_btn);
		AlertDialog strength = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) strength.findViewById(R.id.strength_seekbar)).setProgress(70);
		((SeekBar) strength.findViewById(R.id.ratepoint_seekbar)).setProgress(20);
		// Rate point 20 is shown as 21%.
		assertEquals("21%", ((TextView) strength.findViewById(R.id.ratepoint_percent_value)).getText().toString());
		// OK stores strength 70 and rate point 20; a later dialog's Cancel leaves strength at 70.
		strength.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(70, Config.brakestrengthArr[0]);
		assertEquals(20, Config.brswpointArr[0]);
		click(R.id.strength_point_btn);
		strength = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) strength.findViewById(R.id.strength_seekbar)).setProgress(10);
		strength.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(70, Config.brakestrengthArr[0]);

		click(R.id.brakeinputcurve_custon);
		// The custom brake curve opens BrakeChart.
		assertEquals(BrakeChart.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void boostTabOnType10() {
		// ESC type 10 is used for the boost controls.
		open(10);
		click(R.id.boostTab);
		// Twenty timing steps give 20, two start-rpm steps give 6000, and three end-rpm steps down
		// give 18500.
		clicks(R.id.boosttiming_plus_btn, 20);
		clicks(R.id.booststartrpm_plus_btn, 2);
		clicks(R.id.boostendrpm_minus_btn, 3);
		click(R.id.boostth_yes);
		assertEquals(20, Config.boosttimingArr[0]);
		assertEquals(6000, Config.btstartrpmArr[0]);
		assertEquals(18500, Config.btendrpmArr[0]);
		assertEquals(1, Config.btbythArr[0]);
		assertEquals("18500 " + main.getString(R.string.rpmUnit), text(R.id.boostendrpm_value_tv));
		assertEquals(View.VISIBLE, main.findViewById(R.id.booststartrpm_plus_btn).getVisibility());
		// Thirty more start steps stop at the end rpm, so start never passes end.
		clicks(R.id.booststartrpm_plus_btn, 30);
		assertEquals(Config.btstartrpmArr[0], Config.btendrpmArr[0]);
		// Twenty-five steps down stop at 0, and timing 0 hides the start-rpm plus button.
		clicks(R.id.boosttiming_minus_btn, 25);
		assertEquals(0, Config.boosttimingArr[0]);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.booststartrpm_plus_btn).getVisibility());
	}

	@Test
	public void turboTabOnType8And10() {
		open(8);
		click(R.id.turboTab);
		// With turbo timing 0 the delay's plus button is hidden; two timing steps make it visible.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.turbodelay_plus_btn).getVisibility());
		clicks(R.id.turbotiming_plus_btn, 2);
		clicks(R.id.turbodelay_plus_btn, 5);
		clicks(R.id.turboengage_plus_btn, 1);
		assertEquals(2, Config.turbotimingArr[0]);
		// Five delay steps give 15, shown as 0.15 s; one engage-slope step gives 6.
		assertEquals(15, Config.turbodelayArr[0], 0.01);
		assertEquals("0.15 " + main.getString(R.string.sUnit), text(R.id.turbodelay_value_tv));
		assertEquals(6, Config.turboengageslopeArr[0]);
		assertEquals(View.VISIBLE, main.findViewById(R.id.turbodelay_plus_btn).getVisibility());
		// Twenty steps down stop at 0, shown as the instant text.
		clicks(R.id.turbodelay_minus_btn, 20);
		assertEquals(0, Config.turbodelayArr[0], 0);
		assertEquals(main.getString(R.string.instantStr), text(R.id.turbodelay_value_tv));
		click(R.id.generalTab);
		click(R.id.turboTab);
		// After the tab is rebuilt the turbo rpm shows 20000.
		assertEquals("20000 " + main.getString(R.string.rpmUnit), text(R.id.turborpm_value_tv));

		// Reopening as type 10 resets Config to the factory profiles.
		open(10);
		click(R.id.turboTab);
		clicks(R.id.turbotiming_plus_btn, 1);
		select(R.id.turbomethod_spinner, 1);
		// Three rpm steps give 23000; five disengage steps down give 0, shown as instant.
		clicks(R.id.turborpm_plus_btn, 3);
		clicks(R.id.turbodisengage_minus_btn, 5);
		// Holding and clicking the timing buttons leaves the disengage label at instant each time.
		hold(R.id.turbotiming_plus_btn, 300);
		assertEquals(main.getString(R.string.instantStr), text(R.id.turbodisengage_value_tv));
		click(R.id.turbotiming_minus_btn);
		assertEquals(main.getString(R.string.instantStr), text(R.id.turbodisengage_value_tv));
		hold(R.id.turbotiming_minus_btn, 100);
		assertEquals(main.getString(R.string.instantStr), text(R.id.turbodisengage_value_tv));
		// A two-second hold of minus brings timing to where the rpm plus button is hidden, and it
		// stays hidden after a step up and down and after the tab is rebuilt.
		hold(R.id.turbotiming_minus_btn, 2000);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.turborpm_plus_btn).getVisibility());
		click(R.id.turbotiming_plus_btn);
		assertEquals(main.getString(R.string.instantStr), text(R.id.turbodisengage_value_tv));
		click(R.id.turbotiming_minus_btn);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.turborpm_plus_btn).getVisibility());
		click(R.id.generalTab);
		click(R.id.turboTab);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.turborpm_plus_btn).getVisibility());
		assertEquals(1, Config.turboactivationArr[0]);
		assertEquals(23000, Config.turbostartrpmArr[0]);
		assertEquals(0, Config.turbodisendslopeArr[0]);
	}

	@Test
	public void turboDelayStepsWithADecimalComma() {
		Locale locale = Locale.getDefault();
		// With a German default locale the delay label uses a decimal comma, and stepping must
		// still work from that label.
		Locale.setDefault(Locale.GERMANY);
		try {
			open(8);
			click(R.id.turboTab);
			click(R.id.turbotiming_plus_btn);
			clicks(R.id.turbodelay_plus_btn, 2);
			hold(R.id.turbodelay_plus_btn, 50);
			click(R.id.turbodelay_minus_btn);
			hold(R.id.turbodelay_minus_btn, 50);
			// The clicks and holds end at 11, shown as "0,11".
			assertEquals(11, Config.turbodelayArr[0], 0.01);
			assertEquals("0,11 " + main.getString(R.string.sUnit), text(R.id.turbodelay_value_tv));
		} finally {
			// Restores the locale so later tests format as before.
			Locale.setDefault(locale);
		}
	}
}
