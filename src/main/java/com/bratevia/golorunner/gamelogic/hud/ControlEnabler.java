package com.bratevia.golorunner.gamelogic.hud;

import com.bratevia.golorunner.ui.Callback;

/**
 * Unblocks both dialog groups and makes the restart, return and revival buttons respond again. This is the
 * same state the low-gem branch of GemRevivalCallback sets.
 */
final class ControlEnabler implements Callback {
    final ResultScreen level;

    ControlEnabler(ResultScreen screen) {
        this.level = screen;
    }

    @Override
    public final void invoke() {
        this.level.buttonGroup.blocked = false;
        this.level.textGroup.blocked = false;
        this.level.restartButton.touchable = true;
        this.level.returnButton.touchable = true;
        this.level.revivalButton.touchable = true;
    }
}
