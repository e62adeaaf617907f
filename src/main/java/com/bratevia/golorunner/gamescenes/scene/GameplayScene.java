/*
 * Adapts GameplayScreen to the scene interface: the constructor creates it and calls onEnter
 * before any frame, update passes one queued touch or null per frame, and isExitRequested ends the
 * scene. An app pause and a Back press taken by the run both go through pauseGame, so they open
 * the same menu; resume goes to resumeGame.
 */
package com.bratevia.golorunner.gamescenes.scene;

import com.bratevia.game.application.GameApplication;
import com.bratevia.golorunner.gamelogic.progress.GameplayScreen;
import com.bratevia.game.exception.GameException;

/**
 * The run: drives GameplayScreen, one event per update. Finished once the run asks to leave
 * (restart, return, result); transitionReason tells where to. Pausing the app opens the pause menu.
 */
public final class GameplayScene extends QueuedInputScene
{
	private final GameplayScreen logic;

	public GameplayScene(GameApplication game)
		throws GameException
	{
		logic = new GameplayScreen(game);
		logic.onEnter();
	}

	@Override
	public final void update()
	{
		// updateFrame is called once per frame whether or not a touch is waiting; with none
		// waiting it gets null.
		logic.updateFrame(nextEvent());
	}

	@Override
	public final boolean isFinished()
	{
		return logic.isExitRequested();
	}

	@Override
	protected final void release()
	{
		logic.dispose();
	}

	@Override
	public final void pause()
	{
		logic.pauseGame();
	}

	@Override
	public final void resume()
	{
		logic.resumeGame();
	}

	/**
	 * Back is taken by the run (it opens the pause menu) only while play is going on: no result
	 * screen and no pause menu showing.
	 */
	public final boolean isBackAllowed()
	{
		return logic.isPlaying();
	}

	/** True while the pause menu is showing. */
	public final boolean isOverlayShown()
	{
		return logic.isOverlayShown();
	}

	/**
	 * Completes a Back press taken by the run: GamingScenes calls it while the pause menu is not
	 * showing, and it opens the menu.
	 */
	public final void openPauseMenu()
	{
		logic.pauseGame();
	}
}
