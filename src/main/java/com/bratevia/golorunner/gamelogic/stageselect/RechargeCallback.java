/*
 * Runs when the player confirms skipping a stage's cooldown. If the coin balance captured when the
 * dialog opened covers the screen's firstCost, it saves the reduced balance, clears the button's
 * countdown sub-sprite and records stage state "0". Otherwise it opens the coin shop, which
 * refreshes the screen's labels through a CostRefreshCallback when confirmed.
 */
package com.bratevia.golorunner.gamelogic.stageselect;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.CoinShopScreen;
import com.bratevia.golorunner.ui.Callback;
import com.bratevia.golorunner.util.GameUtils;

final class RechargeCallback implements Callback {

    final StageSelectScreen owner;
    /**
     * Holds the coin balance read when the dialog was built, not a cost. With 350 captured and
     * firstCost 200, the saved balance becomes 150.
     */
    private final int firstCostSnapshot;
    private final Sprite stage;
    private final int stageIndex;

    RechargeCallback(StageSelectScreen owner, int currentCoins, Sprite stageButton, int stageId) {
        super();
        this.owner = owner;
        this.firstCostSnapshot = currentCoins;
        this.stage = stageButton;
        this.stageIndex = stageId;
    }

    @Override
    public final void invoke() {
        if (firstCostSnapshot >= owner.firstCost) {
            final int newCoins = firstCostSnapshot - owner.firstCost;
            SaveManager.putSaveValue("c", "" + newCoins);
            stage.subSprites[0].remainSeconds = 0;
            stage.subSprites[0].timeText = "";
            stage.subSprites[0].texture = "";
            stage.subSprites[0].unlockTime = 0;
            GameUtils.updateStageState(stageIndex, "0");
        } else {
            // 获取金币
            CoinShopScreen rechargeDialog = new CoinShopScreen();
            rechargeDialog.setPositiveListener(new CostRefreshCallback(this));
            rechargeDialog.show();
        }
    }
}
