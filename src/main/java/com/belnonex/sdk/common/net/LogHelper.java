/*
 * Logging wrappers around android.util.Log that are enabled by the isLog flag and use logTag
 * whenever the given tag is null.
 */
package com.belnonex.sdk.common.net;

import android.util.Log;

public class LogHelper {
	/**
	 * With this false, every method here does nothing.
	 */
	private static boolean isLog = true;
	private static String logTag = "logTag";

	public static void i(String tag, String sting) {
		if (isLog) {
			Log.i(tag == null ? logTag : tag, sting);
		}
	}

	public static void d(String tag, String sting) {
		if (isLog) {
			Log.d(tag == null ? logTag : tag, sting);
		}
	}

	public static void v(String tag, String sting) {
		if (isLog) {
			Log.v(tag == null ? logTag : tag, sting);
		}
	}

	public static void e(String tag, String sting) {
		if (isLog) {
			Log.e(tag == null ? logTag : tag, sting);
		}
	}
}
