/*
 * Stand-in for the payment service the released game asks for a purchase by pay code
 * (handler message 259 on GoloRunnerStart). The real service charges the player through
 * the operator and answers paid or unpaid; here no money can move, so every request is
 * answered unpaid. Only a test's own call (answerNextPaid) makes the next request answer paid.
 */
package com.payment.service;

import android.content.Context;
import android.util.Log;

public final class PaymentService {
	private static final String TAG = "PaymentService";

	/** The answer to one request. */
	public interface Callback {
		void onResult(String payCode, boolean paid);
	}

	private static boolean nextPaid = false;
	private static String lastPayCode = null;

	private PaymentService() {
	}

	/** Asks for the purchase named by payCode; the answer goes to callback at once. */
	public static void pay(Context context, String payCode, Callback callback) {
		boolean paid;
		synchronized (PaymentService.class) {
			paid = nextPaid;
			nextPaid = false;
			lastPayCode = payCode;
		}
		Log.i(TAG, "pay " + payCode + ": " + (paid ? "paid" : "unpaid"));
		callback.onResult(payCode, paid);
	}

	/** For tests only: the next request is answered paid. */
	public static synchronized void answerNextPaid() {
		nextPaid = true;
	}

	/** The pay code of the last request, or null. */
	public static synchronized String getLastPayCode() {
		return lastPayCode;
	}
}
