/*
 * Positive listener for the coin revival dialog. With enough coins it deducts the price, ends the
 * result screen, flags a pending revival and reports an analytics event. Otherwise it unlocks the
 * overlay and opens the coin shop, whose close listener refreshes the coin and gem labels.
 */
package com.bratevia.golorunner.gamelogic.hud;

import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;
import com.bratevia.golorunner.ui.CoinShopScreen;

import java.util.HashMap;

final class RevivalCallback implements Callback
{
    final ResultScreen panel;
    /**
     * Despite its name, this holds the coin balance that showRevivalDialog read when the dialog
     * opened.
     */
    private final int scoreAtDeath;

    RevivalCallback(final ResultScreen resultScreen, final int scoreAtDeath) {
        this.panel = resultScreen;
        this.scoreAtDeath = scoreAtDeath;
    }

    @Override
    public final void invoke() {
        // A balance of 800 against a price of 500 writes "300" back to the save. A balance exactly
        // equal to the price is accepted and leaves "0".
        if (this.scoreAtDeath >= this.panel.coinCost) {
            SaveManager.putSaveValue("c", "" + (this.scoreAtDeath - this.panel.coinCost));
            // Clearing running and setting revivePending let the caller see that the screen is
            // done and revive the hero. Incrementing revivalCount makes the next revival cost
            // gems.
            this.panel.running = false;
            this.panel.revivePending = true;
            final ResultScreen panel = this.panel;
            ++panel.revivalCount;
            try {
                SceneManager.getInstance().removeGroup(this.panel.dialogGroup);
                SceneManager.getInstance().removeGroup(this.panel.buttonGroup);
                SceneManager.getInstance().removeGroup(this.panel.textGroup);
                this.panel.buttonGroup.blocked = false;
                this.panel.textGroup.blocked = false;
                this.panel.restartButton.touchable = false;
                this.panel.returnButton.touchable = false;
                this.panel.revivalButton.touchable = false;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reports a "revival" analytics event tagged with the coin revival type.
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("revivaltype", "coin");
            com.umeng.analytics.MobclickAgent.onEvent(GoloRunnerStart.instance, "revival", hashMap);
        }
        else {
            // With too few coins, the lock from showRevivalDialog is undone so the overlay remains
            // usable behind the shop.
            this.panel.buttonGroup.blocked = false;
            this.panel.textGroup.blocked = false;
            this.panel.restartButton.touchable = true;
            this.panel.returnButton.touchable = true;
            this.panel.revivalButton.touchable = true;
            final CoinShopScreen coinShopScreen = new CoinShopScreen(true);
            coinShopScreen.setCloseListener(new CountRefresher(this));
            coinShopScreen.show();
        }
    }
}
