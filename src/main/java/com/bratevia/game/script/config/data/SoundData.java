/*
 * Name-to-file pair, used for the texts list of ResourceConfig.
 */
package com.bratevia.game.script.config.data;

public final class SoundData {
	public String name;
	public String file;

	public SoundData() {
		this.name = "";
		this.file = "";
	}
}
