package com.bratevia.golorunner.gamescenes.scene;

import com.bratevia.golorunner.gamelogic.startui.WeaponShop2;
import com.bratevia.game.input.InputEvent;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.scene.GameScene;
import com.bratevia.golorunner.ui.ScreenStack;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Weapon shop from the main menu: drives startui.WeaponShop2, one event per update. Finished once
 * the shop asks to leave.
 */
public final class ShopScene implements GameScene
{
	WeaponShop2 logic = null;
	List<InputEvent> pendingEvents = null;

	public ShopScene()
		throws GameException
	{
		// The synchronized wrapper makes each add from the touch methods and each remove in update
		// atomic.
		pendingEvents = Collections.synchronizedList(new LinkedList<InputEvent>());
		logic = new WeaponShop2();
		logic.buildLayout();
	}

	@Override
	public final void update()
	{
		// Takes at most one event per update. With an empty queue the logic still updates, with
		// null.
		InputEvent inputevent = pendingEvents.size() > 0 ? pendingEvents.remove(0) : null;
		logic.onTouchEvent(inputevent);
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
	}

	@Override
	public final void resume()
	{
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
}
