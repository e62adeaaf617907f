/*
 * Refreshes the stage-select screen's coin and gem labels from the saved "c" and "g" values,
 * reaching the screen through the RechargeCallback that created it.
 */
package com.bratevia.golorunner.gamelogic.stageselect;

import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;

final class CostRefreshCallback implements Callback {
    final RechargeCallback owner;

    CostRefreshCallback(RechargeCallback rechargeCallback) {
        super();
        this.owner = rechargeCallback;
    }

    @Override
    public final void invoke() {
        owner.owner.coinLabel.text = "" + SaveManager.getSaveValue("c");
        owner.owner.gemLabel.text = "" + SaveManager.getSaveValue("g");
    }
}
