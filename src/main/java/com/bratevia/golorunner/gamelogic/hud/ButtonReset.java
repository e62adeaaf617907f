/*
 * Undoes the lock that showRevivalDialog puts on the result screen when the coin revival dialog is
 * declined: it unblocks both actor groups and makes restart, return and revival touchable again.
 */
package com.bratevia.golorunner.gamelogic.hud;

import com.bratevia.golorunner.ui.Callback;

final class ButtonReset implements Callback
{
    final ResultScreen panel;

    ButtonReset(final ResultScreen resultScreen) {
        this.panel = resultScreen;
    }

    @Override
    public final void invoke() {
        this.panel.buttonGroup.blocked = false;
        this.panel.textGroup.blocked = false;
        this.panel.restartButton.touchable = true;
        this.panel.returnButton.touchable = true;
        this.panel.revivalButton.touchable = true;
    }
}
