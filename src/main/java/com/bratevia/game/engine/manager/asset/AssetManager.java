/*
 * Caches GL assets under string keys so scenes can load, look up and free them by name: packs by
 * group, their regions, fonts, FreeType generators, text images and particle effects. Most lookups
 * go through pack, which loads a group on demand from the path it last used. Anything unloaded
 * loads again when it is next asked for. clearCache frees what is not marked used. dispose frees
 * everything and clears the singleton, so initialize must run again before getInstance.
 */
package com.bratevia.game.engine.manager.asset;

import android.app.Application;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.script.config.data.SoundData;
import com.bratevia.game.util.ColorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * Singleton holding the game's GL assets. A pack is a libGDX TextureAtlas loaded by group name
 * from "data/game/<group>.pack" (or the path the resource script gives); its regions are
 * registered under "group_region" keys. Spine atlases are packs of the skeleton's name, with the
 * skeleton beside them as "data/game/<name>.json". Fonts and the FreeType generator are
 * registered by name; text images are fonts generated for one string. Everything here makes
 * or frees GL objects, so it must run on the GL thread (the game's create and render).
 */
public final class AssetManager {
	private static final String DATA_DIR = "data/game/";
	private static final String TEXT_GENERATOR = "fzcy";
	private static final String TEXT_GENERATOR_FILE = "font/fzcy.jpg";
	private static final int SCRIPT_TEXT_SIZE = 24;

	/**
	 * Null until initialize and again after dispose; getInstance throws while it is null rather
	 * than creating one.
	 */
	private static AssetManager instance = null;
	/**
	 * Static, so pause and resume work without an instance. pause sets it and the next resume
	 * consumes it.
	 */
	private static boolean paused = false;

	/**
	 * Screen pixels per base unit vertically; makeText multiplies font sizes by it.
	 */
	private float scale;
	private final HashMap<String, TextureAtlas> packs;
	/**
	 * A group's path is kept even after unloadGroup, so a later lookup reloads from the same file.
	 */
	private final HashMap<String, String> packPaths;
	/**
	 * Region keys point into their packs' textures, so they are dropped together with the pack and
	 * are never disposed on their own.
	 */
	private final HashMap<String, TextureRegion> regions;
	/**
	 * One font may sit under several names here; dispose frees each object only once.
	 */
	private final HashMap<String, BitmapFont> fonts;
	private final HashMap<String, BitmapFont> texts;
	private final HashMap<String, FreeTypeFontGenerator> generators;
	private final HashMap<String, ParticleEffect> effects;
	/**
	 * The groups clearCache keeps. A group's mark is removed when the group is unloaded.
	 */
	private final HashSet<String> used;
	/**
	 * Counts every createText call and never goes down, so text keys are not reused while this
	 * instance lives.
	 */
	private int textCount;

	public static AssetManager getInstance() throws GameException {
		if (instance == null) {
			throw new GameException("AssetManager.getInstance", "AssetManager not initialized");
		}
		return instance;
	}

	/**
	 * Creates the manager on the first call and returns true; later calls keep it and return
	 * false. Files come through Gdx.files, so app is not kept. The scale fits the height, so
	 * scaleY alone sizes text images: generated at screen size, measured in base units.
	 */
	public static boolean initialize(Application app, float scaleX, float scaleY) {
		if (instance != null) {
			return false;
		}
		Log.d("AssetManager", "new AssetManager");
		instance = new AssetManager(scaleY);
		return true;
	}

	private AssetManager(float scale) {
		this.scale = scale;
		this.packs = new HashMap<String, TextureAtlas>();
		this.packPaths = new HashMap<String, String>();
		this.regions = new HashMap<String, TextureRegion>();
		this.fonts = new HashMap<String, BitmapFont>();
		this.texts = new HashMap<String, BitmapFont>();
		this.generators = new HashMap<String, FreeTypeFontGenerator>();
		this.effects = new HashMap<String, ParticleEffect>();
		this.used = new HashSet<String>();
		this.textCount = 0;
	}

	// Load the pack of a group from path; a group already loaded is kept.
	public final void loadPack(String group, String path) throws GameException {
		// A group that is already loaded keeps its pack and its first path; the new path is
		// ignored.
		if (this.packs.containsKey(group)) {
			return;
		}
		try {
			// packPaths is written only after the atlas has loaded, so a failed load leaves no
			// path behind.
			this.packs.put(group, new TextureAtlas(Gdx.files.internal(path)));
			this.packPaths.put(group, path);
		} catch (Exception e) {
			// Every loading failure is wrapped with its path, so callers handle a single exception
			// type.
			throw new GameException("AssetManager.loadPack", "can't load pack " + path + " " + e.getMessage());
		}
	}

	// Load every pack the resource script lists; "data/game/ui.pack" is group "ui".
	public final void loadPaths(ArrayList<String> paths) throws GameException {
		for (String path : paths) {
			// Example: data/game/ui.pack gives the name ui.pack, whose dot at index 2 gives group
			// ui. A name with no dot, or one that starts with its dot, is used whole.
			String name = path.substring(path.lastIndexOf('/') + 1);
			int dot = name.lastIndexOf('.');
			loadPack(dot > 0 ? name.substring(0, dot) : name, path);
		}
	}

	// The pack of a group, loaded from its last path (or data/game/<group>.pack) when not loaded.
	private TextureAtlas pack(String group) throws GameException {
		TextureAtlas atlas = this.packs.get(group);
		if (atlas == null) {
			String path = this.packPaths.get(group);
			// The default path is used only for a group that was never loaded. After an unload,
			// the remembered path is used instead.
			loadPack(group, path != null ? path : DATA_DIR + group + ".pack");
			atlas = this.packs.get(group);
		}
		return atlas;
	}

	// Register region name of the group's pack under "group_name".
	public final void loadAsset(String group, String name) throws GameException {
		String key = group + "_" + name;
		if (this.regions.containsKey(key)) {
			return;
		}
		// The group's pack is loaded first if needed, so registering one region can load a whole
		// atlas.
		AtlasRegion region = pack(group).findRegion(name);
		// A missing region throws instead of being stored as null, so a null from getRegion means
		// the key was never registered.
		if (region == null) {
			throw new GameException("AssetManager.loadAsset", "no region " + name + " in pack " + group);
		}
		this.regions.put(key, region);
	}

	public final void loadRegion(String group, String name) throws GameException { loadAsset(group, name); }
	public final void loadTexture(String group, String name) throws GameException { loadAsset(group, name); }
	public final void load(String group, String name) throws GameException { loadAsset(group, name); }

	// Drop the key of one region; its pack stays loaded.
	public final void unloadRegion(String group, String name) throws GameException {
		unload(group + "_" + name);
	}

	// Free a group's pack (a Spine atlas too) and its region keys; an unloaded group is no error.
	public final void unloadGroup(String group) throws GameException {
		// Disposing the atlas frees its textures, so every region key of the group is removed
		// straight after and none is left pointing at freed textures.
		TextureAtlas atlas = this.packs.remove(group);
		if (atlas != null) {
			atlas.dispose();
		}
		String prefix = group + "_";
		// The iterator's own remove is used because entries are deleted while the key set is being
		// walked.
		Iterator<String> it = this.regions.keySet().iterator();
		while (it.hasNext()) {
			if (it.next().startsWith(prefix)) {
				it.remove();
			}
		}
		// The used mark goes with the group, so a reloaded group is freed by the next clearCache
		// unless it is marked again.
		this.used.remove(group);
	}

	/**
	 * Frees what is registered under key: a pack or Spine atlas of that name, a region key or a
	 * text image. An unknown key is no error.
	 */
	public final void unload(String key) throws GameException {
		// A key that names a loaded pack is treated as a group, which frees its atlas and all its
		// region keys.
		if (this.packs.containsKey(key)) {
			unloadGroup(key);
			return;
		}
		// Otherwise the key may be a region, a text image or neither. Both removals always run and
		// do nothing when the key is absent.
		this.regions.remove(key);
		BitmapFont text = this.texts.remove(key);
		if (text != null) {
			text.dispose();
		}
	}

	public final void unloadAtlas(String key) throws GameException { unload(key); }
	public final void unloadText(String key) throws GameException { unload(key); }
	public final void unloadAsset(String key) throws GameException { unload(key); }
	public final void unloadTexture(String key) throws GameException { unload(key); }
	public final void release(String key) throws GameException { unload(key); }

	// Load the Spine atlas of a skeleton.
	public final void loadAtlas(String name) throws GameException {
		// A skeleton's atlas is an ordinary pack whose group is the skeleton's name.
		pack(name);
	}

	public final void load(String name) throws GameException { loadAtlas(name); }

	// Make sure a skeleton's atlas and skeleton file are both there.
	public final void finishLoading(String name) throws GameException {
		pack(name);
		// The skeleton file is only checked for; it is not read or kept. The atlas is loaded
		// before the check, so it stays loaded even when the file is missing.
		if (!Gdx.files.internal(DATA_DIR + name + ".json").exists()) {
			throw new GameException("AssetManager.finishLoading", "skeleton not found: " + DATA_DIR + name + ".json");
		}
	}

	public final void prepare(String name) throws GameException { finishLoading(name); }
	public final void loadSkeletonFile(String name) throws GameException { finishLoading(name); }
	public final void loadAnimations(String name) throws GameException { finishLoading(name); }

	// The Spine atlas of a skeleton, loaded if needed.
	public final TextureAtlas getAtlas(String name) throws GameException {
		return pack(name);
	}

	// Keep a pack or atlas loaded through clearCache.
	public final void markUsed(String name) {
		this.used.add(name);
	}

	// The region registered under "group_region", or null.
	public final TextureRegion getRegion(String key) {
		return this.regions.get(key);
	}

	// {width, height} of a registered region, as packed before trimming.
	public final int[] getSize(String key) throws GameException {
		TextureRegion region = this.regions.get(key);
		if (region == null) {
			throw new GameException("AssetManager.getSize", "region not loaded: " + key);
		}
		if (region instanceof AtlasRegion) {
			// originalWidth and originalHeight are the size before trimming, so sprites keep their
			// packed size even when transparent edges were cut away.
			return new int[] { ((AtlasRegion)region).originalWidth, ((AtlasRegion)region).originalHeight };
		}
		return new int[] { region.getRegionWidth(), region.getRegionHeight() };
	}

	public final int[] getRegionSize(String key) throws GameException { return getSize(key); }

	// Register a font under a name; one font may serve several names.
	public final void addFont(String name, BitmapFont font) {
		this.fonts.put(name, font);
	}

	// Register a FreeType generator; the one it replaces is disposed.
	public final void addFontGenerator(String name, FreeTypeFontGenerator generator) {
		// Handing over the same generator again skips dispose, which would otherwise free the
		// generator that was just stored.
		FreeTypeFontGenerator old = this.generators.put(name, generator);
		if (old != null && old != generator) {
			old.dispose();
		}
	}

	// A registered font or text image, or null.
	public final BitmapFont getFont(String name) {
		BitmapFont font = this.fonts.get(name);
		// Fonts are searched first, so a font name hides a text image with the same key.
		return font != null ? font : this.texts.get(name);
	}

	// A text image of text at size; returns its key for getFont and unload.
	public final String createText(String text, int size) throws GameException {
		this.textCount++;
		// Keys run text_1, text_2 and so on.
		String key = "text_" + this.textCount;
		this.texts.put(key, makeText(text, size));
		return key;
	}

	// The resource script's texts: key name shows the string file.
	public final void loadTexts(ArrayList<SoundData> textList) throws GameException {
		for (SoundData data : textList) {
			// Script texts are keyed by name; data.file holds the string to show. A text image
			// already under that name is replaced and disposed so its textures are freed.
			BitmapFont old = this.texts.put(data.name, makeText(data.file, SCRIPT_TEXT_SIZE));
			if (old != null) {
				old.dispose();
			}
		}
	}

	// A font with glyphs for exactly the characters of text, generated at screen size and scaled back to base units.
	private BitmapFont makeText(String text, int size) throws GameException {
		try {
			// The generator is created on first use and registered, so dispose frees it along with
			// the others.
			FreeTypeFontGenerator generator = this.generators.get(TEXT_GENERATOR);
			if (generator == null) {
				generator = new FreeTypeFontGenerator(Gdx.files.internal(TEXT_GENERATOR_FILE));
				this.generators.put(TEXT_GENERATOR, generator);
			}
			// Example: size 24 at scale 1.5 is generated at 36 pixels, and the font scale is then
			// set to 24/36, about 0.67. The text is sharp on screen but measures 24 base units.
			// max keeps a tiny scale from asking for 0 pixels.
			int pixels = Math.max(1, Math.round(size * this.scale));
			// Only the characters the text uses get glyphs, so the font can draw nothing else. A
			// null text is treated as empty, and an empty set is replaced by a single space.
			String characters = ColorUtil.charSet(text == null ? "" : text);
			BitmapFont font = generator.generateFont(ColorUtil.fontParameters(pixels, characters.isEmpty() ? " " : characters, false));
			// When screen size and base size match, the font keeps scale 1.
			if (pixels != size) {
				font.getData().setScale((float)size / pixels);
			}
			return font;
		} catch (Exception e) {
			throw new GameException("AssetManager.makeText", "can't make text " + text + " " + e.getMessage());
		}
	}

	// A particle effect "data/game/<name>.p" (images beside it), one per name.
	public final ParticleEffect getParticleEffect(String name) throws GameException {
		// One shared effect per name, so every caller gets the same object.
		ParticleEffect effect = this.effects.get(name);
		if (effect == null) {
			try {
				// An effect is cached only after a successful load, so a name that failed is tried
				// again on the next call.
				effect = new ParticleEffect();
				effect.load(Gdx.files.internal(DATA_DIR + name + ".p"), Gdx.files.internal(DATA_DIR));
			} catch (Exception e) {
				throw new GameException("AssetManager.getParticleEffect", "can't load effect " + name + " " + e.getMessage());
			}
			this.effects.put(name, effect);
		}
		return effect;
	}

	// Free the particle effects and every pack not marked used (all load again on demand).
	public final void clearCache() throws GameException {
		// Effects are freed here whether or not they are still in use; the next getParticleEffect
		// loads a new one.
		for (ParticleEffect effect : this.effects.values()) {
			effect.dispose();
		}
		this.effects.clear();
		// Walks a copy of the keys because unloadGroup removes entries from packs.
		for (String group : new ArrayList<String>(this.packs.keySet())) {
			if (!this.used.contains(group)) {
				unloadGroup(group);
			}
		}
	}

	// Pause.
	public static void pause() {
		paused = true;
	}

	// Resume: textures loaded from files are uploaded again, as the GL context may be new.
	public static void resume() {
		// Textures are reloaded only on a resume after pause, with an instance and a running
		// application. A resume without a pause just clears the flag.
		if (paused && instance != null && Gdx.app != null) {
			Texture.invalidateAllTextures(Gdx.app);
		}
		paused = false;
	}

	// Free everything; getInstance throws until initialize runs again.
	public final void dispose() {
		for (TextureAtlas atlas : this.packs.values()) {
			atlas.dispose();
		}
		this.packs.clear();
		this.regions.clear();
		// Fonts are tracked by identity, because one font may be registered under several names
		// and must be disposed only once.
		IdentityHashMap<BitmapFont, Boolean> disposed = new IdentityHashMap<BitmapFont, Boolean>();
		for (BitmapFont font : this.fonts.values()) {
			if (disposed.put(font, Boolean.TRUE) == null) {
				font.dispose();
			}
		}
		this.fonts.clear();
		for (BitmapFont font : this.texts.values()) {
			font.dispose();
		}
		this.texts.clear();
		for (FreeTypeFontGenerator generator : this.generators.values()) {
			generator.dispose();
		}
		this.generators.clear();
		for (ParticleEffect effect : this.effects.values()) {
			effect.dispose();
		}
		this.effects.clear();
		this.used.clear();
		// Dropping the instance means the next initialize starts with empty caches and a text
		// counter back at 0.
		instance = null;
	}
}
