/*
 * Script entry listing the resources to load: path strings, images, sound and font file
 * references, and texts, the last typed as SoundData. Each list starts empty, so a freshly built
 * entry can be iterated without null checks.
 */
package com.bratevia.game.script.config;

import com.bratevia.game.script.config.data.FileRefData;
import com.bratevia.game.script.config.data.ImageData;
import com.bratevia.game.script.config.data.SoundData;

import java.util.ArrayList;

public final class ResourceConfig extends ConfigEntry {
	public ArrayList<String> paths;
	public ArrayList<ImageData> images;
	public ArrayList<FileRefData> sounds;
	public ArrayList<FileRefData> fonts;
	public ArrayList<SoundData> texts;
	
	public ResourceConfig() {
        this.paths = new ArrayList<String>();
        this.images = new ArrayList<ImageData>();		
        this.sounds = new ArrayList<FileRefData>();
        this.fonts = new ArrayList<FileRefData>();
        this.texts = new ArrayList<SoundData>();
	}
}
