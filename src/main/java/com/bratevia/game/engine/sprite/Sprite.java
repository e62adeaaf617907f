/*
 * Holds one drawable's state in public fields that any code reads and writes directly. Accessors
 * resolve each attribute that has several field names. A string counts as set when it is neither
 * null nor empty, a number when it is non-zero, and a colour or object when it is not null. Each
 * accessor scans its names in a fixed order and returns the first one that is set. Position has
 * one extra rule: a non-zero posX or posY takes over both coordinates.
 */
package com.bratevia.game.engine.sprite;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;

/**
 * The drawable every layer holds: an atlas region or a text (or both), a Spine skeleton, a
 * particle, children drawn relative to it, and the game state the code keeps on it.
 * Positions are in base coordinates (960x640, y up from the bottom); x, y is the centre.
 *
 * The game's files were written one by one, so several fields below are one attribute under
 * the name a file gave it (the image is texture in one file and regionName in another). Each
 * name is kept as its own field so that every file reads back what it wrote; the renderer asks
 * the accessors at the bottom, which take the attribute from whichever name is set.
 */
public class Sprite {

	// ---- identity
	public String id;
	/**
	 * getName reads name first and falls back to id only when name is null.
	 */
	public String name;
	public int index;
	public int slotIndex;
	public int itemIndex;
	public int tag;
	public int actionType;

	// ---- image: the atlas region "group_region" (or a generated text image)
	public String texture;
	public String textureName;
	public String regionName;
	public String imageName;
	public String assetName;
	public String content;
	public boolean additive;

	// ---- geometry (centre, size); alpha, rotation, scale
	public float x;
	public float y;
	/**
	 * A non-zero posX or posY makes getX and getY read only this pair and ignore x and y.
	 */
	public float posX;
	public float posY;
	public float width;
	public float height;
	/**
	 * alpha and the scales start at 1, so a new sprite is opaque and unscaled unless they are set.
	 */
	public float alpha = 1.0f;
	public float rotation;
	public float angle;
	public float scale = 1.0f;
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	/**
	 * Camera-follow factors: 1 follows the run's camera, 0 stays fixed to the screen. Files
	 * write them (always 0, for screen-fixed sprites) under these four names.
	 */
	public float anchorX = 1.0f;
	public float anchorY = 1.0f;
	public float originX = 1.0f;
	public float originY = 1.0f;
	public float pivotX = 1.0f;
	public float pivotY = 1.0f;
	/**
	 * The shadow pair is also multiplied into the follow factor. All eight factors default to 1,
	 * and any one set to 0 pins the sprite to the screen on that axis.
	 */
	public float shadowX = 1.0f;
	public float shadowY = 1.0f;
	/** Collision-box offset from the centre (gameplay sprites). */
	public float offsetX;
	public float offsetY;
	/** Collision box size (gameplay) or the touch area (buttons). */
	public float hitWidth;
	public float hitHeight;
	/**
	 * getContentScale uses this as the unscaled width, and it is also the last fallback of
	 * getWidth.
	 */
	public float baseWidth;
	public float baseHeight;
	public float drawWidth;
	public float drawHeight;
	public float pressedWidth;
	public float pressedHeight;
	public float sourceWidth;
	public float sourceHeight;
	public float textureWidth;
	public float textureHeight;
	public float targetWidth;
	public float targetHeight;
	public float targetX;
	public float homeX;
	public float homeY;
	public float childX;
	public float childY;
	public float childOffsetX;
	public float childOffsetY;
	public float relX;
	public float relY;
	public float labelX;
	public float labelY;
	/** Where the sprite is on the screen, as the spawners track it. */
	public float screenX;
	public float screenY;
	public float centerX;
	public float centerY;
	public float halfWidth;
	public float halfHeight;
	public float screenHalfWidth;
	public float screenHalfHeight;

	// ---- flags
	public boolean visible = true;
	/**
	 * hidden wins over visible: isShown needs visible set and hidden clear.
	 */
	public boolean hidden;
	public boolean onScreen;
	public boolean flipX;
	public boolean flipped;
	public boolean mirrored;
	public boolean highlighted;
	/** The button flag: a hit test finds only sprites with it set. */
	public boolean touchable;
	public boolean clickable;
	/**
	 * enabled and the flags after it, up to pressable, also make isButton true; any one of them
	 * set is enough.
	 */
	public boolean enabled;
	public boolean pinned;
	public boolean keepOnScreen;
	public boolean pressable;
	public boolean isPrimary;
	public boolean checked;
	public boolean centered;
	public boolean wrapText;

	// ---- text: drawn in the registered font fontName, centred on the sprite unless aligned
	public String text;
	public String label;
	public String labelText;
	public String valueText;
	public String caption;
	public String description;
	public String tipKey;
	public String timeText;
	public float textX;
	public float textY;
	public String fontName;
	public String font;
	public String labelFont;
	public String valueFont;
	public String atlas;
	/** 0 centre, 1 left, 2 right (the x is the edge). */
	public int align;
	/**
	 * alignment, textAlign and valueAlign are read, in that order, only while align is 0. All four
	 * at 0 mean centred.
	 */
	public int alignment;
	public int textAlign;
	public int valueAlign;
	public Color color;
	/**
	 * getTextColor tries this first, then color, fontColor, tintColor, valueColor, fillColor,
	 * captionColor and tint, and gives white when none is set.
	 */
	public Color textColor;
	public Color captionColor;
	public Color fontColor;
	public Color tintColor;
	public Color valueColor;
	public Color fillColor;
	public Color tint;
	public Color outlineColor;
	public Color colorBottom;
	public float fontScale;
	public float fontSize;
	public float textSize;
	public float textScale;
	public float textOffset;
	public float textOffsetX;
	public float textOffsetY;
	public float labelOffsetY;
	public float valueOffset;
	public float textMaxWidth;
	public float wrapWidth;
	public float captionWidth;
	public float outlineWidth;
	public float outlineOffset;
	public float outlineScale;
	public float shadowOffset;
	public float shadowSize;
	public float shadowWidth;
	public float strokeTop;
	public float strokeBottom;

	// ---- mask: only the part inside the rectangle (base units, maskX/maskY its centre) shows
	public String maskTexture;
	public String maskName;
	public String maskRegion;
	public String mask;
	/**
	 * getMask adds maskOffsetX and maskOffsetY to these. Whether a mask exists depends only on the
	 * four mask names, not on these numbers.
	 */
	public float maskX;
	public float maskY;
	public float maskWidth;
	public float maskHeight;
	public float maskOffsetX;
	public float maskOffsetY;

	// ---- children, drawn after the sprite, positioned relative to its centre
	public Sprite[] children;
	/**
	 * Read only when children is null.
	 */
	public Sprite[] subSprites;

	// ---- Spine skeleton and its animation state (advanced and applied every frame)
	public Skeleton skeleton;
	public Skeleton skeletonActor;
	public AnimationState animationState;
	public AnimationState animation;

	// ---- frame animation / particle
	public int frameCount;
	public float frameInterval;
	/**
	 * isParticleSprite is also true when playOnce is set or the image key ends in _p.
	 */
	public boolean isParticle;
	public boolean playOnce;

	// ---- game state kept on the sprite
	public Object userData;
	public Object boundWeapon;
	public int price;
	public int priceCoins;
	public int reward;
	public int rewardCount;
	public int gemCount;
	public int intValue;
	public int value;
	public String packId;
	public int kind;
	public int itemType;
	public int type;
	public int typeId;
	public int roadType;
	public int animState;
	public boolean active;
	public boolean animDone;
	public boolean animated;
	public boolean bouncing;
	public boolean collected;
	/**
	 * collidable and hittable start true, unlike the other flags here.
	 */
	public boolean collidable = true;
	public boolean finished;
	public boolean flyEnded;
	public boolean flyStarted;
	public boolean frozen;
	public boolean hittable = true;
	public boolean ignoreFromAbove;
	public boolean reachedStart;
	public boolean reachedTarget;
	public boolean reverse;
	public boolean triggered;
	public float attackSpeed;
	public float cooldown;
	public float delay;
	public float fallDistance;
	public float fallVelocity;
	public float riseSpeed;
	public float spinSpeed;
	public float speed;
	public float speedBoost;
	public float velocity;
	public float velocityX;
	public float velocityY;
	public float animVelocity;
	public float glow;
	public float holdTime;
	public float stateTimer;
	public float timer;
	public long unlockTime;
	public int remainSeconds;

	// ---- what the renderer and the hit tests read: each attribute from whichever name is set

	/** Region key ("group_region"), text-image key, font name or particle name. */
	public String getImage() {
		// When several names are set, the earlier one wins, so texture beats regionName. Empty
		// strings are skipped like null, and null comes back when none is set.
		return first(texture, textureName, regionName, imageName, assetName, content);
	}

	public String getText() {
		return first(text, label, labelText, valueText, caption, description, timeText);
	}

	public String getFont() {
		return first(fontName, font, labelFont, valueFont, atlas);
	}

	public Color getTextColor() {
		Color[] colors = { textColor, color, fontColor, tintColor, valueColor, fillColor, captionColor, tint };
		for (Color c : colors) {
			if (c != null) {
				return c;
			}
		}
		return Color.WHITE;
	}

	/** 0 centred, 1 starts at the anchor, 2 ends at it. */
	public int getAlign() {
		// Example: align 0 with alignment 2 gives 2; all four at 0 give 0, centred.
		return align != 0 ? align : (alignment != 0 ? alignment : (textAlign != 0 ? textAlign : valueAlign));
	}

	/**
	 * x of the centre; for a child, relative to its parent's centre. The spawners' sprites live
	 * at posX, posY (and only they set it).
	 */
	public float getX() {
		// Either coordinate switches both, so a spawner sprite at posX 0 and posY 100 reports x 0
		// instead of falling back to x.
		if (posX != 0 || posY != 0) {
			return posX;
		}
		// A zero field counts as unset. Example: a sprite with x 0 and centerX 50 reports 50.
		return firstNonZero(x, centerX, labelX, childX, textX, relX, childOffsetX);
	}

	public float getY() {
		if (posX != 0 || posY != 0) {
			return posY;
		}
		return firstNonZero(y, centerY, labelY, childY, textY, relY, childOffsetY);
	}

	/** Children placed only by textOffsetX/Y use them as their position (RoleSelectScreen). */
	private boolean placedByTextOffset() {
		// True only for a sprite with no position under any name and a non-zero text offset. Its
		// offset is then its place, not a shift of its text.
		return getX() == 0 && getY() == 0 && (textOffsetX != 0 || textOffsetY != 0);
	}

	public float getChildX() {
		return placedByTextOffset() ? textOffsetX : getX();
	}

	public float getChildY() {
		return placedByTextOffset() ? textOffsetY : getY();
	}

	public float getTextOffsetX(boolean child) {
		// Example: a child placed by textOffsetX 40 has its own offset taken as 0 here, so its
		// text is not pushed a further 40. The result then falls back to fontSize, textSize and
		// valueOffset.
		float own = child && placedByTextOffset() ? 0 : textOffsetX;
		return firstNonZero(own, fontSize, textSize, valueOffset);
	}

	public float getTextOffsetY(boolean child) {
		float own = child && placedByTextOffset() ? 0 : textOffsetY;
		return firstNonZero(own, labelOffsetY, textOffset);
	}

	/** Drawn width in base units, 0 when only the region's own size can tell. */
	public float getWidth() {
		// Zero means no name carries a width. hitWidth is one of the fallbacks, so a button's
		// touch size can stand in for its drawn size.
		return firstNonZero(width, drawWidth, sourceWidth, textureWidth, pressedWidth, hitWidth, baseWidth);
	}

	public float getHeight() {
		return firstNonZero(height, drawHeight, sourceHeight, textureHeight, pressedHeight, hitHeight, baseHeight);
	}

	/** Scale the sprite gives its text and children: how far width has grown from baseWidth. */
	public float getContentScale() {
		// Example: width 120 over baseWidth 100 gives 1.2. If either is 0 or negative, the scale
		// is 1.
		return (width > 0 && baseWidth > 0) ? width / baseWidth : 1.0f;
	}

	public float getRotation() {
		return rotation != 0 ? rotation : angle;
	}

	public boolean isShown() {
		return visible && !hidden;
	}

	public boolean isFlipped() {
		return flipX || flipped || mirrored;
	}

	/** The button flag, under the name each file gave it. */
	public boolean isButton() {
		return touchable || clickable || enabled || pinned || keepOnScreen || highlighted || isPrimary || pressable;
	}

	public float getFollowX() {
		// The product of four factor pairs, each defaulting to 1. All at 1 give 1; any at 0 gives
		// 0; a single 0.5 gives 0.5, which Camera.zoomFor turns into a partial zoom.
		return anchorX * originX * pivotX * shadowX;
	}

	public float getFollowY() {
		return anchorY * originY * pivotY * shadowY;
	}

	public boolean hasMask() {
		// Only the names are checked, so a named mask with zero width and height still counts.
		return first(maskTexture, maskName, maskRegion, mask) != null;
	}

	/** Mask rectangle: centre x, centre y, width, height in base units. */
	public float[] getMask() {
		// A new array on every call, so changing it does not move the mask.
		return new float[] {
				maskX + maskOffsetX,
				maskY + maskOffsetY,
				maskWidth,
				maskHeight };
	}

	public Sprite[] getChildren() {
		// children wins whenever it is not null, even if it is empty.
		return children != null ? children : subSprites;
	}

	public Skeleton getSkeleton() {
		return skeleton != null ? skeleton : skeletonActor;
	}

	public AnimationState getAnimationState() {
		return animationState != null ? animationState : animation;
	}

	public boolean isParticleSprite() {
		String key = getImage();
		// Example: an image key such as group_p makes a particle sprite even when both flags are
		// false.
		return isParticle || playOnce || (key != null && key.endsWith("_p"));
	}

	/** The name sprites are looked up by (camera focus, frame animations). */
	public String getName() {
		return name != null ? name : id;
	}

	private static String first(String... names) {
		for (String n : names) {
			// Empty strings are skipped like null.
			if (n != null && n.length() > 0) {
				return n;
			}
		}
		return null;
	}

	private static float firstNonZero(float... values) {
		for (float v : values) {
			// Only exact zero is skipped; negative values are returned.
			if (v != 0) {
				return v;
			}
		}
		return 0;
	}
}
