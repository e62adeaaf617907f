/*
 * Opens the coin and gem shops from the main menu labels and buys packs with PaymentService
 * answering either unpaid or paid. After each tap it checks the last pay code, the saved balance,
 * the shop's labels and, once the shop is closed, the menu's labels. answerNextPaid affects only
 * the next purchase, so an unpaid tap must leave every balance unchanged.
 */
package com.bratevia.golorunner.jobs;

import static com.bratevia.golorunner.GameDriver.field;
import static com.bratevia.golorunner.GameDriver.spriteText;
import static com.bratevia.golorunner.GameDriver.topScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.golorunner.GameDriver;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.CoinShopScreen;
import com.bratevia.golorunner.ui.GemShopScreen;
import com.bratevia.golorunner.ui.ScreenStack;
import com.payment.service.PaymentService;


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
		// The balances start at 100 coins and 7 gems, so each credit shows up as an exact sum.
		GameDriver.presetSave("c", "100", "g", "7");
		GameDriver d = GameDriver.start();
		try {
			d.toMenu(2500, 10000, 2500);
			Object menu = field(d.scene(), "logic");

			// Coin label -> the coin shop over the menu, three packs, the balances shown.
			d.tap(579, 47);
			CoinShopScreen coinShop = (CoinShopScreen) topScreen();
			// The coin shop's packs are the pages of its roleSlots controller.
			assertEquals(3, ((com.bratevia.game.widget.PageController) field(coinShop, "roleSlots")).getPages().size());
			assertEquals("100", spriteText(coinShop, "coinLabel"));
			assertEquals("7", spriteText(coinShop, "gemLabel"));

			// Pack 1 (1200 coins, pay code 5), unpaid: nothing credited, still in the shop.
			d.tap(190, 546);
			d.run(300);
			// The last pay code ends with the pack's code, 5 for the first coin pack.
			assertEquals("YOUR_PAY_CODE_PREFIX5", PaymentService.getLastPayCode());
			assertEquals("100", SaveManager.getSaveValue("c"));
			assertTrue(topScreen() == coinShop);

			// Pack 3 (5000 coins, code 7), paid: credited, the shop's label refreshes.
			PaymentService.answerNextPaid();
			d.tap(770, 546);
			d.run(500);
			assertEquals("YOUR_PAY_CODE_PREFIX7", PaymentService.getLastPayCode());
			// 100 + 5000 = 5100, with nothing added by the earlier unpaid tap.
			assertEquals("5100", SaveManager.getSaveValue("c"));
			assertEquals("5100", spriteText(coinShop, "coinLabel"));
			assertTrue(topScreen() == coinShop);

			// Return closes it and the menu's coin label shows the new balance.
			d.tap(120, 50);
			assertNull(topScreen());
			assertEquals("5100", spriteText(menu, "coinLabel"));
			assertEquals("RunScene", d.sceneName());

			// Gem label -> the gem shop: six packs; a swipe brings the last one into view.
			d.tap(834, 47);
			GemShopScreen gemShop = (GemShopScreen) topScreen();
			assertEquals(6, ((com.bratevia.game.widget.PageController) field(gemShop, "roleSelector")).getPages().size());
			assertEquals("7", spriteText(gemShop, "gemLabel"));
			// An 850-point drag to the left brings the sixth gem pack to the right-hand slot at x
			// 770.
			d.drag(900, 350, 50, 350);
			d.run(800);
			Sprite last = (Sprite) ((com.bratevia.game.widget.PageController) field(gemShop, "roleSelector")).getPages().get(5);
			assertEquals(770f, last.x, 1f);

			// Pack 5 (11600 gems, code 8) unpaid, then pack 6 (20000 gems, code 9) paid.
			d.tap(480, 546);
			d.run(300);
			// The gem shop's pay codes use a different prefix from the coin shop's.
			assertEquals("PAYCODE_PREFIX_PLACEHOLDER8", PaymentService.getLastPayCode());
			assertEquals("7", SaveManager.getSaveValue("g"));
			PaymentService.answerNextPaid();
			d.tap(770, 546);
			d.run(500);
			assertEquals("PAYCODE_PREFIX_PLACEHOLDER9", PaymentService.getLastPayCode());
			// 7 + 20000 = 20007, since pack 5 added nothing.
			assertEquals("20007", SaveManager.getSaveValue("g"));
			assertEquals("20007", spriteText(gemShop, "gemLabel"));

			// A swipe ending on a buy button buys nothing.
			d.drag(770, 450, 770, 546);
			d.run(300);
			assertEquals("20007", SaveManager.getSaveValue("g"));

			d.tap(120, 50);
			assertNull(topScreen());
			assertEquals("20007", spriteText(menu, "gemLabel"));
			// With both shops closed, the screen stack must be empty.
			assertFalse(ScreenStack.getInstance().hasScreens());
		} finally {
			d.stop();
		}
	}
}
