/*
 * Checked exception that keeps the failing function's name and a message in public fields; its
 * exception message joins them as "function: message".
 */
package com.bratevia.game.exception;

/**
 * Thrown by the engine (getInstance() before initialize(), missing assets, ...).
 * function names where it happened, message what went wrong.
 */
public class GameException extends Exception {
	private static final long serialVersionUID = 1L;
	public String function;
	public String message;

	public GameException(String function, String message) {
		super(function + ": " + message);
		this.function = function;
		this.message = message;
	}
}
