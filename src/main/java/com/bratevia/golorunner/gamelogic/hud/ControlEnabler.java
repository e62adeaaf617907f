package com.bratevia.golorunner.gamelogic.hud;

import com.bratevia.golorunner.ui.Callback;

/**
 * Hides both dialog groups and shows the restart, return and revival buttons again. This is the
 * same state the low-gem branch of RevivalCallback2 sets.
 */
final class ControlEnabler implements Callback {
    final ResultScreen level;

    ControlEnabler(ResultScreen screen) {
        this.level = screen;
    }

    @Override
    public final void invoke() {
        this.level.buttonGroup.visible = false;
        this.level.textGroup.visible = false;
        this.level.restartButton.visible = true;
        this.level.returnButton.visible = true;
        this.level.revivalButton.visible = true;
    }
}
