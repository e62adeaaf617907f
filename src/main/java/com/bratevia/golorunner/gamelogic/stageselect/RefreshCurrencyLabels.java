/*
 * Confirm callback for the gem shop opened when a gem unlock falls short. It reaches the stage
 * select screen through the parent unlock action and reloads its coin and gem labels from the
 * save.
 */
package com.bratevia.golorunner.gamelogic.stageselect;

import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;

final class RefreshCurrencyLabels implements Callback {
   final GemLevelUnlockAction parent;
   RefreshCurrencyLabels(GemLevelUnlockAction parent) {
      this.parent = parent;

   }

   @Override
   public final void invoke() {
	   this.parent.scene.coinLabel.text = SaveManager.getSaveValue("c") + "";
	   this.parent.scene.gemLabel.text = SaveManager.getSaveValue("g") + "";
   }
}
