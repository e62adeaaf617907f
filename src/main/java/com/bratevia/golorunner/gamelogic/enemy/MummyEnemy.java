/*
 * Mummy enemy driven by a Spine skeleton: the constructor loads the "mummy" atlas and skeleton and
 * attaches a MummyListener, which turns "hit" events into hitActive and sets active to false when
 * the die animation completes. takeHit subtracts damage, then either starts a knockback push
 * (hurt) or, on the killing hit, a death push (dying), and swaps animation, sound, camera shake
 * and vibration. startAttack plays the attack only once attackCooldown has run out. update is
 * meant to run once per frame: it counts the cooldown down, advances whichever push is running by
 * one step, and, for attackType 2 after randomizeMovement, drifts the enemy around baseX.
 */
package com.bratevia.golorunner.gamelogic.enemy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.exception.GameException;
import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.util.GameUtils;

public final class MummyEnemy extends Enemy {
	/**
	 * Length of the current push in update calls, set by takeHit; advanceJump stops once jumpTimer
	 * reaches it, or 1.5 times it after a critical hit.
	 */
	private int jumpLength;
	/**
	 * Seconds left before startAttack may fire again; an attack sets it to attackInterval and
	 * update counts it down to no lower than 0.
	 */
	private float attackCooldown;
    /**
     * True while the push after a surviving hit runs; dying is the same for the push after the
     * killing hit.
     */
    private boolean hurt;
    private boolean dying;
    /**
     * Package-private so MummyListener can set and clear it from the animation's "hit" events.
     */
    boolean hitActive;
    /**
     * Set once health reaches 0 and never cleared here, so every later takeHit and startAttack
     * returns at once.
     */
    private boolean dead;
    private boolean critical;
    /**
     * Makes randomizeMovement draw direction and step only once; update drifts only after that
     * draw.
     */
    private boolean movementInitialized = false;
    private int hitCount = 0;
    private float spineScale;

    public MummyEnemy(final float scalef) {
        try {
            this.scale = scalef;
            // The loader scale is 0.38 times the spawn scale, e.g. scalef 2 loads bones at 0.76.
            this.spineScale = 0.38f;
            final TextureAtlas atlas = AssetManager.getInstance().getAtlas("mummy");
            AssetManager.getInstance().markUsed("mummy");
            this.skeletonLoader = new SkeletonJson(atlas);
            this.skeletonLoader.setScale(this.spineScale * this.scale);
            final SkeletonData skeletonData = this.skeletonLoader.readSkeletonData(HeroController.skeletonFile("mummy"));
            this.skeleton = new Skeleton(skeletonData);
            final AnimationStateData animationStateData = new AnimationStateData(skeletonData);
            this.animationState = new AnimationState(animationStateData);
            this.animationState.addListener(new MummyListener(this));
            this.skin = this.skeleton;
            this.animation = this.animationState;
        }
        catch (Exception e) {
            // Any loading failure is printed and the constructor still returns, leaving fields not
            // yet assigned as they were.
            e.printStackTrace();
        }
    }
    
    // Pushes the enemy back a growing step each frame; true once the push has run its length.
    private boolean advanceJump(final boolean deathPush) {
        // Example for a hurt push with jumpLength 3 and no critical: calls move posX by 4, 5 and 6
        // (15 in all) and the third returns true; with jumpLength 0 the first call still moves and
        // returns true.
        if (!deathPush) {
            this.jumpTimer += 1.0f;
            this.posX += 3.0f + this.jumpTimer;
            if (this.jumpTimer < (this.critical ? (this.jumpLength * 1.5f) : this.jumpLength)) {
                return false;
            }
        }
        else {
            // The death push starts 2 units farther per call than the hurt push, with the same
            // limit.
            this.jumpTimer += 1.0f;
            this.posX += 5.0f + this.jumpTimer;
            if (this.jumpTimer < (this.critical ? (this.jumpLength * 1.5f) : this.jumpLength)) {
                return false;
            }
        }
        return true;
    }
    
    @Override
	public final int getHitCount() {
        return this.hitCount;
    }
    
    @Override
	public final boolean takeHit(final int damage, final boolean criticalHit, final int combo, final int knockback) {
        // Hits on a dead mummy change nothing and report no kill.
        if (this.dead) {
            return false;
        }
        
        this.critical = criticalHit;
        // Armor shortens the push: armor 50 and knockback 8 give 150*8/200 = 6 calls; the product
        // is an int before the float division.
        this.jumpLength = Math.round((200 - this.armor) * knockback / 200.0f);
        ++this.hitCount;
        this.health -= damage;
        
        if (this.health <= 0) {
            this.dead = true;
        }
        // Resetting bones and slots to the setup pose drops keys left by the previous animation
        // before setAnimation replaces it.
        this.skeleton.setBonesToSetupPose();
        this.skeleton.setSlotsToSetupPose();
        
        // The killing hit turns off collisions and plays die once, with nothing queued after it,
        // so the listener sees die as current when it completes.
        if (this.dead) {
            this.jumpTimer = 0.0f;
            this.hurt = false;
            this.dying = true;
            this.collidable = false;
            this.animationState.setAnimation(0, "die", false);
            
            try {
                SoundEngine.getInstance().stopSound("sound_mummyatk");
                SoundEngine.getInstance().playSound("sound_mummydie");
            }
            catch (GameException e1) {
                e1.printStackTrace();
            }
            
            try {
                // Shake and vibration are skipped while the camera is already shaking.
                if (!SceneManager.getInstance().getCamera().isShaking()) {
                    if (criticalHit) {
                        SceneManager.getInstance().getCamera().shake(8.0f, 2);
                    }
                    else {
                        SceneManager.getInstance().getCamera().shake(7.0f, 2);
                    }
                    GameUtils.vibrate(GoloRunnerStart.platform, 30L);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            
            // true only for the hit that kills; survivors and already dead mummies return false.
            return true;
        }
        
        // Restarts the knockback push from zero even if one was still running.
        this.jumpTimer = 0.0f;
        this.hurt = true;
        this.animationState.setAnimation(0, "hurt", false);
        
        try {
            SoundEngine.getInstance().stopSound("sound_mummyatk");
            if (criticalHit) {
                SoundEngine.getInstance().playSound("sound_ctchit");
            }
            else {
                SoundEngine.getInstance().playSound("sound_hit3");
            }
        }
        catch (GameException e2) {
            e2.printStackTrace();
        }
        
        // Once hurt finishes, the loop for this attack style follows: types 1 and 2 loop jump,
        // type 3 loops atk, other types queue nothing.
        if (this.attackType == 1) {
            this.animationState.addAnimation(0, "jump", true, 0.0f);
        }
        else if (this.attackType == 2) {
            this.animationState.addAnimation(0, "jump", true, 0.0f);
        }
        else if (this.attackType == 3) {
            this.animationState.addAnimation(0, "atk", true, 0.0f);
        }
        
        try {
            if (!SceneManager.getInstance().getCamera().isShaking()) {
                if (criticalHit) {
                    // A combo above 1 shakes with 2 instead of 1; vibration is 30 for a critical,
                    // otherwise 20 within a combo and 15 alone.
                    SceneManager.getInstance().getCamera().shake(8.0f, (combo > 1) ? 2 : 1);
                    GameUtils.vibrate(GoloRunnerStart.platform, 30L);
                }
                else {
                    SceneManager.getInstance().getCamera().shake(6.0f, (combo > 1) ? 2 : 1);
                    if (combo > 1) {
                        GameUtils.vibrate(GoloRunnerStart.platform, 20L);
                    }
                    else {
                        GameUtils.vibrate(GoloRunnerStart.platform, 15L);
                    }
                }
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
        
        return false;
    }
    
    @Override
	public final void startAttack() {
        if (this.dead) {
            return;
        }
        
        // Calls during the cooldown are ignored, so a caller can try every frame.
        if (this.attackCooldown > 0.0f) {
            return;
        }
        this.skeleton.setBonesToSetupPose();
        this.skeleton.setSlotsToSetupPose();
        this.animationState.setAnimation(0, "atk", false);
        
        try {
            SoundEngine.getInstance().playSound("sound_mummyatk");
        }
        catch (GameException e) {
            e.printStackTrace();
        }
        
        if (this.attackType == 1) {
            this.animationState.addAnimation(0, "jump", true, 0.0f);
        }
        else if (this.attackType == 2) {
            this.animationState.addAnimation(0, "jump", true, 0.0f);
        }
        else if (this.attackType == 3) {
            this.animationState.addAnimation(0, "atk", true, 0.0f);
        }
        
        // The cooldown starts when the attack starts, not when its animation ends.
        this.attackCooldown = this.attackInterval;
    }
    
    @Override
	public final boolean isHitActive() {
        return this.hitActive;
    }
    
    @Override
	public final boolean isDead() {
        return this.dead;
    }
    
    @Override
	public final void clearHitActive() {
        this.hitActive = false;
    }
    
    @Override
	public final void randomizeMovement() {
        if (!this.movementInitialized) {
            this.movementInitialized = true;
            if (this.movementInitialized) {
                // round(random*99+1) gives 1 to 100, and 30 or more (random at least 28.5/99,
                // about 71 of every 100 draws) means moving left.
                this.movingLeft = (Math.round(Math.random() * 99.0 + 1.0) >= 30L);
                // Step per update call, from 0 up to but not including 0.5; update does not scale
                // it by frame time.
                this.moveStep = (float)(Math.random() * 0.5);
            }
        }
    }
    
    @Override
	public final void update() {
        float rawDelta = Gdx.graphics.getDeltaTime();
        // Frame time is capped at 0.05 s, so a 0.2 s hitch takes only 0.05 off the cooldown.
        if (rawDelta > 0.05f) {
            rawDelta = 0.05f;
        }
        this.attackCooldown -= rawDelta;
        
        if (this.attackCooldown <= 0.0f) {
            this.attackCooldown = 0.0f;
        }
        
        if (this.hurt) {
            if (this.advanceJump(false)) {
                this.hurt = false;
            }
        }
        
        // The killing hit clears hurt before setting dying, so both pushes never run in the same
        // call.
        if (this.dying) {
            if (this.advanceJump(true)) {
                this.dying = false;
            }
        }
        
        // Walking enemies drift within 200 units of their base position.
        if (this.attackType == 2 && this.movementInitialized) {
            if (this.movingLeft) {
                this.posX -= this.moveStep;
                if (this.posX <= this.baseX - 200.0f) {
                    this.posX = this.baseX - 200.0f;
                }
            }
            else if (this.posX < this.baseX + 200.0f) {
                this.posX += this.moveStep;
            }
        }
    }
    
    @Override
    public final String getDisplayName() {
        // Appends a suffix chosen by the number of tags GameUtils.getTags returns; null, no tags
        // or more than 4 leave the base text.
        String desc = AppStrings.mummyInfo;
        final String[] tags = GameUtils.getTags(this);
        
        if (tags != null) {
            final int tagLen = tags.length;
            
            if (tagLen == 1) {
                desc = desc + AppStrings.mummyInfoOneTag;
            }
            else if (tagLen == 2) {
                desc = desc + AppStrings.mummyInfoTwoTags;
            }
            else if (tagLen == 3) {
                desc = desc + AppStrings.mummyInfoThreeTags;
            }
            else if (tagLen == 4) {
                desc = desc + AppStrings.mummyInfoFourTags;
            }
        }
        
        return desc;
    }
}
