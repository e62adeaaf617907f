/*
 * Builds and runs the stage-select screen. It has two pager pages of stage buttons whose textures,
 * numbers, gem badges and cooldown countdowns come from the saved state string "s1" and the
 * comma-separated timestamps "st1". The constructor loads assets, resets the scene, builds the
 * buttons and offsets the pages so that update can slide them in over four frames. After that,
 * each update ticks the countdowns and handles return and page-flip taps. A stage tap then starts
 * gameplay, opens a coin dialog to skip a cooldown (RechargeCallback) or opens a gem unlock
 * dialog. Leaving is signalled through isExitRequested together with
 * GamingScenes.transitionReason.
 */
package com.bratevia.golorunner.gamelogic.stageselect;

import com.badlogic.gdx.graphics.Color;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.event.Listener;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.input.InputEvent;
import com.bratevia.game.util.ColorUtil;
import com.bratevia.game.exception.GameException;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.gamelogic.progress.GameplayScreen;
import com.bratevia.golorunner.gamelogic.stageconfig.StageConfig;
import com.bratevia.golorunner.gamescenes.GamingScenes;
import com.bratevia.golorunner.gamescenes.scene.LogoScene;
import com.bratevia.golorunner.guide.GuideManager;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.DialogScreen;
import com.bratevia.golorunner.util.ActorGroup;
import com.bratevia.golorunner.util.GameUtils;
import com.bratevia.golorunner.util.StagePager;

import java.util.Iterator;

/**
 * coinLabel, gemLabel, firstCost and selectedStage are package-private so the callbacks in this
 * package can reach them directly.
 */
public final class StageSelectScreen {

    // -------- background & container --------
    private ActorGroup backgroundLayer;
    /**
     * Holds the return and next buttons; update hit-tests taps against it and then forwards the
     * event to it through dispatchInput.
     */
    private ActorGroup buttonLayer;
    private Sprite background;
    private Sprite returnButton;
    private Sprite unlockAllButton;
    private Sprite nextButton;
    /**
     * Owns the stage buttons and their two pages; the per-frame countdown tick and every stage hit
     * test go through it.
     */
    private StagePager stagePager;
    private Sprite hintSprite;

    /**
     * Written by CostRefreshCallback with the saved coin and gem balances after the coin shop is
     * confirmed.
     */
    Sprite coinLabel;
    Sprite gemLabel;

    // -------- screen state --------
    private boolean exitRequested;
    /**
     * True from the end of construction until update has applied the slide-in INTRO_DELAY times;
     * while it is true, update ignores input.
     */
    private boolean introPending;
    /**
     * Coin price of clearing a running cooldown, compared by RechargeCallback against the balance
     * captured at tap time.
     */
    int firstCost;
    /**
     * Gem price of unlocking a state-'2' stage below 111; highCost applies from stage 111 on.
     */
    int lowCost;
    int highCost;

    // -------- selection / modal --------
    Sprite selectedStage;

    // -------- intro animation --------
    private int introFrames;
    private static final int INTRO_DELAY = 4;
    private static final float INTRO_OFFSET = -285f;

    // -------- cooldown --------
    private long cooldownMillis;    // 冷却时间，单位毫秒，25 分钟
    /**
     * Read once from "st1" in the constructor; entry i belongs to stage 101 + i.
     */
    private String unlockTimes;     // 关卡解锁时间戳，以逗号分隔

    public StageSelectScreen() {
        this.backgroundLayer = null;
        this.buttonLayer = null;
        this.background = null;
        this.returnButton = null;
        this.unlockAllButton = null;
        this.nextButton = null;
        this.stagePager = null;
        this.hintSprite = null;

        this.coinLabel = null;
        this.gemLabel = null;

        this.introPending = false;
        // Default prices: 200 coins to skip a cooldown, 200 gems to unlock a stage below 111 and
        // 400 gems from 111 on.
        this.firstCost = 200;
        this.lowCost = 200;
        this.highCost = 400;
        this.selectedStage = null;

        this.introFrames = 0;
        this.cooldownMillis = 25 * 60 * 1000L;
        // A failure anywhere in this block is only printed, leaving later fields as assigned so
        // far and introPending false, so no slide-in runs.
        try {
            // 加载资源
            LogoScene.loadStageAssets();
            // 重置场景
            SceneManager.getInstance().reset();
            // 重置相机
            SceneManager.getInstance().resetCamera();

            stagePager = new StagePager(420); // 关卡页面
            backgroundLayer = new ActorGroup();
            buttonLayer = new ActorGroup();

            background = new Sprite();        // 背景精灵
            returnButton = new Sprite();    // 返回按钮精灵
            unlockAllButton = new Sprite();
            nextButton = new Sprite(); // 下一页按钮精灵
            hintSprite = new Sprite();

            coinLabel = new Sprite();         // 余额
            gemLabel = new Sprite();
            // 注册背景层
            SceneManager.getInstance().register(backgroundLayer);
            // 解锁时间字符串
            this.unlockTimes = SaveManager.getSaveValue("st1");
            // 构建关卡按钮
            this.buildStageButtons();

            //加载第二页 （当前关卡超过110）直接到第二页，110之前到第一页
            if (GameplayScreen.currentStage > 110) {
                // Page 1 holds stages 111 to 116, so a current stage above 110 opens there;
                // otherwise the pager returns to its first page.
                this.stagePager.setPage(1);
            } else {
                this.stagePager.resetPage();
            }
            // 注册按钮层
            SceneManager.getInstance().register(this.buttonLayer);

            // Stage pages start 1140 to the right, the background width, before the slide-in moves
            // them back.
            for (Listener listener : this.stagePager.getPageGroups()) {
                listener.moveBy(1140f, 0);
            }
            introPending = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Configures the second sub-sprite as the gem badge. Both branches give it the same name, a
     * 40×37 size and a text offset of (35, -35); only the texture differs, "ty_gem" with a gem
     * price or empty without. The button must already have subSprites, as createSubSprites
     * provides.
     */
    static void styleGemSub(Sprite button, boolean hasGem) {
        if (!hasGem) {
            button.subSprites[1].name = "gemsub_id";
            button.subSprites[1].texture = "";
            button.subSprites[1].drawWidth = 40f;
            button.subSprites[1].drawHeight = 37f;
            button.subSprites[1].textX = 35f;
            button.subSprites[1].textY = 45f - 80f;
        } else {
            button.subSprites[1].name = "gemsub_id";
            button.subSprites[1].texture = "ty_gem";
            button.subSprites[1].drawWidth = 40f;
            button.subSprites[1].drawHeight = 37f;
            button.subSprites[1].textX = 35f;
            button.subSprites[1].textY = 45f - 80f;
        }
    }

    /**
     * Clears the gem badge of a stage button once it is opened with gems.
     */
    static void refreshStages(Sprite button) {
        // Passing false keeps the badge geometry but empties its texture.
        styleGemSub(button, false);
    }

    /**
     * Sub-sprite 0 carries the cooldown countdown and sub-sprite 1 the gem badge. Every stage
     * button needs both before styleGemSub, updateCooldownLabel or the countdown loop in update
     * touch them.
     */
    private static void createSubSprites(Sprite button) {
        button.subSprites = (new Sprite[]{
                new Sprite(),
                new Sprite()});
    }

    /**
     * Sets up a button's countdown sub-sprite from its "st1" timestamp, which for stage index n is
     * entry n - 101, so stage 101 reads entry 0 and stage 111 reads entry 10. A timestamp of zero
     * or less clears the label. Otherwise the remaining time is the cooldown minus the time since
     * the timestamp, rounded to seconds: 600000 ms later gives (1500000 - 600000) / 1000 = 900
     * seconds. A missing or unparsable entry throws and is only printed, leaving that button
     * without a countdown.
     */
    private void updateCooldownLabel(Sprite button) {
        try {
            button.drawWidth = button.width;
            button.drawHeight = button.height;
            button.subSprites[0].name = button.name + "_sub";
            button.subSprites[0].textY = 45f - 82f;
            int stageId = button.index;
            String[] times = this.unlockTimes.split(",");
            long stageUnlockTime = Long.valueOf(times[stageId - 1 - 100]);
            button.subSprites[0].unlockTime = stageUnlockTime;
            if (stageUnlockTime <= 0L) {
                button.subSprites[0].timeText = "";
                button.subSprites[0].texture = "";
                button.subSprites[0].remainSeconds = 0;
            } else {
                long elapsed = System.currentTimeMillis() - stageUnlockTime;
                button.subSprites[0].remainSeconds = Math.round((cooldownMillis - elapsed) / 1000f);
                if (button.subSprites[0].remainSeconds <= 0) {
                    button.subSprites[0].remainSeconds = 0;
                    button.subSprites[0].timeText = "";
                    button.subSprites[0].texture = "";
                    // A cooldown already over at build time is cleared here and the stage state
                    // recorded as "0", so the countdown loop in update skips this button.
                    GameUtils.updateStageState(stageId, "0");
                } else {
                    button.subSprites[0].timeText = ColorUtil.formatDuration(button.subSprites[0].remainSeconds);
                    button.subSprites[0].texture = "ty_all32_cn";
                    button.subSprites[0].textColor = Color.YELLOW;
                    button.subSprites[0].outlineColor = Color.RED;
                    button.subSprites[0].outlineWidth = 2f;
                    button.subSprites[0].shadowWidth = 3f;
                    float strWidth = GameUtils.measureText(button.subSprites[0].texture, button.subSprites[0].timeText);
                    // Centres the text on the button by shifting it left by half its measured
                    // width plus 4; a string 60 wide gives textX = -34.
                    button.subSprites[0].textX = -strWidth / 2f - 4f;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Places the background, return and next buttons. The constructor does not call this, and only
     * here are the background and the two buttons added to their layers, so update can hit-test
     * them only after this has run.
     */
    public final void buildCommonButtons() throws GameException {
        background.name ="bg_id";
        background.texture ="stageui_bg2";
        background.width = 1140f;
        background.height = 640f;
        background.x = 480f; // 背景精灵的位置
        background.y = 320f;
        background.offsetX = 0;
        background.offsetY = 0;
        background.highlighted = false;

        returnButton.name ="return_id";
        returnButton.texture ="stageui_return";
        returnButton.width = 148f;
        returnButton.height = 144f;
        // The return button moves left and the next and unlock-all buttons right by the screen
        // width divided by height, so the side buttons follow the screen shape.
        returnButton.x = 137f - (SceneManager.getInstance().getScreenWidth() / SceneManager.getInstance().getScreenHeight());
        returnButton.y = 134f;
        returnButton.offsetX = 0;
        returnButton.offsetY = 0;
        returnButton.visible = true;
        returnButton.highlighted = false;
        returnButton.touchable = true;

        nextButton.name = "next_id";
        nextButton.texture ="stageui_right2";
        nextButton.width = 117f;
        nextButton.height = 113f;
        nextButton.x = 960f - 100f + (SceneManager.getInstance().getScreenWidth() / SceneManager.getInstance().getScreenHeight());
        nextButton.y = 320f;
        nextButton.offsetX = 0;
        nextButton.offsetY = 0;
        nextButton.visible = true;
        nextButton.highlighted = false;
        nextButton.touchable = true;

        this.unlockAllButton.name = "right_id";
        this.unlockAllButton.texture ="stageui_unlockall";
        this.unlockAllButton.width = 225f;
        this.unlockAllButton.height = 203f;
        this.unlockAllButton.x = 960f - 137f + (SceneManager.getInstance().getScreenWidth() / SceneManager.getInstance().getScreenHeight());
        this.unlockAllButton.y = 134f;
        this.unlockAllButton.offsetX = 0;
        this.unlockAllButton.offsetY = 0;
        this.unlockAllButton.visible = true;
        this.unlockAllButton.highlighted = false;
        this.unlockAllButton.touchable = true;

        // 注册背景
        backgroundLayer.addSprite(background);

        // 注册到按钮层
        buttonLayer.addSprite(nextButton);
        // 注册到按钮层
        buttonLayer.addSprite(returnButton);
    }

    /**
     * Handles one frame with its input. During the slide-in it only moves the pages. After that it
     * ticks countdowns, then handles taps on release (isUp) for a non-null event. It forwards the
     * event to the button layer and pager, and finally sets the next button's arrow from the
     * current page. Any exception is caught and printed, ending only that call.
     */
    public final void update(InputEvent event) {
        try {
            // 首次进入的滑入效果，共 4 帧
            if (introPending) {
                for (Listener listener : this.stagePager.getPageGroups()) {
                    listener.moveBy(INTRO_OFFSET, 0);
                }

                introFrames++;
                // introFrames reaches INTRO_DELAY on the fourth call; it then resets and the
                // slide-in ends with four moves of -285 done.
                boolean elapsed = introFrames == INTRO_DELAY;
                if (elapsed) {
                    introFrames = 0;
                }

                if (elapsed) {
                    introPending = false;
                }
                // Input is ignored until the pages are in place.
                return;
            }
            // Only buttons with a running countdown are recomputed, from the unlockTime stored in
            // their sub-sprite. Expiry and RechargeCallback set remainSeconds to 0, which stops
            // the ticking for that button.
            for (Sprite button : this.stagePager.getStages()) {
                if (button.subSprites[0].remainSeconds > 0) {
                    long elapsed = System.currentTimeMillis() - button.subSprites[0].unlockTime;
                    button.subSprites[0].remainSeconds = Math.round((cooldownMillis - elapsed) / 1000f);

                    if (button.subSprites[0].remainSeconds <= 0) {
                        button.subSprites[0].remainSeconds = 0;
                        button.subSprites[0].timeText = "";
                        button.subSprites[0].texture = "";
                        button.subSprites[0].unlockTime = 0;
                        // On expiry the stage state is recorded as "0" and unlockTime is zeroed,
                        // so this branch runs once per cooldown.
                        GameUtils.updateStageState(button.index, "0");
                    } else {
                        button.subSprites[0].timeText = ColorUtil.formatDuration(button.subSprites[0].remainSeconds);
                        button.subSprites[0].texture = "ty_all32_cn";
                        button.subSprites[0].textColor = Color.YELLOW;
                        button.subSprites[0].outlineColor = Color.RED;
                        button.subSprites[0].outlineWidth = 2f;
                        button.subSprites[0].shadowWidth = 3f;
                        float strWidth = GameUtils.measureText(button.subSprites[0].texture, button.subSprites[0].timeText);
                        button.subSprites[0].textX = -strWidth / 2f - 4f;
                    }
                }
            }
            if (event != null && event.isUp) {
                // The first return or next hit ends the loop, so overlapping buttons act once per
                // tap.
                for (Sprite button : this.buttonLayer.hitSprites(event.x, event.y)) {
                    // 返回按钮
                    if (button.name.contains("return_id")) {
                        SoundEngine.getInstance().playSound("sound_btn");
                        this.exitRequested = true;
                        // Sets the transition reason to Back; starting a stage sets Forward
                        // instead.
                        GamingScenes.transitionReason = GamingScenes.OverForWhat.Back;
                        break;
                    } else if (button.name.contains("next_id")) {
                        SoundEngine.getInstance().playSound("sound_btn");
                        // Pages toggle between 0 and 1; the arrow texture set here is overwritten
                        // by the page check at the end of update.
                        if (this.stagePager.getPage() == 0) {
                            this.stagePager.setPage(1);
                            nextButton.texture = "stageui_right2";
                        } else if (this.stagePager.getPage() == 1) {
                            this.stagePager.setPage(0);

                            nextButton.texture = "stageui_left2";
                        }
                        break;
                    }
                }

                // Only the first stage hit is used.
                Iterator<Sprite> results = this.stagePager.hitStages(event).iterator();
                if (results.hasNext()) {
                    Sprite stageButton = results.next();
                    // The stage's state is the "s1" character at its index minus
                    // StageConfig.FIRST_STAGE. A '0' stage is playable or cooling down, a '2'
                    // stage needs gems, and any other character does nothing on tap.
                    int stageId = stageButton.index;
                    // Read fresh on each tap, so it reflects the latest unlocks.
                    String stageState = SaveManager.getSaveValue("s1");
                    // 普通关卡
                    if (stageState.charAt(stageButton.index - StageConfig.FIRST_STAGE) == '0') {
                        SoundEngine.getInstance().playSound("sound_btn");

                        // A running countdown turns the tap into an offer to pay firstCost coins.
                        // With too few coins the OK button shows the recharge texture, and
                        // RechargeCallback then opens the coin shop instead of paying.
                        if (stageButton.subSprites[0].remainSeconds > 0) {
                            // The balance is captured here and passed to RechargeCallback, which
                            // pays from this snapshot rather than re-reading "c".
                            final int currentCoins = Integer.parseInt(SaveManager.getSaveValue("c"));
                            DialogScreen dialog = new DialogScreen(2);
                            dialog.addSmallText(AppStrings.resText127_1, 420f);
                            dialog.addText(AppStrings.resText127_2, 290f);
                            dialog.addLowerRewardIcon(1, firstCost);

                            if (currentCoins < firstCost) {
                                dialog.setOkTexture("ty_recharge");
                            }
                            DialogScreen confirmDialog = (DialogScreen) dialog.setPositiveListener(new RechargeCallback(this, currentCoins, stageButton, stageId));
                            confirmDialog.show();
                        } else {
                            // With no countdown the stage starts: its config loads, currentStage
                            // is set and the screen asks to exit forward; stage 101 also puts the
                            // tutorial at step 1.
                            StageConfig.loadStage(stageButton.index);
                            GameplayScreen.currentStage = stageButton.index;
                            if (GameplayScreen.currentStage == 101) {
                                GuideManager.tutorialStep = 1;
                            }
                            this.exitRequested = true;
                            GamingScenes.transitionReason = GamingScenes.OverForWhat.Forward;
                        }
                    } else if (stageState.charAt(stageButton.index - StageConfig.FIRST_STAGE) == '2') {
                        // A '2' stage opens a gem unlock dialog, and GemLevelUnlockAction receives
                        // the stage id and the gem balance read here.
                        SoundEngine.getInstance().playSound("sound_btn");
                        this.selectedStage = stageButton;
                        final int currentGems = Integer.parseInt(SaveManager.getSaveValue("g"));
                        DialogScreen dialog = new DialogScreen(2);
                        dialog.addSmallText(AppStrings.resText127, 400f);
                        int tombRequiredGems = lowCost;
                        // Stage 105 costs lowCost (200 by default), while stage 112 costs highCost
                        // (400).
                        if (stageId >= 111) {
                            tombRequiredGems = highCost;
                        }
                        dialog.addRewardIcon(2, tombRequiredGems);

                        // A short gem balance swaps in the recharge texture for the OK button, as
                        // the coin dialog does.
                        if (currentGems < tombRequiredGems) {
                            dialog.setOkTexture("ty_recharge");
                        }

                        DialogScreen unlockDialog = (DialogScreen) dialog.setPositiveListener(new GemLevelUnlockAction(this, stageId, currentGems));
                        unlockDialog.show();
                    }
                }
            }
            // Events are forwarded even after a tap was handled above.
            this.buttonLayer.dispatchInput(event);
            this.stagePager.releaseInput(event);
            // The arrow follows the page after all input has been applied: left on page 1, right
            // on page 0.
            if (this.stagePager.getPage() > 0) {
                nextButton.texture = "stageui_left2";
            } else {
                nextButton.texture = "stageui_right2";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports whether a return tap or a stage start has asked to leave this screen;
     * GamingScenes.transitionReason holds which of the two.
     */
    public final boolean isExitRequested() {
        return this.exitRequested;
    }

    // 重置场景并重建关卡页
    public final void reloadStages() {
        // Resets the scene and rebuilds the pager's pages; this method does not re-read "s1" or
        // "st1".
        try {
            SceneManager.getInstance().reset();
            this.stagePager.rebuild();
        } catch (GameException ex) {
            ex.printStackTrace();
        }
    }

    // 构建关卡按钮
    private void buildStageButtons() {
        // Builds both pages from the "s1" state string. Each page gets a top row of six buttons at
        // y 499, and page 0 also gets a second row of four at y 320. That gives stages 101 to 110
        // on page 0 and 111 to 116 on page 1. Button k on page p reads state character p*10 + k -
        // 1, gets index 100 + p*10 + k and is labelled p*10 + k. For example, the second button on
        // page 1 reads character 11 and becomes stage 112 labelled "12".
        try {
            // 关卡状态字符串
            String ss = SaveManager.getSaveValue("s1");
            // 共两页
            for (int pageIdx = 0; pageIdx < 2; pageIdx++) {
                // "s1" must hold at least 16 characters, because page 0 reads 0 to 9 and page 1
                // reads 10 to 15. A shorter string throws inside the loop, the exception is
                // printed at the end, and the later buttons are left unbuilt.
                Sprite stage1 = new Sprite();
                stage1.name = "stage_id" + (pageIdx * 10 + 1);
                // A '1' state picks the "stageui_slock" texture and leaves the button without a
                // number, font or gem badge. Any other state shows its number, and '2' adds the
                // gem badge.
                stage1.texture = (ss.charAt(pageIdx * 10) == '1') ? "stageui_slock" : "stageui_open";
                stage1.width = 124;
                stage1.height = 119;
                // Across the row, x runs 115 - q, 269 - q, 403, 557, 691 + q and 845 + q, where q
                // is the screen width divided by height. The outer buttons spread with the screen
                // shape while the middle two stay fixed, and the step between neighbours is the
                // 124 width plus 30.
                stage1.x = 115 - (SceneManager.getInstance().getScreenWidth() / SceneManager.getInstance().getScreenHeight());
                stage1.y = 499;
                stage1.offsetX = 0;
                stage1.offsetY = 0;
                stage1.visible = true;
                stage1.highlighted = false;
                // The index serves as the stage id in update, the pager and the cooldown code. It
                // stays 100 plus the label number, which matches the offset of 101 in
                // updateCooldownLabel's "st1" lookup.
                stage1.index = pageIdx * 10 + 1 + 100;
                // Sub-sprites are created for every button, locked ones included, because update
                // and updateCooldownLabel read subSprites[0] on all of them.
                createSubSprites(stage1);
                if (ss.charAt(pageIdx * 10) != '1') {
                    stage1.text = "" + (pageIdx * 10 + 1);
                    stage1.outlineWidth = 2;
                    stage1.shadowWidth = 2;
                    stage1.fontName = "ty_all50_cn";
                    if (ss.charAt(pageIdx * 10) == '2') {
                        styleGemSub(stage1, true);
                    } else {
                        styleGemSub(stage1, false);
                    }
                }
                stagePager.addStage(stage1, pageIdx);

                Sprite stage2 = new Sprite();
                stage2.name = "stage_id" + (pageIdx * 10 + 2);
                stage2.texture = (ss.charAt(pageIdx * 10 + 1) == '1') ? "stageui_slock" : "stageui_open";
                stage2.width = 124;
                stage2.height = 119;
                stage2.x = 115 - (SceneManager.getInstance().getScreenWidth() / SceneManager.getInstance().getScreenHeight()) + 124 + 30;
                stage2.y = 499;
                stage2.offsetX = 0;
                stage2.offsetY = 0;
                stage2.visible = true;
                stage2.highlighted = false;
                stage2.index = pageIdx * 10 + 2 + 100;
                createSubSprites(stage2);
                if (ss.charAt(pageIdx * 10 + 1) != '1') {
                    stage2.text = "" + (pageIdx * 10 + 2);
                    stage2.outlineWidth = 2;
                    stage2.shadowWidth = 2;
                    stage2.fontName = "ty_all50_cn";
                    if (ss.charAt(pageIdx * 10 + 1) == '2') {
                        styleGemSub(stage2, true);
                    } else {
                        styleGemSub(stage2, false);
                    }
                }
                stagePager.addStage(stage2, pageIdx);

                Sprite stage3 = new Sprite();
                stage3.name = "stage_id" + (pageIdx * 10 + 3);
                stage3.texture = (ss.charAt(pageIdx * 10 + 2) == '1') ? "stageui_slock" : "stageui_open";
                stage3.width = 124;
                stage3.height = 119;
                stage3.x = 403;
                stage3.y = 499;
                stage3.offsetX = 0;
                stage3.offsetY = 0;
                stage3.visible = true;
                stage3.highlighted = false;
                stage3.index = pageIdx * 10 + 3 + 100;
                createSubSprites(stage3);
                if (ss.charAt(pageIdx * 10 + 2) != '1') {
                    stage3.text = "" + (pageIdx * 10 + 3);
                    stage3.outlineWidth = 2;
                    stage3.shadowWidth = 2;
                    stage3.fontName = "ty_all50_cn";
                    if (ss.charAt(pageIdx * 10 + 2) == '2') {
                        styleGemSub(stage3, true);
                    } else {
                        styleGemSub(stage3, false);
                    }
                }
                stagePager.addStage(stage3, pageIdx);

                Sprite stage4 = new Sprite();
                stage4.name = "stage_id" + (pageIdx * 10 + 4);
                stage4.texture = (ss.charAt(pageIdx * 10 + 3) == '1') ? "stageui_slock" : "stageui_open";
                stage4.width = 124;
                stage4.height = 119;
                stage4.x = 557;
                stage4.y = 499;
                stage4.offsetX = 0;
                stage4.offsetY = 0;
                stage4.visible = true;
                stage4.highlighted = false;
                stage4.index = pageIdx * 10 + 4 + 100;
                createSubSprites(stage4);
                if (ss.charAt(pageIdx * 10 + 3) != '1') {
                    stage4.text = "" + (pageIdx * 10 + 4);
                    stage4.outlineWidth = 2;
                    stage4.shadowWidth = 2;
                    stage4.fontName = "ty_all50_cn";
                    if (ss.charAt(pageIdx * 10 + 3) == '2') {
                        styleGemSub(stage4, true);
                    } else {
                        styleGemSub(stage4, false);
                    }
                }
                stagePager.addStage(stage4, pageIdx);

                Sprite stage5 = new Sprite();
                stage5.name = "stage_id" + (pageIdx * 10 + 5);
                stage5.texture = ss.charAt(pageIdx * 10 + 4) == '1' ? "stageui_slock" : "stageui_open";
                stage5.width = 124;
                stage5.height = 119;
                stage5.x = 845 + (SceneManager.getInstance().getScreenWidth() / SceneManager.getInstance().getScreenHeight()) - 124 - 30;
                stage5.y = 499;
                stage5.offsetX = 0;
                stage5.offsetY = 0;
                stage5.visible = true;
                stage5.highlighted = false;
                stage5.index = pageIdx * 10 + 5 + 100;
                createSubSprites(stage5);
                if (ss.charAt(pageIdx * 10 + 4) != '1') {
                    stage5.text = "" + (pageIdx * 10 + 5);
                    stage5.outlineWidth = 2;
                    stage5.shadowWidth = 2;
                    stage5.fontName = "ty_all50_cn";
                    if (ss.charAt(pageIdx * 10 + 4) == '2') {
                        styleGemSub(stage5, true);
                    } else {
                        styleGemSub(stage5, false);
                    }
                }
                stagePager.addStage(stage5, pageIdx);

                Sprite stage6 = new Sprite();
                stage6.name = "stage_id" + (pageIdx * 10 + 6);
                stage6.texture = (ss.charAt(pageIdx * 10 + 5) == '1') ? "stageui_slock" : "stageui_open";
                stage6.width = 124;
                stage6.height = 119;
                stage6.x = 845 + (SceneManager.getInstance().getScreenWidth() / SceneManager.getInstance().getScreenHeight()) - 124 - 30 + 124 + 30;
                stage6.y = 499;
                stage6.offsetX = 0;
                stage6.offsetY = 0;
                stage6.visible = true;
                stage6.highlighted = false;
                stage6.index = pageIdx * 10 + 6 + 100;
                createSubSprites(stage6);
                if (ss.charAt(pageIdx * 10 + 5) != '1') {
                    stage6.text = "" + (pageIdx * 10 + 6);
                    stage6.outlineWidth = 2;
                    stage6.shadowWidth = 2;
                    stage6.fontName = "ty_all50_cn";
                    if (ss.charAt(pageIdx * 10 + 5) == '2') {
                        styleGemSub(stage6, true);
                    } else {
                        styleGemSub(stage6, false);
                    }
                }
                stagePager.addStage(stage6, pageIdx);

                // Only page 0 has the second row: stages 107 to 110 at y 320, reusing the first
                // four x positions of the top row.
                if (pageIdx == 0) {
                    Sprite stage7 = new Sprite();
                    stage7.name = "stage_id" + (pageIdx * 10 + 7);
                    stage7.texture = (ss.charAt(pageIdx * 10 + 6) == '1') ? "stageui_slock" : "stageui_open";
                    stage7.width = 124;
                    stage7.height = 119;
                    stage7.x = 115 - (SceneManager.getInstance().getScreenWidth() / SceneManager.getInstance().getScreenHeight());
                    stage7.y = 320;
                    stage7.offsetX = 0;
                    stage7.offsetY = 0;
                    stage7.visible = true;
                    stage7.highlighted = false;
                    stage7.index = pageIdx * 10 + 7 + 100;
                    createSubSprites(stage7);
                    if (ss.charAt(pageIdx * 10 + 6) != '1') {
                        stage7.text = "" + (pageIdx * 10 + 7);
                        stage7.outlineWidth = 2;
                        stage7.shadowWidth = 2;
                        stage7.fontName = "ty_all50_cn";

                        if (ss.charAt(pageIdx * 10 + 6) == '2') {
                            styleGemSub(stage7, true);
                        } else {
                            styleGemSub(stage7, false);
                        }
                    }
                    stagePager.addStage(stage7, pageIdx);

                    Sprite stage8 = new Sprite();
                    stage8.name = "stage_id" + (pageIdx * 10 + 8);
                    stage8.texture = ss.charAt(pageIdx * 10 + 7) == '1' ? "stageui_slock" : "stageui_open";
                    stage8.width = 124;
                    stage8.height = 119;
                    stage8.x = 115 - (SceneManager.getInstance().getScreenWidth() / SceneManager.getInstance().getScreenHeight()) + 124 + 30;
                    stage8.y = 320;
                    stage8.offsetX = 0;
                    stage8.offsetY = 0;
                    stage8.visible = true;
                    stage8.highlighted = false;
                    stage8.index = pageIdx * 10 + 8 + 100;
                    createSubSprites(stage8);
                    if (ss.charAt(pageIdx * 10 + 7) != '1') {
                        stage8.text = "" + (pageIdx * 10 + 8);
                        stage8.outlineWidth = 2;
                        stage8.shadowWidth = 2;
                        stage8.fontName = "ty_all50_cn";

                        if (ss.charAt(pageIdx * 10 + 7) == '2') {
                            styleGemSub(stage8, true);
                        } else {
                            styleGemSub(stage8, false);
                        }
                    }
                    stagePager.addStage(stage8, pageIdx);

                    Sprite stage9 = new Sprite();
                    stage9.name = "stage_id" + (pageIdx * 10 + 9);
                    stage9.texture = ss.charAt(pageIdx * 10 + 8) == '1' ? "stageui_slock" : "stageui_open";
                    stage9.width = 124;
                    stage9.height = 119;
                    stage9.x = 403;
                    stage9.y = 320;
                    stage9.offsetX = 0;
                    stage9.offsetY = 0;
                    stage9.visible = true;
                    stage9.highlighted = false;
                    stage9.index = pageIdx * 10 + 9 + 100;
                    createSubSprites(stage9);
                    if (ss.charAt(pageIdx * 10 + 8) != '1') {
                        stage9.text = "" + (pageIdx * 10 + 9);
                        stage9.outlineWidth = 2;
                        stage9.shadowWidth = 2;
                        stage9.fontName = "ty_all50_cn";

                        if (ss.charAt(pageIdx * 10 + 8) == '2') {
                            styleGemSub(stage9, true);
                        } else {
                            styleGemSub(stage9, false);
                        }
                    }
                    stagePager.addStage(stage9, pageIdx);

                    Sprite stage10 = new Sprite();
                    stage10.name = "stage_id" + (pageIdx * 10 + 10);
                    stage10.texture = ss.charAt(pageIdx * 10 + 9) == '1' ? "stageui_slock" : "stageui_open";
                    stage10.width = 124;
                    stage10.height = 119;
                    stage10.x = 557;

                    stage10.y = 320;
                    stage10.offsetX = 0;
                    stage10.offsetY = 0;
                    stage10.visible = true;
                    stage10.highlighted = false;
                    stage10.index = pageIdx * 10 + 10 + 100;
                    createSubSprites(stage10);
                    if (ss.charAt(pageIdx * 10 + 9) != '1') {
                        stage10.text = "" + (pageIdx * 10 + 10);
                        stage10.outlineWidth = 2;
                        stage10.shadowWidth = 2;
                        stage10.fontName = "ty_all50_cn";

                        if (ss.charAt(pageIdx * 10 + 9) == '2') {
                            styleGemSub(stage10, true);
                        } else {
                            styleGemSub(stage10, false);
                        }
                    }
                    stagePager.addStage(stage10, pageIdx);

                    // Countdowns are computed only after all of the page's buttons exist, and each
                    // button reads its own "st1" entry.
                    updateCooldownLabel(stage7);
                    updateCooldownLabel(stage8);
                    updateCooldownLabel(stage9);
                    updateCooldownLabel(stage10);
                }
                // Page 1's six buttons read "st1" entries 10 to 15 here, so "st1" needs at least
                // 16 entries for all countdowns to appear.
                updateCooldownLabel(stage1);
                updateCooldownLabel(stage2);
                updateCooldownLabel(stage3);
                updateCooldownLabel(stage4);
                updateCooldownLabel(stage5);
                updateCooldownLabel(stage6);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
