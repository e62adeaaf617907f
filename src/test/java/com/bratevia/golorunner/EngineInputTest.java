/*
 * Checks the engine's input path from end to end. A button placed in base units is drawn by
 * SceneManager, and its drawn position becomes a finger point. GamingScenes must hand that point
 * back to the current scene as the button's base coordinates. This is checked on a wide screen
 * scaled up and on one at scale 1. A second test puts SceneManager's layer list through add,
 * re-add, remove and clear, and reads the draw order from probe sprites. Each test calls
 * GdxTestSupport.start before SceneManager.initialize, so libGDX's globals exist when the engine
 * is set up.
 */
package com.bratevia.golorunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratevia.game.engine.layer.overlay.OverlayLayer;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.scene.GameScene;
import com.bratevia.golorunner.gamescenes.GamingScenes;
import com.bratevia.golorunner.util.ActorGroup;
import com.bratevia.golorunner.util.ActorView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Touches reach the scene in base units (the renderer's scale and offset undone, y flipped), so a
 * tap on a drawn button hits it; layers are held and drawn in the order they were added.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class EngineInputTest {

	/** Takes GamingScenes' place of the current scene and keeps the last point it was given. */
	private static final class TouchScene implements GameScene {
		/**
		 * The scene's own group of touchable sprites, so the test can hit-test the point the scene
		 * received.
		 */
		final ActorGroup buttons = new ActorGroup();
		/**
		 * Event kinds in the order they arrive, compared later with down, drag, up.
		 */
		final List<String> got = new ArrayList<String>();
		/**
		 * The last point received, in base units; each event overwrites it.
		 */
		int x;
		int y;

		/**
		 * Records one event and answers true, so every touch reads as handled and game.touchDown's
		 * result can be asserted true.
		 */
		private boolean at(String what, int px, int py) {
			got.add(what);
			x = px;
			y = py;
			return true;
		}

		public void update() { }
		public boolean touchDown(int px, int py) { return at("down", px, py); }
		public boolean touchUp(int px, int py) { return at("up", px, py); }
		public boolean touchDragged(int px, int py) { return at("drag", px, py); }
		public void pause() { }
		public void resume() { }
		public boolean isFinished() { return false; }
		public void dispose() { }
	}

	@Test
	public void tapOnDrawnButtonReachesSceneInBaseUnits() throws Exception {
		// A 1280x720 phone: scale 720/640 = 1.125, base area centred with 100 px each side.
		checkTapOnButton(1280, 720);
		// A 1000x640 phone: scale 1 (GamingScenes' other branch), 20 px each side.
		checkTapOnButton(1000, 640);
	}

	/**
	 * Runs the whole round trip for one screen size; SceneManager.initialize derives the scale and
	 * the side margins from the 960x640 base area and the screen.
	 */
	private void checkTapOnButton(int screenW, int screenH) throws Exception {
		GdxTestSupport.start(screenW, screenH);
		SceneManager.initialize(960, 640, screenW, screenH);
		SceneManager scenes = SceneManager.getInstance();
		TouchScene scene = new TouchScene();
		Sprite button = new Sprite();
		button.x = 200;
		button.y = 120;
		button.width = 80;
		button.height = 60;
		button.touchable = true;
		scene.buttons.addSprite(button);
		scenes.addLayer(scene.buttons);
		// One update lets the renderer place the button, which fills screenX and screenY, the
		// values the finger position is taken from.
		scenes.update();

		// Where the renderer put the button's centre (px, y up) is where a finger lands (y down).
		int px = Math.round(button.screenX);
		// The renderer's y grows upward and touch y grows downward, so y is flipped against the
		// screen height. At 1280x720 the centre (200, 120) lands at 100 + 200*1.125 = 325 across
		// and 720 - 135 = 585 down.
		int py = screenH - Math.round(button.screenY);
		// Built with no application behind it; only its touch mapping is used here.
		GamingScenes game = new GamingScenes(null);
		GamingScenes.screenHeight = screenH;
		// currentScene is private, so reflection installs TouchScene as the scene GamingScenes
		// forwards touches to.
		Field current = GamingScenes.class.getDeclaredField("currentScene");
		current.setAccessible(true);
		current.set(game, scene);

		assertTrue(game.touchDown(px, py));
		assertEquals(screenW + "x" + screenH + " x", 200, scene.x);
		assertEquals(screenW + "x" + screenH + " y", 120, scene.y);
		// The mapped point lies inside the button in base units, so the tap that hit it on screen
		// also hits it in the group.
		assertEquals(Arrays.asList(button), scene.buttons.hitTest(scene.x, scene.y));
		// 30 base units right and 20 up on the screen.
		float s = scenes.getScale();
		// Screen y runs down, so moving 20 units up subtracts 20*s. At s 1.125 the move is 33.75
		// px across and 22.5 px up, rounded, hence the 1-unit tolerance below.
		game.touchDragged(Math.round(px + 30 * s), Math.round(py - 20 * s));
		assertEquals(230, scene.x, 1);
		assertEquals(140, scene.y, 1);
		// Lifting at the start point must give back the exact base point, and the recorded kinds
		// show that each call reached the scene once, in order.
		game.touchUp(px, py);
		assertEquals(Arrays.asList("down", "drag", "up"), scene.got);
		assertEquals(200, scene.x);
		assertEquals(120, scene.y);
		// The base area is centred on the screen and fills its height.
		game.touchDown(screenW / 2, screenH / 2);
		assertEquals(480, scene.x);
		assertEquals(320, scene.y);
		// The top screen row maps to base y 640, the top of the base area, because that area fills
		// the screen's height.
		game.touchDown(screenW / 2, 0);
		assertEquals(640, scene.y);
	}

	@Test
	public void layersHeldAndDrawnInOrderOverlayOnTop() throws Exception {
		GdxTestSupport.start(960, 640);
		SceneManager.initialize(960, 640, 960, 640);
		SceneManager scenes = SceneManager.getInstance();
		// Probe names in the order the renderer reached them during one update.
		final List<String> drawn = new ArrayList<String>();
		OverlayLayer overlay = new OverlayLayer();
		ActorView back = layer("back", drawn);
		ActorGroup front = new ActorGroup();
		front.addSprite(probe("front", drawn));
		overlay.addSprite(probe("overlay", drawn));

		// The overlay is set before any layer, yet it is expected last in the draw order.
		scenes.setOverlayLayer(overlay);
		scenes.addLayer(back);
		scenes.addLayer(front);
		scenes.addGroup(back); // already held: keeps its place below front
		scenes.update();
		// Layers are drawn in the order they were added, and the overlay comes after all of them.
		assertEquals(Arrays.asList("back", "front", "overlay"), drawn);

		scenes.removeLayer(back);
		assertFalse(scenes.contains(back));
		assertTrue(scenes.contains(front));
		scenes.addLayer(back); // now on top of front
		drawn.clear();
		scenes.update();
		assertEquals(Arrays.asList("front", "back", "overlay"), drawn);

		// clear drops every layer and the overlay too, so the next update places nothing.
		scenes.clear();
		assertFalse(scenes.contains(front));
		assertFalse(scenes.contains(overlay));
		drawn.clear();
		scenes.update();
		assertTrue(drawn.isEmpty());
	}

	/**
	 * An ActorView layer holding one probe under the given name.
	 */
	private static ActorView layer(String name, List<String> drawn) {
		ActorView v = new ActorView();
		v.addSprite(probe(name, drawn));
		return v;
	}

	/** A sprite that notes when the renderer places it. */
	private static Sprite probe(final String probeName, final List<String> drawn) {
		// getFollowX is the hook the renderer calls when it places the sprite, so each placement
		// appends the name before returning the usual value.
		Sprite s = new Sprite() {
			@Override
			public float getFollowX() {
				drawn.add(probeName);
				return super.getFollowX();
			}
		};
		s.width = 10;
		s.height = 10;
		return s;
	}
}
