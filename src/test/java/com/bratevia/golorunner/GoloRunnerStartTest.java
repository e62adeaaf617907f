/*
 * Starts the real activity under Robolectric and checks the launch. The activity must register
 * itself in all its static handles, and GamingScenes' first frame must show LogoScene with its
 * logo fading in. The title PlayScene must follow without a render failure. Back outside a run
 * must show the exit question, and cancelling it must leave the activity running. The purchase
 * test sends message 259 through GameDriver.purchase and compares the save's coin and gem counts;
 * the payment service answers unpaid unless answerNextPaid was called first. Each test pauses the
 * activity in finally instead of finishing it.
 */
package com.bratevia.golorunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.scene.GameScene;
import com.bratevia.golorunner.gamescenes.GamingScenes;
import com.bratevia.golorunner.gamescenes.scene.LogoScene;
import com.bratevia.golorunner.gamescenes.scene.PlayScene;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.text.AppStrings;
import com.payment.service.PaymentService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: GoloRunnerStart runs GamingScenes, which shows the LogoScene and moves on from it; Back
 * outside a run asks to exit; a purchase (message 259) credits only when the payment service says paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class GoloRunnerStartTest {

	@Test
	public void startShowsLogoThenTitle() throws Exception {
		// Ten-minute tracks, as GameDriver.start sets them, so looping music does not flood the
		// main looper.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		ActivityController<GoloRunnerStart> controller = Robolectric.buildActivity(GoloRunnerStart.class).setup();
		try {
			GoloRunnerStart start = controller.get();
			// Every static handle points at this same activity.
			assertSame(start, GoloRunnerStart.instance);
			assertSame(start, GoloRunnerStart.context);
			assertSame(start, GoloRunnerStart.activity);
			assertSame(start, GoloRunnerStart.app);
			assertSame(start, GoloRunnerStart.platform);
			assertTrue(start.getApplicationListener() instanceof GamingScenes);
			final GamingScenes game = (GamingScenes) start.getApplicationListener();

			// The first frame builds the logo scene.
			assertTrue("a scene starts", runUntil(() -> game.getCurrentScene() != null, 20000));
			GameScene first = game.getCurrentScene();
			assertTrue("first scene " + first, first instanceof LogoScene);
			Sprite logo = (Sprite) GameDriver.field(first, "logoSprite");
			// The logo must be shown and have alpha above zero, so the fade has begun rather than
			// the sprite merely existing.
			assertTrue("the logo fades in", runUntil(() -> logo.isShown() && logo.alpha > 0, 20000));

			// The logo loads and the title scene follows.
			assertTrue("title after the logo, now " + game.getCurrentScene(),
					runUntil(() -> game.getCurrentScene() instanceof PlayScene, 90000));
			// By the time the title stands, no render failure is recorded and sceneReady is set.
			assertNull(start.getRenderFailure());
			assertTrue(start.sceneReady);

			// Back outside a run asks whether to exit; cancel stays in the game.
			pressBack(start);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue("exit question shown", dialog instanceof AlertDialog && dialog.isShowing());
			// The message is matched against AppStrings.exitConfirmText, so another dialog would
			// not pass.
			assertEquals(AppStrings.exitConfirmText, String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// Idling processes the click on the negative (cancel) button; afterwards the dialog is
			// closed and the activity is not finishing.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
			assertFalse(start.isFinishing());
		} finally {
			// Stops the render loop (the listener pauses) without finishing the activity.
			controller.pause();
		}
	}

	@Test
	public void purchaseCreditsOnlyWhenPaid() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		ActivityController<GoloRunnerStart> controller = Robolectric.buildActivity(GoloRunnerStart.class).setup();
		try {
			GoloRunnerStart start = controller.get();
			// Starting counts read from the save and parsed, so the paid cases can add to them.
			int coins = Integer.parseInt(SaveManager.getSaveValue("c"));
			int gems = Integer.parseInt(SaveManager.getSaveValue("g"));

			// Unpaid (the payment service's own answer): nothing is credited.
			GameDriver.purchase(start, "YOUR_PAY_CODE_PREFIX5");
			// The service saw the code that was sent, so the message reached it; coins are
			// unchanged because it answered unpaid.
			assertEquals("YOUR_PAY_CODE_PREFIX5", PaymentService.getLastPayCode());
			assertEquals(String.valueOf(coins), SaveManager.getSaveValue("c"));
			// A second code checked against gems: unpaid again, as nothing armed a paid answer.
			GameDriver.purchase(start, "PAYCODE_PREFIX_PLACEHOLDER8");
			assertEquals(String.valueOf(gems), SaveManager.getSaveValue("g"));

			// Paid: the pack's coins or gems are added.
			PaymentService.answerNextPaid();
			// After answerNextPaid, the pack's amount is credited: this code adds 5000 coins.
			GameDriver.purchase(start, "YOUR_PAY_CODE_PREFIX7");
			assertEquals(String.valueOf(coins + 5000), SaveManager.getSaveValue("c"));
			// Armed again before the next purchase; this code adds 1500 gems.
			PaymentService.answerNextPaid();
			GameDriver.purchase(start, "PAYCODE_PREFIX_PLACEHOLDER2");
			assertEquals(String.valueOf(gems + 1500), SaveManager.getSaveValue("g"));
		} finally {
			// Paused even when an assertion fails, so the game stops rendering.
			controller.pause();
		}
	}

	private static void pressBack(GoloRunnerStart start) {
		long now = SystemClock.uptimeMillis();
		start.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		// Up is sent at the same time as down. Idling lets the activity handle the key and show
		// the dialog before the caller looks for it.
		start.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		// The same polling as GameDriver.until, with 20 ms looper steps and one last check after
		// the deadline.
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}
}
