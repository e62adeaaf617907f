/*
 * The contract one screen of the game follows: a per-frame update, three touch callbacks returning
 * booleans, pause and resume, a finished flag and dispose.
 */
package com.bratevia.game.scene;

/**
 * A scene GamingScenes drives: updated (and its layers drawn by SceneManager) once per frame,
 * given touches in base coordinates, replaced once isFinished() reports true.
 */
public interface GameScene {
	void update();

	boolean touchDown(int x, int y);

	boolean touchUp(int x, int y);

	boolean touchDragged(int x, int y);

	void pause();

	void resume();

	boolean isFinished();

	void dispose();
}
