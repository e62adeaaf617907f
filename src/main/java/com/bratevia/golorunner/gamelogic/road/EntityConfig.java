/*
 * Holds per-entity settings such as lives, speed, range, offsets, scale and layer. Three
 * constructors fill different subsets of these fields and give active different starting values.
 */
package com.bratevia.golorunner.gamelogic.road;

public final class EntityConfig
{
	public boolean active;
	public float limit;
	public int level;
	public int lives;
	public int phase;
	public float range;
	public int frames;
	public float offsetX;
	public float offsetY;
	public float originY;
	public float scale = 1.0F;
	public float speed;
	public boolean visible;
	public float velocityX;
	public float velocityY;
	public int layer;
	
	/**
	 * Every field gets a fixed default here, with active and visible true, lives 2, speed 2, range
	 * 3000 and layer 2.
	 */
	public EntityConfig()
	{
		this.scale = 1.0F;
		this.lives = 2;
		this.speed = 2.0F;
		this.range = 3000.0F;
		this.originY = -170.0F;
		this.active = true;
		this.phase = 0;
		this.frames = 8;
		this.offsetX = -100.0F;
		this.offsetY = 0.0F;
		this.visible = true;
		this.layer = 2;
		this.level = 1;
		this.limit = 600.0F;
		this.velocityX = 0.0F;
		this.velocityY = 0.0F;
	}
	
	/**
	 * Active starts false and velocityY starts at 0. Every other field comes from the arguments.
	 */
	public EntityConfig(int lives, float speed, float range, float originY, int frames, float offsetX, float offsetY, boolean visible, int layer, int level, float limit, float velocityX, float scale)
	{
		this.lives = lives;
		this.speed = speed;
		this.range = range;
		this.originY = originY;
		this.active = false;
		this.phase = 0;
		this.frames = frames;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.visible = visible;
		this.layer = layer;
		this.level = level;
		this.limit = limit;
		this.velocityX = velocityX;
		this.velocityY = 0.0F;
		this.scale = scale;
	}
	
	/**
	 * Fields not passed here keep Java defaults: visible false, and layer, level, limit and both
	 * velocities 0. The exception is scale, which stays 1.0 from its initializer, so this differs
	 * from the no-argument constructor.
	 */
	public EntityConfig(int lives, float speed, float range, float originY, boolean active, int frames, float offsetX, float offsetY)
	{
		this.lives = lives;
		this.speed = speed;
		this.range = range;
		this.originY = originY;
		this.active = active;
		this.phase = 0;
		this.frames = frames;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
}
