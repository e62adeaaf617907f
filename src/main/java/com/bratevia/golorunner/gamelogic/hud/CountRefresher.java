/*
 * Close listener for the coin shop that RevivalCallback opens. It copies the saved "c" and "g"
 * values, as strings, into the result screen's coin and gem labels so that any change made in the
 * shop shows up.
 */
package com.bratevia.golorunner.gamelogic.hud;

import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;

final class CountRefresher implements Callback
{
    final RevivalCallback revivalCallback;

    CountRefresher(final RevivalCallback revivalCallback) {
        this.revivalCallback = revivalCallback;
    }

    @Override
    public final void invoke() {
        this.revivalCallback.panel.coinLabel.valueText = "" + SaveManager.getSaveValue("c");
        this.revivalCallback.panel.gemLabel.valueText = "" + SaveManager.getSaveValue("g");
    }
}
