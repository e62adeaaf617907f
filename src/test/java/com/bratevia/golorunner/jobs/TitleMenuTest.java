/*
 * Runs the title and main menu through GameDriver; saves and preferences are preset before start
 * so they are read at launch. The first test uses a fresh save: the menu labels mirror the save
 * keys c, g and i, and with one open stage the endless, equip and shop buttons only show a notice.
 * The second checks the 150-gem price of an endless run, with and without enough gems. The third
 * checks the shop prompt that eight owned weapons raise before a stage or an endless run.
 */
package com.bratevia.golorunner.jobs;

import static com.bratevia.golorunner.GameDriver.field;
import static com.bratevia.golorunner.GameDriver.spriteText;
import static com.bratevia.golorunner.GameDriver.topScreen;
import static com.bratevia.golorunner.GameDriver.weaponJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.golorunner.GameDriver;
import com.bratevia.golorunner.gamescenes.GamingScenes;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.CoinShopScreen;
import com.bratevia.golorunner.ui.DialogScreen;
import com.bratevia.golorunner.ui.GemShopScreen;
import com.bratevia.golorunner.util.GameUtils;
import com.payment.service.PaymentService;

import java.util.Map;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Title screen and main menu (PlayScene over MenuLogic, RunScene over StartUi): the title's tap,
 * the menu's labels and buttons, the two-open-stages gate, the 150-gem endless run and the
 * shop prompt at 8 weapons. Taps are screen points (y from the top).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class TitleMenuTest {
	/**
	 * Only the first two stages, 101 and 102, are '0' (open); the rest are '1' (locked).
	 */
	private static final String TWO_OPEN = "00111111111111111111";
	private static final int STAGE_X = 767, ENDLESS_X = 457, MODE_Y = 578;

	@Test
	public void freshSaveReachesMenuWhereOneOpenStageGatesEndlessEquipShop() throws Exception {
		GameDriver d = GameDriver.start();
		try {
			assertEquals("PlayScene", d.sceneName());
			d.run(1500);
			// The pk button at the left edge clicks; the title stays.
			Map<?, ?> streams = (Map<?, ?>) field(SoundEngine.getInstance(), "playingStreams");
			streams.clear();
			d.tap(85, 598);
			assertTrue("pk clicks", streams.containsKey("sound_btn"));
			assertEquals("PlayScene", d.sceneName());
			d.tap(480, 320);
			assertTrue(d.untilScene("RunScene", 30000));
			// Polled, because the music can change after the scene does; music() gives null
			// whenever the query throws.
			assertTrue("menu music", d.until(() -> "music_mainbg2".equals(music()), 5000));
			d.run(1000);
			Object menu = d.logic();
			assertEquals(SaveManager.getSaveValue("c"), spriteText(menu, "coinLabel"));
			assertEquals(SaveManager.getSaveValue("g"), spriteText(menu, "gemLabel"));
			assertEquals(SaveManager.getSaveValue("i"), spriteText(menu, "integralLabel"));
			assertNotNull("the role runs", ((Sprite) field(menu, "roleActor")).skeleton);

			// One open stage: endless, equip and shop each show a one-button notice.
			int[][] gated = { { ENDLESS_X, MODE_Y }, { 805, 314 }, { 560, 309 } };
			for (int[] at : gated) {
				d.tap(at[0], at[1]);
				Object dialog = topScreen();
				assertTrue("notice at " + at[0], dialog instanceof DialogScreen);
				assertNull(field(dialog, "cancelButton"));
				d.tapDialogOnlyButton();
				assertNull(topScreen());
				assertEquals("RunScene", d.sceneName());
			}

			// The coin label opens the coin shop; closing it shows what was bought meanwhile.
			d.tap(579, 47);
			assertTrue(topScreen() instanceof CoinShopScreen);
			PaymentService.answerNextPaid();
			GameDriver.purchase(d.activity, "YOUR_PAY_CODE_PREFIX5");
			d.run(300);
			d.tap(120, 50);
			assertNull(topScreen());
			// The label rereads the saved coins after the shop closes, so it includes the
			// purchase.
			assertEquals(SaveManager.getSaveValue("c"), spriteText(menu, "coinLabel"));

			// Choose role and back; return goes to the title.
			d.tap(220, 583);
			assertTrue(d.untilScene("RoleSelectScene", 20000));
			d.run(300);
			d.tap(120, 50);
			assertTrue(d.untilScene("RunScene", 20000));
			d.run(1000);
			// On the menu the same (120, 50) point goes back to the title.
			d.tap(120, 50);
			assertTrue(d.untilScene("PlayScene", 20000));
		} finally {
			d.stop();
		}
	}

	@Test
	public void endlessCostsOneHundredFiftyGems() throws Exception {
		GameDriver.presetSave("s1", TWO_OPEN, "g", "100");
		// Committed before GameDriver.start, so both switches are already off when the game reads
		// them.
		RuntimeEnvironment.getApplication().getSharedPreferences("gamesetting", Context.MODE_PRIVATE).edit()
				.putBoolean("music", false).putBoolean("vibrate", false).commit();
		GameDriver d = GameDriver.start();
		try {
			d.run(1500);
			// The "gamesetting" preferences switch music and vibration off.
			assertFalse((Boolean) field(SoundEngine.getInstance(), "musicEnabled"));
			assertFalse(GameUtils.vibrateEnabled);
			d.tap(480, 320);
			assertTrue(d.untilScene("RunScene", 30000));
			d.run(1000);
			Object menu = d.logic();

			// Short of gems: OK opens the gem shop and spends nothing.
			d.tap(ENDLESS_X, MODE_Y);
			Object dialog = topScreen();
			assertTrue(dialog instanceof DialogScreen);
			// With 100 gems, short of 150, the OK button shows the recharge texture and leads to
			// the gem shop.
			assertEquals("ty_recharge", ((Sprite) field(dialog, "okButton")).texture);
			d.tapDialogOk();
			assertTrue("gem shop: " + topScreen(), topScreen() instanceof GemShopScreen);
			assertEquals("100", SaveManager.getSaveValue("g"));
			// 600 gems bought there show on the menu once it closes.
			PaymentService.answerNextPaid();
			GameDriver.purchase(d.activity, "PAYCODE_PREFIX_PLACEHOLDER1");
			d.run(300);
			d.tap(120, 50);
			assertNull(topScreen());
			// 100 + 600 = 700 on the menu once the shop closes.
			assertEquals("700", spriteText(menu, "gemLabel"));

			// Cancel closes; nothing spent.
			d.tap(ENDLESS_X, MODE_Y);
			d.tapDialogCancel();
			assertNull(topScreen());
			assertEquals("700", SaveManager.getSaveValue("g"));
			assertEquals("RunScene", d.sceneName());

			// Enough gems: OK spends 150 and starts an endless run.
			d.tap(ENDLESS_X, MODE_Y);
			d.tapDialogOk();
			// 700 - 150 = 550, and the Endless reason is set before the gameplay scene loads.
			assertEquals("550", SaveManager.getSaveValue("g"));
			assertEquals(GamingScenes.OverForWhat.Endless, GamingScenes.transitionReason);
			assertTrue(d.untilScene("GameplayScene", 30000));
		} finally {
			d.stop();
		}
	}

	@Test
	public void eightWeaponsAskForTheShopBeforeStageAndEndless() throws Exception {
		StringBuilder wps = new StringBuilder("[");
		for (int n = 0; n < 8; n++) {
			// Eight comma-separated entries named m0 to m7, with second argument 10 to 17; only m0
			// gets true as the third argument.
			wps.append(n == 0 ? "" : ",").append(weaponJson("m" + n, 10 + n, n == 0));
		}
		GameDriver.presetSave("s1", TWO_OPEN, "w", "0",
				"wps", wps.append("]").toString().replace("\"Typ\":1,\"Atk\":20,\"RakScore\":10", "\"Typ\":2,\"Atk\":20,\"RakScore\":10"));
		GameDriver d = GameDriver.start();
		try {
			d.toMenu(1500, 30000, 1000);
			// The role wears its equipped weapon's skin.
			Object menu = d.logic();
			assertEquals("skin_sword2_atk1", ((Sprite) field(menu, "roleActor")).skeleton.getSkin().getName());
			assertNotNull(field(menu, "weaponActor"));

			// Stage: the prompt; cancel stays.
			d.tap(STAGE_X, MODE_Y);
			assertTrue(topScreen() instanceof DialogScreen);
			d.tapDialogCancel();
			assertNull(topScreen());
			d.run(300);
			assertEquals("RunScene", d.sceneName());
			// Endless: the prompt; OK opens the shop.
			d.tap(ENDLESS_X, MODE_Y);
			assertTrue(topScreen() instanceof DialogScreen);
			d.tapDialogOk();
			assertTrue(d.untilScene("ShopScene", 20000));
			d.run(300);
			d.tap(120, 50);
			assertTrue(d.untilScene("RunScene", 20000));
			d.run(1000);

			// With 7 weapons, stage goes to the world select.
			SaveManager.weapons.remove(SaveManager.weapons.size() - 1);
			d.tap(STAGE_X, MODE_Y);
			assertNull(topScreen());
			assertTrue(d.untilScene("StageSelectScene", 20000));
		} finally {
			d.stop();
		}
	}

	/**
	 * Returns null when getCurrentMusic throws, so a polling caller keeps waiting instead of
	 * failing.
	 */
	private static String music() {
		try {
			return SoundEngine.getInstance().getCurrentMusic();
		} catch (Exception e) {
			return null;
		}
	}
}
