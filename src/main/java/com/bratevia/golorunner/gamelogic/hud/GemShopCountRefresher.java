/*
 * Runs as the gem shop's positive listener and reaches the result screen's labels through the
 * GemRevivalCallback that built it.
 */
package com.bratevia.golorunner.gamelogic.hud;

import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;

/**
 * Reloads the result screen's coin and gem labels from the saved "c" and "g" values, for example
 * after a gem shop purchase.
 */
final class GemShopCountRefresher implements Callback {
    final GemRevivalCallback parent;

    GemShopCountRefresher(GemRevivalCallback callback) {
        this.parent = callback;
    }

    @Override
    public final void invoke() {
        // Concatenating with "" makes a null saved value show as "null" instead of throwing.
        this.parent.level.coinLabel.text = "" + SaveManager.getSaveValue("c");
        this.parent.level.gemLabel.text = "" + SaveManager.getSaveValue("g");
    }
}
