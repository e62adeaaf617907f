/*
 * Stand-in for the Umeng analytics SDK's event call, MobclickAgent.onEvent(Context, String[, Map])
 * (com.umeng.umsdk:common on Maven Central, an Android library whose classes fail the JVM's
 * bytecode verifier, so they cannot run here). The SDK sends events to a remote service; this
 * stand-in only writes them to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The context argument goes unused in both overloads.
 */
public class MobclickAgent {
	private static final String TAG = "umeng";

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		Log.d(TAG, "event " + eventId + " " + attributes);
	}
}
