/*
 * Plain data holder with two public, reassignable string fields and no behaviour.
 */
package com.bratevia.game.script.config.data;

/**
 * Image listed by a resource entry: a name and its asset file. Both default to empty strings.
 */
public final class ImageData {
	public String name;
	public String file;

	public ImageData() {
		this.name = "";
		this.file = "";
	}
}
