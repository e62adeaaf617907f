/*
 * Name-to-file pair; SoundEngine keys sounds and music by the name.
 */
package com.bratevia.game.script.config.data;

public final class FileRefData {
	public String name;
	public String file;

	public FileRefData() {
		this.name = "";
		this.file = "";
	}
}
