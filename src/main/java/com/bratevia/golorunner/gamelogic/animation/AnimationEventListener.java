/*
 * Turns the hero's Spine animation callbacks into hero state changes and sounds. When an animation
 * completes while track 0 shows "knees", the hero is marked sunk and the level ended. A "hit"
 * event's integer value opens or closes the owner's attack window. Opening it also plays a sound
 * picked by the static role index and, for some weapons, a second effect sound.
 */
package com.bratevia.golorunner.gamelogic.animation;

import com.esotericsoftware.spine.AnimationState.AnimationStateAdapter;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.Event;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.sound.SoundEngine;

final class AnimationEventListener extends AnimationStateAdapter {

    final HeroController owner;

    AnimationEventListener(HeroController owner) {
        this.owner = owner;
    }

    @Override
    public final void complete(TrackEntry entry) {
        // Runs for any completed entry but reacts only when track 0 currently holds the "knees"
        // animation; the null checks skip an empty track or an entry with no animation.
        if (owner.heroSprite.animationState.getCurrent(0) != null && owner.heroSprite.animationState.getCurrent(0).getAnimation() != null && owner.heroSprite.animationState.getCurrent(0).getAnimation().getName().equals("knees")) {
            owner.markSunk();
            owner.markLevelEnded();
        }
    }

    @Override
    public final void event(TrackEntry entry, Event event) {
        if (event.getData().getName().equals("hit")) {
            // Value 1 opens the attack window and value 0 closes it; any other value leaves
            // attackReady unchanged.
            if (event.getInt() == 1) {
                owner.attackReady = true;



                //处理攻击的音效
                try {
                    // Role indices 0, 1 and 2 each have their own attack sound; any other index
                    // plays nothing.
                    if (HeroController.roleIndex == 0) {
                        SoundEngine.getInstance().playSound("sound_woosh");
                    } else if (HeroController.roleIndex == 1) {
                        SoundEngine.getInstance().playSound("sound_magic");

                    } else if (HeroController.roleIndex == 2) {
                        SoundEngine.getInstance().playSound("sound_gun");
                    }
                } catch (GameException exc) {
                    exc.printStackTrace();
                }

                try {
                    // The effect sound needs a weapon with a positive extra-effect rate and an
                    // attack variant above 1; effect types other than 2, 3 and 4 play nothing.
                    if (owner.weapon != null && owner.weapon.ExraEffectRate > 0 && owner.attackVariant > 1) {
                        if (owner.weapon.ExtraEffectTyp == 2) {
                            SoundEngine.getInstance().playSound("sound_fire");
                        } else if (owner.weapon.ExtraEffectTyp == 4) {
                            SoundEngine.getInstance().playSound("sound_electric");

                        } else if (owner.weapon.ExtraEffectTyp == 3) {
                            SoundEngine.getInstance().playSound("sound_water");
                        }
                    }
                } catch (final Exception exc) {
                }
            } else if (event.getInt() == 0) {
                owner.attackReady = false;
            }
        }
    }
}
