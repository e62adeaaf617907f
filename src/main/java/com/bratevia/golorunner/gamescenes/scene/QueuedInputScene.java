/*
 * Turns touch callbacks into InputEvents and decides, when each touch arrives, whether it goes to
 * the ScreenStack or into this scene's queue. Subclasses drain the queue one event per update
 * through nextEvent and free their logic in release, which dispose calls before it empties the
 * queue. Every touch method reports the touch as handled.
 */
package com.bratevia.golorunner.gamescenes.scene;

import com.bratevia.game.input.InputEvent;
import com.bratevia.game.scene.GameScene;
import com.bratevia.golorunner.ui.ScreenStack;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The input side of a scene that drives one logic class, as PlayScene and RunScene do: touches
 * become InputEvents, which go to the ScreenStack while a screen is on it and otherwise wait in a
 * queue; update takes at most one of them per frame (null when none is waiting) through
 * nextEvent. Subclasses hold the logic calls.
 */
public abstract class QueuedInputScene implements GameScene
{
	// The synchronized wrapper makes each add from the touch methods and each remove in update
	// atomic.
	private final List<InputEvent> pendingEvents = Collections.synchronizedList(new LinkedList<InputEvent>());

	/** The next queued event, or null when none is waiting. */
	protected final InputEvent nextEvent()
	{
		// remove(0) takes the head of the LinkedList, so events leave in arrival order: a down
		// queued before an up is always handed over first.
		return pendingEvents.size() > 0 ? pendingEvents.remove(0) : null;
	}

	/** Frees what the logic holds; dispose then drops the events never processed. */
	protected abstract void release();

	@Override
	public final boolean touchDown(int x, int y)
	{
		return route(event(x, y, true, false, false));
	}

	@Override
	public final boolean touchUp(int x, int y)
	{
		return route(event(x, y, false, true, false));
	}

	@Override
	public final boolean touchDragged(int x, int y)
	{
		// A drag is dropped whenever any event is still queued, so drags never pile up or get
		// ahead of a pending down or up.
		if (pendingEvents.size() <= 0)
			route(event(x, y, false, false, true));
		return true;
	}

	private static InputEvent event(int x, int y, boolean down, boolean up, boolean drag)
	{
		InputEvent inputevent = new InputEvent();
		inputevent.x = x;
		inputevent.y = y;
		inputevent.isDown = down;
		inputevent.isUp = up;
		inputevent.isDrag = drag;
		return inputevent;
	}

	/** While a screen is on the ScreenStack, events go to it and the logic receives none. */
	private boolean route(InputEvent inputevent)
	{
		// The choice is made when the touch arrives: events queued before a screen opens stay
		// queued and still reach the logic through nextEvent.
		if (ScreenStack.getInstance().hasScreens())
			ScreenStack.getInstance().addEvent(inputevent);
		else
			pendingEvents.add(inputevent);
		return true;
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void resume()
	{
	}

	@Override
	public final void dispose()
	{
		release();
		// Cleared after release, so events still waiting are never handed to the logic.
		pendingEvents.clear();
	}
}
