/*
 * Tests two things under Robolectric. First, a profile survives being read from a settings block,
 * packed by sendApplyCarData and read again, for a type-8 ESC whose timing values are rescaled.
 * Second, the factory ESC from getDefaultESC fits the ranges of the screens' seek bars and
 * spinners. Both tests drive the real StartPage parser and Config's static state.
 */
package com.dorbero.escwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profiles as the ESC holds them and as the screens show them. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
	private static void connectedTo(int escType) {
		// Replaces the device list with a single device of the given type, so toRaw, which reads
		// devs.get(curDev), sees it; curDev must be 0.
		Config.device dev = new Config.device();
		dev.escType = escType;
		Config.devs.clear();
		Config.devs.add(dev);
	}

	/** StartPage reads the block as the ESC answers it, and loads what it read. */
	private static void read(byte[] block) {
		StartPage page = new StartPage();
		for (int i = 0; i < block.length; i++) {
			// & 255 turns a byte back into 0..255, so (byte) 200, stored as -56, becomes 200
			// again.
			page.receiveInfo[i] = block[i] & 255;
		}
		Config.initConfig(page.initESC());
	}

	/** Every per-profile value of profile p. */
	private static String profile(int p) throws Exception {
		StringBuilder all = new StringBuilder();
		// Reads each public field whose name ends in Arr at index p and prints arrays by content,
		// so the whole profile compares as one string.
		for (Field f : Config.class.getFields()) {
			if (f.getName().endsWith("Arr")) {
				Object value = Array.get(f.get(null), p);
				all.append(f.getName()).append('=').append(value instanceof int[] ? java.util.Arrays.toString((int[]) value)
						: value instanceof byte[] ? java.util.Arrays.toString((byte[]) value) : value).append(' ');
			}
		}
		return all.toString();
	}

	@Test
	public void aProfileReadAppliedAndReadAgainKeepsEveryValue() throws Exception {
		connectedTo(8);
		byte[] block = Config.sendESCDefaultData();
		int p = 2 * 242;
		// Index 16 holds 21, which reads as 19; indexes 17 and 18 give 23 × 256 + 112 = 6000;
		// index 23 holds 13, which reads as 12.
		byte[] raw = { 2, 100, 70, 2, 1, (byte) 200, 12, 50, (byte) 0xA0, 9, 80, (byte) 128, 30, 11, 33, 65, 21, 23,
				112, 78, 32, 1, 1, 13, 2, 37, (byte) 156, 64, 7, 50 };
		System.arraycopy(raw, 0, block, p, raw.length);
		// These are byte 10 of the throttle curve and byte 12 of the boost curve, so both curves
		// differ from the defaults.
		block[p + 40] = 3;
		block[p + 110] = 5;
		// Car mode 2 makes the edited profile the current one, which is the one sendApplyCarData
		// packs.
		block[2420] = 2;
		read(block);
		assertEquals(2, Config.profileid);
		assertEquals(19, Config.boosttimingArr[2]);
		assertEquals(12, Config.turbotimingArr[2]);
		assertEquals(6000, Config.btstartrpmArr[2]);
		assertEquals(128, Config.initialbrakeArr[2]);

		// A value of -1 must be written as 128.
		Config.initialbrakeArr[2] = -1;
		Config.profileNameArr[2] = "Race";
		byte[] applied = Config.sendApplyCarData();
		assertEquals((byte) 128, applied[11]);
		Config.initialbrakeArr[2] = 128;
		// nameArr takes the written name bytes, "Race" followed by zeros, so the snapshot matches
		// what the second read loads.
		Config.nameArr[2] = java.util.Arrays.copyOfRange(applied, 226, 242);
		String before = profile(2);
		System.arraycopy(applied, 0, block, p, 242);
		read(block);
		assertEquals(before, profile(2));
		assertEquals("Race", Config.profileNameArr[2]);
	}

	private static int max(View layout, int id) {
		return ((SeekBar) layout.findViewById(id)).getMax();
	}

	@Test
	public void theFactoryEscLiesInsideEveryRangeTheScreensAllow() {
		Context app = RuntimeEnvironment.getApplication();
		LayoutInflater inflater = LayoutInflater.from(app);
		View general = inflater.inflate(R.layout.general, null);
		View throttle = inflater.inflate(R.layout.throttle, null);
		View brake = inflater.inflate(R.layout.brake, null);
		int levels = app.getResources().getStringArray(R.array.throArray).length;
		// Each throttle level spans 6 seek-bar steps and each brake level spans 4.
		assertEquals(levels - 1, max(throttle, R.id.firststage_seekbar) / 6);
		assertEquals(levels - 1, max(brake, R.id.firstbrake_seekbar) / 4);
		ESC esc = Config.getDefaultESC();
		assertTrue(esc.getCarMode() < 10);
		// Z0 of 20 gives 20 / 24.5 × 12 = 9.79, which the cast turns into 9.
		assertTrue((int) (esc.getRfZ0() / 24.5 * 12) <= max(throttle, R.id.deadband_seekbar));
		for (Cardat c : esc.getCardat()) {
			assertTrue(c.runningmode < app.getResources().getStringArray(R.array.runningmodeSpinner).length);
			assertTrue(c.escoverheat < app.getResources().getStringArray(R.array.escoverheadprotectionSpinner).length);
			assertTrue(c.motoroverheat < app.getResources().getStringArray(R.array.motoroverheadprotectionSpinner).length);
			// These seek bars start at an offset: reverse speed at 63 and voltage cutoff at
			// VOLTAGECUTOFF_MIN, so the default cutoff of 64 sits at position 4.
			assertTrue(c.reversespeed >= 63 && c.reversespeed - 63 <= max(general, R.id.reversespeed_seekbar));
			assertTrue(c.voltagecutoff >= Config.VOLTAGECUTOFF_MIN && c.voltagecutoff - Config.VOLTAGECUTOFF_MIN <= max(general, R.id.voltagecutoff_seekbar));
			assertTrue(c.prswpoint / 2.55 <= 100);
			assertTrue(c.punchrate1st <= max(throttle, R.id.firststage_seekbar) && c.punchrate2nd <= max(throttle, R.id.secondstage_seekbar));
			assertTrue(c.brakerate1st <= max(brake, R.id.firstbrake_seekbar) && c.brakerate2nd <= max(brake, R.id.secondbrake_seekbar));
			assertTrue(c.dragbrake <= 100 && c.brakestrength <= 100 && c.brswpoint <= 99);
			assertTrue(c.initialbrake == 128 || c.initialbrake <= Config.INITIALBRAKE_MAX);
			assertTrue(c.boosttiming >= Config.min_value && c.boosttiming <= Config.boosttiming_max);
			assertTrue(c.btstartrpm >= Config.booststart_min && c.btstartrpm <= c.btendrpm && c.btendrpm <= Config.boostend_max);
			assertTrue(c.turbotiming >= Config.turbotiming_min && c.turbotiming <= 15);
			assertTrue(c.turbodelay / 100.0 <= Config.turbodelay_max);
			assertTrue(c.turbostartrpm >= Config.turborpm_min && c.turbostartrpm <= Config.turborpm_max);
			assertTrue(c.turboengageslope >= Config.turboengage_min && c.turboengageslope <= Config.TURBOENGSLOPE_15);
			assertTrue(c.turbodisendslope <= Config.turbodisengage_max);
		}
	}
}
