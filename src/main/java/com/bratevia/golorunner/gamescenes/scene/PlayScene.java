/*
 * Connects touch input to a MenuLogic instance and reports it finished when MenuLogic says a
 * button was pressed. Touch callbacks turn into InputEvent objects. These go to ScreenStack when
 * it holds screens, and otherwise into a synchronized queue. update() takes at most one queued
 * event per call and hands it to MenuLogic, or null when the queue is empty, so the logic still
 * runs every frame.
 */
package com.bratevia.golorunner.gamescenes.scene;

import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.input.InputEvent;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.scene.GameScene;
import com.bratevia.golorunner.gamelogic.startui.MenuLogic;
import com.bratevia.golorunner.ui.ScreenStack;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class PlayScene implements GameScene
{
	MenuLogic logic = null;
    List<InputEvent> pendingEvents = null;
    List<Object> pendingObjects =  null;

    public PlayScene()
        throws GameException
    {
    	logic = null;
        pendingEvents = null;
        pendingObjects = null;
		
		// The synchronized wrapper lets the touch callbacks add and update() remove without extra
		// locking.
		pendingEvents = Collections.synchronizedList(new LinkedList<InputEvent>());
        pendingObjects = Collections.synchronizedList(new LinkedList<Object>());
		
		logic = new MenuLogic();
        // Sprites must exist before the first update() reaches MenuLogic.
        logic.initSprites();
    }

    @Override
    public final void update()
    {
		// Only one event is consumed per frame; any backlog drains over later frames.
		InputEvent inputevent = pendingEvents.size() > 0 ? pendingEvents.remove(0) : null;
		logic.update(inputevent);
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
		// While ScreenStack has screens, input goes to them and never reaches MenuLogic.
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
		// Drags are dropped whenever any event is still queued, even when ScreenStack would take
		// them. This keeps a stream of drags from piling up behind downs and ups.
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
        return logic.getButtonPressed();
    }

    @Override
    public final void dispose()
    {
    	try {
			SceneManager.getInstance().clear();
		} catch (GameException e) {
			e.printStackTrace();
		}
    	// Clearing the queue stops stale touches from being handled if the scene is updated again.
    	pendingEvents.clear();
    }
}
