/*
 * Connects touch input to a StartUi instance and reports finished when StartUi's getFinished()
 * does. Touch callbacks become InputEvents, routed to ScreenStack when it has screens or else
 * queued in a synchronized list. update() removes at most one queued event per call and passes it,
 * or null, to StartUi.handleTouch, so the UI is driven every frame even without input.
 */
package com.bratevia.golorunner.gamescenes.scene;

import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.input.InputEvent;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.scene.GameScene;
import com.bratevia.golorunner.gamelogic.startui.StartUi;
import com.bratevia.golorunner.ui.ScreenStack;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class RunScene implements GameScene
{
	StartUi logic = null;
    List<InputEvent> pendingEvents = null;
    List<Object> pendingObjects =  null;

    public RunScene()
        throws GameException
    {
        logic = null;
        pendingEvents = null;
        pendingObjects = null;
		// Synchronized so touch callbacks and update() can share the queue without extra locking.
		pendingEvents = Collections.synchronizedList(new LinkedList<InputEvent>());
        pendingObjects = Collections.synchronizedList(new LinkedList<Object>());
		logic = new StartUi();
        // The layout is built here so the first handleTouch call has something to act on.
        logic.initLayout();
    }

    @Override
    public final void update()
    {
		// One event per frame; with three queued touches, the last is handled on the third update.
		InputEvent inputevent = pendingEvents.size() > 0 ? pendingEvents.remove(0) : null;
		logic.handleTouch(inputevent);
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
		// Open screens on ScreenStack take the input in place of StartUi.
		if (ScreenStack.getInstance().hasScreens())
			ScreenStack.getInstance().addEvent(inputevent);
		else
			pendingEvents.add(inputevent);
        return true;
    }

    @Override
    public final void pause()
    {
    }

    @Override
    public final boolean touchUp(int x, int y)
    {
        InputEvent inputevent = new InputEvent();
        inputevent.isUp = true;
        inputevent.isDown = false;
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
    public final void resume()
    {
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
		// A drag is only accepted while nothing is queued, so drags cannot build up a backlog
		// behind pending downs or ups.
		if(pendingEvents.size() <= 0)
			if (ScreenStack.getInstance().hasScreens())
				ScreenStack.getInstance().addEvent(inputevent);
			else
				pendingEvents.add(inputevent);
        return true;
    }

    @Override
    public final boolean isFinished()
    {
        return logic.getFinished();
    }

    @Override
    public final void dispose()
    {
		try {
			SceneManager.getInstance().clear();
		} catch (GameException e) {
			e.printStackTrace();
		}
        // Empties the queue so leftover touches are not handed to StartUi afterwards.
        pendingEvents.clear();
    }
}
