/*
 * Shows a timed attack-progress bar in the HUD: a background, a masked fill and an "ATK" label
 * share one ActorView, which is added to the SceneManager when needed. start arms the timer only
 * when the previous run has drained and the caller allows an attack. update, called once per
 * frame, subtracts the frame delta and widens the fill's mask in step with elapsed time. Once
 * stopped, update fades all three sprites by 0.05 per call and detaches the view when the
 * background reaches zero. Every method prints and swallows exceptions.
 */
package com.bratevia.golorunner.gamelogic.hud;

import com.badlogic.gdx.Gdx;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.golorunner.util.ActorView;
import com.bratevia.golorunner.util.GameUtils;

public final class AttackBar
{
	private ActorView stage = null;
	private Sprite barBackground = null;
	private Sprite barFill = null;
	private Sprite label = null;
	/**
	 * Width in pixels of both bar sprites and of the full mask, so the bar's left edge sits at 480
	 * - 200/2 = 380.
	 */
	private int barWidth = 200;
	private float duration;
	/**
	 * Seconds left in the current run; it is held at 0 when idle, which lets start arm the bar
	 * again.
	 */
	private float remaining;
	/**
	 * Chooses between counting down and fading out in update.
	 */
	private boolean running;

	public AttackBar()
	{
		try
		{
			this.stage = new ActorView();
			this.barBackground = new Sprite();
			this.barFill = new Sprite();
			this.label = new Sprite();

			this.barBackground.id = "pbg_id";
			this.barBackground.textureName = "ui_atkprogressbg";
			this.barBackground.width = this.barWidth;
			this.barBackground.height = 19.0F;

			this.barBackground.x = 480.0F;
			this.barBackground.y = 30.0F;
			// All sprites start fully transparent, so nothing shows before start is called.
			this.barBackground.alpha = 0.0F;
			this.barBackground.originX = 0.0F;
			this.barBackground.originY = 0.0F;
			this.barBackground.flipX = false;

			this.barFill.id = "p_id";
			this.barFill.textureName = "ui_atkprogress";
			this.barFill.width = this.barWidth;
			this.barFill.height = 19.0F;

			this.barFill.x = 480.0F;
			this.barFill.y = 30.0F;
			this.barFill.maskName = "mask_masksq";
			// A zero mask width hides the fill entirely until time has elapsed.
			this.barFill.maskWidth = 0.0F;
			this.barFill.maskHeight = 20.0F;
			this.barFill.maskX = (480.0F - this.barWidth / 2.0F);
			this.barFill.maskY = 30.0F;
			this.barFill.alpha = 0.0F;
			this.barFill.originX = 0.0F;
			this.barFill.originY = 0.0F;
			this.barFill.maskOffsetX = 0.0F;
			this.barFill.maskOffsetY = 0.0F;
			this.barFill.flipX = false;

			this.label.id = "info_id";
			this.label.text = "ATK";
			this.label.textureName = "ty_all12";

			// Centres the label on x=480 by subtracting half of its measured text width.
			this.label.x = (480.0F - GameUtils.getTextWidth(
					this.label.textureName, this.label.text) / 2.0F);
			this.label.y = (this.barBackground.y + GameUtils.getTextHeight(
					this.label.textureName, this.label.text) / 2.0F);
			this.label.alpha = 0.0F;
			this.label.originX = 0.0F;
			this.label.originY = 0.0F;
			this.label.wrapText = false;
			this.label.flipX = false;

			this.stage.addSprite(this.barBackground);
			this.stage.addSprite(this.barFill);
			this.stage.addSprite(this.label);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public final void start(float duration, boolean canAttack) {
		try {
			// Calls made while a run is still counting down are ignored, so a bar in progress is
			// never restarted halfway.
			if (this.remaining <= 0.0F) {
				if (canAttack) {
					this.barFill.alpha = 1.0F;
					this.barBackground.alpha = 1.0F;
					this.label.alpha = 1.0F;

					// Resets the mask to empty at the left edge, since the previous run left it at
					// full width.
					this.barFill.maskWidth = 0.0F;
					this.barFill.maskX = (480.0F - this.barWidth / 2.0F);
					this.running = true;

					this.duration = duration;
					this.remaining = this.duration;

					// The guard keeps the view from being added twice if a fade-out has not yet
					// detached it.
					if (!SceneManager.getInstance().contains(this.stage)) {
						SceneManager.getInstance().add(this.stage);
					}
				}
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public final boolean isFinished() {
		return this.remaining <= 0.0F;
	}

	public final void update() {
		try {
			if (this.running) {
				// Example: with a duration of 2 and a delta of 0.5, remaining drops to 1.5.
				this.remaining -= Gdx.graphics.getDeltaTime();
				if (this.remaining <= 0.0F) {
					this.remaining = 0.0F;
					this.running = false;
				}

				// Grow the mask from the left edge as time elapses
				this.barFill.maskWidth = (this.barWidth
						* (this.duration - this.remaining) / this.duration);
				// The mask is centred on maskX, so shifting by half its width keeps the left edge
				// at 380: with 1.5 of 2 seconds left, width = 200*0.5/2 = 50 and maskX = 380 + 25
				// = 405.
				this.barFill.maskX = (480.0F - this.barWidth / 2.0F + this.barFill.maskWidth / 2.0F);
			} else if (SceneManager.getInstance().contains(this.stage)) {
				// Fade out, then detach from the scene
				this.barFill.alpha -= 0.05F;
				this.barBackground.alpha -= 0.05F;
				this.label.alpha -= 0.05F;

				// Each alpha is clamped at zero; starting from 1, all three reach zero together
				// after about 20 calls.
				if (this.label.alpha <= 0.0F) {
					this.label.alpha = 0.0F;
				}

				if (this.barFill.alpha <= 0.0F) {
					this.barFill.alpha = 0.0F;
				}

				if (this.barBackground.alpha <= 0.0F) {
					this.barBackground.alpha = 0.0F;
					// The view is detached only once the background has faded out completely.
					SceneManager.getInstance().remove(this.stage);
				}
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
}
