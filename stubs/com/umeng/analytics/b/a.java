/*
 * Stand-in for the Umeng analytics SDK's event call (obfuscated as com.umeng.analytics.b.a,
 * the MobclickAgent.onEvent(Context, String[, Map]) of the released SDK). The SDK sends
 * events to a remote service; this stand-in only writes them to the log.
 */
package com.umeng.analytics.b;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class a {
	private static final String TAG = "umeng";

	public static void a(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void a(Context context, String eventId, Map<String, String> attributes) {
		Log.d(TAG, "event " + eventId + " " + attributes);
	}
}
