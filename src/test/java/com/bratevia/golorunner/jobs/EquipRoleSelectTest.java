/*
 * Drives the game through Robolectric as a player would: it taps screen points, then reads scene
 * state by reflection through GameDriver.field. The checks cover equipping a weapon and choosing
 * or buying a role, and how these change the save, the static HeroController state and what the
 * next screens show. Each test writes a save with GameDriver.presetSave, starts the game, and
 * stops the driver in a finally block. Reads of d.logic() come only after untilScene and a short
 * run, because the logic object belongs to whichever scene is standing.
 */
package com.bratevia.golorunner.jobs;

import static com.bratevia.golorunner.GameDriver.field;
import static com.bratevia.golorunner.GameDriver.spriteText;
import static com.bratevia.golorunner.GameDriver.topScreen;
import static com.bratevia.golorunner.GameDriver.weaponJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.golorunner.GameDriver;
import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.ui.CoinShopScreen;
import com.bratevia.golorunner.ui.DialogScreen;
import com.bratevia.golorunner.ui.GemShopScreen;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Equipping a weapon (EquipScene over startui.WeaponShop) and choosing or buying a role
 * (RoleSelectScene over startui.StartScene). Taps are screen points (y from the top).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class EquipRoleSelectTest {
	/** The role pages' choose buttons (pages at rest at x 190, 480, 770). */
	private static final int ROLE_Y = 546;

	/**
	 * Equips a weapon of role 0, switches to role 1 from the equip screen, returns to the menu,
	 * and then reloads the save to see that both choices were kept.
	 */
	@Test
	public void equippedWeaponAndChosenRoleAreWhatTheNextScreensShow() throws Exception {
		// Three weapons: e1 and x2 keep category 0 and belong to role 0, and k1 gets category 1
		// and belongs to role 1. x2's Typ becomes 3 and its name text is replaced, k1's Typ
		// becomes 2, and only e1 and k1 start equipped.
		GameDriver.presetSave("s1", "00111111111111111111", "r", "001", "w", "0",
				"wps", "[" + weaponJson("e1", 10, true) + ","
				+ weaponJson("x2", 35, false).replace("\"Typ\":1", "\"Typ\":3").replace("铁剑", "精钢长剑") + ","
				+ weaponJson("k1", 12, true).replace("\"Typ\":1", "\"Typ\":2").replace("\"category\":0", "\"category\":1") + "]");
		GameDriver d = GameDriver.start();
		try {
			// Reaches the main menu before any tap; (805, 314) on the menu opens the equip screen.
			d.toMenu(1500, 30000, 1000);
			d.tap(805, 314);
			assertTrue(d.untilScene("EquipScene", 20000));
			d.run(300);
			Object equip = d.logic();
			List<?> weapons = (List<?>) field(equip, "weapons");
			// Only the two category 0 weapons are listed, because role 0 is chosen ("w" is "0")
			// and k1 is category 1.
			assertEquals("the role's own weapons", 2, weapons.size());
			assertEquals("equipped first", "e1", ((Weapondata) weapons.get(0)).ID);
			Sprite button = (Sprite) field(equip, "optButton");
			assertFalse("disabled for the equipped one", button.enabled);

			// Tapping cell 1 shows that weapon: name, value (score 35 -> 1225 gems), button enabled.
			d.tap(621, 196);
			// The tap at (621, 196) selected cell 1; the option button carries the shown weapon in
			// userData, which is the weapon the equip tap at (871, 482) then equips.
			assertEquals("x2", ((Weapondata) button.userData).ID);
			assertEquals("精钢长剑", spriteText(equip, "nameLabel"));
			Sprite price = (Sprite) field(equip, "priceIcon");
			assertEquals("1225", price.labelText);
			assertEquals("ty_gem2", price.imageName);
			assertTrue(button.enabled);

			// Equip: saved, the role re-skinned, the button disabled again.
			d.tap(871, 482);
			assertEquals("x2", HeroController.equippedWeapon.ID);
			// The expected skin names pair with the Typ values set in the preset: 3 for x2 here, 2
			// for k1 on the menu below.
			assertEquals("skin_sword3_atk1", ((Sprite) field(equip, "roleSprite")).getSkeleton().getSkin().getName());
			assertFalse(button.enabled);
			// Reads the stored JSON back rather than the in-memory list, so the check covers what
			// a later start would load.
			List<Weapondata> saved = SaveManager.deserializeWeapons(SaveManager.getSaveValue("wps"));
			for (Weapondata w : saved) {
				if (w.category == 0) {
					// Within role 0 exactly one weapon, x2, stays equipped; the weapon ID is the
					// message, so a failure names the weapon.
					assertEquals(w.ID, "x2".equals(w.ID), w.Equiped);
				} else {
					assertTrue("other roles keep theirs", w.Equiped);
				}
			}

			// The coin label opens the coin shop; return closes it.
			d.tap(579, 47);
			assertTrue(topScreen() instanceof CoinShopScreen);
			// (120, 50) is the return button on every screen in these tests; topScreen() is null
			// once no overlay screen is left.
			d.tap(120, 50);
			assertNull(topScreen());

			// Choose role from equip: an owned role is chosen and the screen returns to equip.
			d.tap(173, 583);
			// (173, 583) on the equip screen opens role selection.
			assertTrue(d.untilScene("RoleSelectScene", 20000));
			d.run(300);
			// The pages rest at x 190, 480 and 770 for roles 0, 1 and 2, so x 480 taps role 1's
			// button, which the preset "r" of "001" lets it choose without buying.
			d.tap(480, ROLE_Y);
			assertTrue(d.untilScene("EquipScene", 20000));
			assertEquals("1", SaveManager.getSaveValue("w"));
			assertEquals(1, HeroController.roleIndex);
			// Changing role also switches the equipped weapon to the new role's equipped one, k1.
			assertEquals("k1", HeroController.equippedWeapon.ID);
			d.run(300);
			// The list is read again after the switch, because the equip screen now lists role 1's
			// weapons only.
			weapons = (List<?>) field(d.logic(), "weapons");
			assertEquals(1, weapons.size());
			assertEquals("k1", ((Weapondata) weapons.get(0)).ID);

			// Return -> main menu, which shows the chosen role with its weapon.
			d.tap(120, 50);
			// Returning from the equip screen goes to the main menu, whose scene is named
			// RunScene.
			assertTrue(d.untilScene("RunScene", 20000));
			d.run(1000);
			Object menu = d.logic();
			assertEquals(HeroController.getRoleName(1), ((Sprite) field(menu, "roleNameLabel")).caption);
			assertEquals("skin_sword2_atk1", ((Sprite) field(menu, "roleActor")).skeleton.getSkin().getName());

			// The next start reads the same: role 1 with k1, role 0's weapon x2.
			HeroController.roleIndex = 0;
			// Clearing the statics before loadSave makes the next assertions depend on the save
			// alone, as on a fresh start.
			HeroController.equippedWeapon = null;
			SaveManager.loadSave();
			assertEquals(1, HeroController.roleIndex);
			assertEquals("k1", HeroController.equippedWeapon.ID);
			HeroController.roleIndex = 0;
			// With roleIndex set back to 0, equipBestWeapon yields x2, so role 0's weapon was kept
			// while role 1 was chosen.
			HeroController.equipBestWeapon();
			assertEquals("x2", HeroController.equippedWeapon.ID);
		} finally {
			// Stops the game whatever the outcome, so a failed assertion does not leave it
			// running.
			d.stop();
		}
	}

	/**
	 * A role that costs too much opens the gem shop without charging; an affordable one is bought
	 * on OK and is chosen only when its button is tapped again.
	 */
	@Test
	public void aRoleNotOwnedIsBoughtWithGemsOrSendsToTheGemShop() throws Exception {
		// 2500 gems, role 0 chosen; "r" starts as "011" and must read "001" once role 1 is bought.
		GameDriver.presetSave("r", "011", "g", "2500", "w", "0");
		GameDriver d = GameDriver.start();
		try {
			d.toMenu(1500, 30000, 1000);
			d.tap(220, 583);
			assertTrue(d.untilScene("RoleSelectScene", 20000));
			d.run(300);
			Object roles = d.logic();

			// Role 2 costs 2600: short of gems, OK opens the gem shop and buys nothing.
			d.tap(770, ROLE_Y);
			Object dialog = topScreen();
			assertTrue(dialog instanceof DialogScreen);
			// When gems are short, the dialog's OK button shows the ty_recharge texture and leads
			// to the gem shop instead of a purchase.
			assertEquals("ty_recharge", ((Sprite) field(dialog, "okButton")).texture);
			d.tapDialogOk();
			assertTrue("gem shop: " + topScreen(), topScreen() instanceof GemShopScreen);
			d.tap(120, 50);
			assertNull(topScreen());
			assertEquals("2500", SaveManager.getSaveValue("g"));
			// Leaving the gem shop changed neither the gem balance nor the roles string.
			assertEquals("011", SaveManager.getSaveValue("r"));

			// Role 1 costs 2200: OK buys it and its button turns to choose.
			d.tap(480, ROLE_Y);
			// 2500 gems cover role 1's price of 2200, so OK buys it: 2500 - 2200 = 300 remain,
			// both saved and shown in gemLabel.
			d.tapDialogOk();
			assertEquals("300", SaveManager.getSaveValue("g"));
			assertEquals("001", SaveManager.getSaveValue("r"));
			assertEquals("300", spriteText(roles, "gemLabel"));
			// The roleSelector's pages list holds one page per role; index 1 is role 1, and its
			// child 3 is the button whose text and actionType switch to the choose form after the
			// purchase.
			Sprite page = (Sprite) ((List<?>) field(field(roles, "roleSelector"), "pages")).get(1);
			assertEquals(AppStrings.resText17, page.children[3].text);
			assertEquals(1, page.children[3].actionType);
			assertEquals("bought, not chosen yet", "0", SaveManager.getSaveValue("w"));

			// Choosing it returns to the main menu with role 1.
			d.tap(480, ROLE_Y);
			// Choosing a role from the selection opened on the menu returns to RunScene, and only
			// now is "w" set to 1.
			assertTrue(d.untilScene("RunScene", 20000));
			assertEquals("1", SaveManager.getSaveValue("w"));
			assertEquals(1, HeroController.roleIndex);
		} finally {
			d.stop();
		}
	}
}
