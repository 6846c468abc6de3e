package com.dorbero.escwifi;

/**
 * Custom brake curve of the current profile: ThrottleChart on the brake data, whose custom mark is
 * brakeline 0 (1 is linear).
 */
public class BrakeChart extends ThrottleChart {
	@Override
	int[] curveData() {
		return Config.bkdataArr[Config.profileid];
	}

	@Override
	void setCustom(boolean custom) {
		Config.brakelineArr[Config.profileid] = custom ? 0 : 1;
	}
}
