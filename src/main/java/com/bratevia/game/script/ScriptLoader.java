/*
 * Holds the script reader's place in the engine: its constructor takes the running GameApplication
 * and keeps nothing, so an instance has no state.
 */
package com.bratevia.game.script;

import com.bratevia.game.application.GameApplication;

/** The item script reader. ScriptsEngine creates it; no item script is read. */
public final class ScriptLoader {
	public ScriptLoader(GameApplication app) {
	}
}
