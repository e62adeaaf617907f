/*
 * Singleton that keeps an ordered list of layers plus an optional overlay and draws them every
 * frame through one PolygonSpriteBatch whose transform turns base units into pixels. update()
 * builds the libGDX objects on first use, then, once per frame id, advances the camera, skeletons
 * and particle effects by that frame's delta; an identity map records what has already been
 * advanced, so neither a second update() in the same frame nor several sprites sharing one state
 * advance it twice. drawLayer maps each sprite through the camera, and drawSprite resolves its
 * image, draws its region, skeleton, particles and text, then recurses into its children with
 * their combined scale and alpha. One scissor mask can be active at a time; the masking flag lets
 * update() switch it off even when drawing throws.
 */
package com.bratevia.game.engine.system.graphics.scene;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Align;
import com.bratevia.game.engine.anim.controller.AnimationController;
import com.bratevia.game.engine.layer.overlay.OverlayLayer;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.exception.GameException;
import com.bratevia.golorunner.util.ActorGroup;
import com.bratevia.golorunner.util.ActorView;
import com.bratevia.golorunner.util.GameUtils;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * Holds the layers of the current scene and draws them every frame, in the order they were
 * added, with the overlay layer on top.
 *
 * Coordinates are base units (the script's 960x640), x to the right and y UP from the bottom;
 * a sprite's x, y is its centre, a text-only sprite's x, y the left end of its first line's top.
 * The base area is scaled to fit the screen's height and centred across its width: scale =
 * screenHeight / baseHeight, offsetX = (screenWidth - baseWidth * scale) / 2, so a screen point
 * (y up) maps to base units as (point - offset) / scale.
 *
 * The libGDX objects (batch, renderers) are made on the first update(), on the render thread.
 */
public final class SceneManager {
	/**
	 * Replaced by initialize() and set back to null by dispose(); getInstance() throws while it is
	 * null.
	 */
	private static SceneManager instance = null;
	/** Brightness of a button held down. */
	private static final float PRESSED_TINT = 0.75f;

	private final float screenWidth;
	private final float screenHeight;
	/**
	 * Taken from the height alone, so the full base height always fills the screen. For a 960x640
	 * base on a 1920x1080 screen: scale = 1080 / 640 = 1.6875 and offsetX = (1920 - 1620) / 2 =
	 * 150; on a 1280x1024 screen scale = 1.6, the base is 1536 pixels wide and offsetX = -128,
	 * which cuts both sides.
	 */
	private final float scale;
	private final float offsetX;
	/**
	 * Because scale comes from the height, this works out to zero apart from float rounding.
	 */
	private final float offsetY;

	/**
	 * Drawn in list order, so the first layer is at the bottom; addLayer keeps out null and
	 * duplicates.
	 */
	private final ArrayList<ActorView> layers = new ArrayList<ActorView>();
	/**
	 * Drawn after every layer, unless it is also in layers; in that case it is drawn only once, at
	 * its place in the list.
	 */
	private OverlayLayer overlay = null;
	private AnimationController animator = null;
	private final Camera camera = new Camera();
	private boolean paused = false;

	/**
	 * Stays null until the first update(), which needs the GL context; update() also tests it to
	 * know whether the render objects exist yet.
	 */
	private PolygonSpriteBatch batch = null;
	private SkeletonRenderer skeletonRenderer = null;
	/**
	 * Reused on every text draw and every frame, so drawing allocates nothing.
	 */
	private final GlyphLayout layout = new GlyphLayout();
	private final Matrix4 projection = new Matrix4();
	/**
	 * Maps base units to pixels as pixel = offset + base * scale; projection then maps pixels to
	 * the screen.
	 */
	private final Matrix4 transform = new Matrix4();
	/** Frame whose animations have been advanced; update() may run twice in one frame. */
	private long advancedFrame = -1;
	/**
	 * Seconds that animations advance in the current update(); it is 0 while paused and on a
	 * second update() in the same frame.
	 */
	private float delta = 0.0f;
	/**
	 * Keyed by object identity (AnimationState or ParticleEffect), so an object that several
	 * sprites share is advanced once per frame whatever its equals() does; it is emptied when a
	 * new frame id is seen.
	 */
	private final IdentityHashMap<Object, Boolean> advanced = new IdentityHashMap<Object, Boolean>();
	/**
	 * True while a sprite's scissor test is on; it blocks nested masks and tells update() to
	 * switch the test off.
	 */
	private boolean masking = false;

	private SceneManager(float baseWidth, float baseHeight, float screenWidth, float screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.scale = screenHeight / baseHeight;
		this.offsetX = (screenWidth - baseWidth * this.scale) / 2.0f;
		this.offsetY = (screenHeight - baseHeight * this.scale) / 2.0f;
	}

	/** Makes the scene manager for the script's base size and the screen's size in pixels. */
	public static boolean initialize(float baseWidth, float baseHeight, float screenWidth, float screenHeight) {
		// The old instance's batch is freed first; its dispose() nulls instance, which the next
		// line then replaces.
		if (instance != null) {
			instance.dispose();
		}
		instance = new SceneManager(baseWidth, baseHeight, screenWidth, screenHeight);
		// Always returns true.
		return true;
	}

	public static SceneManager getInstance() throws GameException {
		if (instance == null) {
			throw new GameException("SceneManager.getInstance", "SceneManager is not initialized");
		}
		return instance;
	}

	/** Animations stop advancing until resume(). */
	public static void pause() {
		// Does nothing before initialize(); the flag belongs to the instance, so a new
		// initialize() starts unpaused.
		if (instance != null) {
			instance.paused = true;
		}
	}

	public static void resume() {
		if (instance != null) {
			instance.paused = false;
		}
	}

	// ---- layers

	/** Adds a layer on top of the others; a layer already held keeps its place. */
	public void addLayer(ActorView layer) {
		// contains() compares with equals(); a repeated add neither moves the layer nor draws it
		// twice.
		if (layer != null && !this.layers.contains(layer)) {
			this.layers.add(layer);
		}
	}

	public void addGroup(ActorView layer) { addLayer(layer); }
	public void add(ActorView layer) { addLayer(layer); }
	public void addActor(ActorView layer) { addLayer(layer); }
	public void addScene(ActorView layer) { addLayer(layer); }
	public void register(ActorView layer) { addLayer(layer); }

	/**
	 * The overlay is cleared here too, even when it was never in the list, so removeLayer(overlay)
	 * always stops it from being drawn.
	 */
	public void removeLayer(ActorView layer) {
		this.layers.remove(layer);
		if (layer == this.overlay) {
			this.overlay = null;
		}
	}

	public void removeGroup(ActorView layer) { removeLayer(layer); }
	public void remove(ActorView layer) { removeLayer(layer); }
	public void removeActor(ActorView layer) { removeLayer(layer); }

	public boolean contains(ActorView layer) {
		// The overlay counts as contained even when it is not in the list.
		return this.layers.contains(layer) || (layer != null && layer == this.overlay);
	}

	public boolean containsLayer(ActorView layer) { return contains(layer); }

	/** Drops every layer, the overlay, the frame animator and the camera's focus sprite. */
	public void clear() {
		// Camera offset and zoom, the paused flag and the render objects are kept; reset() also
		// puts the camera back.
		this.layers.clear();
		this.overlay = null;
		this.animator = null;
		this.camera.setTarget(null);
	}

	public void clearLayers() { clear(); }
	public void clearScene() { clear(); }
	public void resetState() { clear(); }

	/** The layer drawn above all others. */
	public void setOverlayLayer(OverlayLayer layer) {
		this.overlay = layer;
	}

	/** Frame animations: a sprite with one attached is drawn with its current frame. */
	public void setAnimator(AnimationController animator) {
		this.animator = animator;
	}

	// ---- camera

	public Camera getCamera() {
		return this.camera;
	}

	/** The camera follows this sprite. */
	public void setTarget(Sprite sprite) {
		this.camera.setTarget(sprite);
	}

	/** Camera back to the start: no focus, no offset, zoom 1. */
	public void resetCamera() {
		this.camera.release();
	}

	public void initCamera() { resetCamera(); }

	/** A new scene: no layers and the camera at its start. */
	public void reset() {
		// clear() drops the focus sprite, then resetCamera() clears the rest of the camera state.
		clear();
		resetCamera();
	}

	// ---- sizes

	/** Base units to screen pixels. */
	public float getScale() {
		return this.scale;
	}

	public float getScaleX() { return getScale(); }
	public float getScaleY() { return getScale(); }

	/** Pixels between the screen's left edge and the base area's (negative when it is cut). */
	public float getOffsetX() {
		return this.offsetX;
	}

	public float getExtraWidth() { return getOffsetX(); }

	public float getOffsetY() {
		return this.offsetY;
	}

	/** Screen size in pixels. */
	public float getWidth() {
		return this.screenWidth;
	}

	public float getScreenWidth() { return getWidth(); }

	public float getHeight() {
		return this.screenHeight;
	}

	public float getScreenHeight() { return getHeight(); }

	// ---- drawing

	/** Draws every layer; skeletons, particles and the camera advance once per frame. */
	public void update() {
		// Built lazily so the instance can be created before a GL context exists; every later
		// update() reuses these objects.
		if (this.batch == null) {
			this.batch = new PolygonSpriteBatch();
			this.skeletonRenderer = new SkeletonRenderer();
			this.projection.setToOrtho2D(0, 0, this.screenWidth, this.screenHeight);
			// Example with scale 1.6875 and offsetX 150: the base point (480, 320) lands on pixel
			// (150 + 810, 0 + 540) = (960, 540), the screen centre.
			this.transform.idt().translate(this.offsetX, this.offsetY, 0).scale(this.scale, this.scale, 1);
		}
		long frame = Gdx.graphics.getFrameId();
		// Only the first update() of a frame advances time; a second call draws with delta 0 and
		// keeps the advanced map, so objects already advanced this frame are skipped and the rest
		// move by 0.
		if (frame != this.advancedFrame) {
			this.advancedFrame = frame;
			this.delta = this.paused ? 0.0f : Gdx.graphics.getDeltaTime();
			this.advanced.clear();
			// Looks up the focus sprite by name before camera.update(), so a sprite that has just
			// been named is followed in the same frame.
			findFocus();
			this.camera.update(this.delta);
		} else {
			this.delta = 0.0f;
		}
		// Clears to black, so the bars beside a letterboxed base area stay black.
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		this.batch.setProjectionMatrix(this.projection);
		this.batch.setTransformMatrix(this.transform);
		this.batch.begin();
		try {
			// A layer's input code may add or remove layers while it is drawn.
			for (ActorView layer : new ArrayList<ActorView>(this.layers)) {
				drawLayer(layer);
			}
			// Skipped when the overlay is also in the list; it was drawn there already.
			if (this.overlay != null && !this.layers.contains(this.overlay)) {
				drawLayer(this.overlay);
			}
		} finally {
			// Runs even when drawing throws: a scissor left on would clip the next frame, and the
			// batch must be ended before the next begin().
			if (this.masking) {
				Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
				this.masking = false;
			}
			this.batch.end();
		}
	}

	/**
	 * Searches the layers in order and takes the first sprite whose name or id equals the camera's
	 * focus name; the overlay is not searched, and with no match the current target is kept.
	 */
	private void findFocus() {
		String name = this.camera.getFocusName();
		if (name == null) {
			return;
		}
		for (ActorView layer : this.layers) {
			for (Sprite s : layer.getSprites()) {
				if (name.equals(s.name) || name.equals(s.id)) {
					this.camera.setTarget(s);
					return;
				}
			}
		}
	}

	private void drawLayer(ActorView layer) {
		// Only an ActorGroup reports a pressed sprite; it is passed down the whole tree so that a
		// pressed child is tinted too.
		Sprite pressed = layer instanceof ActorGroup ? ((ActorGroup) layer).getPressed() : null;
		ArrayList<Sprite> sprites = layer.getSprites();
		for (int i = 0; i < sprites.size(); i++) {
			Sprite s = sprites.get(i);
			if (s != null) {
				float fx = s.getFollowX();
				float fy = s.getFollowY();
				// The camera places the sprite using its follow factors; the zoom uses the larger
				// of the two factors.
				drawSprite(s, this.camera.toScreenX(s.getX(), fx), this.camera.toScreenY(s.getY(), fy),
						this.camera.zoomFor(Math.max(fx, fy)), 1.0f, false, pressed);
			}
		}
	}

	/**
	 * Draws s centred on (x, y) (screen base units) at scale, then its children around it. Its
	 * skeleton advances even while it is hidden, so animation events keep firing.
	 */
	private void drawSprite(Sprite s, float x, float y, float scale, float parentAlpha, boolean child, Sprite pressed) {
		String key = s.getImage();
		// A frame from the animator, found by the sprite's name, takes the place of its still
		// image.
		if (this.animator != null && s.getName() != null) {
			String frame = this.animator.find(s.getName());
			if (frame != null) {
				key = frame;
			}
		}
		TextureRegion region = null;
		AssetManager assets = null;
		// Without an AssetManager the region and assets stay null, so only the skeleton is drawn;
		// particles and text also need assets.
		try {
			assets = AssetManager.getInstance();
			// For a particle sprite the key names an effect, not a region, so no region is looked
			// up.
			if (key != null && !s.isParticleSprite()) {
				region = assets.getRegion(key);
			}
		} catch (GameException e) {
			// no assets yet: only skeletons can be drawn
		}
		float width = s.getWidth();
		float height = s.getHeight();
		if (region != null) {
			// A size of zero falls back to the region's pixel size; without a region it stays
			// zero.
			if (width == 0) {
				width = region.getRegionWidth();
			}
			if (height == 0) {
				height = region.getRegionHeight();
			}
		}
		// Where the sprite is on the screen, in pixels: the spawners cull and recycle by it.
		s.screenX = this.offsetX + x * this.scale;
		s.screenY = this.offsetY + y * this.scale;
		s.halfWidth = width * scale * this.scale / 2.0f;
		s.halfHeight = height * scale * this.scale / 2.0f;
		s.screenHalfWidth = s.halfWidth;
		s.screenHalfHeight = s.halfHeight;

		Skeleton skeleton = s.getSkeleton();
		AnimationState state = s.getAnimationState();
		// Done before the isShown() check, so hidden sprites keep advancing; the map makes a state
		// that several sprites share advance once per frame.
		if (skeleton != null && state != null && !this.advanced.containsKey(state)) {
			this.advanced.put(state, Boolean.TRUE);
			state.update(this.delta);
			state.apply(skeleton);
		}
		if (!s.isShown()) {
			return;
		}
		// The sprite's alpha is clamped to 0..1 and multiplied by the parent's, so a fading parent
		// fades its children too.
		float alpha = parentAlpha * Math.max(0.0f, Math.min(1.0f, s.alpha));
		boolean masked = false;
		// The mask is centre x, centre y, width, height in base units. While another mask is
		// active this one is ignored and the outer scissor applies; a zero or negative size hides
		// the sprite and all its children.
		if (s.hasMask() && !this.masking) {
			float[] m = s.getMask();
			if (m[2] <= 0 || m[3] <= 0) {
				return;
			}
			// Flushes first so that sprites already batched are not clipped. Example at scale
			// 1.6875, offset (150, 0): the mask {480, 320, 200, 100} becomes a scissor at (791,
			// 456) of size 338x169 pixels.
			this.batch.flush();
			Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
			Gdx.gl.glScissor(Math.round(this.offsetX + (m[0] - m[2] / 2) * this.scale),
					Math.round(this.offsetY + (m[1] - m[3] / 2) * this.scale),
					Math.round(m[2] * this.scale), Math.round(m[3] * this.scale));
			this.masking = true;
			masked = true;
		}
		float tint = s == pressed ? PRESSED_TINT : 1.0f;
		if (region != null && alpha > 0) {
			// Additive blending is used for this region only; the next lines restore normal alpha
			// blending.
			if (s.additive) {
				this.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			}
			this.batch.setColor(tint, tint, tint, alpha);
			float w = width * scale;
			float h = height * scale;
			// The origin is the centre, so rotation and scale act about the sprite's centre; a
			// flipped sprite is mirrored by a negative scaleX.
			this.batch.draw(region, x - w / 2, y - h / 2, w / 2, h / 2, w, h,
					s.isFlipped() ? -s.scaleX : s.scaleX, s.scaleY, s.getRotation());
			if (s.additive) {
				this.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			}
		}
		if (skeleton != null) {
			// The skeleton's root is placed at the sprite's bottom centre, half its scaled height
			// below y.
			skeleton.setPosition(x, y - s.height * scale / 2);
			skeleton.setScale(s.isFlipped() ? -scale : scale, scale);
			skeleton.getColor().a = alpha;
			skeleton.updateWorldTransform();
			// White, so that the skeleton is not tinted by the pressed colour; blending is reset
			// afterwards because drawing the skeleton may change it.
			this.batch.setColor(Color.WHITE);
			this.skeletonRenderer.draw(this.batch, skeleton);
			this.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		}
		if (key != null && s.isParticleSprite() && assets != null) {
			drawParticle(assets, key, s, x, y);
		}
		String text = s.getText();
		if (text != null && alpha > 0 && assets != null) {
			// Text is also dimmed by the pressed tint and scaled by the sprite's content scale.
			drawText(assets, s, key, text, x, y, region != null, scale * s.getContentScale(), alpha * tint, child);
		}
		Sprite[] children = s.getChildren();
		if (children != null) {
			// Children are offset from the parent's centre in the parent's scaled units. Example:
			// a parent at (100, 100) with scale 1 and content scale 0.5 puts a child with childX
			// 40 at x = 120, drawn at scale 0.5.
			float childScale = scale * s.getContentScale();
			for (Sprite c : children) {
				if (c != null) {
					drawSprite(c, x + c.getChildX() * childScale, y + c.getChildY() * childScale, childScale,
							alpha, true, pressed);
				}
			}
		}
		// Resets the colour so that the next sprite does not inherit this one's tint or alpha.
		this.batch.setColor(Color.WHITE);
		// Only the sprite that enabled the mask disables it, after its children, so they are
		// clipped too.
		if (masked) {
			this.batch.flush();
			Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
			this.masking = false;
		}
	}

	private void drawParticle(AssetManager assets, String key, Sprite s, float x, float y) {
		try {
			// One effect per key; several sprites with the same key share it, so it advances once
			// per frame but is drawn at each sprite's position.
			ParticleEffect effect = assets.getParticleEffect(key);
			effect.setPosition(x, y);
			if (!this.advanced.containsKey(effect)) {
				this.advanced.put(effect, Boolean.TRUE);
				effect.update(this.delta);
				// A particle sprite keeps its effect running; a play-once one ends with it.
				if (s.isParticle && effect.isComplete()) {
					effect.start();
				}
			}
			effect.draw(this.batch);
			// Drawing the effect may leave another blend function set, so normal alpha blending is
			// restored.
			this.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		} catch (GameException e) {
			// A missing effect is logged and skipped, and the rest of the sprite is still drawn.
			Gdx.app.log(e.function, e.message);
		}
	}

	/**
	 * With an image the text is centred on the sprite (align 1 starts it there, 2 ends it
	 * there), shifted by its text offsets; without one it starts at (x, y), its top at y.
	 */
	private void drawText(AssetManager assets, Sprite s, String key, String text, float x, float y, boolean hasImage,
			float scale, float alpha, boolean child) {
		String fontName = s.getFont();
		// Without its own font, a sprite uses its image key when that key names a font.
		if (fontName == null && key != null && assets.getFont(key) != null) {
			fontName = key;
		}
		BitmapFont font = fontName != null ? assets.getFont(fontName) : null;
		if (font == null) {
			return;
		}
		// Font data is shared between sprites, so its scale is saved here and restored at the end.
		float oldScaleX = font.getData().scaleX;
		float oldScaleY = font.getData().scaleY;
		float size = GameUtils.fontScale(fontName) * scale;
		font.getData().setScale(oldScaleX * size, oldScaleY * size);
		// Uses the wrap width, else the caption width, scaled; a result of 0 turns wrapping off.
		float wrap = (s.wrapWidth > 0 ? s.wrapWidth : s.captionWidth) * scale;
		this.layout.setText(font, text, Color.WHITE, wrap, Align.left, wrap > 0);
		float ax = x + s.getTextOffsetX(child) * scale;
		float ay = y + s.getTextOffsetY(child) * scale;
		int align = s.getAlign();
		float tx;
		float ty;
		if (hasImage) {
			// Example: with layout width 100 and ax 200, align 1 gives tx 200, align 2 gives 100
			// and any other value 150. Adding half the height centres it vertically, since y is
			// the top line.
			tx = align == 1 ? ax : (align == 2 ? ax - this.layout.width : ax - this.layout.width / 2);
			ty = ay + this.layout.height / 2;
		} else {
			tx = align == 2 ? ax - this.layout.width : (s.centered ? ax - this.layout.width / 2 : ax);
			ty = ay;
		}
		if (s.outlineColor != null) {
			// The offset is clamped to 1..4 base units before scaling; four copies, shifted left,
			// right, down and up, are drawn under the main text.
			float t = Math.max(1.0f, Math.min(4.0f, outlineWidth(s))) * scale;
			Color c = s.outlineColor;
			font.setColor(c.r, c.g, c.b, c.a * alpha);
			font.draw(this.batch, text, tx - t, ty, wrap, Align.left, wrap > 0);
			font.draw(this.batch, text, tx + t, ty, wrap, Align.left, wrap > 0);
			font.draw(this.batch, text, tx, ty - t, wrap, Align.left, wrap > 0);
			font.draw(this.batch, text, tx, ty + t, wrap, Align.left, wrap > 0);
		}
		Color c = s.getTextColor();
		font.setColor(c.r, c.g, c.b, c.a * alpha);
		font.draw(this.batch, text, tx, ty, wrap, Align.left, wrap > 0);
		font.setColor(Color.WHITE);
		font.getData().setScale(oldScaleX, oldScaleY);
	}

	/**
	 * Returns the first non-zero value in the order listed, or 1 when all of them are zero.
	 */
	private static float outlineWidth(Sprite s) {
		float[] widths = { s.outlineWidth, s.shadowWidth, s.shadowOffset, s.shadowSize, s.outlineOffset, s.strokeTop };
		for (float w : widths) {
			if (w != 0) {
				return w;
			}
		}
		return 1.0f;
	}

	/** Frees the batch and drops every layer; getInstance() throws until initialize runs again. */
	public void dispose() {
		// Only the batch is disposed; the renderer is just dropped, and instance is cleared only
		// if this object is the current one.
		clear();
		if (this.batch != null) {
			this.batch.dispose();
			this.batch = null;
		}
		this.skeletonRenderer = null;
		if (instance == this) {
			instance = null;
		}
	}
}
