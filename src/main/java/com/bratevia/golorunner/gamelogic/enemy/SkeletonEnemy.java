/*
 * Skeleton enemy driven by a Spine skeleton loaded from the "kulou" atlas, with a 0.2 s crossfade
 * from walk into weapon_attack; a SkeletonListener turns "hit" events into hitActive. takeHit
 * lowers health and starts either a knockback push or, on the killing hit, a longer death push
 * with the "broken" animation; a hit during weapon_attack also resets the attack cooldown. Sounds
 * depend on the skeleton's current skin name. update runs once per frame to count down the
 * cooldown, step any push and, for attackType 2 after randomizeMovement, drift the enemy within
 * 200 of baseX.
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

public final class SkeletonEnemy extends Enemy {
	/**
	 * Push length in update calls; advanceJump ends the push once jumpTimer reaches it, or 1.5
	 * times it when critical is set.
	 */
	private int jumpLength;
	private float attackCooldown;
    private boolean hurt;
    private boolean dying;
    /**
     * Package-private so SkeletonListener can set and clear it.
     */
    boolean hitActive;
    private boolean dead;
    private boolean critical;
    /**
     * Lets randomizeMovement draw only once; update drifts only after that draw.
     */
    private boolean movementInitialized = false;
    private int hitCount = 0;
    private float spineScale;

    public SkeletonEnemy(final float scalef) {
        try {
            this.scale = scalef;
            // The loader scale is 0.5 times the spawn scale, e.g. scalef 1.5 gives 0.75.
            this.spineScale = 0.5f;
            final TextureAtlas atlas = AssetManager.getInstance().getAtlas("kulou");
            AssetManager.getInstance().markUsed("kulou");
            this.skeletonLoader = new SkeletonJson(atlas);
            this.skeletonLoader.setScale(this.spineScale * this.scale);
            final SkeletonData skeletonData = this.skeletonLoader.readSkeletonData(HeroController.skeletonFile("kulou"));
            this.skeleton = new Skeleton(skeletonData);
            final AnimationStateData animationStateData = new AnimationStateData(skeletonData);
            // Blends walk into weapon_attack over 0.2 s instead of cutting straight to it.
            animationStateData.setMix("walk", "weapon_attack", 0.2f);
            this.animationState = new AnimationState(animationStateData);
            // Starts with no animation on any track until takeHit or startAttack sets one.
            this.animationState.clearTracks();
            this.animationState.addListener(new SkeletonListener(this));
            this.skin = this.skeleton;
            this.animation = this.animationState;
        }
        catch (Exception e) {
            // A loading failure is printed and construction still finishes, with fields not yet
            // assigned left as they were.
            e.printStackTrace();
        }
    }
    
    // Pushes the enemy back a growing step each frame; true once the push has run its length.
    private boolean advanceJump(final boolean deathPush) {
        if (!deathPush) {
            this.jumpTimer += 1.0f;
            this.posX += 3.0f + this.jumpTimer;
            if (this.jumpTimer < (this.critical ? (this.jumpLength * 1.5f) : this.jumpLength)) {
                return false;
            }
        }
        else {
            this.jumpTimer += 1.0f;
            // Example for a death push with jumpLength 2 and critical set: the limit is 3, calls
            // move posX by 6, 7 and 8, and the third returns true.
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
        if (this.dead) {
            return false;
        }
        // Set before the dead check, but a kill overwrites it with true below.
        this.critical = criticalHit;
        ++this.hitCount;
        this.health -= damage;
        
        if (this.health <= 0) {
            this.dead = true;
        }
        
        if (this.dead) {
            // A kill ignores armor and forces critical: knockback 4 gives jumpLength 6, so the
            // death push runs 9 calls.
            this.jumpLength = knockback + 2;
            this.critical = true;
        }
        else {
            // A surviving hit scales by armor out of 220: armor 0 and knockback 5 give 5 calls,
            // armor 110 and knockback 4 give 2.
            this.jumpLength = Math.round((220 - this.armor) * knockback / 220.0f);
        }
        // Returns bones and slots to the setup pose so keys from the previous animation don't
        // linger into the new one.
        this.skeleton.setBonesToSetupPose();
        this.skeleton.setSlotsToSetupPose();
        
        if (this.dead) {
            this.jumpTimer = 0.0f;
            this.hurt = false;
            this.dying = true;
            this.collidable = false;
            // broken plays once with nothing queued after it; collidable is cleared so the broken
            // skeleton no longer collides.
            this.animationState.setAnimation(0, "broken", false);
            
            try {
                // Both attack sounds are stopped, since which one is playing depends on the skin.
                SoundEngine.getInstance().stopSound("sound_skullatk");
                SoundEngine.getInstance().stopSound("sound_skullatk2");
                SoundEngine.getInstance().playSound("sound_skulldead");
            }
            catch (GameException e3) {
                e3.printStackTrace();
            }
            
            try {
                // Shake and vibration only start while the camera is not already shaking.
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
            catch (Exception e) {
                e.printStackTrace();
            }
            
            return true;
        }
        this.jumpTimer = 0.0f;
        this.hurt = true;
        
        // Read before setAnimation replaces the current entry; an attack cut short by a hit sets
        // the cooldown to interval squared halved, e.g. 2 gives 2 and 1 gives 0.5.
        if (this.animationState.getCurrent(0) != null && this.animationState.getCurrent(0).getAnimation() != null && this.animationState.getCurrent(0).getAnimation().getName().equals("weapon_attack")) {
            this.attackCooldown = this.attackInterval * (this.attackInterval * 0.5f);
        }
        
        this.animationState.setAnimation(0, "hurt", false);
        
        try {
            SoundEngine.getInstance().stopSound("sound_skullatk");
            SoundEngine.getInstance().stopSound("sound_skullatk2");
            if (criticalHit) {
                SoundEngine.getInstance().playSound("sound_ctchit");
            }
            else if (!this.skeleton.getSkin().getName().equals("skin2") && !this.skeleton.getSkin().getName().equals("skin4")) {
                SoundEngine.getInstance().playSound("sound_hit");
            }
            else {
                SoundEngine.getInstance().playSound("sound_hit2");
            }
        }
        catch (GameException e2) {
            e2.printStackTrace();
        }
        
        // After hurt, the loop for the attack style follows: type 1 breath, type 2 walk, type 3
        // weapon_attack; other types queue nothing.
        if (this.attackType == 1) {
            this.animationState.addAnimation(0, "breath", true, 0.0f);
        }
        else if (this.attackType == 2) {
            this.animationState.addAnimation(0, "walk", true, 0.0f);
        }
        else if (this.attackType == 3) {
            this.animationState.addAnimation(0, "weapon_attack", true, 0.0f);
        }
        
        try {
            if (!SceneManager.getInstance().getCamera().isShaking()) {
                if (criticalHit) {
                    // Combos above 1 shake with 2 instead of 1; vibration is 30 for a critical,
                    // otherwise 20 in a combo and 15 alone.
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
        catch (Exception ex) {
            ex.printStackTrace();
        }
        
        // A surviving hit returns false; only the killing hit returns true.
        return false;
    }
    
    @Override
	public final void startAttack() {
        if (this.dead) {
            return;
        }
        // Ignored until update has counted the cooldown down to 0.
        if (this.attackCooldown > 0.0f) {
            return;
        }
        this.skeleton.setBonesToSetupPose();
        this.skeleton.setSlotsToSetupPose();
        this.animationState.setAnimation(0, "weapon_attack", false);
        
        try {
            // Skins "skin3" and "skin4" use the second attack sound.
            if (this.skeleton.getSkin().getName().equals("skin3") || this.skeleton.getSkin().getName().equals("skin4")) {
                SoundEngine.getInstance().playSound("sound_skullatk2");
            }
            else {
                SoundEngine.getInstance().playSound("sound_skullatk");
            }
        }
        catch (GameException e) {
            e.printStackTrace();
        }
        
        if (this.attackType == 1) {
            this.animationState.addAnimation(0, "breath", true, 0.0f);
        }
        else if (this.attackType == 2) {
            this.animationState.addAnimation(0, "walk", true, 0.0f);
        }
        else if (this.attackType == 3) {
            this.animationState.addAnimation(0, "weapon_attack", true, 0.0f);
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
                // round(random) is 1 for draws of 0.5 or more, so left and right are equally
                // likely.
                this.movingLeft = (Math.round(Math.random()) == 1L);
                // Step per update call, from 0 up to but not including 0.5, not scaled by frame
                // time.
                this.moveStep = (float)(Math.random() * 0.5);
            }
        }
    }
    
    @Override
	public final void update() {
        float rawDelta = Gdx.graphics.getDeltaTime();
        // The 0.05 s cap means one long frame takes at most 0.05 off the cooldown.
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
        // A suffix is appended for 1 to 4 tags from GameUtils.getTags; null, zero or more tags
        // leave the base text.
        String desc = AppStrings.skeletonInfo;
        final String[] tags = GameUtils.getTags(this);
        
        if (tags != null) {
            final int tagLen = tags.length;
            
            if (tagLen == 1) {
                desc = desc + AppStrings.skeletonInfoOneTag;
            }
            else if (tagLen == 2) {
                desc = desc + AppStrings.skeletonInfoTwoTags;
            }
            else if (tagLen == 3) {
                desc = desc + AppStrings.skeletonInfoThreeTags;
            }
            else if (tagLen == 4) {
                desc = desc + AppStrings.skeletonInfoFourTags;
            }
        }
        
        return desc;
    }
}
