/*
 * Draws many weapons from GameUtils.getWeapon for each of three roles and four tiers. Each weapon
 * must match its role and tier and carry a fresh ID. Its icon must exist among the item atlas
 * regions, and its attack skins must exist in the role's run skeleton. Across all draws of a tier,
 * Atk and RakScore must lie strictly above every value seen for the tier below.
 */
package com.bratevia.golorunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.backends.headless.HeadlessFileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;
import com.bratevia.golorunner.util.GameUtils;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * A weapon for each role and tier: it belongs to the role, its figures rise with the tier, its ID
 * is unique, and the icon and hero skins the game builds from Typ/SubTyp exist in the assets.
 */
public class WeaponRollTest {
	/**
	 * Number of draws per role and tier; only the minimum and maximum across these draws are
	 * compared between tiers.
	 */
	private static final int ROLLS = 200;

	/**
	 * Reads only the region names from the .pack text file, with data/game as the image folder and
	 * no flip, so no textures have to be loaded.
	 */
	private static Set<String> regions(String pack) {
		Set<String> names = new HashSet<String>();
		TextureAtlasData data = new TextureAtlasData(new HeadlessFileHandle(pack, FileType.Classpath),
				new HeadlessFileHandle("data/game", FileType.Classpath), false);
		for (TextureAtlasData.Region r : data.getRegions()) {
			names.add(r.name);
		}
		return names;
	}

	/**
	 * Uses a skin's "name" value when it has one and otherwise the skin's JSON key.
	 */
	private static Set<String> skins(String skeleton) {
		Set<String> names = new HashSet<String>();
		JsonValue root = new JsonReader().parse(new HeadlessFileHandle("data/game/" + skeleton + ".json", FileType.Classpath));
		for (JsonValue skin = root.get("skins").child; skin != null; skin = skin.next) {
			names.add(skin.getString("name", skin.name));
		}
		return names;
	}

	@Test
	public void everyRoleAndTierGivesAUsableRisingWeapon() {
		Set<String> icons = regions("data/game/items.pack");
		Set<String> ids = new HashSet<String>();
		for (int role = 0; role < 3; role++) {
			Set<String> heroSkins = skins(HeroController.getRunAnimName(role));
			// Starting at -1 lets tier 0 pass with any Atk or RakScore of zero or more.
			int lastMaxAtk = -1;
			int lastMaxScore = -1;
			for (int tier = 0; tier < 4; tier++) {
				int minAtk = Integer.MAX_VALUE;
				int maxAtk = 0;
				int minScore = Integer.MAX_VALUE;
				int maxScore = 0;
				for (int n = 0; n < ROLLS; n++) {
					Weapondata w = GameUtils.getWeapon(role, tier);
					String at = "role " + role + " tier " + tier + ": ";
					assertEquals(at + "category", role, w.category);
					assertEquals(at + "Rak", tier, w.Rak);
					assertEquals(at + "Typ", tier + 1, w.Typ);
					// SubTyp must be empty, except that tier 0 may use a single digit from 1 to 3.
					assertTrue(at + "SubTyp " + w.SubTyp, w.SubTyp.isEmpty() || tier == 0 && w.SubTyp.matches("[123]"));
					assertNotNull(at + "Name", w.Name);
					assertTrue(at + "Spd", w.Spd > 0);
					// The set is shared by all roles, tiers and draws, so all 2400 IDs must
					// differ.
					assertTrue(at + "ID " + w.ID, ids.add(w.ID));
					// Drops the "items_" prefix so the name matches the atlas region names.
					String icon = GameUtils.getWeaponIconName(w).substring("items_".length());
					assertTrue(at + "icon " + icon, icons.contains(icon));
					// For example, Typ 2 with an empty SubTyp gives "skin_sword2_atk". Suffix 1 is
					// always required, and a nonzero ExtraEffectTyp also requires its own suffix.
					String skin = "skin_sword" + w.Typ + w.SubTyp + "_atk";
					assertTrue(at + skin + 1, heroSkins.contains(skin + 1));
					assertTrue(at + skin + w.ExtraEffectTyp, w.ExtraEffectTyp == 0 || heroSkins.contains(skin + w.ExtraEffectTyp));
					minAtk = Math.min(minAtk, w.Atk);
					maxAtk = Math.max(maxAtk, w.Atk);
					minScore = Math.min(minScore, w.RakScore);
					maxScore = Math.max(maxScore, w.RakScore);
				}
				// Compares the lowest value of this tier with the highest of the tier below, so
				// the tiers may not overlap.
				assertTrue("role " + role + " tier " + tier + " Atk above the tier below", minAtk > lastMaxAtk);
				assertTrue("role " + role + " tier " + tier + " RakScore (the shops' sort order) above the tier below", minScore > lastMaxScore);
				lastMaxAtk = maxAtk;
				lastMaxScore = maxScore;
			}
		}
	}
}
