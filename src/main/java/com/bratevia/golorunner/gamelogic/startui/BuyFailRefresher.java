/*
 * Callback used as the gem shop's positive listener when a role purchase lacks gems; it rewrites
 * the start scene's coin and gem labels from saved "c" and "g".
 */
package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;

final class BuyFailRefresher implements Callback {
	final RoleBuyAction roleBuyAction;
	 BuyFailRefresher(final RoleBuyAction roleBuyAction) {
		this.roleBuyAction = roleBuyAction;
	}

	@Override
	public final void invoke() {
		roleBuyAction.startScene.coinLabel.text = ""+SaveManager.getSaveValue("c");
		roleBuyAction.startScene.gemLabel.text = ""+SaveManager.getSaveValue("g");
	}
}
