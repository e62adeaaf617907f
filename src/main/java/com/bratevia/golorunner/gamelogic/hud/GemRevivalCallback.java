/*
 * invoke either spends gemCost from the captured count to revive, or, when the count is short,
 * makes the result buttons respond again and opens the gem shop. The paid path saves the new
 * balance and flags the revival through ResultScreen's static helpers. It then counts the revival,
 * removes the dialog, button and text layers and stops the result buttons from responding. The
 * short path attaches a GemShopCountRefresher, which reads the result screen back through level,
 * so that field is package-visible.
 */
package com.bratevia.golorunner.gamelogic.hud;

import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;
import com.bratevia.golorunner.ui.GemShopScreen;

import java.util.HashMap;

/**
 * Gem-paid revival choice for a ResultScreen. threshold is the gem count captured when this
 * callback was built, so gems changed afterwards are not seen here.
 */
final class GemRevivalCallback implements Callback {
    /**
     * Also read by GemShopCountRefresher through its parent reference.
     */
    final ResultScreen level;
    private final int threshold;

    GemRevivalCallback(ResultScreen screen, int gems) {
        this.level = screen;
        this.threshold = gems;
    }

    @Override
    public final void invoke() {
        // The new balance is saved as a decimal string under "g" before the revival is flagged. For
        // example, 12 gems and a cost of 5 store "7".
        if(this.threshold >= this.level.gemCost) {
            SaveManager.putSaveValue("g", "" + (this.threshold - this.level.gemCost));
            // Both helpers run before the try block, so the revival is flagged and counted even if
            // removing a layer throws.
            ResultScreen.markRevivePending(this.level);
            ResultScreen.stopRunning(this.level);
            ++this.level.revivalCount;
            // A failure here is only logged. Any visibility changes after the failing call in this
            // block are then skipped.
            try {
                SceneManager.getInstance().removeLayer(this.level.dialogGroup);
                SceneManager.getInstance().removeLayer(this.level.buttonGroup);
                SceneManager.getInstance().removeLayer(this.level.textGroup);
                this.level.buttonGroup.blocked = false;
                this.level.textGroup.blocked = false;
                this.level.restartButton.touchable = false;
                this.level.returnButton.touchable = false;
                this.level.revivalButton.touchable = false;
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            // The analytics event marks this revival as gem-paid; it is sent only on the paid
            // path, after the layers are handled.
            HashMap<String, String> params = new HashMap<>();
            params.put("revivaltype", "gem");
            com.umeng.analytics.MobclickAgent.onEvent(GoloRunnerStart.app, "revival", params);
        }
        else {
            // Not enough gems: open the gem shop instead
            this.level.buttonGroup.blocked = false;
            this.level.textGroup.blocked = false;
            // The result buttons respond again, so they still work when the gem shop closes.
            this.level.restartButton.touchable = true;
            this.level.returnButton.touchable = true;
            this.level.revivalButton.touchable = true;
            GemShopScreen dialog = new GemShopScreen(true);
            // The shop's positive action only refreshes the labels. The revival is not retried, so
            // the player must press revival again.
            dialog.setPositiveListener(new GemShopCountRefresher(this));
            dialog.show();
        }
    }
}
