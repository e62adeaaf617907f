/*
 * Wraps shop.WeaponShop, not the startui class of the same simple name, as a scene: show is called
 * at construction, onTouch gets one queued touch or null per frame, isBackPressed ends the scene
 * and release unloads its textures.
 */
package com.bratevia.golorunner.gamescenes.scene;

import com.bratevia.golorunner.gamelogic.shop.WeaponShop;
import com.bratevia.game.exception.GameException;

/**
 * Sale after a run: drives shop.WeaponShop, one event per update. Finished once leaving is
 * confirmed; transitionReason tells where to.
 */
public final class SellScene extends QueuedInputScene
{
	private final WeaponShop logic;

	public SellScene()
		throws GameException
	{
		logic = new WeaponShop();
		logic.show();
	}

	@Override
	public final void update()
	{
		logic.onTouch(nextEvent());
	}

	@Override
	public final boolean isFinished()
	{
		return logic.isBackPressed();
	}

	@Override
	protected final void release()
	{
		logic.unloadTextures();
	}
}
