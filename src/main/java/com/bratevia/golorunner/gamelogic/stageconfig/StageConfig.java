/*
 * All state is static. The parsed file is cached in data on first use. Each loadStage builds fresh
 * roads and rocks lists and swaps them in at the end, so readers never see a list still being
 * filled. Every entry object in the JSON becomes an Entry by reflection, each key naming a public
 * field, and then the alias fields and has-flags are derived. start reads the endless order and
 * loads its first stage; reload only clears the cache.
 */
package com.bratevia.golorunner.gamelogic.stageconfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The layout of the current stage, read from the stage data file (assets "data/stages.json").
 * RoadGenerator builds the road from {@link #roads}, StageSpawner the floating rocks from
 * {@link #rocks}. In endless mode ({@link #endless}) RoadGenerator walks the stages in
 * {@link #stageOrder} (0-based, stage id = value + 101) and calls loadStage for each one.
 */
public final class StageConfig {

	/**
	 * Categories a collision is tagged with; reordering the constants changes their ordinal values.
	 */
	public enum CollisionType {
		Road, Coin, Rock, Build, Item, Enemy, Obstacle, Drop
	}

	/** The stage data file, inside the assets. */
	public static final String DATA_FILE = "data/stages.json";

	/**
	 * Sixteen stage ids; endless order values 0..15 map to 101..116.
	 */
	public static final int FIRST_STAGE = 101;
	public static final int LAST_STAGE = 116;

	/** True in endless mode. */
	public static boolean endless = false;
	/** Index into stageOrder of the stage endless mode is running. */
	public static int stageIndex = 0;
	/** The endless order of stages, 0-based (stage id - 101). */
	public static int[] stageOrder = new int[0];
	/** The id of the last stage loaded, 0 before the first load. */
	public static int currentStage = 0;
	/** Road segments of the stage, one per entry, in order. */
	public static ArrayList<Entry> roads = new ArrayList<>();
	/** Floating rock platforms of the stage, one group of rocks per entry. */
	public static ArrayList<Entry> rocks = new ArrayList<>();

	/**
	 * Root of the parsed file: null until the first read and again after reload.
	 */
	private static JsonValue data;

	private StageConfig() {
	}

	/**
	 * One entry of a stage: a road segment (RoadGenerator) or a group of floating rocks
	 * (StageSpawner), with what stands on it. Items, obstacles and enemies are placed from the
	 * segment's road, or from the first rock of the group. Fields missing in the data keep the
	 * defaults below; a has-flag is also set when its count is above 0.
	 */
	public static final class Entry {
		public int typeId;
		public int roadType = 1;
		public float gap;

		public boolean hasRocks;
		public int rockType = 1;
		public int rockCount;
		public float rockScale = 1.0f;
		public float rockOffsetX;
		/** Gap between neighbouring rocks. */
		public float rockSpacing;
		public float rockOffsetY;
		/** Absolute height of a floating rock (StageSpawner). */
		public float rockY;

		public boolean hasItems;
		public int itemType;
		public int itemCount;
		public float itemOffsetX;
		public float itemOffsetY;
		/** When set, one group of itemCount items per type, itemGroupSpacing apart. */
		public int[] itemTypes;
		public float itemGroupSpacing;

		public boolean hasObstacles;
		public int obstacleType;
		public int obstacleCount;
		public float obstacleScale = 1.0f;
		public float obstacleOffsetX;
		public float obstacleOffsetY;
		public float obstacleSpacing;
		/** StageSpawner's name for obstacleSpacing. */
		public float obstacleGap;
		public int[] obstacleTypes;
		public float obstacleGroupSpacing;

		public boolean hasEnemies;
		/** 1 skeleton, 2 mummy. */
		public int enemyType = 1;
		/** StageSpawner's name for enemyType. */
		public int enemyKind = 1;
		/** Skin number: the skeleton data's skin "skin" + enemySkin. */
		public int enemySkin = 1;
		public int enemyCount;
		public float enemyScale = 1.0f;
		/** 1 idle, 2 walking, 3 attacking: picks the enemy's looping animation. */
		public int enemyState = 1;
		/** StageSpawner's name for enemyState. */
		public int enemyAttackType = 1;
		public int enemyArmor;
		public float enemyOffsetX;
		public float enemyOffsetY;
		public float enemySpacing;
		/** Extra reach of the enemy's attack. */
		public int enemyBonus;
		/** Health, which is also the enemy's maximum health. */
		public int enemyHealth = 100;
		/** Seconds between two attacks. */
		public float enemyAttackInterval = 2.0f;
		/** Damage one attack of the enemy deals to the hero. */
		public int enemySpawnWeight = 20;
	}

	/**
	 * Starts endless mode from its first stage.
	 */
	public static void start() {
		// If the order cannot be read it becomes an empty array, and start then loads stage 101.
		stageOrder = readStageOrder();
		stageIndex = 0;
		// For example, an order that begins with 4 loads stage 105.
		loadStage(stageOrder.length > 0 ? stageOrder[0] + FIRST_STAGE : FIRST_STAGE);
	}

	/**
	 * Loads stage id (101..116) into roads and rocks. An unknown id, or data that cannot be
	 * read, leaves both lists empty.
	 */
	public static void loadStage(int id) {
		// Built in locals and assigned to the statics together at the end, so the statics are
		// replaced even when reading fails partway.
		ArrayList<Entry> roads = new ArrayList<>();
		ArrayList<Entry> rocks = new ArrayList<>();
		try {
			JsonValue stage = findStage(id);
			if (stage != null) {
				readEntries(stage.get("roads"), roads);
				readEntries(stage.get("rocks"), rocks);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		StageConfig.roads = roads;
		StageConfig.rocks = rocks;
		// Set even when no stage had this id, in which case both lists are empty.
		currentStage = id;
	}

	/** Drops the cached data file, so the next load reads it again. */
	public static void reload() {
		data = null;
	}

	private static int[] readStageOrder() {
		try {
			// The whole array comes from the file's top-level endlessOrder key.
			return root().get("endlessOrder").asIntArray();
		} catch (IOException e) {
			e.printStackTrace();
			return new int[0];
		}
	}

	private static JsonValue findStage(int id) throws IOException {
		// Linear search in file order; the first matching stage wins, and a stage without an id
		// counts as -1, which matches no stage id.
		for (JsonValue stage = root().get("stages").child; stage != null; stage = stage.next) {
			if (stage.getInt("id", -1) == id) {
				return stage;
			}
		}
		return null;
	}

	private static JsonValue root() throws IOException {
		if (data == null) {
			// Gdx.files is null until a libGDX backend has started, and that selects the class
			// path branch below.
			if (Gdx.files != null) {
				data = new JsonReader().parse(Gdx.files.internal(DATA_FILE));
			} else {
				// Outside a running game (tests, tools) the assets are read from the class path.
				InputStream in = StageConfig.class.getClassLoader().getResourceAsStream(DATA_FILE);
				if (in == null) {
					throw new IOException("missing " + DATA_FILE);
				}
				try {
					data = new JsonReader().parse(in);
				} finally {
					// The stream is closed even if parsing throws.
					in.close();
				}
			}
		}
		return data;
	}

	private static void readEntries(JsonValue list, ArrayList<Entry> out) throws ReflectiveOperationException {
		for (JsonValue item = list.child; item != null; item = item.next) {
			Entry entry = new Entry();
			for (JsonValue value = item.child; value != null; value = value.next) {
				// Keys are applied in file order, so a repeated key keeps its last value.
				setField(entry, value);
			}
			// One value under the two names RoadGenerator and StageSpawner read.
			entry.obstacleGap = entry.obstacleSpacing;
			// Any obstacleGap, enemyKind or enemyAttackType given in the data is overwritten by
			// these copies.
			entry.enemyKind = entry.enemyType;
			entry.enemyAttackType = entry.enemyState;
			// The flags are ORed, so a true from the data stays true even with a count of 0;
			// itemCount 3 alone sets hasItems.
			entry.hasRocks |= entry.rockCount > 0;
			entry.hasItems |= entry.itemCount > 0;
			entry.hasObstacles |= entry.obstacleCount > 0;
			entry.hasEnemies |= entry.enemyCount > 0;
			out.add(entry);
		}
	}

	private static void setField(Entry entry, JsonValue value) throws ReflectiveOperationException {
		// getField sees only public fields; an unknown key throws NoSuchFieldException, which ends
		// the read of the whole stage.
		Field field = Entry.class.getField(value.name);
		Class<?> type = field.getType();
		if (type == int.class) {
			field.setInt(entry, value.asInt());
		} else if (type == float.class) {
			field.setFloat(entry, value.asFloat());
		} else if (type == boolean.class) {
			field.setBoolean(entry, value.asBoolean());
		} else if (type == int[].class) {
			// Any other field type would be skipped without error; every Entry field is one of
			// these four types.
			field.set(entry, value.asIntArray());
		}
	}
}
