/*
 * Runs the player's hero in a side-scrolling run: a Spine skeleton loaded from the pack named by
 * atlasName, its forward speed, jumps, gravity and flight, health, pickups, combo score and
 * floating texts. The constructor builds the hero and status sprites, and addToStage puts their
 * two groups into the scene. Each update call moves the hero and first saves its previous
 * position; resolveStageCollisions and resolveEnemyCollisions measure the hero's move against that
 * position to push it out of solid sprites or land it. Landing sets landed, which update reads and
 * then clears at its end. Input arrives through jump, superJump and attack, and damage through
 * takeDamage and takeSpikeDamage. The constructor reads the static roleIndex, equippedWeapon and
 * atlasName, so they must hold the chosen role before a hero is built.
 */
package com.bratevia.golorunner.gamelogic.animation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.bratevia.game.engine.anim.controller.AnimationController;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.util.ColorUtil;
import com.bratevia.game.exception.GameException;
import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.gamelogic.drops.DropSpec;
import com.bratevia.golorunner.gamelogic.progress.GameplayScreen;
import com.bratevia.golorunner.gamelogic.stageconfig.StageConfig;
import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.util.ActorView;
import com.bratevia.golorunner.util.GameUtils;
import com.bratevia.golorunner.util.HurtTextManager;

import java.util.ArrayList;
import java.util.Iterator;

public final class HeroController {
    /**
     * Role 0, 1 or 2. It picks the skeleton scale, the starting height and the entries of the name
     * arrays below, which throw for any other value.
     */
    public static int roleIndex = 0;
    /**
     * Weapon the constructor puts in hand. equipBestWeapon and the weapon pickup in
     * resolveStageCollisions set it.
     */
    public static Weapondata equippedWeapon = null;
    /**
     * Pack the constructor loads the atlas from; skeletonFile turns the same name into the
     * skeleton JSON path.
     */
    public static String atlasName = "";
    /**
     * Cap that runSpeed climbs back to, at 10 per update.
     */
    private float maxRunSpeed = 600.0f;
    /**
     * Hero x plus 100, refreshed by update only while alive, so it freezes at death.
     */
    private float distance = 0.0f;
    /**
     * Lowered by the damage methods and clamped at 0; raised by health drops and capped at
     * maxHealth.
     */
    private float health = 200.0f;
    private int maxHealth = 200;
    // 跑步速度
    private float runSpeed = this.maxRunSpeed;
    // 速度缩放
    private float speedScale = 1.0f;
    // 垂直速度
    private float verticalVelocity = 0.0f;
    // 重力
    private float gravity = -60.0f;
    // 飞行
    private float flyTime = 0.0f;
    /**
     * True from a flight pickup until the hero lands after the boost has ended; blocks jump and
     * superJump, and limits attacks.
     */
    private boolean flying = false;
    /**
     * True while flyTime lasts; a landing during it leaves flying set.
     */
    private boolean flyBoosting = false;
    private boolean pendingFlag = false;
    // 加速
    private boolean speedBoosted = false;
    /**
     * Seconds of boost left, counted down with real frame time only once speedScale has reached
     * 1.5.
     */
    private float speedBoostTimer = 0.0f;
    /**
     * Spine-driven sprite whose position, hit box and flags the other methods read and move.
     */
    Sprite heroSprite = null;
    /**
     * Overlay that follows the hero and shows the anim_wd animation while specialTimer is
     * positive.
     */
    private Sprite statusSprite = null;
    // 落地状态
    private boolean landed = false;
    /**
     * Set by the resolve methods when the hero comes to rest on a sprite and cleared at the end of
     * every update, so it tells whether the last collision pass found ground.
     */
    private boolean active = true;
    private boolean shielded = false;
    private boolean wasHit = false;
    /**
     * Set when health reaches 0 or when the hero drops below the bottom of the screen; blocks
     * jump, superJump and attack.
     */
    private boolean dead;
    /**
     * Set once the knee-down animation starts on the first landing after death; from then on,
     * update stops forward motion.
     */
    private boolean kneesPlayed;
    boolean levelEnded;
    /**
     * Package-visible; within this class it is only ever cleared, by jumps, hurts and
     * clearAttackReady.
     */
    boolean attackReady;
    private int hitStreak = 0;
    private int bonusCount = 0;
    // 边界和配置
    private int wideBound = 1250;
    private int farBound = 1500;
    private int screenHeight = 756;
    /**
     * Jumps since the last landing. jump refuses once the count would pass 2, and a landing resets
     * it to 0.
     */
    private int jumpCount = 0;
    /**
     * Distance the latest update moved the hero forward.
     */
    private float frameStep = 0.0f;
    private float runTimer = 0.0f;
    // 飞行天花板
    private float flyCeiling = 1250.0f;
    /**
     * Rise-speed scale for flight, used by the climb curve in update.
     */
    private float flyMaxSpeed = 900.0f;
    /**
     * Last rise speed from the lower 70% of the climb, kept to taper the rise above that height.
     */
    private float savedFlyVelocity = 0.0f;
    /**
     * Layer holding the hero and status sprites.
     */
    private ActorView heroGroup = null;
    /**
     * Layer for the dust sprite, so spawnDustEffect can replace it by name.
     */
    private ActorView dustGroup = null;
    // 动画控制器
    private AnimationController animationController = null;
    private HurtTextManager floatingText = null;
    /**
     * Weapon in hand; while it is null, canAttack is false.
     */
    Weapondata weapon = null;
    private int attackLevel = 1;
    boolean sunk = false;
    /**
     * Asset ids of the fonts made for weapon pickup texts, unloaded by removeHitTexts.
     */
    private ArrayList<String> hitTextIds = null;
    /**
     * Time without damage. update lowers it by 0.02 per call, so the 8 that triggerSpecialAttack
     * adds lasts 400 updates and reset's 5 lasts 250. While it is positive, both damage methods
     * return at once.
     */
    private float specialTimer = 0.0f;
    // 下落中，落地时补一次尘土特效
    private boolean dustPending = false;
    /**
     * Hits in the current combo; nextHitCount advances it and both damage methods reset it to 0.
     */
    private int hitCount = 0;
    /**
     * Scratch list for playAnimation, holding the names the new animation must not interrupt; it
     * is rebuilt before each call.
     */
    private ArrayList<String> animQueue = new ArrayList<>();
    private String currentSkin = null;
    /**
     * Skin variant of the latest attack: 1, or the weapon's ExtraEffectTyp when its chance came
     * up.
     */
    int attackVariant = 1;
    /**
     * Percent bonus shown in the combo text. It grows in addHitBonus and applyComboBonus (capped
     * at 500 there) and drops to 0 on any hurt.
     */
    private int comboScore = 0;
    /**
     * True after applyComboBonus showed its texts, so addHitBonus draws its own texts 80 lower.
     */
    private boolean comboShown = false;
    /**
     * Hero position saved by update before it moves; the resolve methods take the hero's latest
     * move from it.
     */
    private float lastX;
    private float lastY;
    private boolean spawned = false;
    /**
     * Seconds since the last dust puff, compared against 1.3 / speedScale in update.
     */
    private float dustTimer = 0.0f;

    /**
     * Builds the hero from the static role settings: it loads and prepares the pack named by
     * atlasName, reads the skeleton against that atlas, starts the looping run, and makes the hero
     * and status sprites. Any exception is printed rather than thrown.
     */
    public HeroController(AnimationController animationController, HurtTextManager hurtTextManager) {
        try {
            this.animationController = animationController;
            this.floatingText = hurtTextManager;
            this.hitTextIds = new ArrayList<>();
            this.hitCount = 0;
            this.comboScore = 0;
            this.heroGroup = new ActorView();
            this.dustGroup = new ActorView();
            // ----- 初始化 Spine 骨骼 -----
            String skinPack = atlasName;
            AssetManager.getInstance().load(skinPack);
            AssetManager.getInstance().prepare(skinPack);
            TextureAtlas atlas = AssetManager.getInstance().getAtlas(skinPack);
            // 加载骨骼数据
            SkeletonJson skeletonJson = new SkeletonJson(atlas);
            float scale = 0.56f;
            // Role 2 gets a smaller skeleton, 0.42 against 0.56.
            if (roleIndex == 2) {
                scale = 0.42f;
            }
            skeletonJson.setScale(scale);
            SkeletonData skeletonData = skeletonJson.readSkeletonData(skeletonFile(skinPack));
            Skeleton skeleton = new Skeleton(skeletonData);
            AnimationStateData stateData = new AnimationStateData(skeletonData);
            AnimationState animState = new AnimationState(stateData);
            // Track 0 carries every animation this class plays. 2.8 is the base time scale that
            // update multiplies by its speed factor.
            animState.clearTracks();
            animState.setAnimation(0, "run", true);
            animState.setTimeScale(2.8f);
            // The listener gets this controller so that animation events can call back into it, as
            // markSunk and markLevelEnded describe.
            animState.addListener(new AnimationEventListener(this));
            // ----- 创建主角 Sprite -----
            this.heroSprite = new Sprite();
            this.heroSprite.name = "object_role";
            this.heroSprite.regionName = "jack_run1";
            // Starts 180 units left of the origin.
            this.heroSprite.x = 720.0f - 900.0f;
            // Feet height differs per role; a roleIndex outside 0 to 2 leaves y unchanged.
            if (roleIndex == 0) {
                this.heroSprite.y = 317.0f;
            } else if (roleIndex == 1) {
                this.heroSprite.y = 313.0f;
            } else if (roleIndex == 2) {
                this.heroSprite.y = 303.0f;
            }
            this.heroSprite.width = 252.0f;
            this.heroSprite.height = 224.0f;
            this.heroSprite.baseWidth = 252.0f;
            this.heroSprite.baseHeight = 224.0f;
            // The drawn box is 252 by 224, but the hit box is 91 by 116 and centred 56 below y.
            // Collision code uses x + offsetX, y + offsetY and the hit sizes.
            this.heroSprite.offsetX = 0.0f;
            this.heroSprite.offsetY = -56.0f;
            this.heroSprite.hitWidth = 91.0f;
            this.heroSprite.hitHeight = 116.0f;
            this.heroSprite.skeleton = skeleton;
            this.heroSprite.animationState = animState;
            this.heroGroup.addSprite(this.heroSprite);
            this.lastX = this.heroSprite.x;
            this.lastY = this.heroSprite.y;
            // Skin names are built as skin_sword + Typ + SubTyp + _atk + variant; the first attack
            // skin shows until an attack picks another.
            if (equippedWeapon != null) {
                this.weapon = equippedWeapon;
                setSkin("skin_sword" + this.weapon.Typ + equippedWeapon.SubTyp + "_atk1");
            }
            // ----- 创建状态标记 Sprite -----
            this.statusSprite = new Sprite();
            this.statusSprite.name = "status_id";
            this.statusSprite.regionName = "";
            this.statusSprite.width = 249.0f;
            this.statusSprite.height = 236.0f;
            // Hidden until special time starts.
            this.statusSprite.visible = false;
            this.heroGroup.addSprite(this.statusSprite);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places one dust puff at the hero's back foot, 10 left of the hit box's left edge and level
     * with its bottom. The old dust_id sprite is removed first, so repeated calls replace the puff
     * instead of piling them up. Restarting the particle effect and zeroing dustTimer restarts the
     * interval that update uses. Exceptions are swallowed.
     */
    private void spawnDustEffect() {
        try {
            dustGroup.removeSprite("dust_id");
            Sprite dustSprite = new Sprite();
            dustSprite.name = "dust_id";
            dustSprite.regionName = "dust_p";
            dustSprite.playOnce = true;
            float centerX = heroSprite.x + heroSprite.offsetX;
            float centerY = heroSprite.y + heroSprite.offsetY;
            dustSprite.x = centerX - (heroSprite.hitWidth / 2.0f) - 10.0f;
            dustSprite.y = centerY - (heroSprite.hitHeight / 2.0f);
            dustGroup.addSprite(dustSprite);
            AssetManager.getInstance().getParticleEffect(dustSprite.regionName).start();
            dustTimer = 0.0f;
        } catch (Exception e) {}
    }

    /**
     * The Spine skeleton data (JSON) of name in the assets; its atlas is the pack of the same name.
     */
    public static FileHandle skeletonFile(String name) {
        return Gdx.files.internal("data/game/" + name + ".json");
    }

    /**
     * Maps roles 0, 1 and 2 to their run skeleton names, which getSkeletonName also returns; any
     * other role throws ArrayIndexOutOfBoundsException.
     */
    public static String getRunAnimName(int role) {
        return new String[]{"jackrun", "katerun", "sararun"}[role];
    }

    /**
     * Sets equippedWeapon to the first saved weapon, in list order, that is marked Equiped and
     * belongs to the current roleIndex. With no match, or with no saved list, it becomes null. The
     * constructor reads the field, so this must run before a hero is built.
     */
    public static void equipBestWeapon() {
        boolean matched = false;
        if (SaveManager.weapons != null) {
            Iterator<Weapondata> it = SaveManager.weapons.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Weapondata weapon2 = it.next();
                if (weapon2.Equiped && weapon2.category == roleIndex) {
                    equippedWeapon = weapon2;
                    matched = true;
                    break;
                }
            }
        }
        if (!matched) {
            equippedWeapon = null;
        }
    }

    /**
     * Switches the skin only when the name differs, so repeated attacks with the same skin do no
     * work. setSlotsToSetupPose makes the new skin's attachments show at once, instead of the old
     * ones still held in the slots.
     */
    private void setSkin(String newSkin) {
        if (this.heroSprite.skeleton.getSkin() == null || (!this.heroSprite.skeleton.getSkin().getName().equals(newSkin))) {
            this.heroSprite.skeleton.setSkin(newSkin);
            this.heroSprite.skeleton.setSlotsToSetupPose();
            this.currentSkin = newSkin;
        }
    }

    /**
     * Starts name on track 0 unless the animation now playing is listed in animQueue2; an empty
     * list always interrupts. Listing the target itself stops a loop from restarting every frame:
     * landing passes run and attack, so an attack in progress and a run already playing both go
     * on. Bones and slots return to setup pose first, so keys from the old animation do not linger
     * on bones the new one never keys.
     */
    private void playAnimation(String name, ArrayList<String> animQueue2, boolean loop) {
        // With nothing playing, or with a finished one-shot, there is nothing to protect.
        if (currentAnimation() == null) {
            this.heroSprite.skeleton.setBonesToSetupPose();
            this.heroSprite.skeleton.setSlotsToSetupPose();
            this.heroSprite.animationState.setAnimation(0, name, loop);
            return;
        }
        Iterator<String> it = animQueue2.iterator();
        while (it.hasNext()) {
            String animName = it.next();
            if (currentAnimation().equals(animName)) {
                return; // Current entry is in the forbidden list — do not interrupt
            }
        }
        this.heroSprite.skeleton.setBonesToSetupPose();
        this.heroSprite.skeleton.setSlotsToSetupPose();
        this.heroSprite.animationState.setAnimation(0, name, loop);
    }

    /**
     * The name of the animation playing on track 0, or null when none plays. A one-shot that has
     * played to its end with nothing queued after it counts as none: Spine keeps it current,
     * holding its last frame, until another animation is set.
     */
    private String currentAnimation() {
        TrackEntry entry = this.heroSprite.animationState.getCurrent(0);
        if (entry == null || entry.getAnimation() == null) {
            return null;
        }
        if (!entry.getLoop() && entry.isComplete() && entry.getNext() == null) {
            return null;
        }
        return entry.getAnimation().getName();
    }

    /**
     * Display name for roles 0 to 2 from the app strings; any other role throws.
     */
    public static String getRoleName(int role) {
        return new String[]{AppStrings.firstRoleName, AppStrings.secondRoleName, AppStrings.thirdRoleName}[role];
    }

    /** The name of a role, as getRoleName. */
    public static String getCharacterSkinName(int role) {
        return getRoleName(role);
    }

    /** The skeleton of a role, as getRunAnimName. */
    public static String getSkeletonName(int role) {
        return getRunAnimName(role);
    }

    /**
     * Called when the death's "knees" animation has played out (AnimationEventListener): the hero
     * is down for good, which GameplayScreen reads through isSunk() to end the run.
     */
    final void markSunk() {
        sunk = true;
    }

    /**
     * Called with markSunk when the death's "knees" animation has played out: the hero died on
     * the ground rather than in a pit, so isLevelEnded() is true and the run may be revived.
     */
    final void markLevelEnded() {
        levelEnded = true;
    }

    /**
     * Adds 8 to specialTimer on top of any time left, which is 400 more updates without damage,
     * and shows the status animation with its sound.
     */
    private void triggerSpecialAttack() {
        specialTimer += 8.0f;
        if (specialTimer > 0.0f) {
            try {
                // A GameException from the animation or the sound is printed; the timer stays
                // raised either way.
                animationController.attach(statusSprite.name, "anim_wd");
                statusSprite.visible = true;
                SoundEngine.getInstance().playSound("sound_wd");
            } catch (GameException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Knocks the hero up and back by an amount that grows with damage, then subtracts the damage
     * from health. The factor is (damage - 9) / 22.5, floored at 1 and capped at 4.2. For example,
     * damage 54 gives 2, so verticalVelocity is 800 and runSpeed is 0.7 * -700 = -490, and
     * update's +10 per call slowly brings it back. Damage 100 gives about 4.04: the lift is capped
     * at 900 and runSpeed is about -991.
     */
    public final void takeDamage(float damage) {
        // No damage at all while special time runs.
        if (specialTimer > 0.0f) {
            return;
        }
        float jumpFactor = 1.0f;
        float hitStrength = (damage - 9.0f) / 22.5f;
        if (hitStrength >= 1.0f) {
            jumpFactor = hitStrength;
        }
        if (jumpFactor > 4.2d) {
            jumpFactor = 4.2f;
        }
        // With an empty protect list, hurt cuts off any animation.
        animQueue.clear();
        playAnimation("hurt", animQueue, false);
        attackReady = false;
        verticalVelocity = 400.0f * jumpFactor;
        if (verticalVelocity >= 900.0f) {
            verticalVelocity = 900.0f;
        }
        float fullSpeed = -350.0f * jumpFactor;
        runSpeed = 0.7f * fullSpeed;
        landed = false;
        health -= damage;
        // At 0 the hero dies and stops colliding, so resolveStageCollisions then handles only
        // Road, Rock and Build sprites.
        if (health <= 0.0f) {
            health = 0.0f;
            dead = true;
            heroSprite.collidable = false;
        }
        try {
            SoundEngine.getInstance().playSound("sound_hurt");
        } catch (GameException e2) {
            e2.printStackTrace();
        }
        try {
            // Losing a live combo shows the break text before the score resets.
            if (comboScore > 0) {
                floatingText.addStyledHurtText(AppStrings.resText122, "ty_all24_cn",
                        ColorUtil.toColor(-2605294L), ColorUtil.toColor(-13421773L), SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale() + 760.0f, 430.0f, false, true, 1.0f);
            }
            hitCount = 0;
            comboScore = 0;
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * 处理与敌人的碰撞。
     */
    public final void resolveEnemyCollisions(Sprite heroSprite2, ArrayList<Sprite> enemySprites) throws GameException {
        // Positive when the hero rose since update saved its position; landing on an enemy needs 0
        // or less.
        float heroDeltaY = heroSprite2.y - lastY;
        if (enemySprites != null) {
            Iterator<Sprite> it = enemySprites.iterator();
            while (it.hasNext()) {
                Sprite enemy = it.next();
                if (enemy.collidable) {
                    float heroX = heroSprite2.x + heroSprite2.offsetX;
                    float heroY = heroSprite2.y + heroSprite2.offsetY;
                    // Enemy centre: its position plus offset, plus the camera offset times (1 -
                    // anchor), so anchor 1 ignores the camera and anchor 0 takes its full offset.
                    float targetX = enemy.posX + enemy.offsetX + (SceneManager.getInstance().getCamera().getOffsetX() * (1.0f - enemy.anchorX));
                    float targetY = enemy.posY + enemy.offsetY + (SceneManager.getInstance().getCamera().getOffsetY() * (1.0f - enemy.anchorY));
                    // Gaps between facing edges: hero right to enemy left, hero bottom to enemy
                    // top, and hero left to enemy right. Divided by the hero's half size, they
                    // show on which axis the overlap is shallower. A smaller side ratio means a
                    // side touch, and a smaller bottom ratio means contact from above.
                    float rightGap = Math.abs((heroSprite2.hitWidth / 2.0f) + heroX - (targetX - (enemy.hitWidth / 2.0f)));
                    float bottomGap = Math.abs((heroY - (heroSprite2.hitHeight / 2.0f)) - (targetY + (enemy.hitHeight / 2.0f)));
                    float leftGap = Math.abs(heroX - (heroSprite2.hitWidth / 2.0f) - (targetX + (enemy.hitWidth / 2.0f)));
                    float rightRatio = rightGap / (heroSprite2.hitWidth / 2.0f);
                    float bottomRatio = bottomGap / (heroSprite2.hitHeight / 2.0f);
                    float leftRatio = leftGap / (heroSprite2.hitWidth / 2.0f);
                    // ignoreFromAbove is raised once the hero's feet are above the enemy's top
                    // while its centre is past the enemy's left edge. It is dropped once the
                    // hero's left edge clears the enemy's right edge, and the hero can land on
                    // that enemy only while it is raised.
                    if (heroY - (heroSprite2.hitHeight / 2.0f) > (enemy.hitHeight / 2.0f) + targetY && heroX > targetX - (enemy.hitWidth / 2.0f)) {
                        enemy.ignoreFromAbove = true;
                    }
                    if (enemy.ignoreFromAbove && heroX - (heroSprite2.hitWidth / 2.0f) > (enemy.hitWidth / 2.0f) + targetX) {
                        enemy.ignoreFromAbove = false;
                    }
                    // The two boxes overlap on both axes.
                    if (Math.abs(heroX - targetX) < (heroSprite2.hitWidth / 2.0f) + (enemy.hitWidth / 2.0f) && Math.abs(heroY - targetY) < (heroSprite2.hitHeight / 2.0f) + (enemy.hitHeight / 2.0f)) {
                        // Hero left of and above the enemy centre, and not rising.
                        if (heroX < targetX && heroY > targetY && heroDeltaY <= 0.0f) {
                            // A side-on touch, or a missing flag from above, skips this enemy
                            // without moving the hero.
                            if (rightRatio < bottomRatio || !enemy.ignoreFromAbove) {
                                continue;
                            } else {
                                // Lifts the hero by the vertical overlap so its feet rest on the
                                // enemy top: with half heights 58 and 40 and centres 90 apart, y
                                // rises 8.
                                heroSprite2.y += (enemy.hitHeight / 2.0f) + (heroSprite2.hitHeight / 2.0f) - Math.abs(heroY - targetY);
                                // dustPending means the hero was falling, so the landing puff and
                                // the camera's landing call happen once per fall.
                                if (dustPending) {
                                    spawnDustEffect();
                                    dustPending = false;
                                    SceneManager.getInstance().getCamera().onLanding();
                                }
                                landed = true;
                                verticalVelocity = 0.0f;
                                jumpCount = 0;
                                // A landing during a flight boost keeps flying set.
                                if (!flyBoosting) {
                                    flying = false;
                                }
                                // Alive: run, unless run or attack is already playing. Dead: play
                                // knees once, shake the camera unless it is already shaking, and
                                // vibrate for 30 ms; kneesPlayed then stops forward motion in
                                // update.
                                if (!dead) {
                                    animQueue.clear();
                                    animQueue.add("run");
                                    animQueue.add("attack");
                                    playAnimation("run", animQueue, true);
                                } else if (!kneesPlayed) {
                                    animQueue.clear();
                                    animQueue.add("knees");
                                    playAnimation("knees", animQueue, false);
                                    kneesPlayed = true;
                                    if (!SceneManager.getInstance().getCamera().isShaking()) {
                                        SceneManager.getInstance().getCamera().shake(5.0f, 2);
                                    }
                                    GameUtils.vibrate(GoloRunnerStart.instance, 30L);
                                }
                            }
                        } else if (heroX >= targetX && heroY > targetY && heroDeltaY <= 0.0f && leftRatio >= bottomRatio && enemy.ignoreFromAbove) {
                            heroSprite2.y += (enemy.hitHeight / 2.0f) + (heroSprite2.hitHeight / 2.0f) - Math.abs(heroY - targetY);
                            if (dustPending) {
                                spawnDustEffect();
                                dustPending = false;
                                SceneManager.getInstance().getCamera().onLanding();
                            }
                            landed = true;
                            verticalVelocity = 0.0f;
                            jumpCount = 0;
                            if (!flyBoosting)
                                flying = false;
                            if (!dead) {
                                animQueue.clear();
                                animQueue.add("run");
                                animQueue.add("attack");
                                playAnimation("run", animQueue, true);
                            } else if (!kneesPlayed) {
                                animQueue.clear();
                                animQueue.add("knees");
                                playAnimation("knees", animQueue, false);
                                kneesPlayed = true;
                                if (!SceneManager.getInstance().getCamera().isShaking())
                                    SceneManager.getInstance().getCamera().shake(5.0f, 2);
                                GameUtils.vibrate(GoloRunnerStart.instance, 30L);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 地图物体碰撞处理。
     */
    public final void resolveStageCollisions(Sprite heroSprite2, ArrayList<Sprite> sprites, StageConfig.CollisionType stageType) throws GameException {
        // A dead hero, no longer collidable, still lands on Road, Rock and Build sprites but takes
        // no items, drops or other solids.
        if (!heroSprite2.collidable && stageType != StageConfig.CollisionType.Road && stageType != StageConfig.CollisionType.Rock && stageType != StageConfig.CollisionType.Build)
            return;
        // Movement made by the last update; the push-outs below act only against the direction the
        // hero is moving.
        float deltaX = heroSprite2.x - lastX;
        float deltaY = heroSprite2.y - lastY;
        if (sprites == null)
            return;
        Iterator<Sprite> it = sprites.iterator();
        while (true) {
            if (!it.hasNext())
                break;
            Sprite target = it.next();
            float heroX = heroSprite2.x + heroSprite2.offsetX;
            float heroY = heroSprite2.y + heroSprite2.offsetY;
            // Target centre and edge gaps are found as in resolveEnemyCollisions, plus topGap from
            // the hero's head to the target's bottom for contact from below.
            float targetX = target.posX + target.offsetX + (SceneManager.getInstance().getCamera().getOffsetX() * (1.0f - target.anchorX));
            float targetY = target.posY + target.offsetY + (SceneManager.getInstance().getCamera().getOffsetY() * (1.0f - target.anchorY));
            float rightGap = Math.abs((heroSprite2.hitWidth / 2.0f) + heroX - (targetX - (target.hitWidth / 2.0f)));
            float bottomGap = Math.abs((heroY - (heroSprite2.hitHeight / 2.0f)) - (targetY + (target.hitHeight / 2.0f)));
            float leftGap = Math.abs(heroX - (heroSprite2.hitWidth / 2.0f) - (targetX + (target.hitWidth / 2.0f)));
            float topGap = Math.abs(heroY + (heroSprite2.hitHeight / 2.0f) - (targetY - (target.hitHeight / 2.0f)));
            float rightRatio = rightGap / (heroSprite2.hitWidth / 2.0f);
            float bottomRatio = bottomGap / (heroSprite2.hitHeight / 2.0f);
            float leftRatio = leftGap / (heroSprite2.hitWidth / 2.0f);
            float topRatio = topGap / (heroSprite2.hitHeight / 2.0f);
            if (Math.abs(heroX - targetX) < (heroSprite2.hitWidth / 2.0f) + (target.hitWidth / 2.0f) && Math.abs(heroY - targetY) < (heroSprite2.hitHeight / 2.0f) + (target.hitHeight / 2.0f)) {
                // Items are taken on any overlap, collidable or not, and only once each, since
                // collected blocks a second pickup.
                if (stageType == StageConfig.CollisionType.Item && target.visible && !target.collected) {
                    GameUtils.recordPickup(stageType, target.itemType);
                    target.collected = true;
                    target.triggered = true;
                    // Type 10 gives the role's default weapon only when none is held. It is marked
                    // equipped, saved to SaveManager.weapons (created if null), made the equipped
                    // weapon and skin, and announced in a size-20 font whose id is kept for
                    // removeHitTexts.
                    if (target.itemType == 10 && stageType == StageConfig.CollisionType.Item) {
                        if (weapon == null) {
                            Weapondata defaultWeapon = GameUtils.createDefaultWeapon(roleIndex);
                            defaultWeapon.SubTyp = "";
                            defaultWeapon.Equiped = true;
                            if (SaveManager.weapons == null) {
                                SaveManager.weapons = new ArrayList<>();
                            }
                            SaveManager.weapons.add(defaultWeapon);
                            SoundEngine.getInstance().playSound("sound_getweapon");
                            weapon = defaultWeapon;
                            equippedWeapon = weapon;
                            setSkin("skin_sword" + weapon.Typ + equippedWeapon.SubTyp + "_atk1");
                            String wpName = new StringBuilder(String.valueOf(AppStrings.resText29)).append(" ").append(equippedWeapon.Name).toString();
                            String textId = GameUtils.createFont(wpName, 20);
                            hitTextIds.add(textId);
                            floatingText.addStyledHurtText(wpName, textId, GameUtils.getWeaponColors(equippedWeapon)[0], GameUtils.getWeaponColors(equippedWeapon)[1], 480.0f, 80.0f, true, true, 0.7f);
                        }
                    } else if (target.itemType == 11 && stageType == StageConfig.CollisionType.Item) {
                        // Type 11 starts flight unless the hero is already flying: flyTime 815 and
                        // the rise flags cleared, so update first ramps speedScale to 3 and then
                        // climbs.
                        if (!flying) {
                            flyTime = 815.0f;
                            if (flyTime > 0.0f) {
                                verticalVelocity = 0.0f;
                                flyBoosting = true;
                                flying = true;
                                savedFlyVelocity = 0.0f;
                                heroSprite.flyStarted = false;
                                heroSprite.flyEnded = false;
                                heroSprite.triggered = false;
                            } else {
                                flyBoosting = false;
                            }
                            SoundEngine.getInstance().playSound("sound_speedfly");
                        }
                    } else if (target.itemType == 12 && stageType == StageConfig.CollisionType.Item) {
                        // Type 12 gives five seconds at up to 1.5 speed, counted only once update
                        // has reached that scale.
                        speedBoosted = true;
                        speedBoostTimer = 5.0f;
                        SoundEngine.getInstance().playSound("sound_speed");
                    } else if (target.itemType == 13 && stageType == StageConfig.CollisionType.Item) {
                        // Type 13 adds special time.
                        triggerSpecialAttack();
                    }
                }
                // Drops also need the target's ignoreFromAbove flag clear, besides being visible
                // and not yet collected.
                if (stageType == StageConfig.CollisionType.Drop && !target.ignoreFromAbove && target.visible && !target.collected) {
                    GameUtils.recordPickup(stageType, target.itemType);
                    target.collected = true;
                    target.triggered = true;
                    if (target.itemType == 2) {
                        // Type 2 heals 60, up to maxHealth: 170 becomes 200.
                        health += 60.0f;
                        if (health >= maxHealth) {
                            health = maxHealth;
                        }
                        SoundEngine.getInstance().playSound("sound_getblood");
                    }
                    if (target.itemType == 6) {
                        triggerSpecialAttack();
                    }
                    // Type 5 carries its weapon in a DropSpec as userData. When
                    // GameplayScreen.weaponList exists, the weapon is announced in a size-26 font
                    // and added to that list.
                    if (target.itemType == 5 && GameplayScreen.weaponList != null) {
                        Weapondata wp2 = ((DropSpec) target.userData).variant;
                        String wpName2 = new StringBuilder(String.valueOf(AppStrings.resText29)).append(" ").append(wp2.Name).toString();
                        String textId2 = GameUtils.createFont(wpName2, 26);
                        hitTextIds.add(textId2);
                        floatingText.addStyledHurtText(wpName2, textId2, GameUtils.getWeaponColors(wp2)[0], GameUtils.getWeaponColors(wp2)[1], 480.0f, 80.0f, true, true, 0.7f);
                        GameplayScreen.weaponList.add(wp2);
                        SoundEngine.getInstance().playSound("sound_getweapon");
                    }
                }
                // Visible obstacles are marked triggered on overlap, before the collidable check.
                if (stageType == StageConfig.CollisionType.Obstacle && target.visible) {
                    target.triggered = true;
                }
                // Only collidable targets push the hero; the four branches split by which quadrant
                // around the target centre holds the hero centre.
                if (!target.collidable) {
                    continue;
                } else if (heroX < targetX && heroY > targetY) {
                    // Upper left. If the side overlap is shallower and the hero moves right or
                    // holds still, it is pushed back left by the horizontal overlap: half widths
                    // 45.5 and 50 with centres 80 apart push 15.5. If the top overlap is shallower
                    // and the hero is falling, it lands.
                    if (rightRatio < bottomRatio && deltaX >= 0.0f) {
                        heroSprite2.x -= (heroSprite2.hitWidth / 2.0f) + (target.hitWidth / 2.0f) - Math.abs(heroX - targetX);
                    } else if (rightRatio >= bottomRatio && deltaY < 0.0f) {
                        heroSprite2.y += (heroSprite2.hitHeight / 2.0f) + (target.hitHeight / 2.0f) - Math.abs(heroY - targetY);
                        if (dustPending) {
                            spawnDustEffect();
                            dustPending = false;
                            SceneManager.getInstance().getCamera().onLanding();
                        }
                        landed = true;
                        verticalVelocity = 0.0f;
                        jumpCount = 0;
                        if (!flyBoosting) {
                            flying = false;
                        }
                        if (!dead) {
                            animQueue.clear();
                            animQueue.add("run");
                            animQueue.add("attack");
                            playAnimation("run", animQueue, true);
                        } else if (!kneesPlayed) {
                            animQueue.clear();
                            animQueue.add("knees");
                            playAnimation("knees", animQueue, false);
                            kneesPlayed = true;
                            if (!SceneManager.getInstance().getCamera().isShaking()) {
                                SceneManager.getInstance().getCamera().shake(5.0f, 2);
                            }
                            GameUtils.vibrate(GoloRunnerStart.instance, 30L);
                        }
                        // An Enemy-type target is marked triggered when the hero lands on it.
                        if (stageType == StageConfig.CollisionType.Enemy) {
                            target.triggered = true;
                        }
                    }
                } else if (heroX < targetX && heroY <= targetY) {
                    if (rightRatio < topRatio && deltaX >= 0.0f) {
                        heroSprite2.x -= (heroSprite2.hitWidth / 2.0f) + (target.hitWidth / 2.0f) - Math.abs(heroX - targetX);
                    } else if (rightRatio >= topRatio && deltaY >= 0.0f) {
                        heroSprite2.y -= (heroSprite2.hitHeight / 2.0f) + (target.hitHeight / 2.0f) - Math.abs(heroY - targetY);
                        verticalVelocity = 0.0f;
                    }
                } else if (heroX >= targetX && heroY > targetY) {
                    if (leftRatio < bottomRatio && deltaX < 0.0f) {
                        heroSprite2.x += (heroSprite2.hitWidth / 2.0f) + (target.hitWidth / 2.0f) - Math.abs(heroX - targetX);
                    } else if (leftRatio >= bottomRatio && deltaY < 0.0f) {
                        heroSprite2.y += (heroSprite2.hitHeight / 2.0f) + (target.hitHeight / 2.0f) - Math.abs(heroY - targetY);
                        if (dustPending) {
                            spawnDustEffect();
                            dustPending = false;
                            SceneManager.getInstance().getCamera().onLanding();
                        }
                        landed = true;
                        verticalVelocity = 0.0f;
                        jumpCount = 0;
                        if (!flyBoosting) {
                            flying = false;
                        }
                        if (!dead) {
                            animQueue.clear();
                            animQueue.add("run");
                            animQueue.add("attack");
                            playAnimation("run", animQueue, true);
                        } else if (!kneesPlayed) {
                            animQueue.clear();
                            animQueue.add("knees");
                            playAnimation("knees", animQueue, false);
                            kneesPlayed = true;
                            if (!SceneManager.getInstance().getCamera().isShaking()) {
                                SceneManager.getInstance().getCamera().shake(5.0f, 2);
                            }
                            GameUtils.vibrate(GoloRunnerStart.instance, 30L);
                        }
                        if (stageType == StageConfig.CollisionType.Enemy) {
                            target.triggered = true;
                        }
                    }
                } else if (heroX >= targetX && heroY <= targetY) {
                    if (leftRatio < topRatio && deltaX < 0.0f) {
                        heroSprite2.x += (heroSprite2.hitWidth / 2.0f) + (target.hitWidth / 2.0f) - Math.abs(heroX - targetX);
                    } else if (leftRatio >= topRatio && deltaY >= 0.0f) {
                        heroSprite2.y -= (heroSprite2.hitHeight / 2.0f) + (target.hitHeight / 2.0f) - Math.abs(heroY - targetY);
                        verticalVelocity = 0.0f;
                    }
                }
            }
        }
    }

    public final void setRunSpeed(float f) {
        this.runSpeed = f;
    }

    public final boolean isSpecialActive() {
        return specialTimer > 0.0f;
    }

    /**
     * Adds the bonus for a hit count of 1 (10) or 2 (5) to comboScore, shows the count and the new
     * percent, and returns comboScore. A count of 0 or less shows text but adds nothing; more than
     * 2 returns 0 with no text. Its texts sit 80 lower while comboShown is set, keeping them clear
     * of applyComboBonus's texts at the same x. An exception returns 0.
     */
    public final int addHitBonus(int hits) {
        try {
            if (hits <= 2) {
                if (hits == 1) {
                    comboScore += 10;
                } else if (hits == 2) {
                    comboScore += 5;
                }
                // x is 760 past the scene offset divided by the scene scale.
                floatingText.addStyledHurtText(new StringBuilder(String.valueOf(hits)).append(AppStrings.resText126).toString(), "ty_all24_cn", ColorUtil.toColor(-2605294L), ColorUtil.toColor(-13421773L),
                        (SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 760.0f, 430 - (comboShown ? 80 : 0), false, false, 1.0f);
                floatingText.addStyledHurtText(new StringBuilder(String.valueOf(AppStrings.resText124)).append(comboScore).append("%").append(AppStrings.resText125).toString(), "ty_all18_cn", ColorUtil.toColor(-1L), ColorUtil.toColor(-13421773L),
                        (SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 760.0f, 390 - (comboShown ? 80 : 0), false, false, 1.0f);
                return comboScore;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Revives the hero: full health, death flags cleared, collidable again, and 5 units of special
     * time (250 updates without damage) with the status animation. runSpeed 0 makes update ramp up
     * from a standstill at +10 per call, reaching 600 after 60 calls. Position and vertical speed
     * are left as they are.
     */
    public final void reset() {
        runSpeed = 0.0f;
        health = maxHealth;
        dead = false;
        sunk = false;
        levelEnded = false;
        kneesPlayed = false;
        heroSprite.collidable = true;
        specialTimer = 5.0f;
        if (specialTimer > 0.0f) {
            try {
                animationController.attach(statusSprite.name, "anim_wd");
                statusSprite.visible = true;
                SoundEngine.getInstance().playSound("sound_wd");
            } catch (GameException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Once the hero is past the end of roads' last segment, sets the hero's fallDistance to how far
     * its feet are below that segment's top; before that it stays 0.
     */
    public final void updateFallDistance(ArrayList<Sprite> roads) {
        if (heroSprite == null || roads == null || roads.isEmpty()) {
            return;
        }
        Sprite last = roads.get(roads.size() - 1);
        if (heroSprite.x - (heroSprite.hitWidth / 2.0f) > last.posX + (last.width / 2.0f)) {
            float roadTop = last.posY + (last.height / 2.0f);
            float feet = heroSprite.y + heroSprite.offsetY - (heroSprite.hitHeight / 2.0f);
            heroSprite.fallDistance = Math.max(0.0f, roadTop - feet);
        }
    }

    public final Sprite getHeroSprite() {
        return heroSprite;
    }

    /**
     * Adds the hero layer and then the dust layer to the scene; a failure is printed.
     */
    public final void addToStage() {
        try {
            SceneManager.getInstance().addLayer(heroGroup);
            SceneManager.getInstance().addLayer(dustGroup);
        } catch (GameException e) {
            e.printStackTrace();
        }
    }

    /**
     * One fixed step of the hero, using 0.02 and 0.017 as step lengths rather than the frame time;
     * only the dust and speed boost timers read Gdx delta time. The order is: special time, camera
     * zoom, saved position, animation speed, forward motion, fall animation, vertical speed by
     * mode, speed boost, vertical move, then the fall-out check. landed is cleared last, so the
     * next collision pass must set it again.
     */
    public final void update() {
        try {
            // At 0.02 per call, special time lasts 50 calls per unit; the status animation is
            // reattached if the controller no longer has it.
            specialTimer -= 0.02f;
            if (specialTimer <= 0.0f) {
                specialTimer = 0.0f;
                animationController.detach(statusSprite.name);
                statusSprite.visible = false;
            } else {
                if (animationController.find(statusSprite.name) == null) {
                    animationController.attach(statusSprite.name, "anim_wd");
                }
            }
            statusSprite.x = heroSprite.x + heroSprite.offsetX;
            statusSprite.y = heroSprite.y + heroSprite.offsetY;
            // Zoom is 1 below y 600, 0.7 above 1500, and linear between: y 1050 gives 1 - (0.3 /
            // 900) * 450 = 0.85.
            SceneManager.getInstance().getCamera().baseZoom = 0.7f;
            if (heroSprite.y >= 600.0f && heroSprite.y <= 1500.0f) {
                float range = 1.0f - SceneManager.getInstance().getCamera().baseZoom;
                SceneManager.getInstance().getCamera().zoom = 1.0f - ((range / 900.0f) * (heroSprite.y - 600.0f));
                if (SceneManager.getInstance().getCamera().zoom <= SceneManager.getInstance().getCamera().baseZoom) {
                    SceneManager.getInstance().getCamera().zoom = SceneManager.getInstance().getCamera().baseZoom;
                }
                if (SceneManager.getInstance().getCamera().zoom >= 1.0f) {
                    SceneManager.getInstance().getCamera().zoom = 1.0f;
                }
            } else if (heroSprite.y < 600.0f) {
                SceneManager.getInstance().getCamera().zoom = 1.0f;
            } else {
                SceneManager.getInstance().getCamera().zoom = SceneManager.getInstance().getCamera().baseZoom;
            }
            // Saved before moving, so the resolve methods can read this update's motion.
            lastX = heroSprite.x;
            lastY = heroSprite.y;
            // Animation speed is speedScale capped at 1.8. While runSpeed is below full, it is
            // instead the runSpeed fraction, floored at 0.65, and it is then multiplied by the
            // base 2.8. At runSpeed 300 that gives 0.65 * 2.8 = 1.82; a backward knock also gives
            // 0.65.
            float baseSpeed = speedScale;
            if (baseSpeed >= 1.8f) {
                baseSpeed = 1.8f;
            }
            if (runSpeed < maxRunSpeed) {
                baseSpeed = runSpeed / maxRunSpeed;
                if (baseSpeed <= 0.65f) {
                    baseSpeed = 0.65f;
                }
            }
            heroSprite.animationState.setTimeScale(2.8f * baseSpeed);
            // After the knees animation, the hero stays put horizontally.
            if (!kneesPlayed) {
                if (runTimer > 0.0f) {
                    runTimer -= 0.017f;
                } else {
                    runTimer = 0.0f;
                }
                // runSpeed returns toward 600 by 10 per call. At full speed and scale 1 the hero
                // moves 600 * 0.017 = 10.2 per call, and 30.6 at scale 3.
                runSpeed += 10.0f;
                if (runSpeed >= maxRunSpeed) {
                    runSpeed = maxRunSpeed;
                }
                frameStep = runSpeed * 0.017f * speedScale;
                heroSprite.x += frameStep;
                if (!dead) {
                    distance = heroSprite.x + 100.0f;
                }
                // While on ground, a puff comes every 1.3 / speedScale seconds, about 0.87 s at
                // scale 1.5.
                if (landed) {
                    dustTimer += Gdx.graphics.getDeltaTime();
                    if (dustTimer >= 1.3f / speedScale) {
                        spawnDustEffect();
                    }
                }
            }
            // Falling: play the descent unless it or an attack is already playing, using jumpdown2
            // after a double jump and flydown in flight. dustPending marks that the next landing
            // should raise dust.
            if (!landed && verticalVelocity < 0.0f) {
                if (!flying) {
                    if (jumpCount >= 2) {
                        animQueue.clear();
                        animQueue.add("attack");
                        animQueue.add("jumpdown2");
                        playAnimation("jumpdown2", animQueue, false);
                    } else {
                        animQueue.clear();
                        animQueue.add("attack");
                        animQueue.add("jumpdown");
                        playAnimation("jumpdown", animQueue, false);
                    }
                } else {
                    animQueue.clear();
                    animQueue.add("flydown");
                    playAnimation("flydown", animQueue, false);
                }
                dustPending = true;
            }
            // Three modes: on foot, flight boost, and flight after the boost.
            if (!flying) {
                // On foot, a leftover scale above 1 decays by 0.01 per call unless a speed boost
                // holds it.
                if (!speedBoosted && speedScale > 1.0f) {
                    speedScale -= 0.01f;
                    if (speedScale <= 1.0f) {
                        speedScale = 1.0f;
                    }
                }
                // Gravity subtracts 60 per update, before the move. A 1020 jump peaks after 17
                // updates, about 163.2 units up (60 * 136 * 0.02).
                verticalVelocity += gravity;
            } else if (flyBoosting) {
                // During a boost, speedScale climbs by 0.015 per call up to 3, about 134 calls
                // from 1, while gravity still pulls; the climb starts only at 3.
                speedScale += 0.015f;
                if (speedScale >= 3.0f) {
                    speedScale = 3.0f;
                }
                if (speedScale >= 3.0f) {
                    if (heroSprite.flyEnded) {
                        verticalVelocity = 0.0f;
                    } else {
                        if (!heroSprite.flyStarted) {
                            heroSprite.flyStarted = true;
                            SoundEngine.getInstance().playSound("sound_flyup");
                        }
                        // Rise speed grows with height up to 70% of the ceiling (875): at y 500 it
                        // is 500 / 1250 * 0.7 * 900 = 252. Above that height it tapers linearly
                        // from the last saved speed to 0 at 1250, reaching half at 1062.5.
                        // Reaching the ceiling, or a y below 0, ends the rise and the hero hovers.
                        if (heroSprite.y < flyCeiling && heroSprite.y >= 0.0f) {
                            if (heroSprite.y <= flyCeiling * 0.7f) {
                                verticalVelocity = (heroSprite.y / flyCeiling) * 0.7f * flyMaxSpeed;
                                savedFlyVelocity = verticalVelocity;
                            } else {
                                float ratio = (heroSprite.y - (flyCeiling * 0.7f)) / (flyCeiling - (flyCeiling * 0.7f));
                                float curveRatio = 1.0f - ratio;
                                verticalVelocity = (savedFlyVelocity > 0.0f ? savedFlyVelocity : flyMaxSpeed) * curveRatio;
                            }
                        } else {
                            heroSprite.flyEnded = true;
                        }
                    }
                    animQueue.clear();
                    animQueue.add("fly");
                    playAnimation("fly", animQueue, true);
                } else {
                    verticalVelocity += gravity;
                }
                // 815 at 2 per call ends the boost after 408 calls.
                flyTime -= 2.0f;
                if (flyTime <= 0.0f) {
                    flyTime = 0.0f;
                    flyBoosting = false;
                    SoundEngine.getInstance().playSound("sound_flydown");
                }
            } else {
                // After the boost, the scale eases back to 1 and the hero sinks by 30 per call,
                // never faster than 500.
                speedScale -= 0.02f;
                if (speedScale <= 1.0f) {
                    speedScale = 1.0f;
                }
                verticalVelocity += -30.0f;
                if (verticalVelocity <= -500.0f) {
                    verticalVelocity = -500.0f;
                }
            }
            // The speed boost runs after the mode step and raises the scale by 0.08 per call up to
            // 1.5; its five seconds count only while it is held there.
            if (speedBoosted) {
                speedScale += 0.08f;
                if (speedScale >= 1.5f) {
                    speedScale = 1.5f;
                    speedBoostTimer -= Gdx.graphics.getDeltaTime();
                    if (speedBoostTimer <= 0.0f) {
                        speedBoostTimer = 0.0f;
                        speedBoosted = false;
                    }
                }
            }
            // The hero falls out once y is half its height below 0 (-112 for height 224). It is
            // then dead, and speedScale drops by 0.04 per call; at 0, about 25 calls from 1, sunk
            // is set.
            heroSprite.y += verticalVelocity * 0.02f;
            if (heroSprite.y <= 0.0f - (heroSprite.height / 2.0f)) {
                dead = true;
                speedScale -= 0.04f;
                if (speedScale <= 0.0f) {
                    speedScale = 0.0f;
                    sunk = true;
                }
            }
            // y is clamped at -1000, so the fall stops there.
            if (heroSprite.y <= -1000.0f) {
                heroSprite.y = -1000.0f;
            }
            landed = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a jump at 1020 upward, at most two per landing, and returns whether it happened; a
     * dead or flying hero cannot jump.
     */
    public final boolean jump() {
        if (dead || flying) {
            return false;
        }
        // Walking off a ledge counts as the first jump, leaving only the double jump.
        if (jumpCount == 0 && dustPending) {
            jumpCount = 1;
        }
        // The count keeps rising past 2 on refused presses until a landing resets it.
        jumpCount++;
        if (jumpCount > 2) {
            return false;
        }
        verticalVelocity = 1020.0f;
        landed = false;
        // Clearing the track first means playAnimation always starts the jump animation.
        heroSprite.animationState.clearTracks();
        if (jumpCount >= 2) {
            animQueue.clear();
            playAnimation("jumpup2", animQueue, false);
            try {
                SoundEngine.getInstance().playSound("sound_jump2");
            } catch (GameException e) {
                e.printStackTrace();
            }
        } else {
            animQueue.clear();
            playAnimation("jumpup", animQueue, false);
            try {
                SoundEngine.getInstance().playSound("sound_jump");
            } catch (GameException e2) {
                e2.printStackTrace();
            }
        }
        attackReady = false;
        return true;
    }

    /**
     * Fixed hurt of 32 with no knockback, since runSpeed is untouched. 408.88892 is the lift
     * takeDamage would give for 32, 400 * (32 - 9) / 22.5, which is below the 900 cap. Special
     * time blocks it, and the combo is lost as in takeDamage.
     */
    public final void takeSpikeDamage() {
        if (specialTimer > 0.0f) {
            return;
        }
        animQueue.clear();
        playAnimation("hurt", animQueue, false);
        attackReady = false;
        verticalVelocity = 408.88892f;
        if (verticalVelocity >= 900.0f) {
            verticalVelocity = 900.0f;
        }
        landed = false;
        health -= 32.0f;
        if (health <= 0.0f) {
            health = 0.0f;
            dead = true;
            heroSprite.collidable = false;
        }
        try {
            SoundEngine.getInstance().playSound("sound_hurt");
        } catch (GameException e2) {
            e2.printStackTrace();
        }
        try {
            if (comboScore > 0) {
                floatingText.addStyledHurtText(AppStrings.resText122, "ty_all24_cn",
                        ColorUtil.toColor(-2605294L), ColorUtil.toColor(-13421773L), 760.0f + (SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()), 430.0f, false, true, 1.0f);
            }
            hitCount = 0;
            comboScore = 0;
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * A single jump of 2080 that uses up both jumps. With gravity at 60 per update, the rise lasts
     * 34 updates and peaks about 700.4 units up (0.02 * (34 * 2080 - 60 * 595)).
     */
    public final boolean superJump() {
        if (dead || flying) {
            return false;
        }
        jumpCount = 2;
        verticalVelocity = 2080.0f;
        landed = false;
        heroSprite.animationState.clearTracks();
        animQueue.clear();
        playAnimation("jumpup2", animQueue, false);
        try {
            SoundEngine.getInstance().playSound("sound_th");
        } catch (GameException e) {
            e.printStackTrace();
        }
        attackReady = false;
        return true;
    }

    public final boolean isOnGround() {
        return landed;
    }

    public final float getDistance() {
        return distance;
    }

    public final float getHealth() {
        return health;
    }

    public final int getMaxHealth() {
        return maxHealth;
    }

    public final boolean isDead() {
        return dead;
    }

    public final boolean isSunk() {
        return sunk;
    }

    public final boolean isLevelEnded() {
        return levelEnded;
    }

    public final Weapondata getWeapon() {
        return weapon;
    }

    /**
     * Attacks only when the hero is alive, not playing hurt, and allowed by canAttack, which also
     * ensures weapon is not null for the attackSpeed line. When ExraEffectRate is above 0, the
     * weapon rolls that percent (25 gives a 0.25 chance) to use its ExtraEffectTyp skin and
     * variant; otherwise it uses the _atk1 skin and variant 1. The attack animation cannot cut off
     * hurt, and a dust puff goes with it.
     */
    public final void attack() {
        if (dead) {
            return;
        }
        try {
            if (currentAnimation() == null || !currentAnimation().equals("hurt")) {
                if (canAttack()) {
                    if (weapon != null) {
                        if (weapon.ExraEffectRate > 0) {
                            if (GameUtils.chance(weapon.ExraEffectRate / 100.0f)) {
                                setSkin("skin_sword" + weapon.Typ + equippedWeapon.SubTyp + "_atk" + weapon.ExtraEffectTyp);
                                attackVariant = weapon.ExtraEffectTyp;
                            } else {
                                setSkin("skin_sword" + weapon.Typ + equippedWeapon.SubTyp + "_atk1");
                                attackVariant = 1;
                            }
                        } else {
                            setSkin("skin_sword" + weapon.Typ + equippedWeapon.SubTyp + "_atk1");
                            attackVariant = 1;
                        }
                    }
                    animQueue.clear();
                    animQueue.add("hurt");
                    playAnimation("attack", animQueue, false);
                    spawnDustEffect();
                    heroSprite.attackSpeed = weapon.Spd;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the count before adding one: 0 on the first call after a reset.
     */
    public final int nextHitCount() {
        return hitCount++;
    }

    /**
     * Needs a weapon; in flight, an attack is allowed only while the boost is still building speed
     * below scale 3.
     */
    public final boolean canAttack() {
        return weapon != null && (!flying || (flying && flyBoosting && speedScale < 3.0f));
    }

    /**
     * A hurt animation in progress also blocks, even when attackReady is set.
     */
    public final boolean isAttackReady() {
        return attackReady && (currentAnimation() == null || !currentAnimation().equals("hurt"));
    }

    public final void clearAttackReady() {
        attackReady = false;
    }

    /**
     * At 5 or more hits, adds 5 percent (capped at 500), shows the hit count and the percent, and
     * sets comboShown; under 5 it only clears comboShown. Returns comboScore either way: 45 for a
     * hit count of 7 and a score of 40.
     */
    public final int applyComboBonus() {
        try {
            if (hitCount >= 5) {
                comboScore += 5;
                if (comboScore >= 500) {
                    comboScore = 500;
                }
                floatingText.addStyledHurtText(new StringBuilder(String.valueOf(hitCount)).append(AppStrings.resText123).toString(), "ty_all24_cn", ColorUtil.toColor(-2605294L), ColorUtil.toColor(-13421773L),
                        (SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 760.0f, 430.0f, false, true, 1.0f);
                floatingText.addStyledHurtText(new StringBuilder(String.valueOf(AppStrings.resText124)).append(comboScore).append("%").append(AppStrings.resText125).toString(), "ty_all18_cn", ColorUtil.toColor(-1L), ColorUtil.toColor(-13421773L),
                        (SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 760.0f, 390.0f, false, false, 1.0f);
                comboShown = true;
            } else {
                comboShown = false;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return comboScore;
    }

    public final int getAttackVariant() {
        return attackVariant;
    }

    /**
     * Unloads each font made for weapon pickup texts.
     */
    public final void removeHitTexts() {
        try {
            Iterator<String> it = hitTextIds.iterator();
            while (it.hasNext()) {
                String id = it.next();
                AssetManager.getInstance().unload(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
