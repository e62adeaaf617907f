/*
 * Checks each weapon shop trade end to end. Every test presets a save through GameDriver, starts
 * the game, reaches the shop with openShop and taps fixed screen points. It then compares
 * SaveManager's saved values with the shop's own fields, read by reflection through field. Buying,
 * selling and the random weapon all use the same BUY_X/BUY_Y button and usually a DialogScreen
 * confirmation, so each step first selects something and then taps that button. The steps run in
 * order on one save, so the expected c and g are read again after each trade. The driver is
 * stopped in finally, so a failed assertion still ends the game.
 */
package com.bratevia.golorunner.jobs;

import static com.bratevia.golorunner.GameDriver.field;
import static com.bratevia.golorunner.GameDriver.topScreen;
import static com.bratevia.golorunner.GameDriver.weaponJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.golorunner.GameDriver;
import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.ui.GemShopScreen;
import com.bratevia.golorunner.ui.DialogScreen;
import com.bratevia.golorunner.ui.RoleSelectScreen;
import com.bratevia.golorunner.util.GameUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The weapon shop from the main menu (ShopScene over WeaponShop2): buying priced by score, selling
 * for half the coin or a quarter of the gem price, the random weapon, the points exchange, and the
 * refusals (full bag, too few gems, too few points). Taps are screen points (y from the top).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class WeaponShopExchangeTest {
	/**
	 * The first test's s1 save value; the random weapon's 398-coin price asserted later depends on
	 * it, so changing it changes that expectation.
	 */
	private static final String TWO_OPEN = "00111111111111111111";
	/**
	 * One button for buy, sell and the random weapon: it acts on whatever was selected last.
	 */
	private static final int BUY_X = 407, BUY_Y = 482;

	@Test
	public void buySellRandomAndExchangeChangeTheSave() throws Exception {
		// The save holds 5000 coins, 5000 gems and 9500 points ("i", as the exchange asserts
		// show). e1 is the weapon the test treats as equipped. sc (score 20) and sg (score 40) lie
		// on either side of the 30 boundary, so sc has a 1600-coin price and sg a 1600-gem price.
		GameDriver.presetSave("s1", TWO_OPEN, "c", "5000", "g", "5000", "i", "9500", "w", "0",
				"wps", "[" + weaponJson("e1", 10, true) + "," + weaponJson("sc", 20, false) + "," + weaponJson("sg", 40, false) + "]");
		GameDriver d = GameDriver.start();
		try {
			Object shop = openShop(d);
			List<?> offers = (List<?>) field(shop, "shopOffers");
			assertTrue("6..10 offers: " + offers.size(), offers.size() >= 6 && offers.size() <= 10);
			// The three weapons of the preset wps.
			assertEquals(3, ((List<?>) field(shop, "ownedWeapons")).size());

			// An offer: priced 4*score^2 coins up to 30, score^2 gems above; OK pays and adds it.
			d.tap(555, 246);
			Weapondata offer = (Weapondata) offers.get(0);
			Sprite price = (Sprite) field(shop, "priceIcon");
			// The boundary is inclusive: score 30 costs 4*900 = 3600 coins, while score 31 costs
			// 961 gems.
			boolean coins = offer.RakScore <= 30;
			int cost = coins ? 4 * offer.RakScore * offer.RakScore : offer.RakScore * offer.RakScore;
			assertEquals(coins ? "ty_coin2" : "ty_gem2", price.texture);
			assertEquals(cost, price.intValue);
			d.tap(BUY_X, BUY_Y);
			assertTrue(topScreen() instanceof DialogScreen);
			d.tapDialogOk();
			assertNull(topScreen());
			// Only the paying currency drops; a score-25 offer, for example, leaves c at 5000 -
			// 2500 = 2500 and g at 5000.
			assertEquals(String.valueOf(5000 - (coins ? cost : 0)), SaveManager.getSaveValue("c"));
			assertEquals(String.valueOf(5000 - (coins ? 0 : cost)), SaveManager.getSaveValue("g"));
			assertTrue(SaveManager.getSaveValue("wps").contains(offer.ID));
			// The offer object itself is flagged as owned, not only a copy in the save.
			assertFalse(offer.NotOwn);
			assertEquals(4, ((List<?>) field(shop, "ownedWeapons")).size());
			assertEquals(coins ? SaveManager.getSaveValue("c") : SaveManager.getSaveValue("g"),
					((Sprite) field(shop, coins ? "coinCount" : "gemCount")).getText());
			// Baselines for the sale checks that follow.
			int c = Integer.parseInt(SaveManager.getSaveValue("c"));
			int g = Integer.parseInt(SaveManager.getSaveValue("g"));

			// Selling an own weapon: half of a coin price (score 20: 1600 -> 800) ...
			tapOwned(d, shop, "sc");
			d.tap(BUY_X, BUY_Y);
			d.tapDialogOk();
			assertEquals(String.valueOf(c + 800), SaveManager.getSaveValue("c"));
			// The quotes keep the check from matching an id that merely contains "sc".
			assertFalse(SaveManager.getSaveValue("wps").contains("\"sc\""));
			// ... a quarter of a gem price (score 40: 1600 -> 400).
			tapOwned(d, shop, "sg");
			d.tap(BUY_X, BUY_Y);
			d.tapDialogOk();
			assertEquals(String.valueOf(g + 400), SaveManager.getSaveValue("g"));
			assertFalse(SaveManager.getSaveValue("wps").contains("\"sg\""));
			// Selling again right after a sale sells the weapon shown, never the sold one twice.
			d.tap(BUY_X, BUY_Y);
			// A confirmation may or may not appear. Either way gems must stay at g + 400 and e1
			// must remain, while coins may change, so c is read again below.
			if (topScreen() != null) {
				d.tapDialogOk();
			}
			assertEquals(String.valueOf(g + 400), SaveManager.getSaveValue("g"));
			assertTrue("the equipped weapon stays", SaveManager.getSaveValue("wps").contains("\"e1\""));
			c = Integer.parseInt(SaveManager.getSaveValue("c"));
			// The equipped weapon cannot be sold.
			tapOwned(d, shop, "e1");
			d.tap(BUY_X, BUY_Y);
			// No confirmation opens at all for the equipped weapon.
			assertNull(topScreen());

			// The random weapon: two open stages = tier 1, 398 coins.
			int owned = ((List<?>) field(shop, "ownedWeapons")).size();
			d.tap(895, 501);
			assertEquals(398, price.intValue);
			assertEquals("ty_coin2", price.texture);
			d.tap(BUY_X, BUY_Y);
			d.tapDialogOk();
			assertEquals(String.valueOf(c - 398), SaveManager.getSaveValue("c"));
			assertEquals(owned + 1, ((List<?>) field(shop, "ownedWeapons")).size());
			c = Integer.parseInt(SaveManager.getSaveValue("c"));
			g = Integer.parseInt(SaveManager.getSaveValue("g"));

			// The points exchange: 3000 points -> 400 coins, 5000 -> 900 coins.
			d.tap(725, 605);
			assertTrue(topScreen() instanceof RoleSelectScreen);
			// 3000 points for 400 coins: 9500 - 3000 = 6500.
			d.tap(190, 546);
			d.tapDialogOk();
			assertEquals("6500", SaveManager.getSaveValue("i"));
			assertEquals(String.valueOf(c + 400), SaveManager.getSaveValue("c"));
			// 5000 points for 900 coins: 6500 - 5000 = 1500 points, and coins total c + 400 + 900
			// = c + 1300.
			d.tap(770, 546);
			d.tapDialogOk();
			assertEquals("1500", SaveManager.getSaveValue("i"));
			assertEquals(String.valueOf(c + 1300), SaveManager.getSaveValue("c"));
			// Too few points (3000 for 100 gems): a message, nothing traded.
			d.tap(480, 546);
			d.tapDialogOk();
			assertEquals("1500", SaveManager.getSaveValue("i"));
			assertEquals(String.valueOf(g), SaveManager.getSaveValue("g"));
			assertEquals(AppStrings.notEnoughIntegralText, ShadowToast.getTextOfLatestToast());
			// Closing it shows the new balances in the shop.
			d.tap(120, 50);
			assertNull(topScreen());
			assertEquals(SaveManager.getSaveValue("c"), ((Sprite) field(shop, "coinCount")).getText());
			assertEquals("1500", ((Sprite) field(shop, "integralCount")).getText());

			// Return -> main menu.
			d.tap(120, 50);
			assertTrue(d.untilScene("RunScene", 20000));
		} finally {
			d.stop();
		}
	}

	@Test
	public void shortOfGemsOpensGemShopAndFullBagIsRefused() throws Exception {
		// No coins and only 50 gems, so the random weapon cannot be paid for.
		GameDriver.presetSave("s1", "00001111111111111111", "c", "0", "g", "50", "w", "0",
				"wps", "[" + weaponJson("e1", 10, true) + "]");
		GameDriver d = GameDriver.start();
		try {
			Object shop = openShop(d);
			// Four open stages: the random weapon costs 99 gems; with 50, OK opens the gem shop.
			d.tap(895, 501);
			Sprite price = (Sprite) field(shop, "priceIcon");
			assertEquals(99, price.intValue);
			assertEquals("ty_gem2", price.texture);
			d.tap(BUY_X, BUY_Y);
			d.tapDialogOk();
			assertTrue("gem shop: " + topScreen(), topScreen() instanceof GemShopScreen);
			// Nothing was paid and nothing was added; only the gem shop opened.
			assertEquals("50", SaveManager.getSaveValue("g"));
			assertEquals(1, ((List<?>) field(shop, "ownedWeapons")).size());
			// Closing the gem shop leaves the shop as it was.
			d.tap(120, 50);
			assertNull(topScreen());
			assertEquals("50", ((Sprite) field(shop, "gemCount")).getText());

			// Ten weapons of the role: buying says the bag is full and changes nothing.
			for (int n = 0; n < 9; n++) {
				SaveManager.weapons.add(GameUtils.randomWeapon(0, 0));
			}
			SaveManager.putSaveValue("c", "5000");
			SaveManager.putSaveValue("g", "5000");
			// Leaving and coming back builds a new shop logic (shop is read again from d.logic()),
			// whose owned list holds all ten.
			d.tap(120, 50);
			assertTrue(d.untilScene("RunScene", 20000));
			d.run(1000);
			// The shop button opens the shop without the 8-weapon prompt.
			d.tap(560, 309);
			assertTrue(d.untilScene("ShopScene", 20000));
			shop = d.logic();
			d.tap(555, 246);
			d.tap(BUY_X, BUY_Y);
			Object dialog = topScreen();
			assertTrue(dialog instanceof DialogScreen);
			// A one-button dialog, so it is closed with tapDialogOnlyButton rather than OK.
			assertNull("one button", field(dialog, "cancelButton"));
			d.tapDialogOnlyButton();
			assertNull(topScreen());
			assertEquals("5000", SaveManager.getSaveValue("c"));
			assertEquals("5000", SaveManager.getSaveValue("g"));
			assertEquals(10, ((List<?>) field(shop, "ownedWeapons")).size());
		} finally {
			d.stop();
		}
	}

	// ---- helpers

	/** Title -> main menu -> shop; answers the WeaponShop2. */
	private static Object openShop(GameDriver d) throws Exception {
		d.toMenu(1500, 30000, 1000);
		// The shop button of the main menu; the second test taps the same point.
		d.tap(560, 309);
		assertTrue(d.untilScene("ShopScene", 30000));
		// Lets the shop run briefly before its logic object is read.
		d.run(300);
		return d.logic();
	}

	/**
	 * Taps the slot of the owned weapon with this id. It throws AssertionError when the id is
	 * absent, so the test fails instead of tapping an empty slot.
	 */
	private static void tapOwned(GameDriver d, Object shop, String id) throws Exception {
		List<?> owned = (List<?>) field(shop, "ownedWeapons");
		for (int n = 0; n < owned.size(); n++) {
			if (id.equals(((Weapondata) owned.get(n)).ID)) {
				// Slots form rows of five, 90 points apart from x 67 and 94 points apart from y
				// 196; index 6, for example, is n%5 = 1 and n/5 = 1, giving (157, 290).
				d.tap(67 + 90 * (n % 5), 196 + 94 * (n / 5));
				return;
			}
		}
		throw new AssertionError("not owned: " + id);
	}
}
