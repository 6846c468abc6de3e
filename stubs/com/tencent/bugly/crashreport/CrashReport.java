package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for the crash-report service SDK that StartPage starts: the service is not here, so
 * this records and sends nothing.
 */
public class CrashReport {
	public static void initCrashReport(Context context, String appId, boolean isDebug) {
	}
}
