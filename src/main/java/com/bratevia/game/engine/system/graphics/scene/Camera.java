/*
 * Maps base coordinates to screen coordinates for the run. It subtracts the camera's offset, zooms
 * about FOCUS_X across and about y 0 upward, and adds the shake and the landing dip, each weighted
 * by the sprite's follow factor. update must run once per frame before the conversions. It decays
 * the shake and the dip and, once snapToFocus has been called, moves the offsets onto the focus.
 * The focus is held either as a name waiting for a sprite or as the sprite itself.
 */
package com.bratevia.game.engine.system.graphics.scene;

import com.badlogic.gdx.math.MathUtils;
import com.bratevia.game.engine.sprite.Sprite;

/**
 * The run's camera. It follows its focus sprite: the focus stays at FOCUS_X on the screen, and
 * the view rises once the focus climbs above FOCUS_TOP. zoom scales the followed sprites about
 * the focus' screen x at ground level (HeroController zooms out while the hero flies high).
 * shake and onLanding jolt the view for a moment. Sprites with a follow factor of 0 (the HUD,
 * dialogs) see none of it. Offsets are in base units.
 */
public final class Camera {
	/** Screen x (base units) the focus is kept at. */
	static final float FOCUS_X = 240.0f;
	/** Height above which the view rises with the focus. */
	static final float FOCUS_TOP = 440.0f;
	/**
	 * Seconds of shaking per mode unit.
	 */
	private static final float SHAKE_PART = 0.15f;
	private static final float LANDING_TIME = 0.15f;
	private static final float LANDING_DEPTH = 6.0f;

	public float zoom = 1.0f;
	public float baseZoom = 1.0f;

	private String focusName = null;
	private Sprite focus = null;
	/**
	 * follow runs on each update only after snapToFocus. resetView clears this flag, so the view
	 * stays where it is until it is snapped again.
	 */
	private boolean snapped = false;
	private float offsetX = 0.0f;
	private float offsetY = 0.0f;

	private float shakeAmount = 0.0f;
	private float shakeTime = 0.0f;
	private float shakeDuration = 0.0f;
	private float shakeX = 0.0f;
	private float shakeY = 0.0f;
	private float landingTime = 0.0f;

	Camera() {
	}

	/** Follows the sprite of this name (or id) from the next frame on. */
	public void setFocus(String name) {
		this.focusName = name;
		// The old sprite is cleared, so getFocusName reports the new name as still waiting for a
		// sprite.
		this.focus = null;
	}

	void setTarget(Sprite sprite) {
		this.focus = sprite;
		this.focusName = sprite != null ? sprite.getName() : null;
	}

	String getFocusName() {
		// Non-null only while a name is set and no sprite has been given for it through setTarget.
		return this.focus == null ? this.focusName : null;
	}

	/** Puts the view back where it starts: no offset, zoom 1, no shake. */
	public void resetView() {
		this.offsetX = 0.0f;
		this.offsetY = 0.0f;
		this.zoom = 1.0f;
		this.baseZoom = 1.0f;
		this.snapped = false;
		stopShake();
	}

	/** Moves the view onto the focus at once (it is followed every frame from then on). */
	public void snapToFocus() {
		this.snapped = true;
		follow();
	}

	/** Drops the focus and resets the view. */
	public void release() {
		this.focus = null;
		this.focusName = null;
		resetView();
	}

	/**
	 * Shakes the view by up to amount base units, for mode parts of SHAKE_PART seconds (mode 2
	 * shakes twice as long as mode 1).
	 */
	public void shake(float amount, int mode) {
		this.shakeAmount = amount;
		// Example: shake(10, 2) lasts 0.3 s. A mode of 0 or less counts as 1 and lasts 0.15 s.
		this.shakeDuration = SHAKE_PART * Math.max(1, mode);
		this.shakeTime = this.shakeDuration;
	}

	public boolean isShaking() {
		return this.shakeTime > 0.0f;
	}

	public void stopShake() {
		this.shakeTime = 0.0f;
		this.shakeX = 0.0f;
		this.shakeY = 0.0f;
	}

	/** A short dip of the view when the focus lands. */
	public void onLanding() {
		this.landingTime = LANDING_TIME;
	}

	/** How far the view has moved right of the world's origin. */
	public float getOffsetX() {
		return this.offsetX;
	}

	/** How far the view has moved up. */
	public float getOffsetY() {
		return this.offsetY;
	}

	/** Advances shake and landing by delta seconds and follows the focus. */
	void update(float delta) {
		if (this.shakeTime > 0.0f) {
			this.shakeTime -= delta;
			if (this.shakeTime <= 0.0f) {
				stopShake();
			} else {
				// The amplitude falls off linearly with the time left. With amount 10 over 0.3 s,
				// 0.15 s left allows up to 5 units each way, with new random values every frame.
				float amount = this.shakeAmount * this.shakeTime / this.shakeDuration;
				this.shakeX = MathUtils.random(-amount, amount);
				this.shakeY = MathUtils.random(-amount, amount);
			}
		}
		if (this.landingTime > 0.0f) {
			this.landingTime = Math.max(0.0f, this.landingTime - delta);
		}
		if (this.snapped) {
			follow();
		}
	}

	private void follow() {
		if (this.focus != null) {
			this.offsetX = this.focus.getX() - FOCUS_X;
			// The view only rises and never sinks below 0. A focus at y 500 lifts it 60; a focus
			// at y 300 leaves it at 0.
			this.offsetY = Math.max(0.0f, this.focus.getY() - FOCUS_TOP);
		}
	}

	/** Screen x (base units) of base x for a sprite following the camera by factor follow. */
	float toScreenX(float x, float follow) {
		float z = zoomFor(follow);
		float sx = x - this.offsetX * follow;
		// Example: a focus at x 1000 gives offsetX 760. With zoom 0.8 and follow 1, a sprite at
		// 1100 lands at 240 + 100 times 0.8 = 320, while the focus stays at 240.
		return FOCUS_X + (sx - FOCUS_X) * z + this.shakeX * follow;
	}

	float toScreenY(float y, float follow) {
		float z = zoomFor(follow);
		float sy = y - this.offsetY * follow;
		// The dip follows half a sine over LANDING_TIME: 0 at landing, the full 6 units halfway
		// through, and back to 0 at the end.
		float dip = this.landingTime > 0.0f
				? LANDING_DEPTH * MathUtils.sin(MathUtils.PI * this.landingTime / LANDING_TIME) : 0.0f;
		// Vertical zoom is about y 0, so a sprite at y 0 stays at y 0 whatever the zoom.
		return sy * z + (this.shakeY - dip) * follow;
	}

	/** The zoom a sprite with this follow factor is drawn at. */
	float zoomFor(float follow) {
		// Example: zoom 0.8 gives 0.8 at follow 1, 0.9 at 0.5 and 1 at 0, so screen-fixed sprites
		// never zoom.
		return 1.0f + (this.zoom - 1.0f) * follow;
	}
}
