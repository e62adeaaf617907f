/*
 * Animates short floating texts, each built as one parent sprite of base size 160 by 50 with a
 * single child sprite that carries the label, font atlas, color, alpha and glow. The two add
 * methods create such a sprite, append it to hurtTexts and pass the whole list to the ActorView.
 * update, called each frame, steps every text through its animation using the frame's delta time,
 * then removes finished ones and passes the shortened list to the view again. The list and the
 * view are the state these calls share.
 */
package com.bratevia.golorunner.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.bratevia.game.engine.sprite.Sprite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.UUID;

public final class HurtTextManager {
    private ActorView view = null;
    /**
     * Texts still animating; an entry leaves only when update finds it finished.
     */
    public ArrayList<Sprite> hurtTexts = new ArrayList();

    public HurtTextManager(ActorView view) {
        this.view = view;
    }

    // animState 0: grow and fade in, 1: hold for holdTime, 2: shrink, fade out and rise until finished
    public final void update() {
        // An empty list returns at once without touching the view.
        if (this.hurtTexts.size() > 0) {
            Iterator<Sprite> iterator = this.hurtTexts.iterator();

            while(true) {
                if (!iterator.hasNext()) {
                    // Removal runs in a second pass after every text has advanced, through the
                    // list iterator's own remove, which avoids the ConcurrentModificationException
                    // that removing from the list during the first loop would raise; a text that
                    // finishes this frame is removed in the same call.
                    ListIterator<Sprite> listIterator = this.hurtTexts.listIterator();

                    while(listIterator.hasNext()) {
                        Sprite item = listIterator.next();
                        if (item.finished) {
                            listIterator.remove();
                            // The view is refreshed after each removal, so several finished texts
                            // cause several setSprites calls.
                            this.view.setSprites(this.hurtTexts);
                        }
                    }

                    return;
                }

                Sprite text = iterator.next();
                // Both branches apply the same steps, so the animated flag does not change the
                // motion here.
                if (text.animated) {
                    if (text.animState == 0) {
                        // Alpha rises 4 per second and glow 8 per second, so from 0 both reach
                        // their caps of 1 and 2 after 0.25 s.
                        text.subSprites[0].alpha += 4.0F * Gdx.graphics.getDeltaTime();
                        text.subSprites[0].glow += 8.0F * Gdx.graphics.getDeltaTime();
                        if (text.subSprites[0].alpha >= 1.0F) {
                            text.subSprites[0].alpha = 1.0F;
                        }

                        if (text.subSprites[0].glow >= 2.0F) {
                            text.subSprites[0].glow = 2.0F;
                        }

                        // Width grows 400 per second from 160 to the cap of 240 (1.5 times) in 0.2
                        // s; height keeps the base ratio, 240 * 50 / 160 = 75.
                        text.width += 400.0F * Gdx.graphics.getDeltaTime();
                        text.height = text.width * text.baseHeight / text.baseWidth;
                        if (text.width >= text.baseWidth * 1.5D) {
                            text.width = text.baseWidth * 1.5F;
                            text.height = text.width * text.baseHeight / text.baseWidth;
                        }

                        // The clamps above make these exact equalities reachable; glow is not
                        // checked but reaches its cap at the same 0.25 s as alpha.
                        if (text.subSprites[0].alpha == 1.0F && text.width == text.baseWidth * 1.5F) {
                            text.animState = 1;
                            text.stateTimer = 0.0F;
                        }
                    } else if (text.animState == 1) {
                        // Holds for holdTime seconds of summed frame time before shrinking.
                        text.stateTimer += Gdx.graphics.getDeltaTime();
                        if (text.stateTimer >= text.holdTime) {
                            text.stateTimer = 0.0F;
                            text.animState = 2;
                        }
                    } else if (text.animState == 2) {
                        // From 1 and 2, alpha and glow both fall to 0 in 0.25 s.
                        text.subSprites[0].alpha -= 4.0F * Gdx.graphics.getDeltaTime();
                        text.subSprites[0].glow -= 8.0F * Gdx.graphics.getDeltaTime();
                        if (text.subSprites[0].alpha <= 0.0F) {
                            text.subSprites[0].alpha = 0.0F;
                        }

                        if (text.subSprites[0].glow <= 0.0F) {
                            text.subSprites[0].glow = 0.0F;
                        }

                        // Width shrinks 300 per second, taking about 0.27 s to go from 240 back to
                        // 160, so a text can finish before it is back to base size.
                        text.width -= 300.0F * Gdx.graphics.getDeltaTime();
                        text.height = text.width * text.baseHeight / text.baseWidth;
                        if (text.width <= text.baseWidth) {
                            text.width = text.baseWidth;
                            text.height = text.width * text.baseHeight / text.baseWidth;
                        }

                        // speedBoost grows by 5 per frame, not per second, so the rise speeds up
                        // faster at higher frame rates; at 60 frames per second the first frame
                        // moves y by 85 / 60, about 1.4, and the fifteenth by 155 / 60, about 2.6.
                        text.speedBoost += 5.0F;
                        text.y += (80.0F + text.speedBoost) * Gdx.graphics.getDeltaTime();
                        // Only the fade decides the end; width and y play no part in it.
                        if (text.subSprites[0].alpha == 0.0F && text.subSprites[0].glow == 0.0F) {
                            text.animState = 0;
                            text.speedBoost = 0.0F;
                            text.finished = true;
                        }
                    }
                } else if (text.animState == 0) {
                    text.subSprites[0].alpha += 4.0F * Gdx.graphics.getDeltaTime();
                    text.subSprites[0].glow += 8.0F * Gdx.graphics.getDeltaTime();
                    if (text.subSprites[0].alpha >= 1.0F) {
                        text.subSprites[0].alpha = 1.0F;
                    }

                    if (text.subSprites[0].glow >= 2.0F) {
                        text.subSprites[0].glow = 2.0F;
                    }

                    text.width += 400.0F * Gdx.graphics.getDeltaTime();
                    text.height = text.width * text.baseHeight / text.baseWidth;
                    if (text.width >= text.baseWidth * 1.5D) {
                        text.width = text.baseWidth * 1.5F;
                        text.height = text.width * text.baseHeight / text.baseWidth;
                    }

                    if (text.subSprites[0].alpha == 1.0F && text.width == text.baseWidth * 1.5F) {
                        text.animState = 1;
                        text.stateTimer = 0.0F;
                    }
                } else if (text.animState == 1) {
                    text.stateTimer += Gdx.graphics.getDeltaTime();
                    if (text.stateTimer >= text.holdTime) {
                        text.stateTimer = 0.0F;
                        text.animState = 2;
                    }
                } else if (text.animState == 2) {
                    text.subSprites[0].alpha -= 4.0F * Gdx.graphics.getDeltaTime();
                    text.subSprites[0].glow -= 8.0F * Gdx.graphics.getDeltaTime();
                    if (text.subSprites[0].alpha <= 0.0F) {
                        text.subSprites[0].alpha = 0.0F;
                    }

                    if (text.subSprites[0].glow <= 0.0F) {
                        text.subSprites[0].glow = 0.0F;
                    }

                    text.width -= 300.0F * Gdx.graphics.getDeltaTime();
                    text.height = text.width * text.baseHeight / text.baseWidth;
                    if (text.width <= text.baseWidth) {
                        text.width = text.baseWidth;
                        text.height = text.width * text.baseHeight / text.baseWidth;
                    }

                    text.speedBoost += 5.0F;
                    text.y += (80.0F + text.speedBoost) * Gdx.graphics.getDeltaTime();
                    if (text.subSprites[0].alpha == 0.0F && text.subSprites[0].glow == 0.0F) {
                        text.animState = 0;
                        text.speedBoost = 0.0F;
                        text.finished = true;
                    }
                }
            }
        }
    }

    /**
     * Starts at base size but invisible, with alpha and glow 0, so update begins it in state 0
     * fading in; the atlas name appends the index, e.g. fontSizeIndex 24 gives "ty_all24".
     * animated and holdTime are not set here.
     */
    public final void addHurtText(String text, int fontSizeIndex, Color textColor, float x, float y) {
        Sprite hurtText = new Sprite();
        // A random UUID keeps every text's name distinct.
        hurtText.name = "hurttext_" + UUID.randomUUID();
        hurtText.width = 160.0F;
        hurtText.height = 50.0F;
        hurtText.baseWidth = 160.0F;
        hurtText.baseHeight = 50.0F;
        hurtText.x = x;
        hurtText.y = y;
        Sprite[] subSprites = new Sprite[]{new Sprite()};
        subSprites[0].offsetX = 0.0F;
        subSprites[0].offsetY = 0.0F;
        subSprites[0].baseWidth = 160.0F;
        subSprites[0].baseHeight = 50.0F;
        subSprites[0].name = "hurt_sub";
        subSprites[0].label = text;
        subSprites[0].atlas = "ty_all" + fontSizeIndex;
        subSprites[0].color = textColor;
        subSprites[0].alpha = 0.0F;
        subSprites[0].glow = 0.0F;
        hurtText.subSprites = subSprites;
        this.hurtTexts.add(hurtText);
        this.view.setSprites(this.hurtTexts);
    }

    /**
     * Like addHurtText but with a named atlas, a 2-wide outline in borderColor, zero shadow
     * offsets, and the animated flag and holdTime chosen by the caller.
     */
    public final void addStyledHurtText(String text, String fontAtlas, Color textColor, Color borderColor, float x, float y, boolean animated, boolean clearAll, float holdTime) {
        Sprite hurtText = new Sprite();
        hurtText.name = "hurttext_" + UUID.randomUUID();
        hurtText.width = 160.0F;
        hurtText.height = 50.0F;
        hurtText.baseWidth = 160.0F;
        hurtText.baseHeight = 50.0F;
        hurtText.x = x;
        hurtText.y = y;
        Sprite[] subSprites = new Sprite[]{new Sprite()};
        subSprites[0].offsetX = 0.0F;
        subSprites[0].offsetY = 0.0F;
        subSprites[0].baseWidth = 160.0F;
        subSprites[0].baseHeight = 50.0F;
        subSprites[0].name = "hurt_sub";
        subSprites[0].label = text;
        subSprites[0].atlas = fontAtlas;
        subSprites[0].color = textColor;
        subSprites[0].alpha = 0.0F;
        subSprites[0].outlineColor = borderColor;
        subSprites[0].outlineWidth = 2.0F;
        subSprites[0].glow = 0.0F;
        hurtText.shadowX = 0.0F;
        hurtText.shadowY = 0.0F;
        hurtText.flipX = false;
        subSprites[0].shadowX = 0.0F;
        subSprites[0].shadowY = 0.0F;
        subSprites[0].flipX = false;
        hurtText.animated = animated;
        hurtText.holdTime = holdTime;
        hurtText.subSprites = subSprites;
        // clearAll drops every text still in the list, whatever its state, so only the new one
        // reaches the view.
        if (clearAll) {
            this.hurtTexts.clear();
        }

        this.hurtTexts.add(hurtText);
        this.view.setSprites(this.hurtTexts);
    }
}
