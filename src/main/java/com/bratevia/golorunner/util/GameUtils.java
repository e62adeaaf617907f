/*
 * Static helpers with no state of their own apart from vibrateEnabled: random chances, weapon
 * generation and description, icon sprites, text images and measuring, colour markup, toasts and
 * vibration, and writes to the save and to the current run's counters. Weapons made here are plain
 * Weapondata values that nothing here stores. Only the stage clear times go to SaveManager's
 * preferences; kills and pickups add to the in-memory SaveManager.saveData. Text measuring uses
 * the key's font when AssetManager has it and an estimate when it does not. Many methods are
 * further names that forward to a single implementation.
 */
package com.bratevia.golorunner.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.Toast;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.exception.GameException;
import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.golorunner.gamelogic.enemy.Enemy;
import com.bratevia.golorunner.gamelogic.enemy.SkeletonEnemy;
import com.bratevia.golorunner.gamelogic.stageconfig.StageConfig;
import com.bratevia.golorunner.gamelogic.stageconfig.StageConfig.CollisionType;
import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;
import com.bratevia.golorunner.session.SaveManager;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers the game calls from everywhere: chances, weapons, text images and widths, toasts,
 * vibration, stage clear times, run bookkeeping and enemy traits.
 *
 * Weapons: a role (0 sword, 1 staff, 2 gun; the weapon's category) and a tier 0..3 (Rak). Typ is
 * tier + 1 (icon "items_w&lt;role&gt;-&lt;Typ&gt;", hero skin "skin_sword&lt;Typ&gt;&lt;SubTyp&gt;_atk&lt;n&gt;");
 * tier 0 weapons may have SubTyp "1".."3" (icon "items_w&lt;role&gt;-1-&lt;SubTyp&gt;").
 */
public final class GameUtils {
	/** Vibration on or off (the "vibrate" setting of "gamesetting"). */
	public static boolean vibrateEnabled = true;

	/** Size the ty_all fonts are made at; a "ty_allNN" name draws it at NN. */
	public static final int REGISTERED_FONT_SIZE = 32;

	/**
	 * Captures the size digits of a registered font key, so "ty_all24_cn" gives 24; the ^ makes
	 * find match only at the start.
	 */
	private static final Pattern TY_FONT = Pattern.compile("^ty_all(\\d+)");
	/** A highlighted segment: a number with its unit and range signs, as "45~60", "12%", "0.8". */
	private static final Pattern NUMBER = Pattern.compile("[+-]?\\d+(?:[.,]\\d+)?(?:%|秒)?(?:[~-]\\d+(?:\\.\\d+)?%?)?");

	private GameUtils() {
	}

	// ---------------------------------------------------------------- chances

	/** True with probability p (p >= 1 always, p <= 0 never). */
	public static boolean rollChance(float p) {
		// Math.random returns a value in [0, 1), so p 0.25 gives true in about one call of four.
		return Math.random() < p;
	}

	public static boolean chance(float p) { return rollChance(p); }

	// ---------------------------------------------------------------- weapons

	private static final String[][] WEAPON_NAMES = {
			{"铁剑", "精钢长剑", "烈焰之刃", "王者圣剑"},
			{"木杖", "秘银法杖", "星辰权杖", "贤者之杖"},
			{"火枪", "连发火枪", "雷霆铳", "神罚之枪"}};
	private static final String[][] SUB_NAMES = {
			{"铜剑", "骨剑", "弯刀"},
			{"藤杖", "骨杖", "水晶杖"},
			{"短铳", "猎枪", "手铳"}};
	private static final String[] EFFECT_NAMES = {"", "", "火焰", "寒冰", "雷电"};
	private static final String[] TIER_NAMES = {"普通", "精良", "稀有", "传说"};

	/**
	 * A new weapon for role (0..2) and tier (0..3): stats rise with the tier, each roll varies a
	 * little, and the ID is unique.
	 */
	public static Weapondata getWeapon(int role, int tier) {
		Weapondata w = new Weapondata();
		// The ID joins the role and tier digits with a random UUID, so role 2 tier 1 gives "w21_"
		// followed by the UUID, and each roll gets its own ID.
		w.ID = "w" + role + tier + "_" + UUID.randomUUID().toString();
		w.category = role;
		w.Rak = tier;
		w.Typ = tier + 1;
		w.SubTyp = "";
		if (tier == 0) {
			// sub is 0..3; 0, one roll in four, keeps the plain weapon, and 1..3 pick a variant
			// named from SUB_NAMES.
			int sub = randomInt(0, 3);
			w.SubTyp = sub == 0 ? "" : String.valueOf(sub);
		}
		// SubTyp "2" for role 1 picks SUB_NAMES[1][1]; without a SubTyp the tier's name from
		// WEAPON_NAMES is used.
		w.Name = w.SubTyp.length() > 0 ? SUB_NAMES[role][Integer.parseInt(w.SubTyp) - 1] : WEAPON_NAMES[role][tier];

		// Base figures per tier; the role shifts them (0 balanced, 1 fast and critical, 2 long reach).
		int atk = new int[]{20, 45, 80, 130}[tier];
		float spd = new float[]{1.0f, 0.9f, 0.8f, 0.7f}[tier];
		int rag = new int[]{30, 40, 50, 60}[tier];
		int cri = new int[]{5, 10, 15, 20}[tier];
		int hitback = new int[]{8, 10, 12, 15}[tier];
		if (role == 1) {
			// Staff at tier 2: atk round(80 * 0.85) = 68, spd 0.8 - 0.1 = 0.7, cri 15 + 5 = 20.
			atk = Math.round(atk * 0.85f);
			spd -= 0.1f;
			cri += 5;
		} else if (role == 2) {
			// Gun at tier 0: atk round(20 * 0.9) = 18, reach 30 + 40 = 70, knockback 8 - 3 = 5.
			atk = Math.round(atk * 0.9f);
			rag += 40;
			hitback -= 3;
		}
		// The roll adds up to a fifth of the base attack in integer division: base 68 gives
		// 68..81, since 68 / 5 is 13.
		w.Atk = atk + randomInt(0, atk / 5);
		// Speed shifts by -0.05..0.05 and is rounded to two places, so 0.7 - 0.03 gives 0.67.
		w.Spd = Math.round((spd + randomInt(-5, 5) / 100f) * 100f) / 100f;
		w.Rag = rag + randomInt(0, 10);
		w.Cri = cri + randomInt(0, 5);
		w.Hitback = hitback + randomInt(0, 4);
		w.ExraMinAtk = tier * 5 + randomInt(0, 5);
		// The extra range is never empty: max is at least min + 5, so at tier 2 min is 10..15 and
		// max is min + 15..20.
		w.ExraMaxAtk = w.ExraMinAtk + 5 + tier * 5 + randomInt(0, 5);
		// Tier 0 has no element; higher tiers always have one, more often and stronger.
		if (tier == 0) {
			// Tier 0 rolls no element at all; the zeros keep describeWeapon on its no-effect line.
			w.ExtraEffectTyp = 0;
			w.ExraEffectRate = 0;
			w.ExraEffectMinAtk = 0;
			w.ExraEffectMaxAtk = 0;
		} else {
			// 2..4, the EFFECT_NAMES entries that have a name and the range describeWeapon
			// accepts.
			w.ExtraEffectTyp = randomInt(2, 4);
			// Rate by tier: 1 gives 10..15, 2 gives 15..20, 3 gives 20..25.
			w.ExraEffectRate = new int[]{0, 10, 15, 20}[tier] + randomInt(0, 5);
			w.ExraEffectMinAtk = tier * 15 + randomInt(0, 10);
			w.ExraEffectMaxAtk = w.ExraEffectMinAtk + tier * 10 + randomInt(0, 10);
		}
		w.Def = tier * 2;
		w.durability = 100;
		// The score ranks weapons and prices them: up to 30 in coins, above in gems.
		int base = new int[]{5, 16, 31, 46}[tier];
		int span = tier == 0 ? 10 : 14;
		// The roll can add at most atk / 5, so the ratio never exceeds 1: a tier 2 staff with base
		// 68 and Atk 75 gives 14 * 7 / 13 = 7.54, rounded to 8, so RakScore is 31 + 8 = 39; the
		// bands 5..15, 16..30, 31..45 and 46..60 never overlap.
		w.RakScore = base + Math.min(span, Math.round(span * (w.Atk - atk) / (float) Math.max(1, atk / 5)));
		w.Equiped = false;
		w.NotOwn = false;
		return w;
	}

	public static Weapondata randomWeapon(int role, int tier) { return getWeapon(role, tier); }
	public static Weapondata rollEquipment(int role, int tier) { return getWeapon(role, tier); }

	/** The plain tier 0 weapon of a role (found on the road when the hero has none). */
	public static Weapondata createDefaultWeapon(int role) {
		Weapondata w = new Weapondata();
		// A "d" stands where rolled weapons have the tier digit, so "w1d_" plus a UUID can never
		// equal a getWeapon ID.
		w.ID = "w" + role + "d_" + UUID.randomUUID().toString();
		w.category = role;
		w.Rak = 0;
		w.Typ = 1;
		w.SubTyp = "";
		w.Name = WEAPON_NAMES[role][0];
		// Fixed figures: sword 20 attack, staff 17, gun 18; RakScore 5 is the bottom of the tier 0
		// band.
		w.Atk = role == 0 ? 20 : role == 1 ? 17 : 18;
		w.Spd = role == 1 ? 0.9f : 1.0f;
		w.Rag = role == 2 ? 70 : 30;
		w.Cri = role == 1 ? 10 : 5;
		w.Hitback = role == 2 ? 5 : 8;
		w.ExraMinAtk = 0;
		w.ExraMaxAtk = 5;
		w.Def = 0;
		w.durability = 100;
		w.RakScore = 5;
		return w;
	}

	/** Number of saved weapons of a role. */
	public static int countRoleWeapons(int role) {
		int n = 0;
		// Counts over the shared SaveManager.weapons list, so the result reflects the last
		// loadSave plus any later changes made to that list.
		for (Weapondata w : SaveManager.weapons) {
			if (w.category == role) {
				n++;
			}
		}
		return n;
	}

	/** The "items" region of a weapon's icon ("items_w-unknow" for none). */
	public static String getWeaponIconName(Weapondata w) {
		if (w == null) {
			return "items_w-unknow";
		}
		// Out-of-range fields are clamped: Typ 7 with category 2 gives "items_w2-4", and Typ 1
		// with SubTyp "3" and category 0 gives "items_w0-1-3".
		int typ = clamp(w.Typ, 1, 4);
		String sub = w.SubTyp == null ? "" : w.SubTyp;
		if (typ == 1 && sub.length() > 0) {
			return "items_w" + clamp(w.category, 0, 2) + "-1-" + sub;
		}
		return "items_w" + clamp(w.category, 0, 2) + "-" + typ;
	}

	/** A new sprite showing the weapon's icon, with a unique id; the caller sizes and places it. */
	public static Sprite createWeaponIcon(Weapondata w) {
		Sprite s = new Sprite();
		s.id = "weaponicon_id" + UUID.randomUUID();
		s.name = s.id;
		s.texture = getWeaponIconName(w);
		s.width = 80.0f;
		s.height = 80.0f;
		// userData keeps the weapon with the sprite; w may be null, and then the unknown icon is
		// shown.
		s.userData = w;
		return s;
	}

	public static Sprite createWeaponSprite(Weapondata w) { return createWeaponIcon(w); }

	/** The icon of a hidden weapon of a shop tier (1..3): the unknown weapon, tinted by tier. */
	public static Sprite createTierIcon(int tier) {
		Sprite s = new Sprite();
		s.id = "tiericon_id" + UUID.randomUUID();
		s.name = s.id;
		s.texture = "items_w-unknow";
		s.width = 80.0f;
		s.height = 80.0f;
		// Uses the tier's fill colour; tiers other than 1..3 get white.
		s.color = getTierColors(tier)[0];
		return s;
	}

	/**
	 * Fills children 1 (the tier frame) and 2 (the weapon icon) of a weapon page of the
	 * after-run shop, between its title (child 0) and its name (child 3).
	 */
	public static void fillWeaponIcons(Sprite[] parts, Weapondata w) {
		Sprite frame = new Sprite();
		// The sale (shop.WeaponShop) opens a weapon's info when this base is tapped.
		frame.id = "weapondi_sub_id" + UUID.randomUUID();
		// The frame index is tier + 1, so tier 3 gives "items_itemk4" and a null weapon uses the
		// tier 0 frame; parts needs at least three slots.
		frame.texture = "items_itemk" + (clamp(w == null ? 0 : w.Rak, 0, 3) + 1);
		frame.userData = w;
		frame.touchable = true;
		placeChild(frame, 130.0f, 30.0f);
		parts[1] = frame;
		Sprite icon = createWeaponIcon(w);
		icon.id = "icon_sub_id" + UUID.randomUUID();
		// Same child offset (0, 30) as the frame, and 20 units smaller.
		placeChild(icon, 110.0f, 30.0f);
		parts[2] = icon;
	}

	/**
	 * Sets size, draw size and position together and clears the pivot and mirroring, so a reused
	 * sprite keeps none of its earlier layout.
	 */
	private static void placeChild(Sprite s, float size, float offsetY) {
		s.width = size;
		s.height = size;
		s.drawWidth = size;
		s.drawHeight = size;
		s.x = 0.0f;
		s.y = offsetY;
		s.childOffsetX = 0.0f;
		s.childOffsetY = offsetY;
		s.pivotX = 0.0f;
		s.pivotY = 0.0f;
		s.mirrored = false;
	}

	/**
	 * The info lines of a weapon: 0 the header (tier and attack), then attack speed, critical
	 * chance, reach and knockback, element. Numbers are what setLineColors highlights: one in
	 * lines 0..2, two in lines 3 and 4.
	 */
	public static ArrayList<String> describeWeapon(Weapondata w) {
		ArrayList<String> lines = new ArrayList<String>();
		if (w == null) {
			lines.add("");
			return lines;
		}
		int tier = clamp(w.Rak, 0, 3);
		// Attack is shown as a range with the extra attack added, so Atk 75 with extra 10..28
		// gives "85~103".
		lines.add(TIER_NAMES[tier] + "  攻击力 " + (w.Atk + w.ExraMinAtk) + "~" + (w.Atk + w.ExraMaxAtk));
		lines.add("攻击间隔: " + formatSeconds(w.Spd) + "秒");
		lines.add("暴击几率: " + w.Cri + "%");
		lines.add("攻击范围: " + w.Rag + "  击退: " + w.Hitback);
		// An element is shown only with a positive rate and a type of 2..4, so every tier 0 weapon
		// from getWeapon gets the no-effect line.
		if (w.ExraEffectRate > 0 && w.ExtraEffectTyp >= 2 && w.ExtraEffectTyp <= 4) {
			lines.add(EFFECT_NAMES[w.ExtraEffectTyp] + ": " + w.ExraEffectRate + "%几率 附加伤害 " + w.ExraEffectMinAtk + "~" + w.ExraEffectMaxAtk);
		} else {
			lines.add("特效: 无");
		}
		return lines;
	}

	public static ArrayList<String> getDescriptionLines(Weapondata w) { return describeWeapon(w); }

	private static String formatSeconds(float s) {
		// Rounds to two places, so 0.67 prints "0.67" and 0.7 prints "0.7".
		return String.valueOf(Math.round(s * 100f) / 100f);
	}

	/** {fill, outline} of a weapon's name, by tier. */
	public static Color[] getWeaponColors(Weapondata w) {
		return getTierColors(w == null ? 0 : clamp(w.Rak, 0, 3));
	}

	public static Color[] weaponColors(Weapondata w) { return getWeaponColors(w); }
	public static Color[] getNameColors(Weapondata w) { return getWeaponColors(w); }

	private static Color[] getTierColors(int tier) {
		switch (tier) {
		case 1:
			return new Color[]{new Color(0.45f, 1.0f, 0.45f, 1.0f), new Color(0.05f, 0.3f, 0.05f, 1.0f)};
		case 2:
			return new Color[]{new Color(0.45f, 0.7f, 1.0f, 1.0f), new Color(0.05f, 0.1f, 0.4f, 1.0f)};
		case 3:
			return new Color[]{new Color(1.0f, 0.7f, 0.2f, 1.0f), new Color(0.45f, 0.15f, 0.0f, 1.0f)};
		default:
			// WHITE is copied, so a caller that changes the returned colour leaves the shared
			// constant alone.
			return new Color[]{new Color(Color.WHITE), new Color(0.25f, 0.25f, 0.25f, 1.0f)};
		}
	}

	/**
	 * Whether the stage 104 chest still owes its guaranteed weapon: true while the chosen role
	 * owns no weapon above tier 0.
	 */
	public static boolean hasBonusPending() {
		for (Weapondata w : SaveManager.weapons) {
			// Only the chosen role's weapons count: one weapon of tier 1 or above for that role
			// ends the bonus, while any number for other roles does not.
			if (w.category == HeroController.roleIndex && w.Rak >= 1) {
				return false;
			}
		}
		return true;
	}

	// ---------------------------------------------------------------- text images and widths

	/**
	 * Makes a text image of text at size (a font holding exactly its characters) and returns its
	 * key; the caller draws text with that key and unloads it when done. If it can't be made, the
	 * registered font of that size is returned instead.
	 */
	public static String wrapText(String text, int size) {
		try {
			// A null text is made as an empty one, so a key is still returned.
			return AssetManager.getInstance().createText(text == null ? "" : text, size);
		} catch (GameException e) {
			e.printStackTrace();
			// The fallback key for size 24 is "ty_all24_cn", which fontScale draws at 24 / 32 =
			// 0.75.
			return "ty_all" + size + "_cn";
		}
	}

	public static String createTextTexture(String text, int size) { return wrapText(text, size); }
	public static String createTextImage(String text, int size) { return wrapText(text, size); }
	public static String createFont(String text, int size) { return wrapText(text, size); }

	/** The draw scale of a font key: NN/32 for the registered "ty_allNN" fonts, else 1. */
	public static float fontScale(String key) {
		if (key != null) {
			Matcher m = TY_FONT.matcher(key);
			if (m.find()) {
				// "ty_all48_cn" gives 48 / 32 = 1.5; keys without the prefix are drawn at their
				// own size.
				return Integer.parseInt(m.group(1)) / (float) REGISTERED_FONT_SIZE;
			}
		}
		return 1.0f;
	}

	private static GlyphLayout layout(String key, String text, float wrapWidth) {
		if (text == null || key == null) {
			return null;
		}
		BitmapFont font = null;
		try {
			// A key with no font behind it gives null, and the callers then estimate instead.
			font = AssetManager.getInstance().getFont(key);
		} catch (GameException e) {
			font = null;
		}
		if (font == null) {
			return null;
		}
		float scale = fontScale(key);
		if (wrapWidth > 0) {
			// Layout works in the font's own units, so the wrap width is divided by the draw
			// scale: maxWidth 200 in a font drawn at 0.5 wraps at 400.
			return new GlyphLayout(font, text, 0, text.length(), Color.WHITE, wrapWidth / scale, Align.left, true, null);
		}
		return new GlyphLayout(font, text);
	}

	/** Rough width when the font is not there: CJK characters square, others half as wide. */
	private static float estimateWidth(String key, String text) {
		if (text == null) {
			return 0.0f;
		}
		float size = REGISTERED_FONT_SIZE * fontScale(key);
		float w = 0.0f;
		for (int n = 0; n < text.length(); n++) {
			// Characters from U+2E80 up, where the CJK blocks begin, count a full size; at scale 1
			// "ab中" gives 17.6 + 17.6 + 32 = 67.2.
			w += text.charAt(n) < 0x2E80 ? size * 0.55f : size;
		}
		return w;
	}

	/** Width in base units of text drawn in the font key, wrapped at maxWidth when it is > 0. */
	public static float textWidth(String key, String text, int maxWidth) {
		GlyphLayout l = layout(key, text, maxWidth);
		if (l == null) {
			float w = estimateWidth(key, text);
			// The estimate ignores wrapping, so with maxWidth it is only capped, not split into
			// lines.
			return maxWidth > 0 ? Math.min(w, maxWidth) : w;
		}
		// The width comes back in the font's own units and is scaled to base units.
		return l.width * fontScale(key);
	}

	public static float textWidth(String key, String text) { return textWidth(key, text, 0); }
	public static float measureWidth(String key, String text, int maxWidth) { return textWidth(key, text, maxWidth); }
	public static float measureText(String key, String text) { return textWidth(key, text, 0); }
	public static float getTextWidth(String key, String text) { return textWidth(key, text, 0); }
	public static float measureTextWidth(String key, String text) { return textWidth(key, text, 0); }

	/** Height in base units of text drawn in the font key. */
	public static float getTextHeight(String key, String text) {
		GlyphLayout l = layout(key, text, 0);
		if (l == null) {
			// With no font, one line at the font's size is assumed, so ty_all24 gives 24.
			return text == null ? 0.0f : REGISTERED_FONT_SIZE * fontScale(key);
		}
		return l.height * fontScale(key);
	}

	/**
	 * Colours the numbers of a line: the n-th number of text gets colors[n] (numbers past the
	 * list keep the sprite's colour). The sprite's text (the field holding text) is rewritten
	 * with libGDX colour markup, and markup is switched on in the sprite's text image font.
	 */
	public static void setLineColors(Sprite sprite, String text, ArrayList<Color> colors) {
		StringBuilder sb = new StringBuilder();
		Matcher m = NUMBER.matcher(text);
		int last = 0;
		int n = 0;
		// Stops at the last colour; numbers past colors.size() are copied below as plain text.
		while (m.find() && n < colors.size()) {
			// Text between numbers has each '[' doubled, libGDX's escape, so it is not read as a
			// colour tag.
			sb.append(text.substring(last, m.start()).replace("[", "[["));
			Color c = colors.get(n);
			// Color.toString gives RRGGBBAA hex, so a segment reads like "[#FF0000FF]45~60[]",
			// where the empty tag restores the previous colour; a null colour is written as white.
			sb.append("[#").append(c == null ? "FFFFFFFF" : c.toString()).append(']');
			sb.append(m.group().replace("[", "[["));
			sb.append("[]");
			last = m.end();
			n++;
		}
		if (n == 0) {
			// With no number matched or no colours given, the sprite is left untouched.
			return;
		}
		sb.append(text.substring(last).replace("[", "[["));
		String marked = sb.toString();
		for (String key : new String[]{sprite.texture, sprite.textureName, sprite.imageName, sprite.regionName,
				sprite.content, sprite.font, sprite.fontName}) {
			// Registered ty_all fonts are skipped, so markup is switched on only in fonts made for
			// single texts; a key whose lookup fails has its exception printed and is passed over.
			if (key != null && !key.startsWith("ty_all")) {
				try {
					BitmapFont font = AssetManager.getInstance().getFont(key);
					if (font != null) {
						font.getData().markupEnabled = true;
					}
				} catch (GameException e) {
					e.printStackTrace();
				}
			}
		}
		// Only fields holding exactly text are rewritten, so the call changes nothing on a sprite
		// that shows other text.
		if (text.equals(sprite.text)) {
			sprite.text = marked;
		}
		if (text.equals(sprite.description)) {
			sprite.description = marked;
		}
		if (text.equals(sprite.label)) {
			sprite.label = marked;
		}
		if (text.equals(sprite.labelText)) {
			sprite.labelText = marked;
		}
		if (text.equals(sprite.caption)) {
			sprite.caption = marked;
		}
	}

	public static void applyColoredText(Sprite sprite, String text, ArrayList<Color> colors) { setLineColors(sprite, text, colors); }
	public static void applyHighlightColors(Sprite sprite, String text, ArrayList<Color> colors) { setLineColors(sprite, text, colors); }

	/** The colour of an enemy name by its number of traits: white, green, blue, purple, orange. */
	public static Color getColor(int index) {
		switch (index) {
		case 1:
			return new Color(0.4f, 1.0f, 0.4f, 1.0f);
		case 2:
			return new Color(0.4f, 0.7f, 1.0f, 1.0f);
		case 3:
			return new Color(0.8f, 0.45f, 1.0f, 1.0f);
		case 4:
			return new Color(1.0f, 0.6f, 0.15f, 1.0f);
		default:
			return new Color(Color.WHITE);
		}
	}

	// ---------------------------------------------------------------- toasts and vibration

	/** Shows text as a short toast, on the UI thread. */
	public static void showToast(final String text, final Context context) {
		if (context == null || text == null) {
			return;
		}
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		};
		// runOnUiThread runs at once when already on the UI thread; from other threads both
		// branches post to the main looper, where Toast has to be shown.
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(show);
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	public static void showMessage(String text, Context context) { showToast(text, context); }
	public static void showNotice(String text, Context context) { showToast(text, context); }

	/** Vibrates for ms milliseconds when vibration is on. */
	@SuppressWarnings("deprecation")
	public static void vibrate(Context context, long ms) {
		// With vibration off or no context, nothing happens.
		if (!vibrateEnabled || context == null) {
			return;
		}
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
	}

	// ---------------------------------------------------------------- stages

	/**
	 * Writes value as the entry of stage (from 101) in the comma list "st1": a clear time in ms
	 * starts the stage's cooldown, "0" ends it.
	 */
	public static void saveClearTime(int stage, String value) {
		// Index 0 is FIRST_STAGE; stages below it are ignored.
		int index = stage - StageConfig.FIRST_STAGE;
		if (index < 0) {
			return;
		}
		String[] times = SaveManager.getSaveValue("st1").split(",", -1);
		// The list is at least STAGE_COUNT long and grows to reach index: "5,0" with index 2 and
		// "9000" gives "5,0,9000" followed by seventeen ",0".
		int count = Math.max(Math.max(times.length, index + 1), SaveManager.STAGE_COUNT);
		StringBuilder sb = new StringBuilder();
		for (int n = 0; n < count; n++) {
			if (n > 0) {
				sb.append(',');
			}
			if (n == index) {
				sb.append(value);
			} else if (n < times.length && times[n].length() > 0) {
				// Empty entries, as in "5,,0", are written back as "0".
				sb.append(times[n]);
			} else {
				sb.append('0');
			}
		}
		SaveManager.putSaveValue("st1", sb.toString());
	}

	public static void updateStageState(int stage, String value) { saveClearTime(stage, value); }

	/** The background group of a stage: 0 for 101..104, 1 for 105..108, 2, 3; 0 otherwise. */
	public static int getStageGroup(int stage) {
		if (stage < StageConfig.FIRST_STAGE || stage > StageConfig.LAST_STAGE) {
			return 0;
		}
		// Four stages per group, so 110 gives 9 / 4 = 2.
		return (stage - StageConfig.FIRST_STAGE) / 4;
	}

	// ---------------------------------------------------------------- run bookkeeping

	/** Adds a kill's worth to the run's enemy score "escore". */
	public static void recordKill(int attack, int maxHealth, int bonus, float speed) {
		float worth = maxHealth / 50.0f + attack / 10.0f;
		// Speed counts as at least 0.5: health 500, attack 30 and speed 1.2 give (10 + 3) * 1.2 =
		// 15.6, rounded to 16, and a bonus of 5 makes 21.
		worth *= Math.max(0.5f, speed);
		// A negative bonus counts as 0.
		SaveManager.saveData.add("escore", Math.max(0, bonus) + Math.round(worth));
	}

	/**
	 * Adds a pickup to the run's "coin" and "gem": road coins (item 0) and coin drops give a coin,
	 * cores 5 coins, crystals a gem and pearls 3 gems.
	 */
	public static void recordPickup(CollisionType type, int itemType) {
		if (type == CollisionType.Item) {
			// Road items other than 0 add nothing here.
			if (itemType == 0) {
				SaveManager.saveData.add("coin", 1);
			}
		} else if (type == CollisionType.Drop) {
			// Drop type 2 and any number not listed add nothing.
			if (itemType == 0) {
				SaveManager.saveData.add("coin", 1);
			} else if (itemType == 1) {
				SaveManager.saveData.add("gem", 1);
			} else if (itemType == 3) {
				SaveManager.saveData.add("coin", 5);
			} else if (itemType == 4) {
				SaveManager.saveData.add("gem", 3);
			}
		}
	}

	// ---------------------------------------------------------------- enemies

	/** Trait thresholds: max health, armor, attack, and the longest attack interval (seconds) of a fast enemy. */
	public static final int TOUGH_HEALTH = 400;
	public static final int TOUGH_ARMOR = 80;
	public static final int STRONG_ATTACK = 30;
	public static final float FAST_INTERVAL = 1.5f;

	private static final String[] SKELETON_TAGS = {"健壮", "坚韧", "毁灭", "疾速"};
	private static final String[] MUMMY_TAGS = {"强壮", "坚硬", "破坏", "快速"};

	/** The enemy's traits (high health, armor, attack, speed), or null when it has none. */
	public static String[] getFeatureNames(Enemy enemy) {
		// Any enemy that is not a SkeletonEnemy uses the second set of names.
		String[] names = enemy instanceof SkeletonEnemy ? SKELETON_TAGS : MUMMY_TAGS;
		ArrayList<String> tags = new ArrayList<String>();
		if (enemy.maxHealth >= TOUGH_HEALTH) {
			tags.add(names[0]);
		}
		if (enemy.armor >= TOUGH_ARMOR) {
			tags.add(names[1]);
		}
		if (enemy.attackDamage >= STRONG_ATTACK) {
			tags.add(names[2]);
		}
		// An interval of 0 or less never counts as fast.
		if (enemy.attackInterval > 0 && enemy.attackInterval <= FAST_INTERVAL) {
			tags.add(names[3]);
		}
		// null rather than an empty array when no trait matches; getFeatureCount turns that into
		// 0.
		return tags.isEmpty() ? null : tags.toArray(new String[tags.size()]);
	}

	public static String[] getTags(Enemy enemy) { return getFeatureNames(enemy); }

	/** Number of the enemy's traits, 0..4. */
	public static int getFeatureCount(Enemy enemy) {
		String[] tags = getFeatureNames(enemy);
		return tags == null ? 0 : tags.length;
	}

	public static int getDifficulty(Enemy enemy) { return getFeatureCount(enemy); }

	/**
	 * Endless mode: strengthens a new enemy by the distance run so far (progress, base units).
	 * Health grows 10% per 10000, armor 5 per 10000 (at most 180), attack 2 per 10000, and the
	 * attack interval shortens 2.5% per 10000 (to 1 second at the least).
	 */
	public static void strengthenForEndless(int progress, Enemy enemy) {
		if (enemy == null || progress <= 0) {
			return;
		}
		// Progress 25000 gives 2.5 steps: health 400 becomes 500 and is refilled, armor rises by
		// round(12.5) = 13, attack by 5, and an interval of 2.0 becomes 1.875.
		float steps = progress / 10000.0f;
		enemy.maxHealth = Math.round(enemy.maxHealth * (1.0f + 0.1f * steps));
		enemy.health = enemy.maxHealth;
		enemy.armor = Math.min(180, enemy.armor + Math.round(5 * steps));
		enemy.attackDamage = enemy.attackDamage + Math.round(2 * steps);
		// An enemy with no positive interval keeps it as it is rather than being raised to 1
		// second.
		if (enemy.attackInterval > 0) {
			enemy.attackInterval = Math.max(1.0f, enemy.attackInterval * (1.0f - 0.025f * steps));
		}
	}

	// ---------------------------------------------------------------- small helpers

	private static int clamp(int v, int min, int max) {
		return v < min ? min : v > max ? max : v;
	}

	/** A whole number from min to max, both included. */
	private static int randomInt(int min, int max) {
		// Math.random is below 1, so the product is below max - min + 1 and truncates to 0..max -
		// min; randomInt(-5, 5) gives -5..5.
		return min + (int) (Math.random() * (max - min + 1));
	}
}
