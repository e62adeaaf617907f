/*
 * Runs the animated start menu. The constructor loads the opening assets and gives the scene
 * manager a background layer and a button layer. initSprites then sets up six sprites in those
 * layers and applies the saved music, sound and vibration settings. Each update call advances the
 * title's grow-and-settle animation by one step. Once that finishes, each call instead pulses the
 * title light and the tap prompt and reacts to touches. Callers poll getButtonPressed to learn
 * that the screen was touched away from the left edge.
 */
package com.bratevia.golorunner.gamelogic.startui;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.input.InputEvent;
import com.bratevia.game.util.ColorUtil;
import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.gamescenes.scene.LogoScene;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.util.ActorGroup;
import com.bratevia.golorunner.util.GameUtils;

import java.util.Iterator;

public final class MenuLogic
{
    /**
     * Holds only bgSprite once initSprites has run.
     */
    private ActorGroup backgroundGroup = null;
    /**
     * Holds the five foreground sprites and is the group searched and dispatched to for touches.
     */
    private ActorGroup buttonGroup;
    private Sprite bgSprite;
    private Sprite titleSprite;
    private Sprite lightSprite;
    private Sprite tapSprite;
    private Sprite verSprite;
    private Sprite pkSprite;
    /**
     * Set by update for a down touch right of x = 100 after the title settles; nothing in this
     * class clears it.
     */
    private boolean buttonPressed;
    /**
     * False while the title animates; once the shrink branch sets it true nothing resets it, so
     * later calls only run the pulse and input logic.
     */
    private boolean titleDone;

    /**
     * Fields are nulled first and then assigned inside the try; an exception is printed rather
     * than thrown, leaving every field after the failing step null.
     */
    public MenuLogic()
    {
        backgroundGroup = null;
        buttonGroup = null;
        bgSprite = null;
        titleSprite = null;
        lightSprite = null;
        tapSprite = null;
        verSprite = null;
        pkSprite = null;
        titleDone = false;
        try
        {
            LogoScene.loadOpenAssets();
            SceneManager.getInstance().clear();
            SceneManager.getInstance().reset();
            backgroundGroup = new ActorGroup();
            buttonGroup = new ActorGroup();
            bgSprite = new Sprite();
            titleSprite = new Sprite();
            lightSprite = new Sprite();
            tapSprite = new Sprite();
            verSprite = new Sprite();
            pkSprite = new Sprite();
            SceneManager.getInstance().addLayer(backgroundGroup);
            SceneManager.getInstance().addLayer(buttonGroup);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Needs a constructor that completed, since it writes to the sprites and groups created there;
     * x = 480 is the horizontal centre used by the background and the tap text.
     */
    public final void initSprites()
        throws GameException
    {
        bgSprite.id = "bg_id";
        bgSprite.regionName = "open_openbg";
        bgSprite.width = 1140F;
        bgSprite.height = 640F;
        bgSprite.x = 480F;
        bgSprite.y = 320F;
        bgSprite.originX = 0.0F;
        bgSprite.originY = 0.0F;
        bgSprite.hidden = false;
        titleSprite.id = "title_id";
        titleSprite.regionName = "open_title";
        titleSprite.width = 139.40001F;
        titleSprite.height = 67F;
        titleSprite.x = 629F;
        titleSprite.y = 470F;
        titleSprite.originX = 0.0F;
        titleSprite.originY = 0.0F;
        titleSprite.hidden = false;
        lightSprite.id = "light_id";
        lightSprite.regionName = "open_titlelight";
        lightSprite.width = 84F;
        lightSprite.height = 53F;
        lightSprite.x = 612F;
        lightSprite.y = 508F;
        lightSprite.originX = 0F;
        lightSprite.originY = 0F;
        lightSprite.hidden = false;
        lightSprite.alpha = 1.0F;
        tapSprite.id = "tap_id";
        tapSprite.regionName = "ty_all36_cn";
        tapSprite.text = AppStrings.tapText;
        tapSprite.centered = false;
        // Centres the tap text on x = 480: a text 200 wide starts at 380.
        tapSprite.x = 480F - GameUtils.getTextWidth(tapSprite.regionName, tapSprite.text) / 2.0F;
        tapSprite.y = 80F;
        tapSprite.originX = 0.0F;
        tapSprite.originY = 0.0F;
        tapSprite.color = ColorUtil.toColor(-1L);
        tapSprite.hidden = false;
        // The prompt starts fully transparent and only fades in through update once the title has
        // settled.
        tapSprite.alpha = 0.0F;
        verSprite.id = "ver_id";
        verSprite.regionName = "ty_all26_cn";
        verSprite.text = AppStrings.versionText;
        // Right-aligns the version text 15 units left of x = 960, shifted right by the scene
        // manager's offset divided by its scale.
        verSprite.x = 960F - GameUtils.getTextWidth(verSprite.regionName, verSprite.text) - 15F + SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale();
        verSprite.y = 625F;
        verSprite.originX = 0.0F;
        verSprite.originY = 0.0F;
        verSprite.color = ColorUtil.toColor(-1L);
        verSprite.hidden = false;
        verSprite.centered = false;
        pkSprite.id = "pk_id";
        pkSprite.regionName = "open_pk";
        pkSprite.width = 120F;
        pkSprite.height = 48F;
        // Shifted left by the same offset/scale term that moves the version text right.
        pkSprite.x = 85F - SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale();
        pkSprite.y = 42F;
        pkSprite.originX = 0.0F;
        pkSprite.originY = 0.0F;
        pkSprite.hidden = false;
        pkSprite.additive = true;
        // The pk sprite is the one sprite marked touchable in this method.
        pkSprite.touchable = true;
        backgroundGroup.add(bgSprite);
        buttonGroup.add(titleSprite);
        buttonGroup.add(lightSprite);
        buttonGroup.add(tapSprite);
        buttonGroup.add(verSprite);
        buttonGroup.add(pkSprite);
        // Each setting is on when its key is missing.
        SharedPreferences sharedpreferences = GoloRunnerStart.instance.getSharedPreferences("gamesetting", Context.MODE_PRIVATE);
        boolean musicEnabled = sharedpreferences.getBoolean("music", true);
        boolean soundEnabled = sharedpreferences.getBoolean("sound", true);
        // Vibration goes to the static GameUtils flag, while music and sound are handed to
        // SoundEngine below.
        GameUtils.vibrateEnabled = sharedpreferences.getBoolean("vibrate", true);
        SoundEngine.getInstance().setMusicEnabled(musicEnabled);
        SoundEngine.getInstance().setSoundEnabled(soundEnabled);
    }

    /**
     * Advances every animation by one step per call; exceptions are printed and not rethrown, so a
     * failure ends only the current call.
     */
    public final void update(InputEvent inputEvent)
    {
        try
        {
            // The title grows past its final size, then shrinks back and settles
            if(!titleDone)
            {
                // Grow phase: from a zero velocity the width gains 6, 12, 18 and so on per call,
                // so from 139.4 it passes 725 on the 14th call (139.4 + 630 = 769.4) and is
                // clamped to 725.
                if(!titleSprite.reverse)
                {
                    titleSprite.velocity += 6F;
                    titleSprite.width += titleSprite.velocity;
                    if(titleSprite.width >= 725F)
                    {
                        titleSprite.width = 725F;
                        titleSprite.velocity = 0.0F;
                        titleSprite.reverse = true;
                        titleDone = false;
                    } else
                    {
                        titleDone = false;
                    }
                    // Title height and both light dimensions follow from the title width by fixed
                    // factors, so all of them scale together.
                    titleSprite.height = titleSprite.width * 0.48063126F;
                    lightSprite.width = titleSprite.width * 0.6025825F;
                    lightSprite.height = lightSprite.width * 0.63095236F;
                } else
                {
                    // Shrink phase starts from the zeroed velocity and accelerates by 4: 725 drops
                    // to 721, 713, 701, then 685 on the 4th call, which is clamped to 697 and ends
                    // the animation.
                    titleSprite.velocity += 4F;
                    titleSprite.width -= titleSprite.velocity;
                    titleSprite.height = titleSprite.width * 0.48063126F;
                    lightSprite.width = titleSprite.width * 0.6025825F;
                    lightSprite.height = lightSprite.width * 0.63095236F;
                    if(titleSprite.width <= 697F)
                    {
                        titleSprite.width = 697F;
                        titleSprite.reverse = false;
                        titleSprite.height = titleSprite.width * 0.48063126F;
                        lightSprite.width = titleSprite.width * 0.6025825F;
                        lightSprite.height = lightSprite.width * 0.63095236F;
                        titleDone = true;
                    } else
                    {
                        titleDone = false;
                    }
                }
            } else
            {
                // Light pulse: alpha falls 0.006 per call to the 0.5 floor, about 84 calls from
                // full, then climbs back by 0.007 per call.
                if(!lightSprite.reverse)
                {
                    lightSprite.alpha -= 0.006F;
                    if(lightSprite.alpha <= 0.5F)
                    {
                        // Clamping to exactly 0.5 is what lets the equality test below succeed and
                        // flip the direction.
                        lightSprite.alpha = 0.5F;
                    }
                    if(lightSprite.alpha == 0.5F)
                    {
                        lightSprite.reverse = true;
                    }
                } else
                {
                    lightSprite.alpha += 0.007F;
                    if(lightSprite.alpha >= 1.0F)
                    {
                        lightSprite.alpha = 1.0F;
                    }
                    if(lightSprite.alpha == 1.0F)
                    {
                        // At full brightness the light holds for 0.5 seconds of accumulated frame
                        // time before fading again.
                        lightSprite.timer += Gdx.graphics.getDeltaTime();
                        if(lightSprite.timer >= 0.5F)
                        {
                            lightSprite.timer = 0.0F;
                            lightSprite.reverse = false;
                        }
                    }
                }
                // The tap prompt blinks between 0 and 1 in steps of 0.028, about 36 calls in each
                // direction.
                if(!tapSprite.reverse)
                {
                    tapSprite.alpha -= 0.028F;
                    if(tapSprite.alpha <= 0.0F)
                    {
                        tapSprite.alpha = 0.0F;
                    }
                    if(tapSprite.alpha == 0.0F)
                    {
                        tapSprite.reverse = true;
                    }
                } else
                {
                    tapSprite.alpha += 0.028F;
                    if(tapSprite.alpha >= 1.0F)
                    {
                        tapSprite.alpha = 1.0F;
                    }
                    if(tapSprite.alpha == 1.0F)
                    {
                        tapSprite.reverse = false;
                    }
                }
                // Touches near the left edge only check the pk button; any other touch sets the pressed flag
                if(inputEvent != null && inputEvent.isDown)
                {
                    if(inputEvent.x <= 100)
                    {
                        // The loop stops at the first sprite under the touch whose id matches the
                        // pk sprite, so the sound plays once per touch.
                        for(Iterator<Sprite> iterator = buttonGroup.findAt(inputEvent.x, inputEvent.y).iterator(); iterator.hasNext();)
                        {
                            Sprite sprite = iterator.next();
                            if(sprite.id.equals(pkSprite.id))
                            {
                                SoundEngine.getInstance().playSound("sound_btn");
                                break;
                            }
                        }

                    } else
                    {
                        buttonPressed = true;
                    }
                }
                // Every event, including null ones and touches that are not down, is still passed
                // to the button group after the checks above.
                buttonGroup.dispatch(inputEvent);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reports the flag set in update; once true it stays true for this instance.
     */
    public final boolean getButtonPressed()
    {
        return buttonPressed;
    }
}
