/*
 * Runs one play session of the side-scrolling runner. The constructor loads the atlases and
 * textures and builds the hero, road, spawner, scenery, drop and HUD helpers. onEnter then
 * registers them with SceneManager, zeroes the session tallies in SaveManager.saveData and starts
 * the first-stage tutorial. updateFrame is called once per frame with the latest input and
 * handles, in order, pause and exit requests, the results flow, tutorial prompts, movement,
 * collision resolution, combat and HUD refresh. When the screen should be left, exitRequested is
 * set and GamingScenes.transitionReason says why; dispose then releases the camera and sound and
 * writes the weapon list back to the save.
 */
package com.bratevia.golorunner.gamelogic.progress;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.bratevia.game.application.GameApplication;
import com.bratevia.game.engine.anim.controller.AnimationController;
import com.bratevia.game.engine.layer.overlay.OverlayLayer;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.input.InputEvent;
import com.bratevia.game.util.ColorUtil;
import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.golorunner.gamelogic.drops.DropSpawner;
import com.bratevia.golorunner.gamelogic.drops.DropSpec;
import com.bratevia.golorunner.gamelogic.enemy.Enemy;
import com.bratevia.golorunner.gamelogic.hud.AttackBar;
import com.bratevia.golorunner.gamelogic.hud.EnemyHealthBar;
import com.bratevia.golorunner.gamelogic.hud.HudPanel;
import com.bratevia.golorunner.gamelogic.hud.ResultScreen;
import com.bratevia.golorunner.gamelogic.hud.TouchControls;
import com.bratevia.golorunner.gamelogic.items.ItemManager;
import com.bratevia.golorunner.gamelogic.road.RoadGenerator;
import com.bratevia.golorunner.gamelogic.scenery.ParallaxScenery;
import com.bratevia.golorunner.gamelogic.spawn.StageSpawner;
import com.bratevia.golorunner.gamelogic.stageconfig.StageConfig;
import com.bratevia.golorunner.gamelogic.stageconfig.StageConfig.CollisionType;
import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;
import com.bratevia.golorunner.gamescenes.GamingScenes;
import com.bratevia.golorunner.gamescenes.GamingScenes.OverForWhat;
import com.bratevia.golorunner.guide.GuideManager;
import com.bratevia.golorunner.guide.GuideState;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.util.ActorGroup;
import com.bratevia.golorunner.util.ActorView;
import com.bratevia.golorunner.util.EffectRenderer;
import com.bratevia.golorunner.util.GameUtils;
import com.bratevia.golorunner.util.HurtTextManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public final class GameplayScreen {
    /**
     * Set by the restart, return and results flows and by resumeGame, and read through
     * isExitRequested. Once true, the animator stops updating and the sink and fall checks in
     * updateFrame no longer settle results.
     */
    private boolean exitRequested = false;
    private boolean showHelp;
    private boolean exitPending = false;
    /**
     * The three views below are separate layers. floatingText draws damage numbers into
     * renderGroup, effectRenderer plays hit effects into effectGroup, and updateWeather adds and
     * clears the rain sprite in rainGroup; onEnter hands all three to SceneManager.
     */
    private ActorGroup menuLayer = null;
    private ActorView renderGroup = null;
    private ActorView effectGroup = null;
    private ActorView rainGroup = null;
    private OverlayLayer overlayLayer = null;
    private HurtTextManager floatingText = null;
    private EffectRenderer effectRenderer = null;
    /**
     * Used as the Android Context for the "hh" preferences and for every vibration call.
     */
    protected GameApplication gameApp = null;
    /**
     * Menu sprites built in onEnter. The title, the subtitle and the five icon buttons are added
     * to menuLayer.
     */
    private Sprite titleSprite = null;
    private Sprite subtitleSprite = null;
    private Sprite optionSprite = null;
    private Sprite beginButton = null;
    private Sprite leaderboardButton = null;
    private Sprite profileButton = null;
    private Sprite helpButton = null;
    private Sprite moreButton = null;
    private Sprite rateButton = null;
    private Sprite backButton = null;
    private Sprite nextButton = null;
    private Sprite teachSprite = null;
    /**
     * One controller shared by the hero, SceneManager and updateObstacles. Its animations advance
     * only in updateFrame, and only while no exit has been requested.
     */
    private AnimationController animator = null;
    private float menuTimer = 0.0f;
    private SharedPreferences prefs = null;
    private HeroController hero = null;
    private RoadGenerator roadGenerator = null;
    private StageSpawner stageSpawner = null;
    private DropSpawner dropManager = null;
    private ParallaxScenery scenery = null;
    private ItemManager itemManager = null;
    private AttackBar attackBar = null;
    private TouchControls menuController = null;
    private EnemyHealthBar enemyHealthBar = null;
    private ResultScreen resultController = null;
    private HudPanel hudRenderer = null;
    /**
     * Static kill tally. onEnter resets it to 0, checkEnemyHits adds one for each hit that takeHit
     * reports as a kill, and it is copied to the "kill" save entry and the HUD.
     */
    public static int killCount = 0;
    /**
     * Grows by the frame delta only when updateFrame reaches its running branch, so pause, guide
     * prompts and exit requests do not count. It is floored to whole seconds for the "time" entry
     * and the HUD.
     */
    private float elapsedSeconds = 0.0f;
    /**
     * Stored coin and gem totals, parsed from the "c" and "g" save values in onEnter and again
     * after a revive. The HUD shows each one next to this session's count in brackets.
     */
    private int coinCount;
    private int gemCount;
    /**
     * Static list, cleared in onEnter and then, at settlement, sorted and appended to
     * SaveManager.weapons.
     */
    public static ArrayList<Weapondata> weaponList = new ArrayList();
    /**
     * Result of SaveManager.countLeadingZerosS1 read in onEnter. A value of 1 on
     * StageConfig.FIRST_STAGE turns on the tutorial, 4 on stage 104 selects the initial drops from
     * kind-11 sprites, and comparing it with currentStage picks the rain chance.
     */
    private int stageUnlockCount;
    /**
     * Static stage number. The code indexes the "s1" save string with currentStage - 100, so stage
     * 100 maps to the first character.
     */
    public static int currentStage;
    /**
     * True only while updateObstacles runs over itemManager's obstacles, so drops spawned from
     * those sprites reach spawnDrops with true and all other drops with false.
     */
    private boolean collectingItems = false;
    /**
     * Stays true from the moment a rain sprite is added until background 0 clears it, so a second
     * rain sprite is never stacked.
     */
    private boolean rainActive = false;

    /**
     * The scene state and camera are reset before anything is added. All loads sit in one try, so
     * the first failing load prints its stack trace and skips the loads after it, and construction
     * still goes on to build the helpers.
     */
    public GameplayScreen(GameApplication gameApp) throws GameException {
        SceneManager.getInstance().resetState();
        SceneManager.getInstance().resetCamera();
        this.gameApp = gameApp;
        this.menuLayer = new ActorGroup();
        this.renderGroup = new ActorView();
        this.effectGroup = new ActorView();
        this.rainGroup = new ActorView();
        this.overlayLayer = new OverlayLayer();
        try {
            AssetManager.getInstance().loadAnimations("kulou");
            AssetManager.getInstance().loadAtlas("kulou");
            AssetManager.getInstance().loadAnimations("mummy");
            AssetManager.getInstance().loadAtlas("mummy");
            AssetManager.getInstance().loadAnimations(HeroController.atlasName);
            AssetManager.getInstance().loadAtlas(HeroController.atlasName);
            AssetManager.getInstance().loadAnimations("hiteffact");
            AssetManager.getInstance().loadAtlas("hiteffact");
            AssetManager.getInstance().loadTexture("ui", "pause");
            AssetManager.getInstance().loadTexture("ui", "black");
            AssetManager.getInstance().loadTexture("ui", "atkbtn");
            AssetManager.getInstance().loadTexture("ui", "jumpbtn");
            AssetManager.getInstance().loadTexture("ui", "atkbtn@down");
            AssetManager.getInstance().loadTexture("ui", "jumpbtn@down");
            AssetManager.getInstance().loadTexture("ui", "guide");

            AssetManager.getInstance().loadTexture("ui", "atkprogressbg");
            AssetManager.getInstance().loadTexture("ui", "atkprogress");
            AssetManager.getInstance().loadTexture("ui", "bloodprogressbg");
            AssetManager.getInstance().loadTexture("ui", "bloodprogress");
            AssetManager.getInstance().loadTexture("ui", "blood");

            AssetManager.getInstance().loadTexture("ui", "clock");
            AssetManager.getInstance().loadTexture("ui", "coin");
            AssetManager.getInstance().loadTexture("ui", "gem");
            AssetManager.getInstance().loadTexture("ui", "killed");
            AssetManager.getInstance().loadTexture("ui", "guide");

            AssetManager.getInstance().loadTexture("ui", "continue");
            AssetManager.getInstance().loadTexture("ui", "return");
            AssetManager.getInstance().loadTexture("ui", "restart");
            AssetManager.getInstance().loadTexture("ui", "return2");
            AssetManager.getInstance().loadTexture("ui", "restart2");

            AssetManager.getInstance().loadTexture("ui", "lootpanel");

            AssetManager.getInstance().loadTexture("ui", "share");

            AssetManager.getInstance().loadTexture("ui", "music");
            AssetManager.getInstance().loadTexture("ui", "sound");
            AssetManager.getInstance().loadTexture("ui", "musicoff");
            AssetManager.getInstance().loadTexture("ui", "soundoff");
            AssetManager.getInstance().loadTexture("ui", "vibrate");
            AssetManager.getInstance().loadTexture("ui", "vibrateoff");

            AssetManager.getInstance().loadTexture("wd", "wd0001");
            AssetManager.getInstance().loadTexture("wd", "wd0002");
            AssetManager.getInstance().loadTexture("wd", "wd0003");
            AssetManager.getInstance().loadTexture("wd", "wd0004");
            AssetManager.getInstance().loadTexture("wd", "wd0005");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Helpers are created only after the asset loads. The hero receives the same animator and
        // floatingText as the screen, so its animations and hit texts go through the shared
        // objects.
        this.animator = new AnimationController();
        this.floatingText = new HurtTextManager(this.renderGroup);
        this.effectRenderer = new EffectRenderer(this.effectGroup);
        this.hero = new HeroController(this.animator, this.floatingText);
        this.roadGenerator = new RoadGenerator();
        this.stageSpawner = new StageSpawner();
        this.scenery = new ParallaxScenery();
        this.itemManager = new ItemManager();
        this.dropManager = new DropSpawner();
        this.attackBar = new AttackBar();
        this.menuController = new TouchControls();
        this.enemyHealthBar = new EnemyHealthBar();
        this.resultController = new ResultScreen();
        this.hudRenderer = new HudPanel();
    }

    /**
     * Starts or clears rain depending on the current background. The chance value is passed
     * straight to GameUtils.rollChance. onEnter passes 0.15 or 0.3, a stage loop passes 0.3, and a
     * background group change passes 0.9 for stages 102 and 103 and 0.3 otherwise.
     */
    private void updateWeather(float chance) {
        if (this.scenery.getBgIndex() > 0) {
            // The roll happens only when no rain is active. On success one particle sprite is
            // added with its anchors at 0, the music is lowered and the "music_rain" ambient is
            // started.
            if (!this.rainActive && GameUtils.rollChance(chance)) {
                Sprite sprite = new Sprite();
                sprite.name = "rainp_id";
                sprite.regionName = "rain_p";
                sprite.isParticle = true;
                sprite.x = 480.0f;
                sprite.y = 350.0f;
                sprite.anchorX = 0.0f;
                sprite.anchorY = 0.0f;
                sprite.enabled = false;
                this.rainGroup.add(sprite);
                this.rainActive = true;
                try {
                    // A GameException from the sound engine is printed and the method returns
                    // either way, so rainActive stays true even if the ambient sound failed to
                    // start.
                    SoundEngine.getInstance().lowerMusicVolume();
                    SoundEngine.getInstance().playAmbient("music_rain");
                    return;
                } catch (GameException e) {
                    e.printStackTrace();
                    return;
                }
            }
            return;
        }
        // Background 0 takes the rain away. This clears the whole rain group, which in this class
        // holds only the rain sprite, and stops the ambient sound.
        this.rainGroup.clear();
        this.rainActive = false;
        try {
            SoundEngine.getInstance().stopAmbient();
            SoundEngine.getInstance().resetFadeIn();
        } catch (GameException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Runs once per frame for each enemy list. For every Enemy it applies contact damage, resolves
     * a weapon hit, updates movement and effects, and counts down the trigger cooldown; any
     * non-Enemy sprite in the list is skipped. An exception stops the remaining enemies for this
     * frame.
     */
    private void checkEnemyHits(ArrayList<Sprite> list) {
        try {
            // The hero's hit box centre and size are read once before the loop. Positions are
            // treated as centres, with the box spanning half the width and half the height on each
            // side.
            float heroX = this.hero.getHeroSprite().x + this.hero.getHeroSprite().offsetX;
            float heroY = this.hero.getHeroSprite().y + this.hero.getHeroSprite().offsetY;
            float heroWidth = this.hero.getHeroSprite().hitWidth;
            float heroHeight = this.hero.getHeroSprite().hitHeight;
            for (Sprite sprite : list) {
                if (sprite instanceof Enemy) {
                    // A triggered enemy deals spike damage only when its cooldown has run out. The
                    // flag is cleared and the cooldown set to 1.5 s in every case, so repeated
                    // triggers within 1.5 s do nothing. For example, a second trigger 0.4 s later
                    // finds about 1.1 s left.
                    if (sprite.triggered) {
                        if (sprite.cooldown <= 0.0f) {
                            this.hero.takeSpikeDamage();
                        }
                        sprite.triggered = false;
                        sprite.cooldown = 1.5f;
                    }
                    Enemy enemy = (Enemy) sprite;
                    // The enemy centre adds the camera offset scaled by (1 - anchor). With a
                    // camera offsetX of 100, anchorX 0 takes the full 100, anchorX 0.25 adds 75,
                    // and anchorX 1 ignores the camera.
                    float enemyX = (enemy.posX + enemy.offsetX) + (SceneManager.getInstance().getCamera().getOffsetX() * (1.0f - enemy.anchorX));
                    float enemyY = (enemy.posY + enemy.offsetY) + (SceneManager.getInstance().getCamera().getOffsetY() * (1.0f - enemy.anchorY));
                    float enemyWidth = enemy.hitWidth;
                    float enemyHeight = enemy.hitHeight;
                    // Contact means the hero's right edge reaches the enemy's left edge widened by
                    // bonus, the hero's left edge is still left of the enemy centre, the vertical
                    // gap is under the summed half-heights, and the hero is alive. For example,
                    // heroX 100 with width 40 gives a right edge of 120; enemyX 150 with width 40
                    // and bonus 10 gives 120, and since 120 >= 120 it counts.
                    if ((heroWidth / 2.0f) + heroX >= enemyX - (enemyWidth / 2.0f) - enemy.bonus && heroX - (heroWidth / 2.0f) < enemyX && Math.abs(heroY - enemyY) < (heroHeight / 2.0f) + (enemyHeight / 2.0f) && !this.hero.isDead()) {
                        // Damage is dealt only while the enemy's hit is active, and clearHitActive
                        // is called first so one attack lands once. startAttack runs on every
                        // contact frame, whether or not a hit landed.
                        if (enemy.isHitActive()) {
                            enemy.clearHitActive();
                            this.hero.takeDamage(enemy.attackDamage);
                            if (!this.hero.isSpecialActive()) {
                                // Vibration scales with attackDamage: 26 or less gives none, 27–52
                                // gives 15 ms, 53–78 gives 22 ms, and above 78 gives 30 ms. None
                                // is given while the special state is active.
                                if (enemy.attackDamage > 26 && enemy.attackDamage <= 52) {
                                    GameUtils.vibrate(this.gameApp, 15L);
                                } else if (enemy.attackDamage > 52 && enemy.attackDamage <= 78) {
                                    GameUtils.vibrate(this.gameApp, 22L);
                                } else if (enemy.attackDamage > 78) {
                                    GameUtils.vibrate(this.gameApp, 30L);
                                }
                            }
                        }
                        enemy.startAttack();
                    }
                    // A weapon hit needs an equipped weapon and a living enemy.
                    if (this.hero.getWeapon() != null && !enemy.isDead()) {
                        // Reach test: the enemy's left edge must lie within the hero's right edge
                        // plus the weapon's Rag, its right edge must be past the hero centre, the
                        // two must overlap vertically, and the hero must be attack-ready. With a
                        // hero right edge of 120 and Rag 60, an enemy whose left edge is at 175 is
                        // in reach.
                        if (enemyX - (enemyWidth / 2.0f) <= ((heroWidth / 2.0f) + heroX) + this.hero.getWeapon().Rag && (enemyWidth / 2.0f) + enemyX > heroX && Math.abs(heroY - enemyY) < (heroHeight / 2.0f) + (enemyHeight / 2.0f) && this.hero.isAttackReady()) {
                            // The ready state is consumed before the damage is worked out.
                            this.hero.clearAttackReady();
                            // Variants above 1 add the effect damage range, play an effect and
                            // tint the damage text.
                            int attackVariant = this.hero.getAttackVariant();
                            // armor lowers the critical chance
                            boolean critical = GameUtils.rollChance(this.hero.getWeapon().Cri / 100.0f * ((200 - enemy.armor) / 200.0f * 0.45f + 0.55f));
                            // Base damage is Atk plus a rounded random value from ExraMinAtk up to
                            // ExraMaxAtk. Math.random is below 1, so the top value is reached only
                            // by rounding. With Atk 50, a minimum of 5 and a maximum of 15, the
                            // result lies from 55 to 65.
                            int baseDamage = this.hero.getWeapon().Atk + (((int) Math.round((Math.random() * ((double) (this.hero.getWeapon().ExraMaxAtk - this.hero.getWeapon().ExraMinAtk))) + ((double) this.hero.getWeapon().ExraMinAtk))));
                            if (attackVariant > 1) {
                                baseDamage += (int) Math.round((Math.random() * ((double) (this.hero.getWeapon().ExraEffectMaxAtk - this.hero.getWeapon().ExraEffectMinAtk))) + ((double) this.hero.getWeapon().ExraEffectMinAtk));
                            }
                            // A critical multiplies by 1.8 and rounds, so 60 becomes 108.
                            int damage = Math.round((critical ? 1.8f : 1.0f) * baseDamage);
                            // nextHitCount is called before applyComboBonus is read. That bonus is
                            // a percentage: with a bonus of 20, 108 × 1.2 = 129.6, which rounds to
                            // 130.
                            this.hero.nextHitCount();
                            int finalDamage = Math.round(damage * ((this.hero.applyComboBonus() / 100.0f) + 1.0f));
                            // A true result is treated as a kill in the steps below: hit bonus,
                            // drops, the kill record and killCount.
                            boolean takeHit = enemy.takeHit(finalDamage, critical, attackVariant, this.hero.getWeapon().Hitback);
                            if (takeHit) {
                                this.hero.addHitBonus(enemy.getHitCount());
                            }
                            // The health fraction is float division of health by maxHealth.
                            this.enemyHealthBar.show(((float) enemy.health) / enemy.maxHealth, enemy.getDisplayName(), GameUtils.getFeatureNames(enemy), GameUtils.getFeatureCount(enemy), enemyX);
                            // The effect is keyed by the enemy's name, so syncEffect later in this
                            // loop moves it along with the enemy.
                            if (attackVariant > 1) {
                                this.effectRenderer.playEffect(enemy.name, "effect" + attackVariant, enemy.spawnScale, enemy.posX + enemy.offsetX, enemy.posY + enemy.offsetY);
                            }
                            // Run speed after a hit, set to -150 for roleIndex 2 and 0 for other
                            // roles. This applies when takeHit returns false, or when it returns
                            // true with a hit count above 1. A kill on the first hit (a hit count
                            // of 1 or less) leaves the speed unchanged.
                            if (takeHit) {
                                if (enemy.getHitCount() > 1) {
                                    if (HeroController.roleIndex == 2) {
                                        this.hero.setRunSpeed(-150.0f);
                                    } else {
                                        this.hero.setRunSpeed(0.0f);
                                    }
                                }
                            } else if (HeroController.roleIndex == 2) {
                                this.hero.setRunSpeed(-150.0f);
                            } else {
                                this.hero.setRunSpeed(0.0f);
                            }
                            if (takeHit) {
                                // Drops for a kill get the hero's health ratio and the enemy, and
                                // are placed from the enemy's bottom edge plus 10.
                                this.dropManager.spawnDrops(DropSpawner.createDropsForPlayer(this.hero.getHealth() / this.hero.getMaxHealth(), enemy, enemyX, enemyY, (sprite.posY + sprite.offsetY) - (enemyHeight / 2.0f) + 10.0f), collectingItems);
                                GameUtils.recordKill(enemy.attackDamage, enemy.maxHealth, enemy.bonus, enemy.attackInterval);
                                killCount++;
                            }
                            // The text is white by default, and variants 2, 3 and 4 each get a
                            // fixed ARGB colour. A critical overrides the colour with red and
                            // raises the font size from 28 to 36.
                            Color color = Color.WHITE;
                            if (attackVariant > 1) {
                                switch (attackVariant) {
                                    case 2:
                                        color = ColorUtil.fromArgb(-40188L);
                                        break;
                                    case 3:
                                        color = ColorUtil.fromArgb(-15035649L);
                                        break;
                                    case 4:
                                        color = ColorUtil.fromArgb(-407808L);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            String text = "-" + finalDamage;
                            int fontSize = critical ? 36 : 28;
                            if (critical) {
                                color = Color.RED;
                            }
                            // The damage text is placed 20 right of the enemy and 5 above its hit
                            // height.
                            this.floatingText.addHurtText(text, fontSize, color, enemy.posX + 20.0f, enemy.posY + enemy.hitHeight + 5.0f);
                        }
                    }
                    // Movement is randomised only for enemies ahead of the hero by more than 0 and
                    // at most 480. An enemy 300 ahead qualifies; one 500 ahead, or one behind,
                    // does not.
                    if (enemy.posX - this.hero.getHeroSprite().x > 0.0f && enemy.posX - this.hero.getHeroSprite().x <= 480.0f) {
                        enemy.randomizeMovement();
                    }
                    enemy.update();
                    this.effectRenderer.syncEffect(enemy.name, enemyX, enemyY);
                    // The cooldown counts down by the frame delta and is clamped at 0, ready for
                    // the trigger check on the next frame.
                    sprite.cooldown -= Gdx.graphics.getDeltaTime();
                    if (sprite.cooldown <= 0.0f) {
                        sprite.cooldown = 0.0f;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only down events that have not been consumed go further, and a null event does nothing.
     * Outside the first-stage tutorial every such touch goes to handleTouchAction. Inside it,
     * while a guide is shown only touches on the guide area act; with no guide shown, touches act
     * only from tutorial step 9 on and while the hero's x is at most 6363.
     */
    private void handleTouchInput(InputEvent inputEvent) {
        if (inputEvent == null || !inputEvent.consumed) {
            if (inputEvent != null && inputEvent.isDown) {
                if (currentStage == StageConfig.FIRST_STAGE && this.stageUnlockCount == 1) {
                    if (GuideState.guideEnabled) {
                        if (GuideState.isGuideTouch(inputEvent.x, inputEvent.y)) {
                            handleTouchAction(inputEvent);
                            // After a guide touch the buttons are hidden again unless the tutorial
                            // has reached step 9 with the hero still at or before x 6363. The
                            // prompt code in updateFrame makes them visible at each new step.
                            if (GuideManager.tutorialStep < 9 || !(this.hero.getHeroSprite().x <= 6363.0f)) {
                                this.menuController.getAttackButton().visible = false;
                                this.menuController.getJumpButton().visible = false;
                            }
                        }
                    } else if (GuideManager.tutorialStep >= 9 && this.hero.getHeroSprite().x <= 6363.0f) {
                        handleTouchAction(inputEvent);
                    }
                } else {
                    handleTouchAction(inputEvent);
                }
            }
        }
    }

    /**
     * Processes one obstacle list per call. Triggered sprites deal damage or launch the hero
     * according to kind, with the same 1.5 s cooldown gate as enemies. Kinds 10 and 11 can be
     * broken by a weapon swing and then spawn drops. An exception stops the rest of the list for
     * this frame.
     */
    private void updateObstacles(ArrayList<Sprite> list) {
        try {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Sprite sprite = (Sprite) it.next();
                if (sprite.triggered) {
                    // Kind 0 deals spike damage and kind 1 deals 58 damage; both vibrate only
                    // outside the special state. Kind 2 launches the hero only when its texture is
                    // "gaming_zhangai2", and it vibrates in every case.
                    if (sprite.kind == 0 && sprite.cooldown <= 0.0f) {
                        this.hero.takeSpikeDamage();
                        if (!this.hero.isSpecialActive()) {
                            GameUtils.vibrate(this.gameApp, 15L);
                        }
                    } else if (sprite.kind == 1 && sprite.cooldown <= 0.0f) {
                        this.hero.takeDamage(58.0f);
                        if (!this.hero.isSpecialActive()) {
                            GameUtils.vibrate(this.gameApp, 25L);
                        }
                    } else if (sprite.kind == 2 && sprite.cooldown <= 0.0f && sprite.textureName.equals("gaming_zhangai2")) {
                        this.hero.superJump();
                        this.animator.playAnimation(sprite.name, "anim_th");
                        GameUtils.vibrate(this.gameApp, 20L);
                    }
                    sprite.triggered = false;
                    sprite.cooldown = 1.5f;
                }
                if ((sprite.kind == 10 || sprite.kind == 11) && this.hero.getWeapon() != null) {
                    float heroX = this.hero.getHeroSprite().x + this.hero.getHeroSprite().offsetX;
                    float heroY = this.hero.getHeroSprite().y + this.hero.getHeroSprite().offsetY;
                    float heroWidth = this.hero.getHeroSprite().hitWidth;
                    float heroHeight = this.hero.getHeroSprite().hitHeight;
                    // The same camera and anchor adjustment as for enemies, so both hit tests
                    // compare positions on one footing.
                    float targetX = (sprite.posX + sprite.offsetX) + (SceneManager.getInstance().getCamera().getOffsetX() * (1.0f - sprite.anchorX));
                    float targetY = (sprite.posY + sprite.offsetY) + (SceneManager.getInstance().getCamera().getOffsetY() * (1.0f - sprite.anchorY));
                    float targetWidth = sprite.hitWidth;
                    float targetHeight = sprite.hitHeight;
                    // The reach test matches the enemy one, with the added need that the sprite is
                    // still hittable. hittable is cleared below, so each sprite breaks only once.
                    if (sprite.hittable && targetX - (targetWidth / 2.0f) <= ((heroWidth / 2.0f) + heroX) + this.hero.getWeapon().Rag && (targetWidth / 2.0f) + targetX > heroX && Math.abs(heroY - targetY) < (heroHeight / 2.0f) + (targetHeight / 2.0f) && this.hero.isAttackReady()) {
                        ArrayList<DropSpec> drops;
                        this.hero.clearAttackReady();
                        int attackVariant = this.hero.getAttackVariant();
                        if (attackVariant > 1) {
                            this.effectRenderer.playEffect(sprite.name, "effect" + attackVariant, 1.0f, targetX, targetY);
                        }
                        drops = null;
                        // For kind 10, a scale of at least 1.2 asks for large drops; 1.25 does,
                        // 1.19 does not.
                        if (sprite.kind == 10) {
                            boolean largeBox = false;
                            if (sprite.scale >= 1.2f) {
                                largeBox = true;
                            }
                            drops = DropSpawner.createRandomDrops(sprite.posX + sprite.offsetX + 10.0f, sprite.posY + sprite.offsetY, sprite.posY + sprite.offsetY - (targetHeight / 2.0f) + 5.0f, largeBox);
                        } else if (sprite.kind == 11) {
                            // Kind 11 gives the initial drops only when a bonus is pending,
                            // stageUnlockCount is 4 and the stage is 104; in every other case it
                            // gives the basic drops.
                            boolean initialDropsGiven = false;
                            if (GameUtils.hasBonusPending() && this.stageUnlockCount == 4 && currentStage == 104) {
                                drops = DropSpawner.createInitialDrops(sprite.posX + sprite.offsetX + 10.0f, sprite.posY + sprite.offsetY, sprite.posY + sprite.offsetY - (targetHeight / 2.0f) + 5.0f);
                                initialDropsGiven = true;
                            }
                            if (!initialDropsGiven) {
                                drops = DropSpawner.createBasicDrops(sprite.posX + sprite.offsetX + 10.0f, sprite.posY + sprite.offsetY, sprite.posY + sprite.offsetY - (targetHeight / 2.0f) + 5.0f);
                            }
                        }
                        if (drops != null) {
                            this.dropManager.spawnDrops(drops, collectingItems);
                        }
                        sprite.hittable = false;
                        // A broken kind-10 sprite stops colliding and is resized and shifted in
                        // proportion to its scale. At scale 1.2 it becomes 349.2 by 228 and moves
                        // by 84 in x and 19.2 in y.
                        if (sprite.kind == 10) {
                            sprite.collidable = false;
                            sprite.width = 291.0f * sprite.scale;
                            sprite.height = 190.0f * sprite.scale;
                            sprite.posX += 70.0f * sprite.scale;
                            sprite.posY += 16.0f * sprite.scale;
                            this.animator.playAnimation(sprite.name, "anim_boxbroken");
                            if (HeroController.roleIndex == 2) {
                                this.hero.setRunSpeed(0.0f);
                            }
                            // The sound threshold of 1.18 is lower than the 1.2 used for large
                            // drops, so a scale of 1.19 plays the second sound but still gets
                            // normal drops.
                            if (sprite.scale >= 1.18d) {
                                SoundEngine.getInstance().playSound("sound_brokenwood2");
                            } else {
                                SoundEngine.getInstance().playSound("sound_brokenwood");
                            }
                            SceneManager.getInstance().getCamera().shake(3.0f, 2);
                            GameUtils.vibrate(this.gameApp, 15L);
                        } else if (sprite.kind == 11) {
                            // Kind 11 switches to its "-2" texture at a fixed 127 by 140 size,
                            // whatever its scale, and always stops the run.
                            sprite.textureName = new StringBuilder(String.valueOf(sprite.textureName)).append("-2").toString();
                            sprite.width = 127.0f;
                            sprite.height = 140.0f;
                            sprite.posY += 12.5f;
                            sprite.posX += 14.0f;
                            this.hero.setRunSpeed(0.0f);
                            SoundEngine.getInstance().playSound("sound_chesthit");
                            SceneManager.getInstance().getCamera().shake(6.0f, 2);
                            GameUtils.vibrate(this.gameApp, 25L);
                        }
                    }
                }
                // The cooldown counts down for every sprite in the list, including those that were
                // not triggered.
                sprite.cooldown -= Gdx.graphics.getDeltaTime();
                if (sprite.cooldown <= 0.0f) {
                    sprite.cooldown = 0.0f;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only touches with y above 0 and at most 450 act. The left half (x below 480) attacks and the
     * rest jumps: x 300 attacks, x 700 jumps, and y 460 is ignored. An attack needs a weapon, a
     * living hero and a finished attack bar; the bar is restarted with the weapon's Spd. Either
     * action hides a guide that is showing.
     */
    private void handleTouchAction(InputEvent inputEvent) {
        if (inputEvent.y > 0) {
            if (inputEvent.y <= 450) {
                if (inputEvent.x < 480) {
                    if (this.hero.getWeapon() != null && !this.hero.isDead() && this.attackBar.isFinished()) {
                        this.attackBar.start(this.hero.getWeapon().Spd, this.hero.canAttack());
                        this.hero.attack();
                        if (GuideState.guideEnabled) {
                            GuideManager.getInstance().hide();
                            return;
                        }
                        return;
                    }
                    return;
                }
                this.hero.jump();
                if (GuideState.guideEnabled) {
                    GuideManager.getInstance().hide();
                }
            }
        }
    }

    public static void resetStatics() {
    }

    /**
     * Adds the session's coin, gem and integral counts from saveData onto the stored "c", "g" and
     * "i" strings; stored "120" plus 5 session coins becomes "125". It then sorts the weapons
     * found this session and appends them, checking the role's weapon count against 10 before each
     * add, and serialises them to "wps" when the save is loaded. Any exception, such as an
     * unparsable value, shows the error toast, and steps already done stay written.
     */
    private void settleResults() {
        GameUtils.showToast(AppStrings.settleStartText, GoloRunnerStart.context);
        try {
            int storedCoins = Integer.parseInt(SaveManager.getSaveValue("c"));
            int storedGems = Integer.parseInt(SaveManager.getSaveValue("g"));
            int storedIntegral = Integer.parseInt(SaveManager.getSaveValue("i"));
            SaveManager.putSaveValue("c", new StringBuilder(String.valueOf(storedCoins + SaveManager.saveData.getInt("coin"))).toString());
            SaveManager.putSaveValue("g", new StringBuilder(String.valueOf(storedGems + SaveManager.saveData.getInt("gem"))).toString());
            SaveManager.putSaveValue("i", new StringBuilder(String.valueOf(storedIntegral + SaveManager.saveData.getInt("integral"))).toString());
            if (weaponList.size() > 0) {
                Collections.sort(weaponList, new RakScoreComparator(this));
            }
            for (int i = 0; i < weaponList.size(); i++) {
                if (SaveManager.weapons != null && GameUtils.countRoleWeapons(HeroController.roleIndex) < 10) {
                    SaveManager.weapons.add(weaponList.get(i));
                }
            }
            if (SaveManager.weapons != null && SaveManager.loaded) {
                SaveManager.putSaveValue("wps", SaveManager.serializeWeapons());
            }
        } catch (Exception e) {
            e.printStackTrace();
            GameUtils.showToast(AppStrings.settleErrorText, GoloRunnerStart.context);
        }
    }

    /**
     * Call once after construction and before updateFrame. It reads the help flag from the "hh"
     * preferences and builds the menu sprites. It registers the scenery, items, road, spawners,
     * drops, hero, layers and HUD with SceneManager, resets the session counters and picks the
     * starting rain chance.
     */
    public final void onEnter() throws GameException {
        this.prefs = this.gameApp.getSharedPreferences("hh", Context.MODE_PRIVATE);
        if (this.prefs.getString("help", null) == null) {
            this.showHelp = true;
        }
        this.titleSprite = new Sprite();
        this.titleSprite.name = "title";
        this.titleSprite.regionName = "game4_1024_title";
        this.titleSprite.width = 500.0f;
        this.titleSprite.height = 95.0f;
        this.titleSprite.x = 360.0f;
        this.titleSprite.y = 350.0f;
        this.titleSprite.rotation = 0.0f;
        this.subtitleSprite = new Sprite();
        this.subtitleSprite.name = "subtitle";
        this.subtitleSprite.regionName = "game4_1024_subtitle";
        this.subtitleSprite.width = 340.0f;
        this.subtitleSprite.height = 37.0f;
        this.subtitleSprite.x = 360.0f;
        this.subtitleSprite.y = 270.0f;
        this.subtitleSprite.rotation = 0.0f;
        this.optionSprite = new Sprite();
        this.optionSprite.name = "menuoption";
        this.optionSprite.regionName = "main1_1024_option";
        this.optionSprite.width = 217.0f;
        this.optionSprite.height = 86.0f;
        this.optionSprite.x = 360.0f;
        this.optionSprite.y = 370.0f;
        this.leaderboardButton = new Sprite();
        this.leaderboardButton.name = "leaderboardid";
        this.leaderboardButton.regionName = "tui_ldicon";
        this.leaderboardButton.width = 70.0f;
        this.leaderboardButton.height = 70.0f;
        // Edge-pinned buttons convert the scene offset into design units. With offsetX 60 and
        // scale 1.5 the shift is 40, so the leaderboard button sits at x 725 and the help button
        // at x -5.
        this.leaderboardButton.x = ((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 685.0f);
        this.leaderboardButton.y = 105.0f;
        this.leaderboardButton.rotation = 0.0f;
        this.profileButton = new Sprite();
        this.profileButton.name = "profileid";
        this.profileButton.regionName = "tui_pficon";
        this.profileButton.width = 70.0f;
        this.profileButton.height = 70.0f;
        this.profileButton.x = this.leaderboardButton.x;
        this.profileButton.y = 35.0f;
        this.profileButton.rotation = 0.0f;
        this.helpButton = new Sprite();
        this.helpButton.name = "helpid";
        this.helpButton.regionName = "tui_helpicon";
        this.helpButton.width = 70.0f;
        this.helpButton.height = 70.0f;
        this.helpButton.x = 35.0f - (SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale());
        this.helpButton.y = 35.0f;
        this.helpButton.rotation = 0.0f;
        this.rateButton = new Sprite();
        this.rateButton.name = "rateid";
        this.rateButton.regionName = "tui_rateicon";
        this.rateButton.width = 70.0f;
        this.rateButton.height = 70.0f;
        this.rateButton.x = 35.0f - (SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale());
        this.rateButton.y = 175.0f;
        this.rateButton.rotation = 0.0f;
        this.moreButton = new Sprite();
        this.moreButton.name = "moreid";
        this.moreButton.regionName = "tui_moreicon";
        this.moreButton.width = 70.0f;
        this.moreButton.height = 70.0f;
        this.moreButton.x = 35.0f - (SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale());
        this.moreButton.y = 105.0f;
        this.moreButton.rotation = 0.0f;
        this.backButton = new Sprite();
        this.backButton.name = "menuback";
        this.backButton.regionName = "main1_1024_back";
        this.backButton.width = 210.0f;
        this.backButton.height = 79.0f;
        this.backButton.x = 135.0f - (SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale());
        this.backButton.y = 61.0f;
        this.backButton.touchable = true;
        this.nextButton = new Sprite();
        this.nextButton.name = "menunext";
        this.nextButton.regionName = "main1_1024_next";
        this.nextButton.width = 210.0f;
        this.nextButton.height = 79.0f;
        this.nextButton.x = (SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 585.0f;
        this.nextButton.y = 61.0f;
        this.nextButton.touchable = true;
        this.beginButton = new Sprite();
        this.beginButton.name = "beginbtn";
        this.beginButton.regionName = "game4_1024_begin";
        this.beginButton.width = 100.0f;
        this.beginButton.height = 100.0f;
        this.beginButton.x = 360.0f;
        this.beginButton.y = 200.0f;
        this.beginButton.rotation = 0.0f;
        this.menuLayer.add(this.titleSprite);
        this.menuLayer.add(this.subtitleSprite);
        this.menuLayer.add(this.helpButton);
        this.menuLayer.add(this.moreButton);
        this.menuLayer.add(this.rateButton);
        this.menuLayer.add(this.leaderboardButton);
        this.menuLayer.add(this.profileButton);
        this.teachSprite = new Sprite();
        this.teachSprite.name = "teachid";
        this.teachSprite.regionName = "";
        // The width keeps the screen's height-to-width ratio at a height of 480; a 1280 by 720
        // screen gives 480 × 720 / 1280 = 270.
        this.teachSprite.width = (480.0f * SceneManager.getInstance().getScreenHeight()) / SceneManager.getInstance().getScreenWidth();
        this.teachSprite.height = 480.0f;
        this.teachSprite.x = 360.0f;
        this.teachSprite.y = 240.0f;
        this.menuTimer = 0.0f;
        SoundEngine.getInstance().fadeOutMusic();
        SoundEngine.getInstance().playMusic("music_bg1");
        // The scenery's front layer is added after the hero, and the camera is focused and snapped
        // to the hero's sprite name only once the hero is on stage.
        this.scenery.addLayers();
        this.itemManager.registerItems();
        this.roadGenerator.registerBatches();
        this.stageSpawner.registerRenderers();
        this.dropManager.register();
        this.hero.addToStage();
        this.scenery.addFrontLayer();
        SceneManager.getInstance().getCamera().setFocus(this.hero.getHeroSprite().name);
        SceneManager.getInstance().getCamera().resetView();
        SceneManager.getInstance().getCamera().snapToFocus();
        SceneManager.getInstance().setAnimator(this.animator);
        SceneManager.getInstance().addLayer(this.rainGroup);
        SceneManager.getInstance().addLayer(this.effectGroup);
        SceneManager.getInstance().addLayer(this.renderGroup);
        SceneManager.getInstance().setOverlayLayer(this.overlayLayer);
        this.hudRenderer.addToScreen();
        this.menuController.addToScreen();
        // The session counters are zeroed before the stored totals are read. One try covers this
        // block, so an unparsable "c" or "g" skips the unlock count, the weaponList clear and the
        // analytics event.
        try {
            SaveManager.saveData.put("coin", 0);
            SaveManager.saveData.put("gem", 0);
            SaveManager.saveData.put("time", 0);
            SaveManager.saveData.put("kill", 0);
            SaveManager.saveData.put("distance", 0);
            SaveManager.saveData.put("escore", 0);
            SaveManager.saveData.put("integral", 0);
            this.coinCount = Integer.parseInt(SaveManager.getSaveValue("c"));
            this.gemCount = Integer.parseInt(SaveManager.getSaveValue("g"));
            this.stageUnlockCount = SaveManager.countLeadingZerosS1();
            weaponList.clear();
            HashMap params = new HashMap();
            params.put("stageunlockcount", new StringBuilder(String.valueOf(this.stageUnlockCount)).toString());
            params.put("isendless", new StringBuilder(String.valueOf(StageConfig.endless)).toString());
            // Reports an "enter_play" event with the unlock count and StageConfig.endless.
            com.umeng.analytics.MobclickAgent.onEvent(GoloRunnerStart.context, "enter_play", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first stage on a fresh save starts the tutorial at step 1 with both control buttons
        // hidden until the first prompt shows them.
        if (currentStage == StageConfig.FIRST_STAGE && this.stageUnlockCount == 1) {
            GuideManager.tutorialStep = 1;
            this.menuController.getAttackButton().visible = false;
            this.menuController.getJumpButton().visible = false;
        }
        killCount = 0;
        // A stage at or beyond the unlock count starts rain with 0.15, and an earlier stage with
        // 0.3.
        if (currentStage >= this.stageUnlockCount) {
            updateWeather(0.15f);
        } else {
            updateWeather(0.3f);
        }
    }

    /**
     * Per-frame driver. The pause menu, a restart or return request, and a shown guide each return
     * early, so the world advances only in the last branch. Any exception prints its stack trace
     * and skips the rest of that frame.
     */
    public final void updateFrame(InputEvent inputEvent) {
        try {
            // While results are up, menuController gets no touches, so only resultController
            // handles them.
            if (!this.resultController.isRunning()) {
                this.menuController.handleTouch(inputEvent);
            }
            // Paused frames freeze the hero and skip everything else, including elapsedSeconds.
            if (this.menuController.isPauseMenuActive()) {
                this.hero.getHeroSprite().frozen = true;
                return;
            } else if (this.menuController.consumeRestartRequest()) {
                if (StageConfig.endless) {
                    StageConfig.start();
                }
                GamingScenes.transitionReason = OverForWhat.Restart;
                this.exitRequested = true;
                return;
            } else if (this.menuController.consumeReturnRequest()) {
                GamingScenes.transitionReason = OverForWhat.PauseBack;
                this.exitRequested = true;
                return;
            } else if (GuideState.guideEnabled) {
                if (!this.resultController.isRunning()) {
                    handleTouchInput(inputEvent);
                }
                GuideManager.getInstance().pulse();
                return;
            } else {
                // A pending revive reloads the stored totals and resets the hero before the sink
                // and fall checks run.
                if (this.resultController.consumeRevivePending()) {
                    SoundEngine.getInstance().resetFadeIn();
                    this.coinCount = Integer.parseInt(SaveManager.getSaveValue("c"));
                    this.gemCount = Integer.parseInt(SaveManager.getSaveValue("g"));
                    this.hero.reset();
                }
                // Result modes: 2 when the level ended, 1 for a sunk hero outside endless mode,
                // and 0 after results were settled. The checks on isRunning and exitRequested keep
                // results from being settled twice.
                if (this.hero.isSunk() && !this.resultController.isRunning() && !this.exitRequested) {
                    SoundEngine.getInstance().lowerMusicVolume();
                    if (!StageConfig.endless) {
                        this.resultController.setMode(this.hero.isLevelEnded() ? 2 : 1);
                    } else if (this.hero.isLevelEnded()) {
                        this.resultController.setMode(2);
                    } else {
                        SaveManager.saveData.put("kill", killCount);
                        SaveManager.saveData.put("time", (int) Math.floor(this.elapsedSeconds));
                        SaveManager.saveData.put("distance", this.hero.getDistance());
                        int time = SaveManager.saveData.getInt("time");
                        int distance = SaveManager.saveData.getInt("distance");
                        // Endless score, worked through: distance 6000 over time 60 gives 100,
                        // divided by 600 gives 0.1667, times 4 gives 0.667, times 6000/1000 gives
                        // 4. That rounds to 4, and escore is added, so an escore of 10 gives 14.
                        int score = Math.round((float) distance / time / 600.0f * 4.0f * (distance / 1000.0f))
                                + SaveManager.saveData.getInt("escore");
                        SaveManager.saveData.put("integral", score);
                        settleResults();
                        this.resultController.setMode(0);
                    }
                } else if (this.hero.getHeroSprite().fallDistance > SceneManager.getInstance().getScreenHeight() + 170.0f && !this.resultController.isRunning() && !this.exitRequested) {
                    SoundEngine.getInstance().lowerMusicVolume();
                    SaveManager.saveData.put("kill", killCount);
                    SaveManager.saveData.put("time", (int) Math.floor(this.elapsedSeconds));
                    SaveManager.saveData.put("distance", this.hero.getDistance());
                    int time = SaveManager.saveData.getInt("time");
                    int distance = SaveManager.saveData.getInt("distance");
                    int score = Math.round((float) distance / time / 600.0f * 4.0f * (distance / 1000.0f))
                            + SaveManager.saveData.getInt("escore");
                    SaveManager.saveData.put("integral", score);
                    settleResults();
                    String stageStates = SaveManager.getSaveValue("s1");
                    // When the stage's character in "s1" is '1' it is replaced, with "0" for
                    // indexes below 6 and "2" otherwise. Stage 103 turns its '1' into '0'; stage
                    // 107 turns it into '2'.
                    if (currentStage - 100 < SaveManager.STAGE_COUNT && stageStates.charAt(currentStage - 100) == '1') {
                        SaveManager.putSaveValue("s1",
                                new StringBuilder(String.valueOf(stageStates.substring(0, currentStage - 100)))
                                .append(currentStage - 100 < 6 ? "0" : "2").append(stageStates.substring(currentStage - 100 + 1)).toString());
                    }
                    this.resultController.setMode(0);
                }
                // Touches reach the results panel only while it is running.
                if (this.resultController.isRunning()) {
                    this.resultController.handleTouch(inputEvent);
                }
                // A restart from the results panel, like one from the pause menu, re-runs
                // StageConfig.start in endless mode before exiting.
                if (this.resultController.consumeRestartPressed()) {
                    this.exitRequested = true;
                    GamingScenes.transitionReason = OverForWhat.Restart;
                    if (StageConfig.endless) {
                        StageConfig.start();
                    }
                }
                // In endless mode, a return from mode 1 or 2 settles and switches to mode 0 first.
                // Only a return from mode 0 leaves for the main scene.
                if (this.resultController.isReturnPressed()) {
                    if (StageConfig.endless) {
                        if (this.resultController.getMode() == 0) {
                            GamingScenes.transitionReason = OverForWhat.Main;
                            this.exitRequested = true;
                        } else {
                            SoundEngine.getInstance().lowerMusicVolume();
                            SaveManager.saveData.put("kill", killCount);
                            SaveManager.saveData.put("time", (int) Math.floor(this.elapsedSeconds));
                            SaveManager.saveData.put("distance", this.hero.getDistance());
                            int time = SaveManager.saveData.getInt("time");
                            int distance = SaveManager.saveData.getInt("distance");
                            int score = Math.round((float) distance / time / 600.0f * 4.0f * (distance / 1000.0f))
                                    + SaveManager.saveData.getInt("escore");
                            SaveManager.saveData.put("integral", score);
                            settleResults();
                            this.resultController.setMode(0);
                        }
                    } else {
                        GamingScenes.transitionReason = OverForWhat.Back;
                        this.exitRequested = true;
                    }
                }
                // tutorial prompts on the first stage
                if (currentStage == StageConfig.FIRST_STAGE && this.stageUnlockCount == 1) {
                    // Each prompt fires once, because it needs the current step and then moves it
                    // on. The steps run 1, 2, 3, 4, 5, 7, 8, 9, 10, 11, 12, 13 and 14, skipping 6.
                    // Jump prompts use 480 + (offset + 480) / 2 and attack prompts use 480 minus
                    // that half; with an offset of 0 they give 720 and 240.
                    if (this.hero.getHeroSprite().x >= 920.0f && GuideManager.tutorialStep == 1) {
                        GuideManager.getInstance().show((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f, 480.0f + (((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f) / 2.0f), this.menuController.getJumpButton().x, this.menuController.getJumpButton().y + 100.0f);
                        GuideManager.tutorialStep = 2;
                        this.menuController.getAttackButton().visible = true;
                        this.menuController.getJumpButton().visible = true;
                    }
                    if (this.hero.getHeroSprite().x >= 1796.0f && GuideManager.tutorialStep == 2) {
                        GuideManager.getInstance().show((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f, 480.0f + (((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f) / 2.0f), this.menuController.getJumpButton().x, this.menuController.getJumpButton().y + 100.0f);
                        GuideManager.tutorialStep = 3;
                        this.menuController.getAttackButton().visible = true;
                        this.menuController.getJumpButton().visible = true;
                    }
                    if (this.hero.getHeroSprite().x >= 2772.0f && GuideManager.tutorialStep == 3) {
                        GuideManager.getInstance().show((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f, 480.0f + (((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f) / 2.0f), this.menuController.getJumpButton().x, this.menuController.getJumpButton().y + 100.0f);
                        GuideManager.tutorialStep = 4;
                        this.menuController.getAttackButton().visible = true;
                        this.menuController.getJumpButton().visible = true;
                    }
                    if (this.hero.getHeroSprite().x >= 3580.0f && GuideManager.tutorialStep == 4) {
                        GuideManager.getInstance().show((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f, 480.0f + (((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f) / 2.0f), this.menuController.getJumpButton().x, this.menuController.getJumpButton().y + 100.0f);
                        GuideManager.tutorialStep = 5;
                        this.menuController.getAttackButton().visible = true;
                        this.menuController.getJumpButton().visible = true;
                    }
                    // The step-5 prompt also needs the hero at a y of 320 or more.
                    if (this.hero.getHeroSprite().x >= 3580.0f && this.hero.getHeroSprite().y >= 320.0f && GuideManager.tutorialStep == 5) {
                        GuideManager.getInstance().show((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f, 480.0f + (((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f) / 2.0f), this.menuController.getJumpButton().x, this.menuController.getJumpButton().y + 100.0f);
                        GuideManager.tutorialStep = 7;
                        this.menuController.getAttackButton().visible = true;
                        this.menuController.getJumpButton().visible = true;
                    }
                    // The step-7 prompt waits for the attack bar to finish, so it never shows
                    // during an attack.
                    if (this.hero.getHeroSprite().x >= 4527.0f && GuideManager.tutorialStep == 7 && this.attackBar.isFinished()) {
                        GuideManager.getInstance().show((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f, 480.0f - (((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f) / 2.0f), this.menuController.getAttackButton().x, this.menuController.getAttackButton().y + 100.0f);
                        GuideManager.tutorialStep = 8;
                        this.menuController.getAttackButton().visible = true;
                        this.menuController.getJumpButton().visible = true;
                    }
                    // The step-8 prompt needs the hero hurt, below full health, and on the ground.
                    if (this.hero.getHeroSprite().x >= 5470.0f && this.hero.getHealth() < this.hero.getMaxHealth() && this.hero.isOnGround() && GuideManager.tutorialStep == 8) {
                        GuideManager.getInstance().show((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f, 480.0f - (((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f) / 2.0f), this.menuController.getAttackButton().x, this.menuController.getAttackButton().y + 100.0f);
                        GuideManager.tutorialStep = 9;
                        this.menuController.getAttackButton().visible = true;
                        this.menuController.getJumpButton().visible = true;
                    }
                    if (this.hero.getHeroSprite().x >= 6771.0f && GuideManager.tutorialStep == 9) {
                        GuideManager.getInstance().show((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f, 480.0f + (((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f) / 2.0f), this.menuController.getJumpButton().x, this.menuController.getJumpButton().y + 100.0f);
                        GuideManager.tutorialStep = 10;
                        this.menuController.getAttackButton().visible = true;
                        this.menuController.getJumpButton().visible = true;
                    }
                    // The step-10 prompt needs the hero at a y of 430 or more.
                    if (this.hero.getHeroSprite().x >= 6771.0f && this.hero.getHeroSprite().y >= 430.0f && GuideManager.tutorialStep == 10) {
                        GuideManager.getInstance().show((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f, 480.0f + (((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f) / 2.0f), this.menuController.getJumpButton().x, this.menuController.getJumpButton().y + 100.0f);
                        GuideManager.tutorialStep = 11;
                        this.menuController.getAttackButton().visible = true;
                        this.menuController.getJumpButton().visible = true;
                    }
                    if (this.hero.getHeroSprite().x >= 23180.0f && GuideManager.tutorialStep == 11) {
                        GuideManager.getInstance().show((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f, 480.0f + (((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f) / 2.0f), this.menuController.getJumpButton().x, this.menuController.getJumpButton().y + 100.0f);
                        GuideManager.tutorialStep = 12;
                        this.menuController.getAttackButton().visible = true;
                        this.menuController.getJumpButton().visible = true;
                    }
                    if (this.hero.getHeroSprite().x >= 23770.0f && GuideManager.tutorialStep == 12) {
                        GuideManager.getInstance().show((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f, 480.0f + (((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f) / 2.0f), this.menuController.getJumpButton().x, this.menuController.getJumpButton().y + 100.0f);
                        GuideManager.tutorialStep = 13;
                        this.menuController.getAttackButton().visible = true;
                        this.menuController.getJumpButton().visible = true;
                    }
                    if (this.hero.getHeroSprite().x >= 24755.0f && GuideManager.tutorialStep == 13) {
                        GuideManager.getInstance().show((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f, 480.0f - (((SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 480.0f) / 2.0f), this.menuController.getAttackButton().x, this.menuController.getAttackButton().y + 100.0f);
                        GuideManager.tutorialStep = 14;
                        this.menuController.getAttackButton().visible = true;
                        this.menuController.getJumpButton().visible = true;
                    }
                }
                this.elapsedSeconds += Gdx.graphics.getDeltaTime();
                this.hero.getHeroSprite().frozen = false;
                // The camera shake stops for good once the road generator is finished.
                if (this.roadGenerator.isFinished()) {
                    SceneManager.getInstance().getCamera().stopShake();
                }
                // The camera target is set to the hero before the scenery updates, so the parallax
                // follows this frame's target.
                SceneManager.getInstance().setTarget(this.hero.getHeroSprite());
                this.scenery.update();
                this.itemManager.updateItems();
                // The hero moves before the spawners read getDistance, so they work from this
                // frame's position.
                this.hero.update();
                this.stageSpawner.update(this.hero.getDistance());
                this.roadGenerator.update(this.hero.getDistance());
                // Past the end of a finished stage the hero runs off the last road; the stage is
                // cleared once it has fallen off the screen (fallDistance, tested above).
                if (this.roadGenerator.isFinished()) {
                    this.hero.updateFallDistance(this.roadGenerator.getRoads());
                }
                this.dropManager.updateDrops();
                // A stage loop resets the items, restarts the stage spawner, moves to the next
                // background and rolls for rain at 0.3.
                if (this.roadGenerator.consumeStageLooped()) {
                    this.itemManager.resetItems();
                    this.stageSpawner.restartStage();
                    this.scenery.nextBackground();
                    updateWeather(0.3f);
                }
                // Near a stage's end, the background changes only when the next stage falls in a
                // different group. Stages 102 and 103 then roll for rain at 0.9 and the others at
                // 0.3.
                if (this.roadGenerator.consumeNearStageEnd()) {
                    int stageGroup = GameUtils.getStageGroup(currentStage);
                    int nextStageGroup = GameUtils.getStageGroup(currentStage + 1);
                    if (nextStageGroup != stageGroup) {
                        this.scenery.setBackground(nextStageGroup);
                        if (currentStage == 102 || currentStage == 103) {
                            updateWeather(0.9f);
                        } else {
                            updateWeather(0.3f);
                        }
                    }
                }
                // Collisions are resolved after everything has moved. Stage-spawner rocks
                // resolve as Road.
                this.hero.resolveStageCollisions(this.hero.getHeroSprite(), this.roadGenerator.getRoads(), CollisionType.Road);
                this.hero.resolveStageCollisions(this.hero.getHeroSprite(), this.roadGenerator.getRocks(), CollisionType.Rock);
                this.hero.resolveStageCollisions(this.hero.getHeroSprite(), this.roadGenerator.getEnemies(), CollisionType.Enemy);
                this.hero.resolveStageCollisions(this.hero.getHeroSprite(), this.roadGenerator.getItems(), CollisionType.Item);
                this.hero.resolveStageCollisions(this.hero.getHeroSprite(), this.roadGenerator.getObstacles(), CollisionType.Obstacle);
                this.hero.resolveStageCollisions(this.hero.getHeroSprite(), this.stageSpawner.getRocks(), CollisionType.Road);
                this.hero.resolveStageCollisions(this.hero.getHeroSprite(), this.stageSpawner.getEnemies(), CollisionType.Enemy);
                this.hero.resolveStageCollisions(this.hero.getHeroSprite(), this.stageSpawner.getItems(), CollisionType.Item);
                this.hero.resolveStageCollisions(this.hero.getHeroSprite(), this.stageSpawner.getObstacles(), CollisionType.Obstacle);
                this.hero.resolveStageCollisions(this.hero.getHeroSprite(), this.itemManager.getItems(), CollisionType.Item);
                this.hero.resolveStageCollisions(this.hero.getHeroSprite(), this.itemManager.getObstacles(), CollisionType.Obstacle);
                this.hero.resolveStageCollisions(this.hero.getHeroSprite(), this.dropManager.getDrops(), CollisionType.Drop);
                // Item hit targets are checked by a separate enemy-collision routine, not as stage
                // collisions.
                this.hero.resolveEnemyCollisions(this.hero.getHeroSprite(), this.itemManager.getHitTargets());
                // Combat runs after the collisions are resolved. collectingItems is true only
                // around the item-obstacle call and is reset straight after, so the road and stage
                // lists always spawn drops with false.
                checkEnemyHits(this.roadGenerator.getEnemies());
                checkEnemyHits(this.stageSpawner.getEnemies());
                updateObstacles(this.roadGenerator.getObstacles());
                updateObstacles(this.stageSpawner.getObstacles());
                this.collectingItems = true;
                updateObstacles(this.itemManager.getObstacles());
                this.collectingItems = false;
                // Touches are handled after this frame's combat checks, and only while the results
                // panel is not running.
                if (!this.resultController.isRunning()) {
                    handleTouchInput(inputEvent);
                }
                this.attackBar.update();
                this.enemyHealthBar.update(this.hero.getHeroSprite().x);
                this.floatingText.update();
                // The HUD receives whole seconds, the stored totals with the session counts in
                // brackets (for example "120(5)"), killCount and the hero's health cut to an int.
                this.hudRenderer.updateHud((int) Math.floor(this.elapsedSeconds), new StringBuilder(String.valueOf(this.coinCount)).append("(").append(SaveManager.saveData.getInt("coin")).append(")").toString(), new StringBuilder(String.valueOf(this.gemCount)).append("(").append(SaveManager.saveData.getInt("gem")).append(")").toString(), killCount, (int) this.hero.getHealth());
                // The animator stops once an exit is requested, leaving the last frame in place
                // for the transition.
                if (!this.exitRequested) {
                    this.animator.update();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean isOverlayShown() {
        return this.menuController.isPauseMenuActive();
    }

    /**
     * True only when neither the results panel nor the pause menu is up.
     */
    public final boolean isPlaying() {
        return (this.resultController.isRunning() || this.menuController.isPauseMenuActive()) ? false : true;
    }

    /**
     * Opens the pause menu unless the results panel or the pause menu is already up.
     */
    public final void pauseGame() {
        if (!this.resultController.isRunning() && !this.menuController.isPauseMenuActive()) {
            this.menuController.showPauseMenu();
        }
    }

    public final boolean isExitRequested() {
        return this.exitRequested;
    }

    /**
     * Call when leaving the screen. It resets the scene, releases the camera, fades out the music
     * and stops the ambient sound, removes the hero's hit texts, hides a showing guide and writes
     * the weapon list to "wps" when the save is loaded. Only a GameException is caught here.
     */
    public final void dispose() {
        try {
            SceneManager.getInstance().resetState();
            SceneManager.getInstance().getCamera().release();
            SoundEngine.getInstance().fadeOutMusic();
            SoundEngine.getInstance().stopAmbient();
            if (this.hero != null) {
                this.hero.removeHitTexts();
            }
            if (GuideState.guideEnabled) {
                GuideManager.getInstance().hide();
            }
            if (SaveManager.weapons != null && SaveManager.loaded) {
                SaveManager.putSaveValue("wps", SaveManager.serializeWeapons());
            }
        } catch (GameException e) {
            e.printStackTrace();
        }
    }

    /**
     * A pending exit becomes an exit request. Otherwise the game comes back paused, with the pause
     * menu shown unless the results panel is up or the menu is already open.
     */
    public final void resumeGame() {
        if (this.exitPending) {
            this.exitPending = false;
            this.exitRequested = true;
        }
        if (!this.resultController.isRunning()) {
            if (!this.menuController.isPauseMenuActive()) {
                this.menuController.showPauseMenu();
            }
        }
    }
}
