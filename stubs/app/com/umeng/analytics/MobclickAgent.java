package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng analytics SDK, which is not served: it keeps and logs the page events
 * it is told of and sends nothing anywhere.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static final List<String> events = new ArrayList<String>();

	public static void onPageStart(String page) {
		record("onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		record("onPageEnd " + page);
	}

	public static void onResume(Context context) {
		record("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("onPause " + context.getClass().getSimpleName());
	}

	/**
	 * The events so far, oldest first, e.g. "onPageStart MainActivity".
	 */
	public static List<String> getEvents() {
		return events;
	}

	private static void record(String event) {
		events.add(event);
		Log.i(TAG, event);
	}
}
