/*
 * Wraps the logic class gamelogic.stageselect.StageSelectScene, written out in full because this
 * class has the same simple name: the constructor builds and lays it out, each update passes one
 * queued touch or null, and the logic's own isFinished and release are forwarded.
 */
package com.bratevia.golorunner.gamescenes.scene;

import com.bratevia.game.exception.GameException;

/**
 * World select: drives gamelogic.stageselect.StageSelectScene (the same simple name), one event per
 * update. Finished once return or the open world is tapped; transitionReason tells which.
 */
public final class StageSelectScene extends QueuedInputScene
{
	private final com.bratevia.golorunner.gamelogic.stageselect.StageSelectScene logic;

	public StageSelectScene()
		throws GameException
	{
		logic = new com.bratevia.golorunner.gamelogic.stageselect.StageSelectScene();
		logic.layout();
	}

	@Override
	public final void update()
	{
		logic.update(nextEvent());
	}

	@Override
	public final boolean isFinished()
	{
		return logic.isFinished();
	}

	@Override
	protected final void release()
	{
		logic.release();
	}
}
