/*
 * Plain mutable record with public fields: scale and count default to 1, and every other field
 * stays zero or null until a DropSpawner create method sets it.
 */
package com.bratevia.golorunner.gamelogic.drops;

import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;

/**
 * One drop to spawn: DropSpawner's create* methods fill these and spawnDrops turns each into a
 * sprite whose userData is the spec.
 */
public final class DropSpec {
	/** Sprite id of the drop. */
	public String id;
	/** 0 coin, 1 crystal, 2 heal, 3 core, 4 pearl, 5 equipment, 6 invincibility. */
	public int type;
	public float scale = 1.0f;
	public int count = 1;
	/** Where the drop starts. */
	public float x;
	public float y;
	/** The floor the drop lands on. */
	public float z;
	/** The weapon an equipment drop (type 5) gives. */
	public Weapondata variant;
}
