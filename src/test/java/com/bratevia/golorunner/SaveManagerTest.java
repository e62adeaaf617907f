/*
 * Exercises SaveManager against Robolectric's SharedPreferences. restart() imitates a new process
 * by building a fresh activity and resetting the statics, while the stored app data stays. The
 * first test loads a fresh save, writes weapons, role and counts, restarts, and compares what is
 * read back, weapons public field by public field. The second sets the stage and role strings
 * directly and checks the leading-zero counts, including a short stage string that is padded on
 * load.
 */
package com.bratevia.golorunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.util.GameUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The save in SharedPreferences: a fresh save's values, everything kept across a restart (weapons
 * field by field, the chosen role and its equipped weapon), and the leading-zero counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class SaveManagerTest {

	@Before
	public void setUp() {
		restart();
	}

	/** A new activity over the same app data, and the statics a new process starts with. */
	private static void restart() {
		// Registered as GoloRunnerStart.instance before any save call goes through it.
		GoloRunnerStart.instance = Robolectric.buildActivity(GoloRunnerStart.class).get();
		GameDriver.resetSaveStatics();
	}

	private static String repeat(char c, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(c);
		}
		return sb.toString();
	}

	@Test
	public void freshSaveThenEverythingSurvivesRestart() throws Exception {
		SaveManager.loadSave();
		assertTrue(SaveManager.loaded);
		for (String key : new String[] { "c", "g", "i", "w" }) {
			assertEquals(key, "0", SaveManager.getSaveValue(key));
		}
		// 20 characters: one '0' followed by 19 '1's.
		assertEquals("0" + repeat('1', 19), SaveManager.getSaveValue("s1")); // only 101 open
		assertEquals("011", SaveManager.getSaveValue("r")); // only role 0 owned
		// Twenty zeros joined by commas: each of the nineteen commas becomes ",0" after the first
		// "0".
		assertEquals(("0" + repeat(',', 19)).replace(",", ",0"), SaveManager.getSaveValue("st1"));
		assertTrue(SaveManager.weapons.isEmpty());
		assertNull(HeroController.equippedWeapon);
		assertEquals(0, SaveManager.saveData.getInt("escore"));

		// Role 2 chosen, with two of its weapons (one equipped) and another role's equipped one.
		Weapondata other = GameUtils.getWeapon(0, 1);
		// Role 0's weapon is marked equipped too, so the restored equipped weapon must be the
		// chosen role's, not just any equipped one.
		other.Equiped = true;
		Weapondata spare = GameUtils.getWeapon(2, 0);
		// NotOwn set and Name null test that these survive the round trip; Spd 0.37 tests a
		// fraction.
		spare.NotOwn = true;
		spare.Name = null;
		Weapondata equipped = GameUtils.getWeapon(2, 3);
		equipped.Equiped = true;
		equipped.Spd = 0.37f;
		SaveManager.weapons.add(other);
		SaveManager.weapons.add(spare);
		SaveManager.weapons.add(equipped);
		// A copy of the list, holding the objects as written, for the comparison after restart.
		ArrayList<Weapondata> before = new ArrayList<Weapondata>(SaveManager.weapons);
		// Weapons are serialized into "wps" and the role index into "w"; restart must recover
		// both.
		SaveManager.putSaveValue("wps", SaveManager.serializeWeapons());
		SaveManager.putSaveValue("w", "2");
		SaveManager.putSaveValue("c", "123");
		SaveManager.putSaveValue("s1", "0020" + repeat('1', 16));

		restart();
		SaveManager.loadSave();
		assertEquals("123", SaveManager.getSaveValue("c"));
		assertEquals("0020" + repeat('1', 16), SaveManager.getSaveValue("s1"));
		assertEquals(before.size(), SaveManager.weapons.size());
		for (int n = 0; n < before.size(); n++) {
			// Every public field of Weapondata is compared, so a field that does not round-trip
			// fails here.
			for (Field f : Weapondata.class.getFields()) {
				assertEquals("weapon " + n + " " + f.getName(), f.get(before.get(n)), f.get(SaveManager.weapons.get(n)));
			}
		}
		// After loading, weaponList is the same list object as weapons.
		assertSame(SaveManager.weapons, SaveManager.weaponList);
		assertEquals(2, HeroController.roleIndex);
		assertEquals(equipped.ID, HeroController.equippedWeapon.ID);
		// Role 2 holds the spare and the equipped weapon: 2.
		assertEquals(2, GameUtils.countRoleWeapons(2));
	}

	@Test
	public void leadingZerosCountOpenStagesAndOwnedRoles() {
		SaveManager.putSaveValue("s1", "000" + repeat('1', 17));
		// Three leading zeros, and getLevel reports the same 3.
		assertEquals(3, SaveManager.countLeadingZerosS1());
		assertEquals(3, SaveManager.getLevel());
		// A stage to be unlocked with gems ('2') ends the run of stages opened by play.
		SaveManager.putSaveValue("s1", "0210" + repeat('1', 16));
		assertEquals(1, SaveManager.countLeadingZerosS1());
		SaveManager.putSaveValue("s1", repeat('0', 20));
		// All twenty are zero, so the count reaches the full length.
		assertEquals(20, SaveManager.countLeadingZerosS1());
		SaveManager.putSaveValue("r", "001");
		// The same rule on "r": "001" counts 2 and "101" counts 0.
		assertEquals(2, SaveManager.countLeadingZerosR());
		SaveManager.putSaveValue("r", "101");
		assertEquals(0, SaveManager.countLeadingZerosR());

		// An old, short save is padded with locked stages: the count stays.
		SaveManager.putSaveValue("s1", "00");
		// loadSave pads the two-character string with '1' up to 20, leaving the count at 2.
		SaveManager.loadSave();
		assertEquals("00" + repeat('1', 18), SaveManager.getSaveValue("s1"));
		assertEquals(2, SaveManager.countLeadingZerosS1());
	}
}
