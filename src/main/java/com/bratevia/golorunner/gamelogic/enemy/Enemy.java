package com.bratevia.golorunner.gamelogic.enemy;

import com.bratevia.game.engine.sprite.Sprite;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonJson;

/**
 * Base for the enemy types; the subclasses shown read armor to shorten knockback, attackType to
 * pick the follow-up animation and attackInterval as the attack cooldown.
 */
public abstract class Enemy extends Sprite {

	public float spawnScale;
	public int kind;
	public String typeName;
	public float scale;
	public int health;
	public int bonus;
	public int maxHealth;
	public int armor;
	public int attackType;
	public int attackDamage;
	public float attackInterval;
	/** Where the spawner placed the enemy; walking enemies stay within 200 of baseX. */
	public float baseX;
	public float baseY;
	/** Loads the enemy's Spine skeleton. */
	public SkeletonJson skeletonLoader;
	/**
	 * The spawners' name for the Spine skeleton: the same object as skeleton (and the spawners'
	 * animation is the same object as animationState), set by the subclass constructors.
	 */
	public Skeleton skin;
	/** Calls since the current knockback push started. */
	public float jumpTimer;
	/** Direction and step of a walking enemy's drift. */
	public boolean movingLeft;
	public float moveStep;


	public abstract int getHitCount();

	/**
	 * The implementations shown return true only for the hit that kills; hits on an already dead
	 * enemy return false.
	 */
	public abstract boolean takeHit(int damage, boolean critical, int combo,
									int knockback);

	public abstract void startAttack();

	public abstract boolean isHitActive();

	public abstract boolean isDead();

	public abstract void clearHitActive();

	public abstract void randomizeMovement();

	public abstract void update();

	public abstract String getDisplayName();
}
