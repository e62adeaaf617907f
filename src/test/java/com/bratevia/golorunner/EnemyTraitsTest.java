/*
 * Builds MummyEnemy instances with chosen stats through one helper, then checks GameUtils's trait
 * names and counts, and how strengthenForEndless scales an enemy for a given run distance.
 */
package com.bratevia.golorunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bratevia.golorunner.gamelogic.enemy.MummyEnemy;
import com.bratevia.golorunner.util.GameUtils;

import org.junit.Test;

/**
 * Enemy traits, which name an enemy on its health bar, colour its name and raise its drops: high
 * health, armor, attack, and a short attack interval; and the endless run's growth of enemies with
 * the distance run.
 */
public class EnemyTraitsTest {

	private static MummyEnemy enemy(int health, int armor, int attack, float attackInterval) {
		// health and maxHealth are set equal, so the scaling check can test both fields.
		MummyEnemy enemy = new MummyEnemy(1.0f);
		enemy.maxHealth = health;
		enemy.health = health;
		enemy.armor = armor;
		enemy.attackDamage = attack;
		enemy.attackInterval = attackInterval;
		return enemy;
	}

	@Test
	public void traitsFollowTheEnemyValuesAndGrowInEndlessRuns() {
		// The first stages' enemies have no trait; the last stages' are armored, strong and fast.
		assertNull(GameUtils.getFeatureNames(enemy(60, 0, 14, 2.8f)));
		assertEquals(0, GameUtils.getFeatureCount(enemy(60, 0, 14, 2.8f)));
		assertArrayEquals(new String[] { "坚硬", "破坏", "快速" }, GameUtils.getFeatureNames(enemy(370, 150, 89, 1.3f)));

		// Endless, 100000 run: health doubles, armor +50, attack +20, the interval 25% shorter.
		MummyEnemy grown = enemy(300, 40, 20, 2.0f);
		// At 100000 the values become: health 300 to 600, armor 40 to 90, attack 20 to 40, and
		// interval 2.0 to 1.5.
		GameUtils.strengthenForEndless(100000, grown);
		assertEquals(600, grown.maxHealth);
		assertEquals(600, grown.health);
		assertEquals(90, grown.armor);
		assertEquals(40, grown.attackDamage);
		assertEquals(1.5f, grown.attackInterval, 0.001f);
		// The grown enemy counts four traits, against none for the weakest enemy above.
		assertEquals(4, GameUtils.getFeatureCount(grown));
	}
}
