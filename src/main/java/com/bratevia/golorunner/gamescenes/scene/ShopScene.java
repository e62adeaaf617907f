/*
 * Wraps startui.WeaponShop2 as a scene: the constructor builds it and calls buildLayout before any
 * frame, each update passes the oldest queued touch or null to onTouchEvent, isExitRequested ends
 * the scene and release disposes it.
 */
package com.bratevia.golorunner.gamescenes.scene;

import com.bratevia.golorunner.gamelogic.startui.WeaponShop2;
import com.bratevia.game.exception.GameException;

/**
 * Weapon shop from the main menu: drives startui.WeaponShop2, one event per update. Finished once
 * the shop asks to leave.
 */
public final class ShopScene extends QueuedInputScene
{
	private final WeaponShop2 logic;

	public ShopScene()
		throws GameException
	{
		logic = new WeaponShop2();
		logic.buildLayout();
	}

	@Override
	public final void update()
	{
		logic.onTouchEvent(nextEvent());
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
}
