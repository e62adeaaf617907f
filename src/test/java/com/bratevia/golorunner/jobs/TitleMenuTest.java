package com.bratevia.golorunner.jobs;

import static com.bratevia.golorunner.jobs.WeaponShopExchangeTest.get;
import static com.bratevia.golorunner.jobs.WeaponShopExchangeTest.logic;
import static com.bratevia.golorunner.jobs.WeaponShopExchangeTest.top;
import static com.bratevia.golorunner.jobs.WeaponShopExchangeTest.weapon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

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

import java.util.HashMap;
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
	private static final String TWO_OPEN = "00111111111111111111";
	private static final int STAGE_X = 767, ENDLESS_X = 457, MODE_Y = 578;
	private static final int OK_X = 600, CANCEL_X = 360, BUTTON_Y = 440;

	@Test
	public void freshSaveReachesMenuWhereOneOpenStageGatesEndlessEquipShop() throws Exception {
		GameDriver d = GameDriver.start();
		try {
			assertEquals("PlayScene", d.sceneName());
			d.run(1500);
			d.tap(480, 320);
			assertTrue(d.untilScene("RunScene", 30000));
			assertTrue("menu music", d.until(() -> "music_mainbg2".equals(music()), 5000));
			d.run(1000);
			Object menu = logic(d);
			assertEquals(SaveManager.getSaveValue("c"), ((Sprite) get(menu, "coinLabel")).text);
			assertEquals(SaveManager.getSaveValue("g"), ((Sprite) get(menu, "gemLabel")).text);
			assertEquals(SaveManager.getSaveValue("i"), ((Sprite) get(menu, "integralLabel")).text);
			assertNotNull("the role runs", ((Sprite) get(menu, "roleActor")).skeleton);

			// One open stage: endless, equip and shop each show a one-button notice.
			int[][] gated = { { ENDLESS_X, MODE_Y }, { 805, 314 }, { 560, 309 } };
			for (int[] at : gated) {
				d.tap(at[0], at[1]);
				Object dialog = top();
				assertTrue("notice at " + at[0], dialog instanceof DialogScreen);
				assertNull(get(dialog, "cancelButton"));
				d.tap(480, BUTTON_Y);
				assertNull(top());
				assertEquals("RunScene", d.sceneName());
			}

			// The coin label opens the coin shop; closing it shows what was bought meanwhile.
			d.tap(579, 47);
			assertTrue(top() instanceof CoinShopScreen);
			PaymentService.answerNextPaid();
			purchase(d, "YOUR_PAY_CODE_PREFIX5");
			d.tap(120, 50);
			assertNull(top());
			assertEquals(SaveManager.getSaveValue("c"), ((Sprite) get(menu, "coinLabel")).text);

			// Choose role and back; return goes to the title.
			d.tap(220, 583);
			assertTrue(d.untilScene("RoleSelectScene", 20000));
			d.run(300);
			d.tap(120, 50);
			assertTrue(d.untilScene("RunScene", 20000));
			d.run(1000);
			d.tap(120, 50);
			assertTrue(d.untilScene("PlayScene", 20000));
		} finally {
			d.stop();
		}
	}

	@Test
	public void endlessCostsOneHundredFiftyGems() throws Exception {
		Map<String, String> save = new HashMap<String, String>();
		save.put("s1", TWO_OPEN);
		save.put("g", "100");
		GameDriver.presetSave(save);
		RuntimeEnvironment.getApplication().getSharedPreferences("gamesetting", Context.MODE_PRIVATE).edit()
				.putBoolean("music", false).putBoolean("vibrate", false).commit();
		GameDriver d = GameDriver.start();
		try {
			d.run(1500);
			// The "gamesetting" preferences switch music and vibration off.
			assertFalse((Boolean) get(SoundEngine.getInstance(), "musicEnabled"));
			assertFalse(GameUtils.vibrateEnabled);
			d.tap(480, 320);
			assertTrue(d.untilScene("RunScene", 30000));
			d.run(1000);
			Object menu = logic(d);

			// Short of gems: OK opens the gem shop and spends nothing.
			d.tap(ENDLESS_X, MODE_Y);
			Object dialog = top();
			assertTrue(dialog instanceof DialogScreen);
			assertEquals("ty_recharge", ((Sprite) get(dialog, "okButton")).texture);
			d.tap(OK_X, BUTTON_Y);
			assertTrue("gem shop: " + top(), top() instanceof GemShopScreen);
			assertEquals("100", SaveManager.getSaveValue("g"));
			// 600 gems bought there show on the menu once it closes.
			PaymentService.answerNextPaid();
			purchase(d, "PAYCODE_PREFIX_PLACEHOLDER1");
			d.tap(120, 50);
			assertNull(top());
			assertEquals("700", ((Sprite) get(menu, "gemLabel")).text);

			// Cancel closes; nothing spent.
			d.tap(ENDLESS_X, MODE_Y);
			d.tap(CANCEL_X, BUTTON_Y);
			assertNull(top());
			assertEquals("700", SaveManager.getSaveValue("g"));
			assertEquals("RunScene", d.sceneName());

			// Enough gems: OK spends 150 and starts an endless run.
			d.tap(ENDLESS_X, MODE_Y);
			d.tap(OK_X, BUTTON_Y);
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
			wps.append(n == 0 ? "" : ",").append(weapon("m" + n, 10 + n, n == 0));
		}
		Map<String, String> save = new HashMap<String, String>();
		save.put("s1", TWO_OPEN);
		save.put("w", "0");
		save.put("wps", wps.append("]").toString().replace("\"Typ\":1,\"Atk\":20,\"RakScore\":10", "\"Typ\":2,\"Atk\":20,\"RakScore\":10"));
		GameDriver.presetSave(save);
		GameDriver d = GameDriver.start();
		try {
			d.run(1500);
			d.tap(480, 320);
			assertTrue(d.untilScene("RunScene", 30000));
			d.run(1000);
			// The role wears its equipped weapon's skin.
			Object menu = logic(d);
			assertEquals("skin_sword2_atk1", ((Sprite) get(menu, "roleActor")).skeleton.getSkin().getName());
			assertNotNull(get(menu, "weaponActor"));

			// Stage: the prompt; cancel stays.
			d.tap(STAGE_X, MODE_Y);
			assertTrue(top() instanceof DialogScreen);
			d.tap(CANCEL_X, BUTTON_Y);
			assertNull(top());
			d.run(300);
			assertEquals("RunScene", d.sceneName());
			// Endless: the prompt; OK opens the shop.
			d.tap(ENDLESS_X, MODE_Y);
			assertTrue(top() instanceof DialogScreen);
			d.tap(OK_X, BUTTON_Y);
			assertTrue(d.untilScene("ShopScene", 20000));
			d.run(300);
			d.tap(120, 50);
			assertTrue(d.untilScene("RunScene", 20000));
			d.run(1000);

			// With 7 weapons, stage goes to the world select.
			SaveManager.weapons.remove(SaveManager.weapons.size() - 1);
			d.tap(STAGE_X, MODE_Y);
			assertNull(top());
			assertTrue(d.untilScene("StageSelectScene", 20000));
		} finally {
			d.stop();
		}
	}

	private static String music() {
		try {
			return SoundEngine.getInstance().getCurrentMusic();
		} catch (Exception e) {
			return null;
		}
	}

	private static void purchase(GameDriver d, String payCode) throws Exception {
		Message msg = new Message();
		msg.what = 259;
		msg.obj = payCode;
		d.activity.handler.sendMessage(msg);
		shadowOf(Looper.getMainLooper()).idle();
		d.run(300);
	}
}
