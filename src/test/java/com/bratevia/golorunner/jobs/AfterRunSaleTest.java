/*
 * Drives the real game through GameDriver taps until a run ends, then works the weapon sale that
 * follows it. The shop logic is read through reflection: its weapons list, its price scale and the
 * page sprites holding each slot's buy button. Each action is checked against SaveManager
 * balances, the owned weapon list and the labels. Each test presets the save, then taps in order:
 * a shop or dialog must be closed before the next tap reaches the sale, and the driver is stopped
 * in finally.
 */
package com.bratevia.golorunner.jobs;

import static com.bratevia.golorunner.GameDriver.field;
import static com.bratevia.golorunner.GameDriver.spriteText;
import static com.bratevia.golorunner.GameDriver.topScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.widget.PageController;
import com.bratevia.golorunner.GameDriver;
import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;
import com.bratevia.golorunner.gamescenes.GamingScenes;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.ui.BaseScreen;
import com.bratevia.golorunner.ui.CoinShopScreen;
import com.bratevia.golorunner.ui.DialogScreen;
import com.bratevia.golorunner.ui.GemShopScreen;
import com.bratevia.golorunner.ui.WeaponInfoDialog;
import com.bratevia.golorunner.util.ActorView;
import com.payment.service.PaymentService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job: the after-run sale (SellScene over shop.WeaponShop). Reached as a player does: a run ends
 * (nobody plays: the hero falls or is killed, and a revival offer is declined) and the result
 * screen's return is tapped; after stage 102 with three stages open the sale always follows,
 * after an endless run too.
 * Slots (screen points): buy buttons at y 546, weapon bases at y 318, x 190 / 480 / 770 for the
 * three in view; arrows at (30|930, 348); return (120, 50); coin label (579, 47), gem label (834, 47).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class AfterRunSaleTest {

	@Test
	public void afterAStageRunBuysWithCoinsAndGemsAndReturnsToTheStageList() throws Exception {
		// Coins and gems start at zero, so the first buy attempts are always short.
		GameDriver.presetSave("s1", "00011111111111111111", "r", "000", "c", "0", "g", "0");
		GameDriver d = GameDriver.start();
		try {
			d.toStageList();
			d.tap(267, 141);
			assertTrue(d.untilScene("GameplayScene", 60000));
			endRunAndReturn(d);
			assertTrue(d.untilScene("SellScene", 60000));
			d.run(500);

			// Five weapons, three of the chosen role, tiers as three open stages allow; prices at
			// 0.8 (or 0.5), coins up to RakScore 30, gems above; the balances at the top.
			Object shop = field(d.scene(), "logic");
			List<Weapondata> weapons = (List<Weapondata>) field(shop, "weapons");
			assertEquals(5, weapons.size());
			float scale = (Float) field(shop, "resScale");
			// The sale uses one of exactly two price scales.
			assertTrue(scale == 0.8f || scale == 0.5f);
			for (int i = 0; i < 5; i++) {
				Weapondata w = weapons.get(i);
				Sprite buy = buyButton(shop, i);
				if (i < 3) {
					assertEquals(HeroController.roleIndex, w.category);
				}
				// Slot 0 must be tier 0 and slot 4 tier 2; the other slots are compared with
				// themselves and so are left free.
				assertEquals(i == 0 ? 0 : i == 4 ? 2 : w.Rak, w.Rak);
				boolean gems = w.RakScore > 30;
				assertEquals(gems ? 1 : 0, buy.tag);
				// Price is RakScore squared, times 4 for coins or 1 for gems, times scale,
				// truncated. For example, RakScore 20 at 0.8 costs 1280 coins, and RakScore 40 at
				// 0.8 costs 1280 gems.
				assertEquals((int) (Math.pow(w.RakScore, 2) * (gems ? 1 : 4) * scale), buy.value);
			}
			// (The run may have picked up a few coins or gems.)
			int c0 = Integer.parseInt(SaveManager.getSaveValue("c"));
			int g0 = Integer.parseInt(SaveManager.getSaveValue("g"));
			assertEquals(SaveManager.getSaveValue("i"), spriteText(shop, "integralLabel"));
			assertEquals(String.valueOf(c0), spriteText(shop, "coinLabel"));
			assertEquals(String.valueOf(g0), spriteText(shop, "gemLabel"));

			// A weapon's base opens its info; OK closes it.
			d.tap(190, 318);
			assertTrue(topScreen() instanceof WeaponInfoDialog);
			assertEquals(weapons.get(0).Name, spriteText(topScreen(), "nameLabel"));
			// (480, 490) is the info dialog's OK.
			d.tap(480, 490);
			assertNull(topScreen());

			// Slot 1 (coins) with no coins: OK opens the coin shop; a paid pack there, and its
			// closing refreshes the sale's coin label; then the purchase goes through.
			Sprite buy0 = buyButton(shop, 0);
			// Being short of coins makes the buy tap open the shortfall dialog instead of buying.
			assertTrue(c0 < buy0.value);
			d.tap(190, 546);
			assertTrue(topScreen() instanceof DialogScreen);
			d.tapDialogOk();
			assertTrue(topScreen() instanceof CoinShopScreen);
			// Only the next payment answers paid; the pack at x 770 is expected to add exactly
			// 5000 coins.
			PaymentService.answerNextPaid();
			d.tap(770, 546);
			d.run(300);
			int c1 = c0 + 5000;
			assertEquals(String.valueOf(c1), SaveManager.getSaveValue("c"));
			d.tap(120, 50);
			assertNull(topScreen());
			assertEquals(String.valueOf(c1), spriteText(shop, "coinLabel"));
			// assertSold expects one more weapon than this count, with the bought one last in the
			// list.
			int owned = SaveManager.weapons.size();
			d.tap(190, 546);
			d.tapDialogOk();
			assertEquals(String.valueOf(c1 - buy0.value), SaveManager.getSaveValue("c"));
			assertEquals(String.valueOf(c1 - buy0.value), spriteText(shop, "coinLabel"));
			assertSold(weapons.get(0), buy0, owned + 1);
			// Sold: the button is gone and another tap buys nothing.
			d.tap(190, 546);
			assertNull(topScreen());
			assertEquals(String.valueOf(c1 - buy0.value), SaveManager.getSaveValue("c"));

			// Arrows page to slot 5 (gems): short -> the gem shop, paid there, then bought.
			d.tap(930, 348);
			// Each arrow tap moves the list one slot, so two taps place slot index 4 at the
			// right-hand position, x 770.
			d.tap(930, 348);
			d.run(500);
			assertEquals(770f, ((Sprite) pages(shop).get(4)).x, 1f);
			Sprite buy4 = buyButton(shop, 4);
			assertEquals(1, buy4.tag);
			assertTrue(g0 < buy4.value);
			d.tap(770, 546);
			d.tapDialogOk();
			assertTrue(topScreen() instanceof GemShopScreen);
			PaymentService.answerNextPaid();
			d.tap(770, 546);
			d.run(300);
			// The gem pack at x 770 is expected to add exactly 2500 gems.
			int g1 = g0 + 2500;
			assertEquals(String.valueOf(g1), SaveManager.getSaveValue("g"));
			d.tap(120, 50);
			assertNull(topScreen());
			assertEquals(String.valueOf(g1), spriteText(shop, "gemLabel"));
			d.tap(770, 546);
			d.tapDialogOk();
			assertEquals(String.valueOf(g1 - buy4.value), SaveManager.getSaveValue("g"));
			// The second purchase makes the count two above the starting one.
			assertSold(weapons.get(4), buy4, owned + 2);
			d.tap(770, 546);
			assertNull(topScreen());
			assertEquals(String.valueOf(g1 - buy4.value), SaveManager.getSaveValue("g"));

			// The coin and gem labels open their shops; return closes them.
			d.tap(579, 47);
			assertTrue(topScreen() instanceof CoinShopScreen);
			d.tap(120, 50);
			d.tap(834, 47);
			assertTrue(topScreen() instanceof GemShopScreen);
			d.tap(120, 50);
			assertNull(topScreen());

			// Return asks first: cancel stays, OK goes to the stage list.
			d.tap(120, 50);
			assertTrue(topScreen() instanceof DialogScreen);
			d.tapDialogCancel();
			d.run(300);
			// Cancel leaves the sale scene in place.
			assertEquals("SellScene", d.sceneName());
			d.tap(120, 50);
			d.tapDialogOk();
			assertTrue(d.untilScene("StageDetailScene", 60000));
			// The reason records that the run was a stage run, which sends the return to the stage
			// list.
			assertEquals(GamingScenes.OverForWhat.Stage, GamingScenes.transitionReason);
		} finally {
			d.stop();
		}
	}

	@Test
	public void afterAnEndlessRunRefusesAnUnownedRoleAndReturnsToTheMenu() throws Exception {
		// Only the first role owned, the third one chosen: its weapons need the role.
		GameDriver.presetSave("s1", "00111111111111111111", "r", "011", "w", "2", "g", "150", "c", "100000");
		GameDriver d = GameDriver.start();
		try {
			d.toMenu(2500, 60000, 2500);
			// The endless button asks for confirmation first, and OK starts the run.
			d.tap(457, 578);
			assertTrue(topScreen() instanceof DialogScreen);
			d.tapDialogOk();
			assertTrue(d.untilScene("GameplayScene", 60000));
			endRunAndReturn(d);
			assertTrue(d.untilScene("SellScene", 60000));
			d.run(500);
			Object shop = field(d.scene(), "logic");
			List<Weapondata> weapons = (List<Weapondata>) field(shop, "weapons");
			// The first slot holds a weapon of role 2, the chosen role.
			assertEquals(2, weapons.get(0).category);

			// A weapon of a role not owned: refused with the role's name; nothing is paid or added.
			int owned = SaveManager.weapons.size();
			String coins = SaveManager.getSaveValue("c");
			d.tap(190, 546);
			BaseScreen refusal = topScreen();
			assertTrue(refusal instanceof DialogScreen);
			List<String> texts = texts((DialogScreen) refusal);
			assertTrue(texts.toString(), texts.contains(AppStrings.roleLevelTooLowText));
			assertTrue(texts.toString(), texts.contains("(" + HeroController.getCharacterSkinName(2) + ")"));
			d.tapDialogOnlyButton();
			assertNull(topScreen());
			assertEquals(coins, SaveManager.getSaveValue("c"));
			assertEquals(owned, SaveManager.weapons.size());
			// A refused buy leaves the button active.
			assertTrue(buyButton(shop, 0).touchable);

			// A swipe pages the list (it settles on a slot); its release on a buy button buys nothing.
			Sprite first = (Sprite) pages(shop).get(0);
			d.drag(850, 546, 250, 546);
			d.run(500);
			// The drag moves 600 points left and the list settles on slots 290 points apart, so
			// the first page rests two slots over: 190 − 580 = −390.
			assertEquals(190f - 2 * 290f, first.x, 1f);
			assertNull(topScreen());
			assertEquals(coins, SaveManager.getSaveValue("c"));
			assertEquals(owned, SaveManager.weapons.size());

			// After an endless run, return goes to the main menu.
			d.tap(120, 50);
			d.tapDialogOk();
			assertTrue(d.untilScene("RunScene", 60000));
			assertEquals(GamingScenes.OverForWhat.Main, GamingScenes.transitionReason);
		} finally {
			d.stop();
		}
	}

	/**
	 * Waits (nobody plays) until the run ends, whichever way the stage's layout ends it: a fall
	 * into a hole shows the results, a hero killed on the road is first offered a revival, which is
	 * declined. Then taps the result screen's return until the run is left (after an endless run a
	 * return from the revival layout shows the results first).
	 */
	private static void endRunAndReturn(GameDriver d) throws Exception {
		// First polls the result controller's "running" flag for up to 150 s. It then loops for at
		// most 60 s while the scene is still GameplayScene, waiting for the panel to settle,
		// declining any dialog and tapping return.
		Object run = field(d.scene(), "logic");
		Object result = field(run, "resultController");
		assertTrue("the run ends", d.until(() -> (Boolean) get(result, "running"), 150000));
		long end = System.currentTimeMillis() + 60000;
		while ("GameplayScene".equals(d.sceneName()) && System.currentTimeMillis() < end) {
			// Ready: the revival layout's delay has run out, the results panel has landed.
			d.until(() -> (Float) get(result, "delayTimer") == 0f && !(Boolean) get(result, "scrolling"), 30000);
			d.run(300);
			if (topScreen() instanceof DialogScreen) {
				d.tapDialogCancel();
			}
			Sprite back = (Sprite) field(result, "returnButton");
			if (back.touchable && topScreen() == null) {
				// The sprite y is converted to a tap coordinate as 640 − y, since taps count down
				// from the top of the 640-point screen; for example, y 590 becomes 50.
				d.tap((int) back.x, 640 - (int) back.y);
			}
			// The short wait lets the loop check the scene again before tapping once more.
			d.until(() -> !"GameplayScene".equals(d.sceneName()), 2000);
		}
	}

	/**
	 * Turns reflection's checked exception into an AssertionError, so the lambdas passed to until
	 * can call it.
	 */
	private static Object get(Object o, String name) {
		try {
			return field(o, name);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A sold weapon is no longer marked NotOwn and is the same object as the last owned weapon.
	 * Its ID is in the "wps" save value, and its button is untouchable with an empty texture.
	 */
	private static void assertSold(Weapondata w, Sprite buy, int owned) {
		assertFalse(w.NotOwn);
		assertEquals(owned, SaveManager.weapons.size());
		assertSame(w, SaveManager.weapons.get(owned - 1));
		assertTrue(SaveManager.getSaveValue("wps").contains(w.ID));
		assertFalse(buy.touchable);
		assertEquals("", buy.texture);
	}

	private static List<?> pages(Object shop) throws Exception {
		return ((PageController) field(shop, "weaponList")).getPages();
	}

	private static Sprite buyButton(Object shop, int slot) throws Exception {
		// The buy button is child 4 of a slot's page sprite.
		return ((Sprite) pages(shop).get(slot)).children[4];
	}

	/**
	 * Collects the text of every sprite under the dialog's textLabels, in order.
	 */
	private static List<String> texts(DialogScreen dialog) throws Exception {
		List<String> out = new ArrayList<>();
		for (Sprite s : ((ActorView) field(dialog, "textLabels")).getSprites()) {
			out.add(s.text);
		}
		return out;
	}
}
