package com.bratevia.golorunner.gamelogic.enemy;

import com.bratevia.game.engine.sprite.Sprite;

/**
 * Base for the enemy types; the subclasses shown read armor to shorten knockback, attackType to
 * pick the follow-up animation and attackInterval as the attack cooldown.
 */
public abstract class Enemy extends Sprite {

	public float moveSpeed;
	public int points;
	public String typeName;
	public float scale;
	public int health;
	public int bonus;
	public int tier;
	public int armor;
	public int attackType;
	public int spawnWeight;
	public float attackInterval;


	public abstract int getHitCount();

	/**
	 * The implementations shown return true only for the hit that kills; hits on an already dead
	 * enemy return false.
	 */
	public abstract boolean takeHit(int attack, boolean critical, int bonus,
									int crit);

	public abstract void startAttack();

	public abstract boolean isHitActive();

	public abstract boolean isDead();

	public abstract void clearHitActive();

	public abstract void randomizeMovement();

	public abstract void update();

	public abstract String getAnimationName();
}
