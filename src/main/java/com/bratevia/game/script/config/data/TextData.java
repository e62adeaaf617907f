/*
 * Plain data holder with no behaviour; both public fields can be reassigned after construction.
 */
package com.bratevia.game.script.config.data;

/**
 * A menu button: its id and the text it shows. Both default to empty strings.
 */
public final class TextData {
	public String name;
	public String text;

	public TextData() {
		this.name = "";
		this.text = "";
	}
}
