/*
 * Loads the bundled data/stages.json and checks that StageConfig holds the same stage data. For
 * every stage id from FIRST_STAGE to LAST_STAGE, loadStage must fill roads and rocks with one
 * Entry per JSON item, with each JSON key matched field by field through reflection. The roadType
 * and rockType values must stay in the ranges that have textures. A separate test checks that
 * start() resets endless progress to the head of stageOrder. Both tests call reload() first,
 * because StageConfig keeps its state in static fields.
 */
package com.bratevia.golorunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.bratevia.golorunner.gamelogic.stageconfig.StageConfig;
import com.bratevia.golorunner.gamelogic.stageconfig.StageConfig.Entry;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;

/**
 * A stage loaded from its data: every value of data/stages.json reaches the entries RoadGenerator
 * and StageSpawner read (under both names where they use two), pieces they can draw, nothing left
 * over from the stage before, and endless mode starting at the first stage of its order.
 */
public class StageConfigTest {

	/**
	 * Reads and parses the whole file, and closes the stream in the finally block even when
	 * parsing throws.
	 */
	private static JsonValue data() throws Exception {
		InputStream in = StageConfig.class.getClassLoader().getResourceAsStream("data/stages.json");
		try {
			return new JsonReader().parse(in);
		} finally {
			in.close();
		}
	}

	/**
	 * A missing list (null) counts as zero entries. Each JSON key must name a public field of
	 * Entry: getField throws for an unknown key and fails the test. A field that is not int, float
	 * or boolean is read as an int array.
	 */
	private static void assertSameEntries(String at, JsonValue list, ArrayList<Entry> entries) throws Exception {
		assertEquals(at + " count", list == null ? 0 : list.size, entries.size());
		int n = 0;
		for (JsonValue item = list == null ? null : list.child; item != null; item = item.next, n++) {
			Entry e = entries.get(n);
			for (JsonValue v = item.child; v != null; v = v.next) {
				Field f = Entry.class.getField(v.name);
				String where = at + "[" + n + "]." + v.name;
				if (f.getType() == int.class) {
					assertEquals(where, v.asInt(), f.getInt(e));
				} else if (f.getType() == float.class) {
					// The delta of 0 means the parsed float must match the field exactly.
					assertEquals(where, v.asFloat(), f.getFloat(e), 0.0f);
				} else if (f.getType() == boolean.class) {
					assertEquals(where, v.asBoolean(), f.getBoolean(e));
				} else {
					assertArrayEquals(where, v.asIntArray(), (int[]) f.get(e));
				}
			}
			// Paired fields read under two names must carry the same value.
			assertEquals(where(at, n) + " gap", e.obstacleSpacing, e.obstacleGap, 0.0f);
			assertEquals(where(at, n) + " enemy kind", e.enemyType, e.enemyKind);
			assertEquals(where(at, n) + " enemy state", e.enemyState, e.enemyAttackType);
			// A nonzero count requires the flag to be set, but a zero count leaves the flag free.
			assertTrue(where(at, n) + " items flag", e.itemCount == 0 || e.hasItems);
			assertTrue(where(at, n) + " enemies flag", e.enemyCount == 0 || e.hasEnemies);
		}
	}

	private static String where(String at, int n) {
		return at + "[" + n + "]";
	}

	@Test
	public void everyStageLoadsFromItsData() throws Exception {
		StageConfig.reload();
		JsonValue stages = data().get("stages");
		// If the data repeats an id, the inner loop keeps the last match.
		for (int id = StageConfig.FIRST_STAGE; id <= StageConfig.LAST_STAGE; id++) {
			JsonValue stage = null;
			for (JsonValue s = stages.child; s != null; s = s.next) {
				if (s.getInt("id") == id) {
					stage = s;
				}
			}
			assertTrue("stage " + id + " in the data", stage != null);
			StageConfig.loadStage(id);
			assertEquals(id, StageConfig.currentStage);
			assertFalse("stage " + id + " has road", StageConfig.roads.isEmpty());
			assertSameEntries(id + " roads", stage.get("roads"), StageConfig.roads);
			assertSameEntries(id + " rocks", stage.get("rocks"), StageConfig.rocks);
			for (Entry road : StageConfig.roads) {
				// roadType must be 1 to 7, one value for each road texture named beside it.
				assertTrue(id + " road" + road.roadType, road.roadType >= 1 && road.roadType <= 7); // gaming_road1..7
			}
			for (Entry rock : StageConfig.rocks) {
				assertTrue(id + " rock" + rock.rockType, rock.rockType >= 1 && rock.rockType <= 5); // gaming_rock1..5
			}
		}
		// An unknown stage leaves nothing of the last one.
		StageConfig.loadStage(999);
		// The 999 case is checked after the real stages, so a failure here means roads and rocks
		// were not cleared for an unknown id.
		assertTrue(StageConfig.roads.isEmpty());
		assertTrue(StageConfig.rocks.isEmpty());
	}

	@Test
	public void endlessStartsAtTheFirstStageOfItsOrder() throws Exception {
		StageConfig.reload();
		// Setting stageIndex to a nonzero value first lets the later check for 0 prove that
		// start() resets it.
		StageConfig.stageIndex = 5;
		StageConfig.start();
		int[] order = data().get("endlessOrder").asIntArray();
		assertArrayEquals(order, StageConfig.stageOrder);
		assertEquals(0, StageConfig.stageIndex);
		// currentStage is the first order entry offset by FIRST_STAGE; for example, an order
		// starting with 3 gives FIRST_STAGE + 3.
		assertEquals(order[0] + StageConfig.FIRST_STAGE, StageConfig.currentStage);
		assertFalse(StageConfig.roads.isEmpty());
	}
}
