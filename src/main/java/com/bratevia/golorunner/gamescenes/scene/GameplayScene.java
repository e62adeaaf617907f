package com.bratevia.golorunner.gamescenes.scene;

import com.bratevia.game.application.GameApplication;
import com.bratevia.golorunner.gamelogic.progress.GameplayScreen;
import com.bratevia.game.input.InputEvent;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.scene.GameScene;
import com.bratevia.golorunner.ui.ScreenStack;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The run: drives GameplayScreen, one event per update. Finished once the run asks to leave
 * (restart, return, result); transitionReason tells where to. Pausing the app opens the pause menu.
 */
public final class GameplayScene implements GameScene
{
	GameplayScreen logic = null;
	List<InputEvent> pendingEvents = null;

	public GameplayScene(GameApplication game)
		throws GameException
	{
		// The synchronized wrapper makes each add from the touch methods and each remove in update
		// atomic.
		pendingEvents = Collections.synchronizedList(new LinkedList<InputEvent>());
		logic = new GameplayScreen(game);
		logic.onEnter();
	}

	@Override
	public final void update()
	{
		// Takes at most one event per update. With an empty queue the logic still updates, with
		// null.
		InputEvent inputevent = pendingEvents.size() > 0 ? pendingEvents.remove(0) : null;
		logic.updateFrame(inputevent);
	}

	@Override
	public final boolean touchDown(int x, int y)
	{
		InputEvent inputevent = new InputEvent();
		inputevent.isDown = true;
		inputevent.isUp = false;
		inputevent.isDrag = false;
		inputevent.x = x;
		inputevent.y = y;
		// While a screen is on the ScreenStack, events go to it and the logic receives none.
		if (ScreenStack.getInstance().hasScreens())
			ScreenStack.getInstance().addEvent(inputevent);
		else
			pendingEvents.add(inputevent);
		return true;
	}

	@Override
	public final boolean touchUp(int x, int y)
	{
		InputEvent inputevent = new InputEvent();
		inputevent.isDown = false;
		inputevent.isUp = true;
		inputevent.isDrag = false;
		inputevent.x = x;
		inputevent.y = y;
		if (ScreenStack.getInstance().hasScreens())
			ScreenStack.getInstance().addEvent(inputevent);
		else
			pendingEvents.add(inputevent);
		return true;
	}

	@Override
	public final boolean touchDragged(int x, int y)
	{
		InputEvent inputevent = new InputEvent();
		inputevent.isDown = false;
		inputevent.isUp = false;
		inputevent.isDrag = true;
		inputevent.x = x;
		inputevent.y = y;
		// A drag is dropped whenever any event is still queued, so drags never pile up or get
		// ahead of a pending down or up.
		if (pendingEvents.size() <= 0)
			if (ScreenStack.getInstance().hasScreens())
				ScreenStack.getInstance().addEvent(inputevent);
			else
				pendingEvents.add(inputevent);
		return true;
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

	@Override
	public final boolean isFinished()
	{
		return logic.isExitRequested();
	}

	@Override
	public final void dispose()
	{
		logic.dispose();
		pendingEvents.clear();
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
	public final void hideOverlay()
	{
		logic.pauseGame();
	}
}
