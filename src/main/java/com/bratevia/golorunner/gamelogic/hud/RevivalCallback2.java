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
final class RevivalCallback2 implements Callback {
    final ResultScreen level;
    private final int threshold;

    RevivalCallback2(ResultScreen screen, int gems) {
        this.level = screen;
        this.threshold = gems;
    }

    @Override
    public final void invoke() {
        // The new balance is saved as a decimal string under "g" before the screen is reset. For
        // example, 12 gems and a cost of 5 store "7".
        if(this.threshold >= this.level.gemCost) {
            SaveManager.putSaveValue("g", "" + (this.threshold - this.level.gemCost));
            ResultScreen.resetRevival(this.level);
            ResultScreen.hideRevivalDialog(this.level);
            ++this.level.revivalCount;
            // A failure here is only logged. Any visibility changes after the failing call in this
            // block are then skipped.
            try {
                SceneManager.getInstance().removeLayer(this.level.dialogGroup);
                SceneManager.getInstance().removeLayer(this.level.buttonGroup);
                SceneManager.getInstance().removeLayer(this.level.textGroup);
                this.level.buttonGroup.visible = false;
                this.level.textGroup.visible = false;
                this.level.restartButton.visible = false;
                this.level.returnButton.visible = false;
                this.level.revivalButton.visible = false;
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("revivaltype", "gem");
            com.umeng.analytics.b.a.a(GoloRunnerStart.app, "revival", params);
        }
        else {
            // Not enough gems: open the gem shop instead
            this.level.buttonGroup.visible = false;
            this.level.textGroup.visible = false;
            // The result buttons are shown again so they are still there when the gem shop closes.
            this.level.restartButton.visible = true;
            this.level.returnButton.visible = true;
            this.level.revivalButton.visible = true;
            GemShopScreen dialog = new GemShopScreen(true);
            // The shop's positive action only refreshes the labels. The revival is not retried, so
            // the player must press revival again.
            dialog.setPositiveListener(new RevivalCountUpdater(this));
            dialog.show();
        }
    }
}
