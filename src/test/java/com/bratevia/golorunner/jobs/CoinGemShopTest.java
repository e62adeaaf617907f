package com.bratevia.golorunner.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.golorunner.GameDriver;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.BaseScreen;
import com.bratevia.golorunner.ui.CoinShopScreen;
import com.bratevia.golorunner.ui.GemShopScreen;
import com.bratevia.golorunner.ui.ScreenStack;
import com.payment.service.PaymentService;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job: the coin shop and the gem shop, opened from the main menu's coin and gem labels. A pack's buy
 * button sends message 259; the payment stand-in answers unpaid (nothing credited, the shop stays)
 * unless the test makes it answer paid (the pack is credited and the shop's balance refreshes).
 * Return closes the shop and the menu's labels show the new balance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class CoinGemShopTest {

	@Test
	public void shopsFromTheMenuLabelsBuyOnlyWhenPaid() throws Exception {
		Map<String, String> save = new HashMap<>();
		save.put("c", "100");
		save.put("g", "7");
		GameDriver.presetSave(save);
		GameDriver d = GameDriver.start();
		try {
			d.run(2500);
			d.tap(480, 320);
			assertTrue(d.untilScene("RunScene", 10000));
			d.run(2500);
			Object menu = field(d.scene(), "logic");

			// Coin label -> the coin shop over the menu, three packs, the balances shown.
			d.tap(579, 47);
			CoinShopScreen coinShop = (CoinShopScreen) top();
			assertEquals(3, ((com.bratevia.game.widget.PageController) field(coinShop, "roleSlots")).getPages().size());
			assertEquals("100", text(coinShop, "coinLabel"));
			assertEquals("7", text(coinShop, "gemLabel"));

			// Pack 1 (1200 coins, pay code 5), unpaid: nothing credited, still in the shop.
			d.tap(190, 546);
			d.run(300);
			assertEquals("YOUR_PAY_CODE_PREFIX5", PaymentService.getLastPayCode());
			assertEquals("100", SaveManager.getSaveValue("c"));
			assertTrue(top() == coinShop);

			// Pack 3 (5000 coins, code 7), paid: credited, the shop's label refreshes.
			PaymentService.answerNextPaid();
			d.tap(770, 546);
			d.run(500);
			assertEquals("YOUR_PAY_CODE_PREFIX7", PaymentService.getLastPayCode());
			assertEquals("5100", SaveManager.getSaveValue("c"));
			assertEquals("5100", text(coinShop, "coinLabel"));
			assertTrue(top() == coinShop);

			// Return closes it and the menu's coin label shows the new balance.
			d.tap(120, 50);
			assertNull(top());
			assertEquals("5100", text(menu, "coinLabel"));
			assertEquals("RunScene", d.sceneName());

			// Gem label -> the gem shop: six packs; a swipe brings the last one into view.
			d.tap(834, 47);
			GemShopScreen gemShop = (GemShopScreen) top();
			assertEquals(6, ((com.bratevia.game.widget.PageController) field(gemShop, "roleSelector")).getPages().size());
			assertEquals("7", text(gemShop, "gemLabel"));
			drag(d, 900, 350, 50, 350);
			d.run(800);
			Sprite last = (Sprite) ((com.bratevia.game.widget.PageController) field(gemShop, "roleSelector")).getPages().get(5);
			assertEquals(770f, last.x, 1f);

			// Pack 5 (11600 gems, code 8) unpaid, then pack 6 (20000 gems, code 9) paid.
			d.tap(480, 546);
			d.run(300);
			assertEquals("PAYCODE_PREFIX_PLACEHOLDER8", PaymentService.getLastPayCode());
			assertEquals("7", SaveManager.getSaveValue("g"));
			PaymentService.answerNextPaid();
			d.tap(770, 546);
			d.run(500);
			assertEquals("PAYCODE_PREFIX_PLACEHOLDER9", PaymentService.getLastPayCode());
			assertEquals("20007", SaveManager.getSaveValue("g"));
			assertEquals("20007", text(gemShop, "gemLabel"));

			// A swipe ending on a buy button buys nothing.
			drag(d, 770, 450, 770, 546);
			d.run(300);
			assertEquals("20007", SaveManager.getSaveValue("g"));

			d.tap(120, 50);
			assertNull(top());
			assertEquals("20007", text(menu, "gemLabel"));
			assertFalse(ScreenStack.getInstance().hasScreens());
		} finally {
			d.stop();
		}
	}

	/** A finger moved from (x1, y1) to (x2, y2) in screen points, as the launcher's drag. */
	private static void drag(GameDriver d, int x1, int y1, int x2, int y2) throws Exception {
		long down = SystemClock.uptimeMillis();
		touch(d, down, MotionEvent.ACTION_DOWN, x1, y1);
		d.run(32);
		for (int i = 1; i <= 12; i++) {
			touch(d, down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 12, y1 + (y2 - y1) * i / 12);
			d.run(32);
		}
		touch(d, down, MotionEvent.ACTION_UP, x2, y2);
		d.run(400);
	}

	private static void touch(GameDriver d, long downTime, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		d.activity.dispatchTouchEvent(event);
		event.recycle();
	}

	private static BaseScreen top() throws Exception {
		LinkedList<?> stack = (LinkedList<?>) field(ScreenStack.getInstance(), "screenStack");
		return stack.isEmpty() ? null : (BaseScreen) stack.getFirst();
	}

	private static String text(Object owner, String sprite) throws Exception {
		return ((Sprite) field(owner, sprite)).text;
	}

	private static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// the superclass may hold it
			}
		}
		throw new NoSuchFieldException(name);
	}
}
