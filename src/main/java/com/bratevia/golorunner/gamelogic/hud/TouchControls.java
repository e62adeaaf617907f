/*
 * Manages the in-game control layer, made of attack, jump and pause buttons, and owns the
 * PauseMenu that the pause button opens. show() adds the button group to the scene once.
 * handleTouch() opens the menu on a touch-up over the pause button and passes every event to the
 * button group. While the menu reports paused, it also forwards the event to the menu. The attack
 * and jump buttons get no handling here; callers reach them through the getters. Restart and
 * return requests from the menu pass up through the consume methods.
 */
package com.bratevia.golorunner.gamelogic.hud;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.input.InputEvent;
import com.bratevia.golorunner.util.ActorGroup;

import java.util.Iterator;

public final class TouchControls {
    private ActorGroup controlButtons;
    private Sprite attackButton;
    private Sprite jumpButton;
    private Sprite pauseButton;
    private PauseMenu pauseMenu;

    public TouchControls() {
        this.controlButtons = null;
        this.attackButton = null;
        this.jumpButton = null;
        this.pauseButton = null;
        this.pauseMenu = null;
        try {
            this.controlButtons = new ActorGroup();
            this.attackButton = new Sprite();
            this.jumpButton = new Sprite();
            this.pauseButton = new Sprite();
            this.attackButton.id = "left_id";
            this.attackButton.texture = "ui_atkbtn";
            this.attackButton.width = 135;
            this.attackButton.height = 135;
            // Attack is anchored to the left edge, so the offset is subtracted; jump and pause are
            // anchored right and add it.
            this.attackButton.x = 100 - SceneManager.getInstance().getExtraWidth() / SceneManager.getInstance().getScale();
            this.attackButton.y = 90;
            this.attackButton.originX = 0;
            this.attackButton.originY = 0;
            this.attackButton.visible = true;
            this.attackButton.flipX = false;
            this.attackButton.touchable = true;
            // At 0.7 alpha the large action buttons stay partly see-through over the game.
            this.attackButton.alpha = 0.7f;
            this.jumpButton.id = "right_id";
            this.jumpButton.texture = "ui_jumpbtn";
            this.jumpButton.width = 135;
            this.jumpButton.height = 135;
            this.jumpButton.x = 860 + SceneManager.getInstance().getExtraWidth() / SceneManager.getInstance().getScale();
            this.jumpButton.y = 90;
            this.jumpButton.originX = 0;
            this.jumpButton.originY = 0;
            this.jumpButton.visible = true;
            this.jumpButton.flipX = false;
            this.jumpButton.touchable = true;
            this.jumpButton.alpha = 0.7f;
            this.pauseButton.id = "pause_id";
            this.pauseButton.texture = "ui_pause";
            this.pauseButton.width = 48;
            this.pauseButton.height = 45;
            this.pauseButton.x = 920 + SceneManager.getInstance().getExtraWidth() / SceneManager.getInstance().getScale();
            this.pauseButton.y = 538;
            this.pauseButton.originX = 0;
            this.pauseButton.originY = 0;
            this.pauseButton.visible = true;
            this.pauseButton.flipX = false;
            this.pauseButton.touchable = true;
            this.controlButtons.addActor(this.attackButton);
            this.controlButtons.addActor(this.jumpButton);
            this.controlButtons.addActor(this.pauseButton);
            // The menu is built along with the controls, but its layer enters the scene only when
            // it is shown.
            this.pauseMenu = new PauseMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void show() {
        try {
            if (!SceneManager.getInstance().containsLayer(this.controlButtons)) {
                SceneManager.getInstance().addLayer(this.controlButtons);
            }
        } catch(GameException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the sound call is guarded here, so any other exception reaches the caller.
     */
    public final void handleTouch(InputEvent inputEvent) {
            if(inputEvent != null && inputEvent.isUp) {
                Iterator<Sprite> iterator = this.controlButtons.getActorsAt(inputEvent.x, inputEvent.y).iterator();
                while(true) {
                    if(!iterator.hasNext()) {
                        break;
                    }
                    if(iterator.next().id.equals(this.pauseButton.id)) {
                        try {
                            SoundEngine.getInstance().playSound("sound_btn");
                        }
                        catch(GameException e) {
                            e.printStackTrace();
                        }

                        this.pauseMenu.show();
                        break;
                    }
                }
            }
            this.controlButtons.handleInput(inputEvent);
            // The paused check runs after the pause button may have just opened the menu, so that
            // same up event is also handed to the menu.
            if(this.pauseMenu.isPaused()) {
                this.pauseMenu.handleTouch(inputEvent);
            }
    }

    /**
     * Opens the menu directly, without the click sound that a press on the pause button plays.
     */
    public final void openPauseMenu() {
        this.pauseMenu.show();
    }

    public final boolean isPaused() {
        return this.pauseMenu.isPaused();
    }

    /**
     * Alias for show().
     */
    public final void addToScreen() { show(); }

    /**
     * Alias for isPaused().
     */
    public final boolean isPauseMenuActive() { return isPaused(); }

    /**
     * Alias for openPauseMenu().
     */
    public final void showPauseMenu() { openPauseMenu(); }

    /**
     * Reads and clears the menu's restart flag, so each restart press is reported as true once.
     */
    public final boolean consumeRestartRequest() {
        boolean requested = this.pauseMenu.isRestartRequested();
        if(requested) {
            this.pauseMenu.clearRestartRequest();
        }

        return requested;
    }

    /**
     * Delegates directly, since the menu already reads and clears the return flag in one step.
     */
    public final boolean consumeReturnRequest() {
        return this.pauseMenu.consumeReturnRequest();
    }

    /**
     * Returns the sprite instance held in the layer, so callers see its live state.
     */
    public final Sprite getAttackButton() {
        return this.attackButton;
    }

    public final Sprite getJumpButton() {
        return this.jumpButton;
    }
}
