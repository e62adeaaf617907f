/*
 * Wraps a startui.WeaponShop as a scene: the constructor builds and initialises it before any
 * update, each frame hands it the oldest queued touch or null, and its isLeaving flag ends the
 * scene.
 */
package com.bratevia.golorunner.gamescenes.scene;

import com.bratevia.golorunner.gamelogic.startui.WeaponShop;
import com.bratevia.game.exception.GameException;

/**
 * Equipment screen: drives startui.WeaponShop, one event per update. Finished once the shop leaves;
 * transitionReason tells where to.
 */
public final class EquipScene extends QueuedInputScene
{
	private final WeaponShop logic;

	public EquipScene()
		throws GameException
	{
		logic = new WeaponShop();
		logic.init();
	}

	@Override
	public final void update()
	{
		logic.handleInput(nextEvent());
	}

	@Override
	public final boolean isFinished()
	{
		return logic.isLeaving();
	}

	@Override
	protected final void release()
	{
		logic.dispose();
	}
}
