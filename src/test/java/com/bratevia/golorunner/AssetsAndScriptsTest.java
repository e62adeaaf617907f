/*
 * Checks the AssetManager and ScriptsEngine singletons against the app's real assets under
 * Robolectric, with a desktop graphics setup sized 960 by 640. Each test starts from released
 * engines, an activity that is built but never started, and a freshly initialized AssetManager;
 * the tests then reach both engines through getInstance. releaseEngines also runs after each test,
 * so no singleton carries over from one test to the next.
 */
package com.bratevia.golorunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.AssetFileDescriptor;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.script.ScriptsEngine;
import com.bratevia.game.script.config.AnimationConfig;
import com.bratevia.game.script.config.GameConfig;
import com.bratevia.game.script.config.ResourceConfig;
import com.bratevia.game.script.config.data.FileRefData;
import com.bratevia.game.script.config.data.FrameData;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Packs load by group and unload again; the scripts (scripts/configs, entry config1) load through
 * the app's assets and name packs, sounds and frames that all exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class AssetsAndScriptsTest {
	private GoloRunnerStart app;

	@Before
	public void setUp() throws Exception {
		GdxTestSupport.start(960, 640);
		// This clears any engine left over from an earlier test or run before the new ones are
		// made.
		releaseEngines();
		// Attached, not started: the game itself does not run.
		app = Robolectric.buildActivity(GoloRunnerStart.class).get();
		AssetManager.initialize(app.getApplication(), 1.0f, 1.0f);
	}

	@After
	public void releaseEngines() {
		try {
			// getInstance throws GameException when no engine exists. Catching it lets teardown
			// finish even when setUp failed part way.
			AssetManager.getInstance().dispose();
		} catch (GameException e) {
			// not made
		}
		try {
			ScriptsEngine.getInstance().release();
		} catch (GameException e) {
			// not made
		}
	}

	@Test
	public void packsLoadByGroupAndUnload() throws Exception {
		AssetManager assets = AssetManager.getInstance();
		assets.loadPack("logo", "data/game/logo.pack");
		assets.loadAsset("logo", "logo");
		assets.loadTexture("ui", "atkbtn@down"); // a group not loaded yet comes from data/game/ui.pack
		// Regions are looked up by group and region name joined with an underscore.
		AtlasRegion logo = (AtlasRegion) assets.getRegion("logo_logo");
		assertNotNull(logo);
		assertNotNull(assets.getRegion("ui_atkbtn@down"));
		// getSize gives the region's original width and height, which are compared here with the
		// AtlasRegion's own fields.
		assertArrayEquals(new int[] { logo.originalWidth, logo.originalHeight }, assets.getSize("logo_logo"));
		try {
			assets.loadAsset("logo", "nope");
			fail("a region the pack lacks");
		} catch (GameException expected) {
			// A failed load must leave no entry behind under the combined key.
			assertNull(assets.getRegion("logo_nope"));
		}

		// The title gives its group back; other groups keep theirs.
		assets.unloadGroup("logo");
		assertNull(assets.getRegion("logo_logo"));
		assertNotNull(assets.getRegion("ui_atkbtn@down"));
		// Removing one region leaves no lookup for it while the rest of the group is unaffected.
		assets.unloadRegion("ui", "atkbtn@down");
		assertNull(assets.getRegion("ui_atkbtn@down"));
		// Loaded again on demand.
		assets.loadAsset("logo", "logo");
		assertNotNull(assets.getRegion("logo_logo"));
		// Unloading a group that was never loaded must not throw.
		assets.unloadGroup("never_loaded");
	}

	@Test
	public void scriptsLoadAndNameFilesThatExist() throws Exception {
		// initialize returns true on success, and the config's base size must match the 960 by 640
		// graphics set up in setUp.
		assertTrue(ScriptsEngine.initialize(app, "scripts/configs", "config1"));
		ScriptsEngine scripts = ScriptsEngine.getInstance();
		GameConfig config = scripts.getConfig();
		assertEquals(960, config.baseWidth);
		assertEquals(640, config.baseHeight);
		scripts.loadScripts();

		// As LogoScene loads them: every pack, sound and music file.
		AssetManager assets = AssetManager.getInstance();
		ArrayList<String> packs = new ArrayList<String>();
		ArrayList<String> sounds = new ArrayList<String>();
		for (ResourceConfig resource : scripts.getResourceMap().values()) {
			// Every pack a resource names is loaded, and its path is recorded for the check after
			// the loop.
			assets.loadPaths(resource.paths);
			packs.addAll(resource.paths);
			ArrayList<FileRefData> files = new ArrayList<FileRefData>(resource.sounds);
			files.addAll(resource.fonts); // music
			for (FileRefData f : files) {
				// As SoundEngine opens them (stored uncompressed); closing needs java.io opened to Robolectric.
				AssetFileDescriptor fd = app.getAssets().openFd(f.file);
				// The file name is the failure message, so a missing or empty sound is named.
				assertTrue(f.file, fd.getLength() > 0);
				sounds.add(f.name);
			}
		}
		// Both the ui pack and the gaming pack must be among the listed packs.
		assertTrue(packs.toString(), packs.contains("data/game/ui.pack") && packs.contains("data/game/gaming.pack"));
		assertTrue(sounds.toString(), sounds.contains("sound_hurt") && sounds.contains("music_bg1"));

		// Every frame of the animations the run plays is a region of its group's pack.
		String[] used = { "anim_wd", "anim_th", "anim_boxbroken" };
		for (String id : used) {
			AnimationConfig anim = scripts.getAnimationMap().get(id);
			assertNotNull(id, anim);
			assertFalse(id, anim.frames.isEmpty());
			for (FrameData frame : anim.frames) {
				// A frame image is split at the first underscore, so "ui_atkbtn@down" loads group
				// "ui" and region "atkbtn@down"; anything after that underscore stays in the
				// region name.
				int cut = frame.image.indexOf('_');
				assets.loadAsset(frame.image.substring(0, cut), frame.image.substring(cut + 1));
				assertNotNull(frame.image, assets.getRegion(frame.image));
				assertTrue(frame.image, frame.duration > 0);
			}
		}
		assertEquals(0, scripts.getAnimationMap().get("anim_wd").frameCount); // the shield loops

		// After release, and for an unknown entry, there is no engine.
		scripts.release();
		try {
			// An unknown config id throws instead of returning false.
			ScriptsEngine.initialize(app, "scripts/configs", "nope");
			fail("unknown config id");
		} catch (GameException expected) {
			// the constructor's failure
		}
		try {
			// The earlier release plus the failed initialize must leave no instance behind.
			ScriptsEngine.getInstance();
			fail("no engine after a failed initialize");
		} catch (GameException expected) {
			// as GamingScenes.create expects
		}
	}
}
