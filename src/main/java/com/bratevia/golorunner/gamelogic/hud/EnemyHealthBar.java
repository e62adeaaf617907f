/*
 * Shows the current enemy's health bar, name and feature list at the top of the screen (y=550),
 * all in one ActorView. show sets the fill from a health value, writes and centres the texts,
 * records the enemy's x, and makes the sprites opaque and attached. update takes the hero's x and,
 * once the hero is more than 20 units beyond the recorded x, fades all four sprites by 0.05 per
 * call, detaching the view and resetting the name tint when the background reaches zero. Because
 * both methods share lastEnemyX and the sprites' alpha, a new show call during a fade restores
 * full opacity. Exceptions are printed and swallowed.
 */
package com.bratevia.golorunner.gamelogic.hud;

import com.badlogic.gdx.graphics.Color;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.golorunner.util.ActorView;
import com.bratevia.golorunner.util.GameUtils;

public final class EnemyHealthBar
{
	private ActorView stage = null;
	private Sprite barBackground = null;
	private Sprite barFill = null;
	private Sprite nameLabel = null;
	private Sprite featureLabel = null;
	/**
	 * Full bar width; show scales the fill mask by hp against it.
	 */
	private int barWidth = 200;

	/**
	 * Enemy x from the last show call, which update compares with the hero's x; the fade branch
	 * only acts while the view is attached.
	 */
	private float lastEnemyX = 0.0F;

	public EnemyHealthBar()
	{
		try
		{
			this.stage = new ActorView();
			this.barBackground = new Sprite();
			this.barFill = new Sprite();
			this.nameLabel = new Sprite();
			this.featureLabel = new Sprite();

			this.barBackground.id = "enmeypbg_id";
			this.barBackground.textureName = "ui_bloodprogressbg";
			this.barBackground.width = this.barWidth;
			this.barBackground.height = 19.0F;

			this.barBackground.x = 480.0F;
			this.barBackground.y = 550.0F;
			this.barBackground.alpha = 0.0F;
			this.barBackground.originX = 0.0F;
			this.barBackground.originY = 0.0F;
			this.barBackground.flipX = false;

			this.barFill.id = "enmeyp_id";
			this.barFill.textureName = "ui_bloodprogress";
			this.barFill.width = this.barWidth;
			this.barFill.height = 19.0F;

			this.barFill.x = 480.0F;
			this.barFill.y = 550.0F;
			this.barFill.maskName = "mask_masksq";
			this.barFill.maskWidth = 0.0F;
			this.barFill.maskHeight = 20.0F;
			this.barFill.maskX = (480.0F - this.barWidth / 2.0F);
			this.barFill.maskY = 550.0F;
			this.barFill.alpha = 0.0F;
			this.barFill.originX = 0.0F;
			this.barFill.originY = 0.0F;
			this.barFill.maskOffsetX = 0.0F;
			this.barFill.maskOffsetY = 0.0F;
			this.barFill.flipX = false;

			this.nameLabel.id = "name_id";
			this.nameLabel.text = "name";
			this.nameLabel.textureName = "ty_all26_cn";
			// Places the name above the bar: the bar centre, plus half the bar height (9.5), plus
			// the text height, plus a 10-unit gap.
			this.nameLabel.y = (this.barBackground.y + this.barBackground.height / 2.0F + GameUtils.getTextHeight(
					this.nameLabel.textureName, this.nameLabel.text) + 10.0F);
			this.nameLabel.alpha = 0.0F;
			this.nameLabel.originX = 0.0F;
			this.nameLabel.originY = 0.0F;
			this.nameLabel.flipX = false;

			this.featureLabel.id = "featrue_id";
			this.featureLabel.text = "featrue";
			this.featureLabel.textureName = "ty_all22_cn";
			// Places the feature line below the bar at 550 - 9.5 - 10 = 530.5.
			this.featureLabel.y = (this.barBackground.y - this.barBackground.height / 2.0F - 10.0F);
			this.featureLabel.alpha = 0.0F;
			this.featureLabel.originX = 0.0F;
			this.featureLabel.originY = 0.0F;
			this.featureLabel.flipX = false;
			// The feature tint stays white; show recolours only the name.
			this.featureLabel.tint = Color.WHITE;

			this.stage.addSprite(this.barBackground);
			this.stage.addSprite(this.barFill);
			this.stage.addSprite(this.nameLabel);
			this.stage.addSprite(this.featureLabel);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public final void update(float heroX) {
		try {
			// Fade out once the hero is more than 20 units past the enemy last shown
			if (heroX - this.lastEnemyX > 20.0F) {
				// Fading only happens while the view is in the scene.
				if (SceneManager.getInstance().contains(this.stage)) {
					this.barFill.alpha -= 0.05F;
					this.barBackground.alpha -= 0.05F;
					this.nameLabel.alpha -= 0.05F;
					this.featureLabel.alpha -= 0.05F;

					if (this.nameLabel.alpha <= 0.0F) {
						this.nameLabel.alpha = 0.0F;
					}

					if (this.featureLabel.alpha <= 0.0F) {
						this.featureLabel.alpha = 0.0F;
					}

					if (this.barFill.alpha <= 0.0F) {
						this.barFill.alpha = 0.0F;
					}

					if (this.barBackground.alpha <= 0.0F) {
						this.barBackground.alpha = 0.0F;
						SceneManager.getInstance().remove(this.stage);
						// Resets the name tint because show changes it only when features is
						// non-null, so an enemy shown without features would otherwise keep the
						// previous colour.
						this.nameLabel.tint = Color.WHITE;
					}
				}
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public final void show(float hp, String name, String[] features, int colorIndex, float enemyX) {
		try {
			this.lastEnemyX = enemyX;
			this.nameLabel.text = name;
			// Centres the new name on x=480 using its measured width.
			this.nameLabel.x = (480.0F - GameUtils.getTextWidth(this.nameLabel.textureName, this.nameLabel.text) / 2.0F);

			this.barFill.alpha = 1.0F;
			this.barBackground.alpha = 1.0F;
			this.nameLabel.alpha = 1.0F;
			// With null features, the feature label keeps its previous text and alpha, and the
			// name tint is left unchanged.
			if (features != null) {
				this.featureLabel.alpha = 1.0F;

				// Join the features separated by two spaces
				String joined = "";
				for (String feature : features) {
					joined = joined + feature + "  ";
				}

				// Strips the trailing two spaces: ["A","B"] becomes "A  B  " and then "A  B".
				joined = joined.substring(0, joined.length() - 2);
				this.featureLabel.text = joined;
				this.featureLabel.x = (480.0F - GameUtils.getTextWidth(this.featureLabel.textureName, this.featureLabel.text) / 2.0F);
				this.nameLabel.tint = GameUtils.getColor(colorIndex);
			}

			// hp is used as a fraction of the bar: hp 0.5 gives a mask width of 100 and maskX =
			// 380 + 50 = 430, so the fill spans from 380 to 480.
			this.barFill.maskWidth = (this.barWidth * hp);
			this.barFill.maskX = (480.0F - this.barWidth / 2.0F + this.barFill.maskWidth / 2.0F);
			// The guard keeps the view from being added twice while it is still attached.
			if (!SceneManager.getInstance().contains(this.stage))
				SceneManager.getInstance().add(this.stage);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
}
