/*
 * Holds the app's shared static state and converts the ESC's ten profiles between two forms.
 * initConfig copies an ESC object into one 10-entry array per setting, and the screens edit those
 * arrays at index profileid. sendApplyCarData packs the current profile back into its 242-byte
 * layout, and sendESCDefaultData packs a whole factory block of 2477 bytes. The boost-chart
 * helpers turn rpm into chart positions and back using the frame that xyvalue copies from
 * StartPage, so xyvalue has to run before them.
 */
package com.dorbero.escwifi;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Shared state of the app: the found devices, the link state, the ten profiles of the current ESC
 * (one array of 10 per setting, indexed by profileid), the limits of every setting and the
 * conversions between the profiles and the ESC's settings block.
 */
public class Config {

	/**
	 * One found device; toRaw reads its escType, and type 8 rescales the timing and slope values
	 * by 60/64.
	 */
	public static class device {
		public String m_id = "";
		public String m_ip;
		public String m_name;
		public String m_password;
		public String m_mac;
		public String m_ver;
		public int mode;
		public int escType;
	}

	/**
	 * curDev indexes this list; whenever the list is non-empty, curDev must be below its size or
	 * toRaw throws IndexOutOfBoundsException.
	 */
	public static ArrayList<device> devs = new ArrayList<device>();
	public static int curDev = 0;
	/** Where netinterface sends its search probe. */
	public static String searchHost = "255.255.255.255";
	public static Handler appHandler;
	public static NetThread netThread;
	public static int sendlens = 0;

	public static final int NO_STATE = 0;
	public static final int GET_DATA = 1;
	public static final int SET_DATA = 2;
	public static final int SET_DEFAULT = 3;
	public static final int SET_ESCDEFAULT = 4;
	public static int CUR_STATE = NO_STATE;
	public static int STEP = 0;

	/** A profile is 242 bytes of the settings block; the profile id and RF values follow at 2420. */
	static final int PROFILE_LEN = 242;
	/**
	 * Ten profiles fill 2420 bytes, car mode and RF values take 9 bytes at 2420..2428, and 48
	 * bytes of the ESC's sbuf take 2429..2476, so 2420 + 9 + 48 = 2477.
	 */
	private static final int ESC_LEN = 2477;

	/**
	 * Index 0..9 of the profile every screen edits; initConfig sets it from the ESC's car mode.
	 */
	public static int profileid = 0;
	public static String selectTab = "general";
	public static int[] runningmodeArr = new int[10];
	public static int[] reversespeedArr = new int[10];
	public static int[] voltagecutoffArr = new int[10];
	public static int[] escoverheatArr = new int[10];
	public static int[] motoroverheatArr = new int[10];
	public static int[] prswpointArr = new int[10];
	public static int[] punchrate1stArr = new int[10];
	public static int[] punchrate2ndArr = new int[10];
	public static int[] thlineArr = new int[10];
	public static int[] dragbrakeArr = new int[10];
	public static int[] brakestrengthArr = new int[10];
	public static int[] initialbrakeArr = new int[10];
	public static int[] brswpointArr = new int[10];
	public static int[] brakerate1stArr = new int[10];
	public static int[] brakerate2ndArr = new int[10];
	public static int[] brakelineArr = new int[10];
	public static int[] boosttimingArr = new int[10];
	public static int[] btstartrpmArr = new int[10];
	public static int[] btendrpmArr = new int[10];
	public static int[] btlineArr = new int[10];
	public static int[] btbythArr = new int[10];
	public static int[] turbotimingArr = new int[10];
	public static int[] turboactivationArr = new int[10];
	/** Hundredths of a second. */
	public static float[] turbodelayArr = new float[10];
	public static int[] turbostartrpmArr = new int[10];
	public static int[] turboengageslopeArr = new int[10];
	public static int[] turbodisendslopeArr = new int[10];
	/**
	 * The curve arrays are held by reference, not copied, so the chart screens write straight into
	 * the arrays that loadCar took from the Cardat.
	 */
	public static int[][] thdataArr = new int[10][];
	public static int[][] bkdataArr = new int[10][];
	public static int[][] btdataArr = new int[10][];
	public static byte[][] nameArr = new byte[10][];
	public static String[] profileNameArr = new String[10];
	public static Cardat[] defaultCar;
	public static Cardat[] carArrayRead;

	public static int RF_MIN;
	public static int RF_Z;
	public static int RF_MAX;
	public static int deadbandNow;
	public static String machineSoft = "";
	public static String machineHard = "";
	public static String thinputcurve;
	public static String brakeinputcurve;

	// Limits of the settings; AnalyGetID changes some of them for type 8.
	public static int INITIALBRAKE_MAX = 100;
	public static int VOLTAGECUTOFF_MIN = 60;
	public static int VOLTAGECUTOFF_MAX = 110;
	public static int voltagecutoff_min = 60;
	public static int voltagecutoff_max = 250;
	public static int VOLTAGECUTOFF_6V4 = 64;
	public static int VOLTAGECUTOFF_9V6 = 96;
	public static int TURBOTIMING_0 = 0;
	public static int TURBOTIMING_10 = 10;
	public static int TURBOTIMING_MAX = 30;
	public static int TURBOENGSLOPE_15 = 15;
	public static int TURBOENGSLOPE_48 = 48;
	public static int min_value = 0;
	public static int boosttiming_max = 64;
	public static int booststart_min = 3000;
	public static int booststart_max = 30000;
	public static int boostend_min = 5000;
	public static int boostend_max = 35000;
	public static int turbotiming_min = 0;
	public static int turbotiming_max = 30;
	/** Seconds. */
	public static double turbodelay_min = 0;
	public static double turbodelay_max = 1.00;
	public static int turborpm_min = 5000;
	public static int turborpm_max = 45000;
	public static int turboengage_min = 1;
	public static int turboengage_max = 48;
	public static int turbodisengage_min = 1;
	public static int turbodisengage_max = 48;

	// The boost chart's frame, copied from StartPage by xyvalue.
	public static int boostXpoint;
	public static int boostYpoint;
	public static int boostXscale;
	public static int boostYscale;
	public static int boostXlength;
	public static int boostYlength;
	public static int[] boostYdata = new int[64];
	public static int checkedPoint;

	/**
	 * Joins a high and a low byte, each expected in 0..255: (4, 0) gives 1024 and (3, 232) gives
	 * 1000.
	 */
	public static int merger16Toint10(int hi, int lo) {
		return hi * 256 + lo;
	}

	/**
	 * Inverse of merger16Toint10 for values 0..65535: 1000 gives {3, 232}.
	 */
	public static int[] split10To256(int value) {
		return new int[] { value / 256, value % 256 };
	}

	/**
	 * Stops at the first zero byte, so the zero padding of the 16-byte name field is dropped; a
	 * name with no zero byte uses the whole array.
	 */
	public static String carNameToString(byte[] name) {
		int len = 0;
		while (len < name.length && name[len] != 0) {
			len++;
		}
		return new String(name, 0, len);
	}

	/**
	 * Returns a copy of the array, so callers can't replace entries of profileNameArr.
	 */
	public static String[] getCarName() {
		return profileNameArr.clone();
	}

	/** Factory settings of profile i. */
	private static Cardat defaultCardat(int i) {
		Cardat c = new Cardat();
		c.runningmode = 0;
		c.reversespeed = 128;
		c.voltagecutoff = 64;
		c.escoverheat = 1;
		c.motoroverheat = 1;
		c.prswpoint = 128;
		c.punchrate1st = 30;
		c.punchrate2nd = 30;
		c.thline = 0x41;
		c.dragbrake = 0;
		c.brakestrength = 100;
		c.initialbrake = 128;
		c.brswpoint = 50;
		c.brakerate1st = 20;
		c.brakerate2nd = 20;
		c.brakeline = 1;
		c.boosttiming = 0;
		c.btstartrpm = 5000;
		c.btendrpm = 20000;
		c.btline = 1;
		c.btbyth = 0;
		c.turbotiming = 0;
		c.turboactivation = 0;
		c.turbodelay = 10;
		c.turbostartrpm = 20000;
		c.turboengageslope = 5;
		c.turbodisendslope = 5;
		c.thdata = new int[34];
		c.bkdata = new int[34];
		for (int k = 0; k < 17; k++) {
			int[] y = split10To256(k * 64);
			c.thdata[k * 2] = c.bkdata[k * 2] = y[0];
			c.thdata[k * 2 + 1] = c.bkdata[k * 2 + 1] = y[1];
		}
		c.btdata = new int[128];
		// Point 0 holds the start rpm 5000 as {19, 136}; points 1..63 hold the end rpm 20000 as
		// {78, 32}.
		for (int k = 0; k < 64; k++) {
			int[] rpm = split10To256(k == 0 ? c.btstartrpm : c.btendrpm);
			c.btdata[k * 2] = rpm[0];
			c.btdata[k * 2 + 1] = rpm[1];
		}
		// The name is zero-padded to 16 bytes; the longest, "Profile 10", takes 10 of them.
		c.name = new byte[16];
		byte[] name = ("Profile " + (i + 1)).getBytes();
		System.arraycopy(name, 0, c.name, 0, name.length);
		return c;
	}

	public static ESC getDefaultESC() {
		ESC esc = new ESC();
		for (int i = 0; i < 10; i++) {
			esc.cardat[i] = defaultCardat(i);
		}
		// Car mode 0 makes profile 0 the current one once initConfig loads this ESC.
		esc.setCarMode(0);
		esc.setRfMin(2000);
		esc.setRfZ(3000);
		esc.setRfMax(4000);
		esc.setRfZ0(20);
		return esc;
	}

	private static void loadCar(int i, Cardat c) {
		runningmodeArr[i] = c.runningmode;
		reversespeedArr[i] = c.reversespeed;
		voltagecutoffArr[i] = c.voltagecutoff;
		escoverheatArr[i] = c.escoverheat;
		motoroverheatArr[i] = c.motoroverheat;
		prswpointArr[i] = c.prswpoint;
		punchrate1stArr[i] = c.punchrate1st;
		punchrate2ndArr[i] = c.punchrate2nd;
		thlineArr[i] = c.thline;
		dragbrakeArr[i] = c.dragbrake;
		brakestrengthArr[i] = c.brakestrength;
		initialbrakeArr[i] = c.initialbrake;
		brswpointArr[i] = c.brswpoint;
		brakerate1stArr[i] = c.brakerate1st;
		brakerate2ndArr[i] = c.brakerate2nd;
		brakelineArr[i] = c.brakeline;
		boosttimingArr[i] = c.boosttiming;
		btstartrpmArr[i] = c.btstartrpm;
		btendrpmArr[i] = c.btendrpm;
		btlineArr[i] = c.btline;
		btbythArr[i] = c.btbyth;
		turbotimingArr[i] = c.turbotiming;
		turboactivationArr[i] = c.turboactivation;
		turbodelayArr[i] = c.turbodelay;
		turbostartrpmArr[i] = c.turbostartrpm;
		turboengageslopeArr[i] = c.turboengageslope;
		turbodisendslopeArr[i] = c.turbodisendslope;
		thdataArr[i] = c.thdata;
		bkdataArr[i] = c.bkdata;
		btdataArr[i] = c.btdata;
		nameArr[i] = c.name;
		profileNameArr[i] = carNameToString(c.name);
	}

	/**
	 * Loads all ten profiles first, then the current profile index and the RF values. The screens
	 * index every array with profileid, so the car mode must be in 0..9.
	 */
	public static void initConfig(ESC esc) {
		for (int i = 0; i < 10; i++) {
			loadCar(i, esc.getCardat()[i]);
		}
		profileid = esc.getCarMode();
		RF_MIN = esc.getRfMin();
		RF_Z = esc.getRfZ();
		RF_MAX = esc.getRfMax();
		deadbandNow = esc.getRfZ0();
	}

	/** Undoes initESC's ×60/64 of a type-8 ESC: the smallest raw value that reads back as v. */
	private static int toRaw(int v) {
		if (devs.size() > 0 && devs.get(curDev).escType == 8) {
			// Rounds up so that the truncating ×60/64 on read gives v back. For example, 19
			// becomes (1216 + 59) / 60 = 21, and 21 × 60 / 64 = 19.68 reads as 19, whereas 20
			// would read as 18.
			return (v * 64 + 59) / 60;
		}
		return v;
	}

	/** Writes one profile's 242 bytes in the layout that StartPage.initESC reads. */
	private static void putCar(Cardat c, String name, byte[] b, int off) {
		// Byte 11 gets 128 when initialbrake is -1. Rpm values go as a high byte then a low byte,
		// so 6000 becomes 23, 112. Timing and slope values pass through toRaw.
		int[] v = { c.runningmode, c.reversespeed, c.voltagecutoff, c.escoverheat, c.motoroverheat,
				c.prswpoint, c.punchrate1st, c.punchrate2nd, c.thline, c.dragbrake, c.brakestrength,
				c.initialbrake == -1 ? 128 : c.initialbrake, c.brswpoint, c.brakerate1st,
				c.brakerate2nd, c.brakeline, toRaw(c.boosttiming), c.btstartrpm / 256,
				c.btstartrpm % 256, c.btendrpm / 256, c.btendrpm % 256, c.btline, c.btbyth,
				toRaw(c.turbotiming), c.turboactivation, c.turbodelay, c.turbostartrpm / 256,
				c.turbostartrpm % 256, toRaw(c.turboengageslope), toRaw(c.turbodisendslope) };
		// Casting to byte keeps the low eight bits, so values 128..255 are stored with the same
		// bit pattern as negative bytes.
		for (int k = 0; k < v.length; k++) {
			b[off + k] = (byte) v[k];
		}
		// The curves follow the 30 scalar bytes: throttle at 30..63, brake at 64..97, boost at
		// 98..225, then the name at 226..241.
		for (int k = 0; k < 34; k++) {
			b[off + 30 + k] = (byte) c.thdata[k];
			b[off + 64 + k] = (byte) c.bkdata[k];
		}
		for (int k = 0; k < 128; k++) {
			b[off + 98 + k] = (byte) c.btdata[k];
		}
		// Names longer than 16 bytes are cut to 16. Shorter names leave the rest of the field as
		// it was in b, which is zero in both callers' fresh arrays.
		byte[] n = name.getBytes();
		System.arraycopy(n, 0, b, off + 226, Math.min(n.length, 16));
	}

	/** The current profile's 242 bytes, as OnApply writes them to the ESC. */
	public static byte[] sendApplyCarData() {
		// Rebuilds a Cardat from the arrays at profileid, so putCar's layout is shared with
		// sendESCDefaultData.
		int p = profileid;
		Cardat c = new Cardat();
		c.runningmode = runningmodeArr[p];
		c.reversespeed = reversespeedArr[p];
		c.voltagecutoff = voltagecutoffArr[p];
		c.escoverheat = escoverheatArr[p];
		c.motoroverheat = motoroverheatArr[p];
		c.prswpoint = prswpointArr[p];
		c.punchrate1st = punchrate1stArr[p];
		c.punchrate2nd = punchrate2ndArr[p];
		c.thline = thlineArr[p];
		c.dragbrake = dragbrakeArr[p];
		c.brakestrength = brakestrengthArr[p];
		c.initialbrake = initialbrakeArr[p];
		c.brswpoint = brswpointArr[p];
		c.brakerate1st = brakerate1stArr[p];
		c.brakerate2nd = brakerate2ndArr[p];
		c.brakeline = brakelineArr[p];
		c.boosttiming = boosttimingArr[p];
		c.btstartrpm = btstartrpmArr[p];
		c.btendrpm = btendrpmArr[p];
		c.btline = btlineArr[p];
		c.btbyth = btbythArr[p];
		c.turbotiming = turbotimingArr[p];
		c.turboactivation = turboactivationArr[p];
		// turbodelay is kept as a float and rounded to the nearest hundredth: 10.4 becomes 10 and
		// 10.5 becomes 11.
		c.turbodelay = Math.round(turbodelayArr[p]);
		c.turbostartrpm = turbostartrpmArr[p];
		c.turboengageslope = turboengageslopeArr[p];
		c.turbodisendslope = turbodisendslopeArr[p];
		c.thdata = thdataArr[p];
		c.bkdata = bkdataArr[p];
		c.btdata = btdataArr[p];
		byte[] b = new byte[PROFILE_LEN];
		// Uses profileNameArr rather than nameArr, so a renamed profile is written with its new
		// name.
		putCar(c, profileNameArr[p], b, 0);
		return b;
	}

	/** The whole settings block of the factory-default ESC, as OnDefault writes it. */
	public static byte[] sendESCDefaultData() {
		ESC esc = getDefaultESC();
		byte[] b = new byte[ESC_LEN];
		for (int i = 0; i < 10; i++) {
			Cardat c = esc.getCardat()[i];
			// Profile i starts at i × 242, so profile 9 starts at 2178.
			putCar(c, carNameToString(c.name), b, i * PROFILE_LEN);
		}
		// Each RF value goes as a high byte then a low byte: 2000 as 7, 208; 3000 as 11, 184; 4000
		// as 15, 160; 20 as 0, 20.
		int[] v = { esc.getCarMode(), esc.getRfMin() / 256, esc.getRfMin() % 256, esc.getRfZ() / 256,
				esc.getRfZ() % 256, esc.getRfMax() / 256, esc.getRfMax() % 256, esc.getRfZ0() / 256,
				esc.getRfZ0() % 256 };
		for (int k = 0; k < v.length; k++) {
			b[2420 + k] = (byte) v[k];
		}
		// sbuf must hold at least 48 bytes, or arraycopy throws.
		System.arraycopy(esc.getSbuf(), 0, b, 2429, 48);
		return b;
	}

	/**
	 * The boost helpers below read these copies, which start at 0, so this must run before any of
	 * them is used.
	 */
	public static void xyvalue() {
		boostXpoint = StartPage.btXpoint;
		boostYpoint = StartPage.btYpoint;
		boostXscale = StartPage.btXscale;
		boostYscale = StartPage.btYscale;
		boostXlength = StartPage.btXlength;
		boostYlength = StartPage.btYlength;
	}

	/** The x positions of the boost curve's 64 points. */
	public static int[] getBtXdata() {
		int[] x = new int[64];
		for (int i = 0; i < 64; i++) {
			// Multiplying before dividing spreads out the remainder: with boostXlength 100 the
			// steps are 1 or 2 pixels, and point 63 lands exactly at boostXpoint + 100.
			x[i] = boostXpoint + i * boostXlength / 63;
		}
		return x;
	}

	/** Rpm per pixel of the boost chart, as BoostChart.showCoordinate scales it. */
	private static int rpmPerPixel() {
		int span = btendrpmArr[profileid] - btstartrpmArr[profileid];
		// For example, a span of 15000 on a screen 1080 pixels high gives 15000 / 640 = 23.
		int pixels = StartPage.screenHeight >= 1080 ? 640 : StartPage.screenHeight >= 720 ? 460 : 328;
		// The floor of 1 keeps the result usable when the span is smaller than the pixel count; a
		// span of 300 would otherwise give 0.
		return Math.max(1, span / pixels);
	}

	/**
	 * BoostChart places a point below the end rpm at (top * 2 + this), so it lands at
	 * top + (end - rpm) / rpmPerPixel, top being the end rpm's y; one at or above the end rpm at
	 * (top - this), which is top.
	 */
	public static int toBtChartData(int rpm) {
		int end = btendrpmArr[profileid];
		if (rpm >= end) {
			return 0;
		}
		// Example: end 20000, rpm 5000, 23 rpm per pixel and boostYpoint - boostYlength = 100 give
		// 15000 / 23 = 652, minus 100, which is 552.
		return (end - rpm) / rpmPerPixel() - (boostYpoint - boostYlength);
	}

	/** The rpm of boostYdata[i], between the profile's start and end rpm. */
	public static int toBtsendYdata(int i) {
		// With that same frame, boostYdata[i] = 752 gives 20000 - (752 - 100) × 23 = 5004.
		int rpm = btendrpmArr[profileid] - (boostYdata[i] - (boostYpoint - boostYlength)) * rpmPerPixel();
		// Clamping means any boostYdata value yields an rpm inside the profile's start..end range.
		return Math.max(btstartrpmArr[profileid], Math.min(btendrpmArr[profileid], rpm));
	}
}
