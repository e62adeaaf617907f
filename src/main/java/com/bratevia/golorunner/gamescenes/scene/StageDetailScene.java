/*
 * Wraps StageSelectScreen as a scene: the constructor builds it and its common buttons, each
 * update hands it the oldest queued touch or null, and isExitRequested ends the scene.
 */
package com.bratevia.golorunner.gamescenes.scene;

import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.golorunner.gamelogic.stageselect.StageSelectScreen;
import com.bratevia.game.exception.GameException;

/**
 * Stage list: drives StageSelectScreen, one event per update. Finished once return is tapped or a
 * stage is started; transitionReason tells which.
 */
public final class StageDetailScene extends QueuedInputScene
{
	private final StageSelectScreen logic;

	public StageDetailScene()
		throws GameException
	{
		logic = new StageSelectScreen();
		logic.buildCommonButtons();
	}

	@Override
	public final void update()
	{
		logic.update(nextEvent());
	}

	@Override
	public final boolean isFinished()
	{
		return logic.isExitRequested();
	}

	@Override
	protected final void release()
	{
		// Release only clears the scene layers; a GameException there is printed so dispose still
		// empties the input queue.
		try {
			// Clears every scene layer.
			SceneManager.getInstance().clear();
		} catch (GameException e) {
			e.printStackTrace();
		}
	}
}
