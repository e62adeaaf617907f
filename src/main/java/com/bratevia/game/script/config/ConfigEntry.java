/*
 * Base of every script entry: a string id and path, initially empty.
 */
package com.bratevia.game.script.config;

public abstract class ConfigEntry {
	public String id;
	public String path;

    public ConfigEntry() {
	    super();
	    
	    this.id = "";
	    this.path = "";
    }
}
