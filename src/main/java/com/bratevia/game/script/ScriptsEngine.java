/*
 * Holds the game's script data as a process-wide singleton. initialize builds the loaders and
 * reads one GameConfig entry, chosen by id, from a config file. loadScripts then uses the file
 * names in that entry to fill name-keyed maps of path, animation, level, menu and resource
 * entries. Calls must come in that order: loadScripts fails without the config, and the map
 * getters fail until loadScripts has assigned their maps. Loader or cast failures are rethrown as
 * a GameException carrying the source message. release empties the maps and drops the singleton so
 * that initialize can build a new one.
 */
package com.bratevia.game.script;

import android.util.Log;

import com.bratevia.game.application.GameApplication;
import com.bratevia.game.engine.event.Listener;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.script.config.AnimationConfig;
import com.bratevia.game.script.config.ConfigEntry;
import com.bratevia.game.script.config.GameConfig;
import com.bratevia.game.script.config.ItemConfig;
import com.bratevia.game.script.config.LevelConfig;
import com.bratevia.game.script.config.MenuConfig;
import com.bratevia.game.script.config.PathConfig;
import com.bratevia.game.script.config.ResourceConfig;

import java.util.HashMap;
import java.util.Iterator;

public final class ScriptsEngine  implements Listener {
	/**
	 * Set only by initialize after a successful construction and reset to null by release;
	 * getInstance throws while it is null.
	 */
	private static ScriptsEngine instance = null;
	private ConfigLoader configLoader = null;
	private ScriptLoader scriptLoader = null;
	private PathLoader pathLoader = null;
	private LevelLoader levelLoader = null;
	private AnimationLoader animationLoader = null;
	private MenuLoader menuLoader = null;
	private ResourceLoader resourceLoader = null;
	
	/**
	 * The entry picked by configId; its pathFile, animationFile, levelFile, menuFile and
	 * resourceFile names drive loadScripts.
	 */
	private GameConfig config = null;
	private HashMap<String, ItemConfig> itemMap = null;
	/**
	 * Each map is keyed by the entry's own id, not by the key the loader returned it under, and
	 * each loadScripts call that reaches its section replaces it with a new map.
	 */
	private HashMap<String, PathConfig> pathMap = null;
	private HashMap<String, AnimationConfig> animationMap = null;
	private HashMap<String, LevelConfig> levelMap = null;
	private HashMap<String, MenuConfig> menuMap = null;
	private HashMap<String, ResourceConfig> resourceMap = null;
	private HashMap<String, String> stringMap = null;

	/**
	 * There is no lazy creation here, because building the engine needs the application, file and
	 * id that only initialize receives.
	 */
	public static ScriptsEngine getInstance() throws GameException {
		if (instance == null) {
			throw new GameException("ScriptsEngine.getInstance", "ScriptsEngine not initialized");
		}
		return instance;
	}

	/**
	 * Returns true only when this call built the engine; once an instance exists the arguments are
	 * ignored and false comes back. If the constructor throws, instance stays null, so a later
	 * call can retry with other arguments.
	 */
	public static boolean initialize(GameApplication app, String defaultConfigFile, String configId) throws GameException {
		boolean created = false;
		
		if (instance == null) {
			Log.d("ScriptsEngine", "new ScriptsEngine");
			
			created = true;
			instance = new ScriptsEngine(app, defaultConfigFile, configId);
		}
		
		return created;
	}

	/**
	 * Builds one loader per script kind from the same application. The entry found under configId
	 * is cast to GameConfig, so an entry of another ConfigEntry subtype fails the cast and is
	 * reported as a parse failure.
	 */
	private ScriptsEngine(GameApplication app, String configFile, String configId) throws GameException {
		try {
			this.configLoader = new ConfigLoader(app);
			this.scriptLoader = new ScriptLoader(app);
			this.pathLoader = new PathLoader(app);
			this.levelLoader = new LevelLoader(app);
			this.animationLoader = new AnimationLoader(app);
			this.menuLoader = new MenuLoader(app);
			this.resourceLoader = new ResourceLoader(app);
			this.stringMap = new HashMap<String, String>();
		} catch (Exception e) {
			throw new GameException("ScriptsEngine.ScriptsEngine", "Parse config file fail " + e.getMessage());
		}
		
		// Empty strings are rejected like null, so the loader is never reached without both a file
		// name and an id.
		if (configFile == null || configFile.equals("") || configId == null || configId.equals("") || this.configLoader == null) {
			throw new GameException("ScriptsEngine.ScriptsEngine", "Parse config file fail ");
		}
		
		try{
			HashMap<String, ConfigEntry> configMap= this.configLoader.load(configFile);
			// A null map and a missing id both end in a GameException; config is assigned only
			// after the lookup succeeds, so no partial config is kept.
			if (configMap == null || configMap.get(configId) == null) {
			    throw new GameException("ScriptsEngine.Initialize", "can't find config with id : " + configId);
			} else {
			    this.config = (GameConfig)configMap.get(configId);
			}
		} catch (Exception e) {
			throw new GameException("ScriptsEngine.Initialize", "Parse config file fail " + e.getMessage());
		}
	}
	
	/**
	 * Script data does not depend on screen size, so this Listener callback does nothing.
	 */
	@Override
	public final void onResize(float width, float height) {
		
	}
	
	// Load scripts.
	public final void loadScripts() throws GameException {
		// Check scripts reader.
		if (this.levelLoader == null || this.animationLoader == null || this.pathLoader == null || this.resourceLoader == null || this.menuLoader == null) {
			throw new GameException("ScriptsEngine.LoadScripts", "Scripts reader is null");
		}
		
		// Check game config.
		if (this.config == null) {
			throw new GameException("ScriptsEngine.LoadScripts", "GameConfig is null");
		}
		
		// Load path data.
		this.pathMap = new HashMap<String, PathConfig>();
		// Each map gets a fresh HashMap before its try block. A failing step leaves its own map
		// partly filled and returns before the later maps are replaced; on a first call those stay
		// null and their getters throw.
		try {
			// A null or empty file name is not an error: the map just stays empty, and the same
			// rule holds for the four sections below.
			if (this.config.pathFile != null && !this.config.pathFile.equals("")) {
				HashMap<String, ConfigEntry> cacheMap= this.pathLoader.load(this.config.pathFile);
				Iterator<?> cacheIterator = cacheMap.values().iterator();
				while (cacheIterator.hasNext() == true) {
					ConfigEntry pathEntry = (ConfigEntry)cacheIterator.next();
					// Entries sharing an id overwrite each other in the unspecified order of
					// HashMap.values(). A null cacheMap or an entry of the wrong subtype throws
					// inside the try and is reported as a parse failure of this file.
					this.pathMap.put(pathEntry.id, (PathConfig)pathEntry);
				}
			}
		} catch (Exception e) {
			throw new GameException("ScriptsEngine.LoadScripts", "Parse path file fail " + e.getMessage());
		}
		
		// Load animation data.
		this.animationMap = new HashMap<String, AnimationConfig>();
		try {
			if (this.config.animationFile != null && !this.config.animationFile.equals("")) {
				HashMap<String, ConfigEntry> cacheMap= this.animationLoader.load(this.config.animationFile);
				Iterator<?> cacheIterator = cacheMap.values().iterator();
				while (cacheIterator.hasNext() == true) {
					ConfigEntry animationEntry = (ConfigEntry)cacheIterator.next();
					// A non-AnimationConfig entry fails the cast here and aborts the level, menu
					// and resource sections.
					this.animationMap.put(animationEntry.id, (AnimationConfig)animationEntry);
				}
			}
		} catch (Exception e) {
			throw new GameException("ScriptsEngine.LoadScripts", "Parse animation file fail "  + e.getMessage());
		}

		// Load level data.
		this.levelMap = new HashMap<String, LevelConfig>();
		try {
			if (this.config.levelFile != null && !this.config.levelFile.equals("")) {
				HashMap<String, ConfigEntry> cacheMap= this.levelLoader.load(this.config.levelFile);
				Iterator<?> cacheIterator = cacheMap.values().iterator();
				while (cacheIterator.hasNext() == true) {
					ConfigEntry levelEntry = (ConfigEntry)cacheIterator.next();
					this.levelMap.put(levelEntry.id, (LevelConfig)levelEntry);
				}
			}
		} catch (Exception e) {
			throw new GameException("ScriptsEngine.LoadScripts", "Parse level file fail "  + e.getMessage());
		}
		
		// Load menu data.
		this.menuMap = new HashMap<String, MenuConfig>();
		try {
			if (this.config.menuFile != null && !this.config.menuFile.equals("")) {
				HashMap<String, ConfigEntry> cacheMap= this.menuLoader.load(this.config.menuFile);
				Iterator<?> cacheIterator = cacheMap.values().iterator();
				while (cacheIterator.hasNext() == true) {
					ConfigEntry menuEntry = (ConfigEntry)cacheIterator.next();
					this.menuMap.put(menuEntry.id, (MenuConfig)menuEntry);
				}
			}
		} catch (Exception e) {
			throw new GameException("ScriptsEngine.LoadScripts", "Parse menu file fail "  + e.getMessage());
		}	

		// Load resource data.
		this.resourceMap = new HashMap<String, ResourceConfig>();
		try {
			if (this.config.resourceFile != null && !this.config.resourceFile.equals("")) {		
				HashMap<String, ConfigEntry> cacheMap= this.resourceLoader.load(this.config.resourceFile);		
				Iterator<?> cacheIterator = cacheMap.values().iterator();
				while (cacheIterator.hasNext() == true) {
					ConfigEntry rscEntry = (ConfigEntry)cacheIterator.next();
					this.resourceMap.put(rscEntry.id, (ResourceConfig)rscEntry);
				}
			}
		} catch (Exception e) {
			throw new GameException("ScriptsEngine.LoadScripts", "Parse resource file fail "  + e.getMessage());
		}		
	}	
	
	// Get game configuration.
	public final GameConfig getConfig() throws GameException {
		// Null only after release, since a constructed engine always holds a config.
		if(this.config == null) {
			throw new GameException("ScriptsEngine.getConfig() ", "Config is null");
		}
		return this.config;
	}

	// Get game animation map.
	public final HashMap<String, AnimationConfig> getAnimationMap() throws GameException {
		// Null until loadScripts reaches the animation section; after release it is an empty map
		// rather than null, because release clears maps in place.
		if(this.animationMap == null) {
			throw new GameException("ScriptsEngine.getGameAnimationMap() ", "AnimationMap is null");
		}
		return this.animationMap;
	}
	
	// Get game resource map.
	public final HashMap<String, ResourceConfig> getResourceMap() throws GameException {
		// Null until loadScripts reaches this last section, so on a first load a failure in any
		// earlier file leaves this getter throwing.
		if(this.resourceMap == null) {
			throw new GameException("ScriptsEngine.getGameResourceMap() ", "ResourceMap is null");
		}		
		return this.resourceMap;
	}

	// Release resources.
	public final void release() {		
		// The maps are cleared in place, so maps already handed out by getAnimationMap or
		// getResourceMap become empty too. Once instance is dropped, getInstance throws until
		// initialize builds a fresh engine.
		if (this.config != null) {			
			this.config = null;
		}
		
		if (this.itemMap != null) {	
			this.itemMap.clear();
		}
		
		if (this.pathMap != null) {
			this.pathMap.clear();
		}
		
		if (this.animationMap != null) {
			this.animationMap.clear();
		}
		
		if (this.levelMap != null) {
			this.levelMap.clear();
		}
		
		if (this.menuMap != null) {
			this.menuMap.clear();
		}
		
		if (this.resourceMap != null) {
			this.resourceMap.clear();
		}
		
		if (this.stringMap != null) {
			this.stringMap.clear();
		}
				
		instance = null;
	}
}
