/*
 * Callback used as the coin shop's positive listener from the start scene; it copies the saved "c"
 * and "g" values into the coin and gem labels.
 */
package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;

final class  CoinGemRefresher implements Callback{
	final StartScene startScene ;
	CoinGemRefresher(final StartScene startScene){
		this.startScene = startScene;
	}

	@Override
	public final void invoke() {
		
		startScene.coinLabel.text = ""+SaveManager.getSaveValue("c");
		startScene.gemLabel.text = ""+SaveManager.getSaveValue("g");
	}

}
