/*
 * The activity stores itself in its static fields and then hands GamingScenes to the engine. The
 * game's requests arrive as Messages on a Handler bound to the main looper, so the exit dialog,
 * the share chooser and payment run on the UI thread whichever thread posted them. A purchase maps
 * the pay code's trailing number to a gem or coin amount. Once payment reports success it adds
 * that amount to the saved balance, then queues "dialogupdate" on the render thread.
 */
package com.bratevia.golorunner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.bratevia.game.application.GameApplication;
import com.bratevia.golorunner.gamescenes.GamingScenes;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.text.AppStrings;
import com.payment.service.PaymentService;

/**
 * The launcher activity. It starts GamingScenes on the engine and answers the game's requests
 * through handler: 9 asks whether to exit, 258 shares a text, 259 buys a pack by pay code.
 */
public class GoloRunnerStart extends GameApplication {
	private static final String TAG = "GoloRunnerStart";

	/**
	 * Message what values; for share and purchase the game puts the text or pay code in obj.
	 */
	public static final int MSG_EXIT_CONFIRM = 9;
	public static final int MSG_SHARE = 258;
	public static final int MSG_PURCHASE = 259;

	/** The running activity, under each name the game reads it by. */
	public static GoloRunnerStart instance;
	public static GoloRunnerStart context;
	public static GoloRunnerStart activity;
	public static GoloRunnerStart app;
	public static GoloRunnerStart platform;

	/** Gems for pay codes 1..4, 8, 9 (gem shop) and coins for 5..7 (coin shop), by code number. */
	private static final int[] GEMS = { 0, 600, 1500, 2500, 3500, 0, 0, 0, 11600, 20000 };
	private static final int[] COINS = { 0, 0, 0, 0, 0, 1200, 3000, 5000, 0, 0 };

	/** The game's requests, answered on the main thread. */
	public Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_EXIT_CONFIRM:
				showExitConfirm();
				return true;
			case MSG_SHARE:
				// String.valueOf turns a null obj into the text "null" instead of throwing.
				share(String.valueOf(msg.obj));
				return true;
			case MSG_PURCHASE:
				purchase(String.valueOf(msg.obj));
				return true;
			default:
				// Returning false lets the Handler's own handleMessage see codes this callback
				// does not know.
				return false;
			}
		}
	});

	private AlertDialog exitDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Before anything reads AppStrings, which takes its texts from instance.
		instance = this;
		context = this;
		activity = this;
		app = this;
		platform = this;

		initialize(new GamingScenes(this), new AndroidApplicationConfiguration());
	}

	private void showExitConfirm() {
		// A request that arrives while the dialog is still showing is ignored, so repeated
		// requests cannot stack dialogs.
		if (exitDialog != null && exitDialog.isShowing()) {
			return;
		}
		exitDialog = new AlertDialog.Builder(this)
				.setTitle(AppStrings.appName)
				.setMessage(AppStrings.exitConfirmText)
				.setPositiveButton(AppStrings.exitText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button ends the activity; the negative one just
						// dismisses the dialog.
						finish();
					}
				})
				.setNegativeButton(AppStrings.cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
		exitDialog.show();
	}

	private void share(String text) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser, titled with the app name, lists the apps that accept plain text.
		startActivity(Intent.createChooser(send, AppStrings.appName));
	}

	/** Number at the end of a pay code ("<prefix>" + n). */
	static int payCodeNumber(String payCode) {
		// Scans back over trailing digits; for "abc12" i stops at 3 and "12" is parsed.
		int i = payCode.length();
		while (i > 0 && Character.isDigit(payCode.charAt(i - 1))) {
			i--;
		}
		return Integer.parseInt(payCode.substring(i));
	}

	private void purchase(String payCode) {
		// Taken from the requested pay code before payment starts; the callback uses this n, and
		// the code it reports is used only in the log.
		final int n = payCodeNumber(payCode);
		PaymentService.pay(this, payCode, new PaymentService.Callback() {
			@Override
			public void onResult(String code, boolean paid) {
				if (!paid) {
					Log.i(TAG, "purchase " + code + " not paid");
					return;
				}
				if (GEMS[n] > 0) {
					credit("g", GEMS[n]);
				} else {
					credit("c", COINS[n]);
				}
				// The shown balances are re-read on the render thread.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						GamingScenes.eventQueue.add("dialogupdate");
					}
				});
			}
		});
	}

	private static void credit(String key, int amount) {
		// The balance is stored as a decimal string; for example "200" plus 600 gems saves "800".
		int balance = Integer.parseInt(SaveManager.getSaveValue(key));
		SaveManager.putSaveValue(key, String.valueOf(balance + amount));
		Log.i(TAG, "credited " + amount + " to " + key);
	}
}
