/*
 * Runs the pause overlay: a dimmed backdrop, three stacked action buttons (continue, restart,
 * return) and a row of three settings toggles for music, sound and vibration. show() marks the
 * menu paused and clears any old restart request. It also reveals the action buttons, reloads the
 * toggle states from the "gamesetting" preferences and adds the group as a scene layer.
 * handleTouch() acts on touch-up events over the first sprite whose id matches one of the buttons.
 * Continue removes the layer; restart and return set a request flag. All three clear paused, and
 * the toggles change engine settings and persist them. Callers poll isPaused(),
 * consumeReturnRequest() and the isRestartRequested()/clearRestartRequest() pair to learn what the
 * player chose.
 */
package com.bratevia.golorunner.gamelogic.hud;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.input.InputEvent;
import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.gamelogic.stageconfig.StageConfig;
import com.bratevia.golorunner.util.ActorGroup;
import com.bratevia.golorunner.util.GameUtils;

import java.util.Iterator;

public final class PauseMenu {
    /**
     * The one layer holding every pause sprite; show() adds it and the continue button removes it.
     */
    private ActorGroup sprites;
    private Sprite background;
    private Sprite continueButton;
    private Sprite returnButton;
    private Sprite restartButton;
    private Sprite musicButton;
    private Sprite soundButton;
    private Sprite vibrateButton;
    /**
     * Set by the restart button; cleared by show(), clearRestartRequest() and the constructor.
     */
    private boolean restartRequested;
    /**
     * True from show() until continue, return or restart is pressed.
     */
    private boolean paused;
    /**
     * Set by the return button and cleared only by reading it through consumeReturnRequest(); it
     * starts false by Java's default field value.
     */
    private boolean returnRequested;

    /**
     * Exceptions during setup are printed and swallowed, as in the other HUD classes.
     */
    public PauseMenu() {
        this.sprites = null;
        this.background = null;
        this.continueButton = null;
        this.returnButton = null;
        this.restartButton = null;
        this.musicButton = null;
        this.soundButton = null;
        this.vibrateButton = null;
        this.restartRequested = false;
        this.paused = false;
        try {
            this.sprites = new ActorGroup();
            this.continueButton = new Sprite();
            this.returnButton = new Sprite();
            this.restartButton = new Sprite();
            this.musicButton = new Sprite();
            this.soundButton = new Sprite();
            this.vibrateButton = new Sprite();
            this.background = new Sprite();
            this.background.id = "dialog_bbg";
            this.background.texture = "ui_black";
            this.background.width = 1140;
            this.background.height = 640;
            this.background.x = 480;
            this.background.y = 320;
            this.background.originX = 0;
            this.background.originY = 0;
            // An alpha of 0.8 makes the black backdrop dim the game without fully hiding it.
            this.background.alpha = 0.8f;
            this.background.touchable = false;
            this.sprites.addActor(this.background);
            this.continueButton.id = "continue_id";
            this.continueButton.texture = "ui_continue";
            this.continueButton.width = 118;
            this.continueButton.height = 97;
            this.continueButton.x = 480;
            this.continueButton.y = 420;
            this.continueButton.originX = 0;
            this.continueButton.originY = 0;
            // The three action buttons start hidden and are only made visible by show(); the
            // toggles are visible from the start but appear only once the group is added as a
            // layer.
            this.continueButton.visible = false;
            this.continueButton.flipX = false;
            this.continueButton.touchable = true;
            this.restartButton.id = "restart_id";
            this.restartButton.texture = "ui_restart";
            this.restartButton.width = 118;
            this.restartButton.height = 97;
            this.restartButton.x = 480;
            this.restartButton.y = 300;
            this.restartButton.originX = 0;
            this.restartButton.originY = 0;
            this.restartButton.visible = false;
            this.restartButton.flipX = false;
            this.restartButton.touchable = true;
            this.returnButton.id = "return_id";
            this.returnButton.texture = "ui_return";
            this.returnButton.width = 118;
            this.returnButton.height = 97;
            this.returnButton.x = 480;
            this.returnButton.y = 180;
            this.returnButton.originX = 0;
            this.returnButton.originY = 0;
            this.returnButton.visible = false;
            this.returnButton.flipX = false;
            this.returnButton.touchable = true;
            this.musicButton.id = "music_id";
            this.musicButton.texture = "ui_music";
            this.musicButton.width = 100;
            this.musicButton.height = 100;
            // The toggles form a right-anchored row at y 80, 130 apart: vibrate at 630, music at
            // 760 and sound at 890, each shifted by the same extra-width offset.
            this.musicButton.x = 760 + SceneManager.getInstance().getExtraWidth() / SceneManager.getInstance().getScale();
            this.musicButton.y = 80;
            this.musicButton.originX = 0;
            this.musicButton.originY = 0;
            this.musicButton.visible = true;
            this.musicButton.flipX = false;
            this.musicButton.touchable = true;
            this.soundButton.id = "sound_id";
            this.soundButton.texture = "ui_sound";
            this.soundButton.width = 100;
            this.soundButton.height = 100;
            this.soundButton.x = 890 + SceneManager.getInstance().getExtraWidth() / SceneManager.getInstance().getScale();
            this.soundButton.y = 80;
            this.soundButton.originX = 0;
            this.soundButton.originY = 0;
            this.soundButton.visible = true;
            this.soundButton.flipX = false;
            this.soundButton.touchable = true;
            this.vibrateButton.id = "vibrate_id";
            this.vibrateButton.texture = "ui_vibrate";
            this.vibrateButton.width = 100;
            this.vibrateButton.height = 100;
            this.vibrateButton.x = 630 + SceneManager.getInstance().getExtraWidth() / SceneManager.getInstance().getScale();
            this.vibrateButton.y = 80;
            this.vibrateButton.originX = 0;
            this.vibrateButton.originY = 0;
            this.vibrateButton.visible = true;
            this.vibrateButton.flipX = false;
            this.vibrateButton.touchable = true;
            this.sprites.addActor(this.continueButton);
            this.sprites.addActor(this.restartButton);
            this.sprites.addActor(this.returnButton);
            this.sprites.addActor(this.musicButton);
            this.sprites.addActor(this.soundButton);
            this.sprites.addActor(this.vibrateButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void show() {
        try {
            // Clearing the flag here keeps a restart request left from an earlier pause from
            // carrying into this one; returnRequested is not reset here.
            this.restartRequested = false;
            this.paused = true;
            this.returnButton.visible = true;
            // The alpha is restored to 1 on each open because an earlier endless-mode open may
            // have left it at 0.
            this.restartButton.alpha = 1f;
            this.restartButton.visible = true;
            this.continueButton.visible = true;
            // While StageConfig.endless is set, restart is hidden and fully transparent. Return
            // stays visible and is refused in handleTouch instead.
            if(StageConfig.endless) {
                this.restartButton.alpha = 0f;
                this.restartButton.visible = false;
            }

            // Toggle states are reloaded from preferences on every open, and missing keys default to
            // on.
            SharedPreferences settings = GoloRunnerStart.app.getSharedPreferences("gamesetting", Context.MODE_PRIVATE);
            this.musicButton.checked = settings.getBoolean("music", true);
            this.soundButton.checked = settings.getBoolean("sound", true);
            this.vibrateButton.checked = settings.getBoolean("vibrate", true);
            // Each texture is chosen from the freshly loaded checked state, so the icon always
            // matches the stored preference.
            if(this.musicButton.checked) {
                this.musicButton.texture = "ui_music";
            }
            else {
                this.musicButton.texture = "ui_musicoff";
            }

            if(this.soundButton.checked) {
                this.soundButton.texture = "ui_sound";
            }
            else {
                this.soundButton.texture = "ui_soundoff";
            }

            if(this.vibrateButton.checked) {
                this.vibrateButton.texture = "ui_vibrate";
            }
            else {
                this.vibrateButton.texture = "ui_vibrateoff";
            }

            // After continue removes the layer, the next show() adds it again; the guard stops it
            // from being added twice.
            if(!SceneManager.getInstance().containsLayer(this.sprites)) {
                SceneManager.getInstance().addLayer(this.sprites);
            }
        }
        catch(GameException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only touch-up events are matched against buttons. The loop stops at the first sprite under
     * the point whose id matches a button, and sprites with other ids, such as the backdrop, are
     * passed over. Every event, including null or non-up ones, still reaches sprites.handleInput,
     * and any exception is printed.
     */
    public final void handleTouch(InputEvent touchEvent) {
        Iterator<Sprite> iterator;
        try {
            if (touchEvent != null && touchEvent.isUp) {
                iterator = this.sprites.getActorsAt(touchEvent.x, touchEvent.y).iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    Sprite buttonSprite = iterator.next();
                    // Buttons are told apart by id string, so ids must stay unique within this
                    // group.
                    if (buttonSprite.id.equals(this.continueButton.id)) {
                        SoundEngine.getInstance().playSound("sound_btn");
                        // Only continue takes the layer out of the scene; clearing paused lets
                        // TouchControls stop passing touches here.
                        if (SceneManager.getInstance().containsLayer(this.sprites)) {
                            SceneManager.getInstance().removeLayer(this.sprites);
                        }
                        this.paused = false;
                        break;
                    }
                    else if (buttonSprite.id.equals(this.returnButton.id)) {
                        SoundEngine.getInstance().playSound("sound_btn");
                        // In endless mode, return shows a toast and does nothing else, so the game
                        // stays paused.
                        if (StageConfig.endless) {
                            GameUtils.showToast(AppStrings.returnBlockedText, GoloRunnerStart.app);
                            break;
                        }
                        // Return and restart leave the layer in place and only raise a flag and
                        // clear paused for the caller to act on.
                        this.returnRequested = true;
                        this.paused = false;
                        break;
                    }
                    else if (buttonSprite.id.equals(this.restartButton.id)) {
                        SoundEngine.getInstance().playSound("sound_btn");
                        this.restartRequested = true;
                        this.paused = false;
                        break;
                    }
                    else if (buttonSprite.id.equals(this.musicButton.id)) {
                        // Turning music on resumes the current track if one exists and otherwise
                        // starts music_bg1; turning it off pauses playback. Each change is written
                        // with commit(), which saves it synchronously.
                        if (!buttonSprite.checked) {
                            buttonSprite.checked = true;
                            SoundEngine.getInstance().setMusicEnabled(true);
                            if (SoundEngine.getInstance().getCurrentMusic() != null) {
                                SoundEngine.getInstance().resumeMusic();
                            } else {
                                SoundEngine.getInstance().playMusic("music_bg1");
                            }
                            GoloRunnerStart.app.getSharedPreferences("gamesetting", Context.MODE_PRIVATE).edit().putBoolean("music", true).commit();
                            this.musicButton.texture = "ui_music";
                        } else {
                            buttonSprite.checked = false;
                            SoundEngine.getInstance().setMusicEnabled(false);
                            SoundEngine.getInstance().pauseMusic();
                            GoloRunnerStart.app.getSharedPreferences("gamesetting", Context.MODE_PRIVATE).edit().putBoolean("music", false).commit();
                            this.musicButton.texture = "ui_musicoff";
                        }
                        // The click sound is played after the toggle state has changed, as in the
                        // other two toggles.
                        SoundEngine.getInstance().playSound("sound_btn");
                        break;
                    }
                    else if (buttonSprite.id.equals(this.soundButton.id)) {
                        if (!buttonSprite.checked) {
                            buttonSprite.checked = true;
                            SoundEngine.getInstance().setSoundEnabled(true);
                            GoloRunnerStart.app.getSharedPreferences("gamesetting", Context.MODE_PRIVATE).edit().putBoolean("sound", true).commit();
                            this.soundButton.texture = "ui_sound";
                        } else {
                            buttonSprite.checked = false;
                            SoundEngine.getInstance().setSoundEnabled(false);
                            GoloRunnerStart.app.getSharedPreferences("gamesetting", Context.MODE_PRIVATE).edit().putBoolean("sound", false).commit();
                            this.soundButton.texture = "ui_soundoff";
                        }
                        SoundEngine.getInstance().playSound("sound_btn");
                        break;
                    }
                    else if (buttonSprite.id.equals(this.vibrateButton.id)) {
                        if (!buttonSprite.checked) {
                            buttonSprite.checked = true;
                            // Vibration has no engine call; it is the static
                            // GameUtils.vibrateEnabled flag that this toggle flips.
                            GameUtils.vibrateEnabled = true;
                            GoloRunnerStart.app.getSharedPreferences("gamesetting", Context.MODE_PRIVATE).edit().putBoolean("vibrate", true).commit();
                            this.vibrateButton.texture = "ui_vibrate";
                        } else {
                            buttonSprite.checked = false;
                            GameUtils.vibrateEnabled = false;
                            GoloRunnerStart.app.getSharedPreferences("gamesetting", Context.MODE_PRIVATE).edit().putBoolean("vibrate", false).commit();
                            this.vibrateButton.texture = "ui_vibrateoff";
                        }
                        SoundEngine.getInstance().playSound("sound_btn");
                        break;
                    }
                }
            }
            // Runs for every event, whether or not a button was matched above.
            this.sprites.handleInput(touchEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean isPaused() {
        return this.paused;
    }

    /**
     * Reads and clears the flag in one call, so each return press is reported as true exactly
     * once.
     */
    public final boolean consumeReturnRequest() {
        boolean requested = this.returnRequested;
        this.returnRequested = false;
        return requested;
    }

    /**
     * Unlike return, restart is read and cleared in two steps;
     * TouchControls.consumeRestartRequest() joins them.
     */
    public final boolean isRestartRequested() {
        return this.restartRequested;
    }

    public final void clearRestartRequest() {
        this.restartRequested = false;
    }
}
