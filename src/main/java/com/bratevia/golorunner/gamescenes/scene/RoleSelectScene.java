/*
 * Wraps startui.StartScene as a scene: the constructor builds it and calls initScene, each frame
 * onTouch gets the oldest queued touch or null, and getFinished ends the scene.
 */
package com.bratevia.golorunner.gamescenes.scene;

import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.golorunner.gamelogic.startui.StartScene;
import com.bratevia.game.exception.GameException;

/**
 * Role choice: drives startui.StartScene, one event per update. Finished once a role is chosen or
 * return is tapped; transitionReason tells where to.
 */
public final class RoleSelectScene extends QueuedInputScene
{
	private final StartScene logic;

	public RoleSelectScene()
		throws GameException
	{
		logic = new StartScene();
		logic.initScene();
	}

	@Override
	public final void update()
	{
		logic.onTouch(nextEvent());
	}

	@Override
	public final boolean isFinished()
	{
		return logic.getFinished();
	}

	@Override
	protected final void release()
	{
		// A failure to clear is printed and swallowed, so dispose still goes on to empty the input
		// queue.
		try {
			// Clears every scene layer.
			SceneManager.getInstance().clear();
		} catch (GameException e) {
			e.printStackTrace();
		}
	}
}
