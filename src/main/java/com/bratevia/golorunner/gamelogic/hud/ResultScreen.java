/*
 * Builds and drives the overlay shown when a run ends. It has a translucent backdrop, a loot panel
 * with run statistics, and restart, return, revival and share buttons, split across three actor
 * groups that are added to the SceneManager. setMode starts a showing in one of three layouts:
 * full results, buttons only, or a revival offer after a delay. handleTouch is called repeatedly
 * and advances by the frame delta; it animates the slide-in, counts down the revival delay and
 * dispatches touch-downs. The caller polls the outcome through consumeRestartPressed,
 * isReturnPressed, isRunning and consumeRevivePending. The revival dialog's listeners reach back
 * into the package-visible fields to charge currency, unlock the buttons and end the screen.
 */
package com.bratevia.golorunner.gamelogic.hud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.badlogic.gdx.Gdx;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.input.InputEvent;
import com.bratevia.game.util.ColorUtil;
import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.gamelogic.progress.GameplayScreen;
import com.bratevia.golorunner.gamelogic.stageconfig.StageConfig;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.ui.DialogScreen;
import com.bratevia.golorunner.util.ActorGroup;
import com.bratevia.golorunner.util.GameUtils;

public final class ResultScreen
{
    /**
     * Holds the loot panel and the four buttons. Touches are hit-tested only against this group,
     * and showRevivalDialog sets its blocked flag while a dialog is open.
     */
    ActorGroup buttonGroup;
    /**
     * Holds only the dimming backdrop. It is never translated, so it stays in place while the
     * panel and text slide.
     */
    ActorGroup dialogGroup;
    Sprite restartButton;
    Sprite returnButton;
    Sprite revivalButton;
    /**
     * Package-visible because CountRefresher rewrites the value text of this label and the next
     * one after the coin shop closes.
     */
    Sprite coinLabel;
    Sprite gemLabel;
    /**
     * The constructor sets the revival prices to 500 coins and 300 gems. RevivalCallback checks
     * the snapshot balance against coinCost.
     */
    int coinCost;
    int gemCost;
    /**
     * A value of 0 makes the next revival cost coins, and any higher value makes it cost gems.
     * RevivalCallback increments it, and setMode does not reset it.
     */
    int revivalCount;
    private Sprite dialogBackground;
    private Sprite lootPanel;
    /**
     * Set true by setMode. It is cleared when restart or return is pressed or a coin revival is
     * paid.
     */
    boolean running;
    /**
     * Unlike restartPressed, this is not cleared when read. Only setMode resets it.
     */
    private boolean returnPressed;
    private boolean restartPressed;
    /**
     * Set only by a confirmed coin or gem revival. It is read and cleared through consumeRevivePending.
     */
    boolean revivePending;
    /**
     * The layout chosen by the last setMode call: 0, 1 or 2.
     */
    private int mode;
    /**
     * scrollOffset is the distance already slid in mode 0, scrollSpeed is the size of the current
     * step, and scrollAtEnd marks that the last step landed exactly on scrollLimit.
     */
    private float scrollOffset;
    private float scrollSpeed;
    private boolean scrollAtEnd;
    /**
     * The total slide distance. It is also how far above its resting place the panel starts in
     * mode 0.
     */
    private float scrollLimit;
    /**
     * True while handleTouch still has slide work to do for the current showing.
     */
    private boolean scrolling;
    private Sprite spareActor;
    ActorGroup textGroup;
    private Sprite shareButton;
    private Sprite titleLabel;
    private Sprite timeLabel;
    private Sprite distanceLabel;
    private Sprite killLabel;
    private Sprite scoreLabel;
    private Sprite extraLabel;
    private Sprite bestRecordLabel;
    /**
     * The best score, loaded from preferences in the constructor. setMode raises it when a run
     * beats it.
     */
    private int bestRecord;
    /**
     * Seconds left before mode 2 switches to the revival layout. Only handleTouch decrements it.
     */
    private float delayTimer;

    /**
     * Creates and positions every actor once; setMode later only toggles visibility and moves some
     * of them. Any exception during setup is printed, and the screen keeps whatever was built up
     * to that point.
     */
    public ResultScreen() {
        this.buttonGroup = null;
        this.textGroup = null;
        this.dialogGroup = null;
        this.lootPanel = null;
        this.restartButton = null;
        this.returnButton = null;
        this.shareButton = null;
        this.revivalButton = null;
        this.spareActor = null;
        this.titleLabel = null;
        this.timeLabel = null;
        this.distanceLabel = null;
        this.killLabel = null;
        this.coinLabel = null;
        this.gemLabel = null;
        this.scoreLabel = null;
        this.extraLabel = null;
        this.bestRecordLabel = null;
        this.bestRecord = 0;
        this.scrollSpeed = 10.0f;
        this.scrollAtEnd = false;
        this.scrollLimit = 2700.0f;
        this.delayTimer = 0.0f;
        this.coinCost = 500;
        this.gemCost = 300;
        this.restartPressed = false;
        this.returnPressed = false;
        this.revivePending = false;
        try {
            this.buttonGroup = new ActorGroup();
            this.textGroup = new ActorGroup();
            this.dialogGroup = new ActorGroup();
            this.lootPanel = new Sprite();
            this.restartButton = new Sprite();
            this.returnButton = new Sprite();
            this.shareButton = new Sprite();
            this.timeLabel = new Sprite();
            this.distanceLabel = new Sprite();
            this.killLabel = new Sprite();
            this.coinLabel = new Sprite();
            this.gemLabel = new Sprite();
            this.extraLabel = new Sprite();
            this.scoreLabel = new Sprite();
            this.titleLabel = new Sprite();
            this.bestRecordLabel = new Sprite();
            this.revivalButton = new Sprite();
            this.spareActor = new Sprite();
            this.dialogBackground = new Sprite();
            // A full-size black backdrop at 0.8 alpha that dims the scene behind the overlay.
            this.dialogBackground.id = "dialog_bbg";
            this.dialogBackground.assetName = "ui_black";
            this.dialogBackground.width = 1140.0f;
            this.dialogBackground.height = 640.0f;
            this.dialogBackground.x = 480.0f;
            this.dialogBackground.y = 320.0f;
            this.dialogBackground.originX = 0.0f;
            this.dialogBackground.originY = 0.0f;
            this.dialogBackground.alpha = 0.8f;
            this.dialogBackground.flipped = false;
            this.dialogGroup.addActor(this.dialogBackground);
            this.lootPanel = new Sprite();
            this.lootPanel.id = "panel_id";
            this.lootPanel.assetName = "ui_lootpanel";
            this.lootPanel.width = 694.0f;
            this.lootPanel.height = 551.0f;
            this.lootPanel.x = 480.0f;
            this.lootPanel.y = 320.0f;
            this.lootPanel.originX = 0.0f;
            this.lootPanel.originY = 0.0f;
            this.lootPanel.flipped = false;
            // Hidden until mode 0 makes it visible.
            this.lootPanel.visible = false;
            this.buttonGroup.addActor(this.lootPanel);
            this.restartButton.id = "restart_id";
            this.restartButton.assetName = "ui_restart";
            this.restartButton.width = 118.0f;
            this.restartButton.height = 97.0f;
            this.restartButton.x = 680.0f;
            this.restartButton.y = 140.0f;
            this.restartButton.originX = 0.0f;
            this.restartButton.originY = 0.0f;
            // All buttons start untouchable. setMode enables restart and return, and handleTouch
            // enables revival in mode 2.
            this.restartButton.touchable = false;
            this.restartButton.flipped = false;
            this.returnButton.id = "return_id";
            this.returnButton.assetName = "ui_return";
            this.returnButton.width = 118.0f;
            this.returnButton.height = 97.0f;
            this.returnButton.x = 300.0f;
            this.returnButton.y = 140.0f;
            this.returnButton.originX = 0.0f;
            this.returnButton.originY = 0.0f;
            this.returnButton.touchable = false;
            this.returnButton.flipped = false;
            this.shareButton.id = "share_id";
            this.shareButton.assetName = "ui_share";
            this.shareButton.width = 102.0f;
            this.shareButton.height = 78.0f;
            this.shareButton.x = 300.0f;
            this.shareButton.y = 140.0f;
            this.shareButton.originX = 0.0f;
            this.shareButton.originY = 0.0f;
            this.shareButton.touchable = false;
            this.shareButton.flipped = false;
            this.revivalButton.id = "revival_id";
            this.revivalButton.assetName = "ui_continue";
            this.revivalButton.width = 118.0f;
            this.revivalButton.height = 97.0f;
            this.revivalButton.x = 300.0f;
            this.revivalButton.y = 140.0f;
            this.revivalButton.originX = 0.0f;
            this.revivalButton.originY = 0.0f;
            this.revivalButton.touchable = false;
            this.revivalButton.flipped = false;
            // Becomes visible only when mode 2's delay runs out in handleTouch.
            this.revivalButton.visible = false;
            // The record key is "endlessstage" in endless mode and otherwise "stage" plus the
            // current stage number, so stage 103 reads "stage103". A missing key reads as 0. The
            // key is chosen from the stage in effect at construction time.
            final SharedPreferences sharedPreferences = GoloRunnerStart.instance.getSharedPreferences("record", Context.MODE_PRIVATE);
            if (StageConfig.endless) {
                this.bestRecord = sharedPreferences.getInt("endlessstage", 0);
            }
            else {
                this.bestRecord = sharedPreferences.getInt("stage" + GameplayScreen.currentStage, 0);
            }
            this.bestRecordLabel.id = "bestrecord_id";
            // This text is built once here from the loaded record. setMode changes bestRecord but
            // does not rebuild this text.
            this.bestRecordLabel.text = AppStrings.bestRecordPrefix + this.bestRecord;
            this.bestRecordLabel.assetName = "ty_all30_cn";
            this.bestRecordLabel.textColor = ColorUtil.toColor(-205L);
            // The outline width follows the scene manager's scale factor, so a scale of 1.5 gives
            // an outline of 3.0.
            this.bestRecordLabel.outlineWidth = 2.0f * SceneManager.getInstance().getScale();
            this.bestRecordLabel.outlineOffset = 2.0f;
            this.bestRecordLabel.outlineColor = ColorUtil.toColor(-2402560L);
            this.bestRecordLabel.x = 520.0f;
            this.bestRecordLabel.y = 498.0f;
            this.bestRecordLabel.originX = 0.0f;
            this.bestRecordLabel.originY = 0.0f;
            this.bestRecordLabel.flipped = false;
            this.titleLabel.id = "title_id";
            this.titleLabel.text = "";
            this.titleLabel.assetName = "ty_all50_cn";
            this.titleLabel.textColor = ColorUtil.toColor(-13369345L);
            this.titleLabel.outlineWidth = 4.0f * SceneManager.getInstance().getScale();
            this.titleLabel.outlineOffset = 2.0f;
            this.titleLabel.outlineColor = ColorUtil.toColor(-16750849L);
            // Centres the title on x = 480 by subtracting half its measured width. setMode repeats
            // this whenever the text changes.
            this.titleLabel.x = 480.0f - GameUtils.measureText(this.titleLabel.assetName, this.titleLabel.text) / 2.0f;
            this.titleLabel.y = 560.0f;
            this.titleLabel.originX = 0.0f;
            this.titleLabel.originY = 0.0f;
            this.titleLabel.flipped = false;
            this.titleLabel.visible = false;
            this.timeLabel.id = "time_id";
            // Each statistics row has no image of its own and shows its value text in ty_all26_cn.
            // The rows are spaced 48 units apart, running from y 445 down to 205.
            this.timeLabel.assetName = "";
            this.timeLabel.width = 50.0f;
            this.timeLabel.height = 50.0f;
            this.timeLabel.x = 400.0f;
            this.timeLabel.y = 445.0f;
            this.timeLabel.originX = 0.0f;
            this.timeLabel.originY = 0.0f;
            this.timeLabel.flipped = false;
            // These initial values are replaced in mode 0, where setMode formats the time with
            // formatTime and adds suffixes to every row.
            this.timeLabel.valueText = ColorUtil.formatClock(SaveManager.saveData.getInt("time"));
            this.timeLabel.valueFont = "ty_all26_cn";
            this.timeLabel.valueAlign = 1;
            this.timeLabel.valueOffset = 80.0f;
            this.distanceLabel.id = "distance_id";
            this.distanceLabel.assetName = "";
            this.distanceLabel.width = 50.0f;
            this.distanceLabel.height = 50.0f;
            this.distanceLabel.x = 400.0f;
            this.distanceLabel.y = 397.0f;
            this.distanceLabel.originX = 0.0f;
            this.distanceLabel.originY = 0.0f;
            this.distanceLabel.flipped = false;
            this.distanceLabel.valueText = SaveManager.saveData.getInt("distance") + "";
            this.distanceLabel.valueFont = "ty_all26_cn";
            this.distanceLabel.valueAlign = 1;
            this.distanceLabel.valueOffset = 80.0f;
            this.killLabel.id = "kill_id";
            this.killLabel.assetName = "";
            this.killLabel.width = 50.0f;
            this.killLabel.height = 50.0f;
            this.killLabel.x = 400.0f;
            this.killLabel.y = 349.0f;
            this.killLabel.originX = 0.0f;
            this.killLabel.originY = 0.0f;
            this.killLabel.flipped = false;
            this.killLabel.valueText = SaveManager.saveData.getInt("kill") + "";
            this.killLabel.valueFont = "ty_all26_cn";
            this.killLabel.valueAlign = 1;
            this.killLabel.valueOffset = 80.0f;
            this.coinLabel.id = "coin_id";
            this.coinLabel.assetName = "";
            this.coinLabel.width = 50.0f;
            this.coinLabel.height = 50.0f;
            this.coinLabel.x = 400.0f;
            this.coinLabel.y = 301.0f;
            this.coinLabel.originX = 0.0f;
            this.coinLabel.originY = 0.0f;
            this.coinLabel.flipped = false;
            this.coinLabel.valueText = SaveManager.saveData.getInt("coin") + "";
            this.coinLabel.valueFont = "ty_all26_cn";
            this.coinLabel.valueColor = ColorUtil.toColor(-103L);
            this.coinLabel.valueAlign = 1;
            this.coinLabel.valueOffset = 80.0f;
            this.gemLabel.id = "gem_id";
            this.gemLabel.assetName = "";
            this.gemLabel.width = 50.0f;
            this.gemLabel.height = 50.0f;
            this.gemLabel.x = 400.0f;
            this.gemLabel.y = 253.0f;
            this.gemLabel.originX = 0.0f;
            this.gemLabel.originY = 0.0f;
            this.gemLabel.flipped = false;
            this.gemLabel.valueText = SaveManager.saveData.getInt("gem") + "";
            this.gemLabel.valueFont = "ty_all26_cn";
            this.gemLabel.valueColor = ColorUtil.toColor(-103L);
            this.gemLabel.valueAlign = 1;
            this.gemLabel.valueOffset = 80.0f;
            this.scoreLabel.id = "score_id";
            this.scoreLabel.assetName = "";
            this.scoreLabel.width = 50.0f;
            this.scoreLabel.height = 50.0f;
            this.scoreLabel.x = 400.0f;
            this.scoreLabel.y = 205.0f;
            this.scoreLabel.originX = 0.0f;
            this.scoreLabel.originY = 0.0f;
            this.scoreLabel.flipped = false;
            // Left empty until mode 0 fills it.
            this.scoreLabel.valueText = "";
            this.scoreLabel.valueFont = "ty_all26_cn";
            this.scoreLabel.valueAlign = 1;
            this.scoreLabel.valueColor = ColorUtil.toColor(-103L);
            this.scoreLabel.valueOffset = 80.0f;
            this.textGroup.addActor(this.bestRecordLabel);
            this.textGroup.addActor(this.titleLabel);
            this.textGroup.addActor(this.timeLabel);
            this.textGroup.addActor(this.distanceLabel);
            this.textGroup.addActor(this.killLabel);
            this.textGroup.addActor(this.coinLabel);
            this.textGroup.addActor(this.gemLabel);
            this.textGroup.addActor(this.scoreLabel);
            // Only actors in buttonGroup are found by hitActors in handleTouch, so a button must
            // be added here to respond to touches.
            this.buttonGroup.addActor(this.restartButton);
            this.buttonGroup.addActor(this.returnButton);
            this.buttonGroup.addActor(this.shareButton);
            this.buttonGroup.addActor(this.revivalButton);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Locks the overlay by blocking both groups and making all three buttons untouchable, then
     * opens the revival DialogScreen. The dialog's listeners are responsible for undoing the lock,
     * either by unlocking or by ending the screen.
     */
    private void showRevivalDialog() {
        this.buttonGroup.blocked = true;
        this.textGroup.blocked = true;
        this.restartButton.touchable = false;
        this.returnButton.touchable = false;
        this.revivalButton.touchable = false;
        // the first revival costs coins, later ones cost gems
        if (this.revivalCount == 0) {
            // The coin balance is stored as a decimal string. A non-numeric value throws
            // NumberFormatException, which the try blocks around both calls in handleTouch catch
            // and print.
            final int coins = Integer.parseInt(SaveManager.getSaveValue("c"));
            final DialogScreen dialog = new DialogScreen(2);
            dialog.addSmallText(AppStrings.revivalTitle, 400.0f);
            dialog.addText(AppStrings.revivalText, 290.0f);
            dialog.addRewardIcon(1, this.coinCost);
            // With too few coins (for example 420 against a price of 500), the OK button shows the
            // recharge texture, and RevivalCallback opens the coin shop instead of charging.
            if (coins < this.coinCost) {
                dialog.setOkTexture("ty_recharge");
            }
            // The balance is captured now. RevivalCallback compares this snapshot, not a fresh
            // read, with coinCost. ButtonReset unlocks the overlay if the dialog is declined.
            dialog.setPositiveListener(new RevivalCallback(this, coins)).show();
            dialog.setNegativeListener(new ButtonReset(this));
        }
        else {
            // The gem path mirrors the coin path, using gemCost and its own positive and negative
            // listeners.
            final int gems = Integer.parseInt(SaveManager.getSaveValue("g"));
            final DialogScreen dialog = new DialogScreen(2);
            dialog.addSmallText(AppStrings.revivalTitle, 400.0f);
            dialog.addText(AppStrings.revivalText, 290.0f);
            dialog.addRewardIcon(2, this.gemCost);
            // For example, 250 gems against a price of 300 swaps in the recharge texture.
            if (gems < this.gemCost) {
                dialog.setOkTexture("ty_recharge");
            }
            dialog.setPositiveListener(new GemRevivalCallback(this, gems)).show();
            dialog.setNegativeListener(new ControlEnabler(this));
        }
    }
    
    // mode 0 shows the result panel, 1 only the restart and return buttons,
    // 2 offers a revival after a short delay
    public final void setMode(final int mode) {
        try {
            // Every call clears the restart, return and revive flags and marks the screen running,
            // so presses from an earlier showing never carry into a new one.
            this.mode = mode;
            this.restartPressed = false;
            this.returnPressed = false;
            this.revivePending = false;
            this.running = true;
            this.restartButton.alpha = 1.0f;
            this.restartButton.touchable = true;
            this.returnButton.touchable = true;
            this.shareButton.alpha = 0.0f;
            this.shareButton.touchable = false;
            this.bestRecordLabel.visible = false;
            // In endless mode, restart is hidden and untouchable in every layout.
            if (StageConfig.endless) {
                this.restartButton.alpha = 0.0f;
                this.restartButton.touchable = false;
            }
            if (mode == 0) {
                this.bestRecordLabel.visible = true;
                this.revivalButton.visible = false;
                this.lootPanel.visible = true;
                this.titleLabel.visible = true;
                this.timeLabel.visible = true;
                this.distanceLabel.visible = true;
                this.killLabel.visible = true;
                this.coinLabel.visible = true;
                this.gemLabel.visible = true;
                this.scoreLabel.visible = true;
                // Mode 0 always hides restart, whatever the stage type.
                this.restartButton.alpha = 0.0f;
                this.restartButton.touchable = false;
                // The score is the saved "integral" value times 10. For example, 37 gives 370; if
                // the best was 300, the title shows the new-record text and 370 is stored. An
                // equal score does not count as a new record.
                final int integral = SaveManager.saveData.getInt("integral");
                final int score = integral * 10;
                if (this.bestRecord < score) {
                    this.titleLabel.text = AppStrings.newRecordPrefix + score + AppStrings.pointsSuffix;
                    this.bestRecord = score;
                    final SharedPreferences sharedPreferences = GoloRunnerStart.instance.getSharedPreferences("record", Context.MODE_PRIVATE);
                    if (StageConfig.endless) {
                        // SharedPreferences.commit writes synchronously before returning, so the
                        // record is on disk before the overlay continues.
                        sharedPreferences.edit().putInt("endlessstage", this.bestRecord).commit();
                    }
                    else {
                        sharedPreferences.edit().putInt("stage" + GameplayScreen.currentStage, this.bestRecord).commit();
                    }
                }
                else {
                    this.titleLabel.text = score + AppStrings.pointsSuffix;
                }
                this.titleLabel.x = 480.0f - GameUtils.measureText(this.titleLabel.assetName, this.titleLabel.text) / 2.0f;
                // Each value is right-aligned so that it ends at x = 570 by setting x = 570 minus
                // its measured width. A value 90 units wide starts at 480.
                this.timeLabel.valueText = ColorUtil.formatTime(SaveManager.saveData.getInt("time"));
                this.timeLabel.x = 570.0f - GameUtils.measureText(this.timeLabel.valueFont, this.timeLabel.valueText);
                this.distanceLabel.valueText = SaveManager.saveData.getInt("distance") + AppStrings.distanceSuffix;
                this.distanceLabel.x = 570.0f - GameUtils.measureText(this.distanceLabel.valueFont, this.distanceLabel.valueText);
                this.killLabel.valueText = SaveManager.saveData.getInt("kill") + AppStrings.killSuffix;
                this.killLabel.x = 570.0f - GameUtils.measureText(this.killLabel.valueFont, this.killLabel.valueText);
                this.coinLabel.valueText = "+" + SaveManager.saveData.getInt("coin") + AppStrings.coinSuffix;
                this.coinLabel.x = 570.0f - GameUtils.measureText(this.coinLabel.valueFont, this.coinLabel.valueText);
                this.gemLabel.valueText = "+" + SaveManager.saveData.getInt("gem") + AppStrings.gemSuffix;
                this.gemLabel.x = 570.0f - GameUtils.measureText(this.gemLabel.valueFont, this.gemLabel.valueText);
                // Unlike the other rows, which read saveData, this row reads the save value "i"
                // through getSaveValue.
                this.scoreLabel.valueText = AppStrings.scorePrefix + SaveManager.getSaveValue("i") + AppStrings.scoreSuffix;
                this.scoreLabel.x = 570.0f - GameUtils.measureText(this.scoreLabel.valueFont, this.scoreLabel.valueText);
                this.restartButton.assetName = "ui_restart2";
                this.returnButton.assetName = "ui_return2";
                this.restartButton.x = 546.0f;
                this.restartButton.y = 140.0f;
                this.returnButton.x = 680.0f;
                this.returnButton.y = 140.0f;
                this.restartButton.width = 104.0f;
                this.restartButton.height = 78.0f;
                this.returnButton.width = 102.0f;
                this.returnButton.height = 78.0f;
                // Endless runs play the endless end sound. Stage runs also store the current epoch
                // milliseconds as the stage's clear time and play the pass sound.
                if (StageConfig.endless) {
                    SoundEngine.getInstance().playSound("sound_endendless");
                }
                else {
                    GameUtils.saveClearTime(GameplayScreen.currentStage, System.currentTimeMillis() + "");
                    SoundEngine.getInstance().playSound("sound_passlevel");
                }
            }
            else if (mode == 1) {
                // Hides the statistics rows and stacks the larger restart and return buttons at x
                // = 480, at y 382 and 232.
                this.revivalButton.visible = false;
                this.timeLabel.visible = false;
                this.distanceLabel.visible = false;
                this.killLabel.visible = false;
                this.coinLabel.visible = false;
                this.gemLabel.visible = false;
                this.scoreLabel.visible = false;
                this.restartButton.assetName = "ui_restart";
                this.returnButton.assetName = "ui_return";
                this.restartButton.x = 480.0f;
                this.restartButton.y = 382.0f;
                this.returnButton.x = 480.0f;
                this.returnButton.y = 232.0f;
                this.restartButton.width = 118.0f;
                this.restartButton.height = 97.0f;
                this.returnButton.width = 118.0f;
                this.returnButton.height = 97.0f;
            }
            else if (mode == 2) {
                // Mode 2 only arms a 1.2-second timer and returns. The groups are added and the
                // revival layout applied later by handleTouch, and no slide is started.
                this.delayTimer = 1.2f;
                return;
            }
            // A group is added only when the scene does not already contain it, so repeated
            // setMode calls never add the same group twice.
            if (!SceneManager.getInstance().contains(this.dialogGroup)) {
                SceneManager.getInstance().addGroup(this.dialogGroup);
            }
            if (!SceneManager.getInstance().contains(this.buttonGroup)) {
                SceneManager.getInstance().addGroup(this.buttonGroup);
            }
            if (!SceneManager.getInstance().contains(this.textGroup)) {
                SceneManager.getInstance().addGroup(this.textGroup);
            }
            this.scrolling = true;
            // the result panel starts above the screen and slides down
            if (this.mode == 0) {
                // Lifts the panel and text 2700 units so that handleTouch can slide them back down
                // by the same total.
                this.buttonGroup.translate(0.0f, this.scrollLimit);
                this.textGroup.translate(0.0f, this.scrollLimit);
            }
            else {
                // Other layouts translate by zero, leaving the groups where they are.
                this.buttonGroup.translate(0.0f, 0.0f);
                this.textGroup.translate(0.0f, 0.0f);
            }
        }
        catch (Exception ex) {
            // Failures are printed; flags already set above stay as they are.
            ex.printStackTrace();
        }
    }
    
    public final int getMode() {
        return this.mode;
    }
    
    /**
     * Called repeatedly with the current input, which may be null. Each call first advances the
     * slide, then ticks the mode 2 delay, and finally processes a touch-down.
     */
    public final void handleTouch(final InputEvent inputEvent) {
        try {
            boolean scrollFinished = true;
            if (this.scrolling) {
                if (this.mode == 0) {
                    // slide the panel down, faster each frame, stopping exactly at the limit
                    if (!this.scrollAtEnd) {
                        // Each step is 22 units larger than the last: 32, 54, 76 and so on. After
                        // 14 steps the offset is 2450. A 15th step of 340 would reach 2790, so it
                        // is trimmed to 2700 - 2450 = 250.
                        this.scrollSpeed += 22.0f;
                        this.scrollOffset += this.scrollSpeed;
                        if (this.scrollOffset >= this.scrollLimit) {
                            // Offset minus speed is the distance covered before this step, so the
                            // final move covers exactly what remains up to the limit.
                            this.scrollSpeed = this.scrollLimit - (this.scrollOffset - this.scrollSpeed);
                            this.buttonGroup.translate(0.0f, -this.scrollSpeed);
                            this.textGroup.translate(0.0f, -this.scrollSpeed);
                            this.scrollAtEnd = true;
                        }
                        else {
                            this.buttonGroup.translate(0.0f, -this.scrollSpeed);
                            this.textGroup.translate(0.0f, -this.scrollSpeed);
                        }
                        scrollFinished = false;
                    }
                    else {
                        // The call after the final step resets speed, flag and offset for the next
                        // showing and leaves scrollFinished true, so scrolling ends here.
                        this.scrollSpeed = 10.0f;
                        this.scrollAtEnd = false;
                        this.scrollOffset = 0.0f;
                    }
                }
                // In modes 1 and 2 nothing slides, so scrolling ends on the first call.
                if (scrollFinished) {
                    this.scrolling = false;
                }
            }
            if (this.mode == 2 && this.delayTimer > 0.0f) {
                // The countdown subtracts the libGDX frame delta, so it lasts about 1.2 seconds of
                // real time regardless of frame rate.
                this.delayTimer -= Gdx.graphics.getDeltaTime();
                if (this.delayTimer <= 0.0f) {
                    // Clamping to zero makes the check above fail from now on, so the revival
                    // layout is applied only once per showing.
                    this.delayTimer = 0.0f;
                    try {
                        this.timeLabel.visible = false;
                        this.distanceLabel.visible = false;
                        this.killLabel.visible = false;
                        this.coinLabel.visible = false;
                        this.gemLabel.visible = false;
                        this.scoreLabel.visible = false;
                        // Stacks revival, restart and return at x = 480, at y 420, 300 and 180,
                        // and opens the revival dialog immediately.
                        this.revivalButton.visible = true;
                        this.revivalButton.touchable = true;
                        this.restartButton.assetName = "ui_restart";
                        this.returnButton.assetName = "ui_return";
                        this.restartButton.x = 480.0f;
                        this.restartButton.y = 300.0f;
                        this.revivalButton.x = 480.0f;
                        this.revivalButton.y = 420.0f;
                        this.returnButton.x = 480.0f;
                        this.returnButton.y = 180.0f;
                        this.restartButton.width = 118.0f;
                        this.restartButton.height = 97.0f;
                        this.returnButton.width = 118.0f;
                        this.returnButton.height = 97.0f;
                        if (!SceneManager.getInstance().contains(this.dialogGroup)) {
                            SceneManager.getInstance().addGroup(this.dialogGroup);
                        }
                        this.showRevivalDialog();
                        if (!SceneManager.getInstance().contains(this.buttonGroup)) {
                            SceneManager.getInstance().addGroup(this.buttonGroup);
                        }
                        if (!SceneManager.getInstance().contains(this.textGroup)) {
                            SceneManager.getInstance().addGroup(this.textGroup);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (inputEvent != null && inputEvent.isDown) {
                // Only touch-down events are hit-tested. Buttons are matched by id, and every
                // handled branch breaks, so one touch triggers at most one button.
                for (final Sprite sprite : this.buttonGroup.hitActors(inputEvent.x, inputEvent.y)) {
                    if (sprite.id.equals(this.restartButton.id)) {
                        SoundEngine.getInstance().playSound("sound_btn");
                        // Restart and return both end the screen the same way: remove all three
                        // groups, unblock them and disable the buttons, leaving only the flag for
                        // the caller to poll.
                        this.restartPressed = true;
                        this.running = false;
                        SceneManager.getInstance().removeGroup(this.dialogGroup);
                        SceneManager.getInstance().removeGroup(this.buttonGroup);
                        SceneManager.getInstance().removeGroup(this.textGroup);
                        this.buttonGroup.blocked = false;
                        this.textGroup.blocked = false;
                        this.restartButton.touchable = false;
                        this.returnButton.touchable = false;
                        this.revivalButton.touchable = false;
                        break;
                    }
                    if (sprite.id.equals(this.returnButton.id)) {
                        SoundEngine.getInstance().playSound("sound_btn");
                        this.returnPressed = true;
                        this.running = false;
                        SceneManager.getInstance().removeGroup(this.dialogGroup);
                        SceneManager.getInstance().removeGroup(this.buttonGroup);
                        SceneManager.getInstance().removeGroup(this.textGroup);
                        this.buttonGroup.blocked = false;
                        this.textGroup.blocked = false;
                        this.restartButton.touchable = false;
                        this.returnButton.touchable = false;
                        this.revivalButton.touchable = false;
                        break;
                    }
                    if (sprite.id.equals(this.revivalButton.id)) {
                        SoundEngine.getInstance().playSound("sound_btn");
                        // The revival button only opens the dialog. The screen keeps running until
                        // a dialog listener ends it.
                        this.showRevivalDialog();
                        break;
                    }
                    // Any other hit actor, such as the loot panel, is skipped.
                    if (!sprite.id.equals(this.shareButton.id)) {
                        continue;
                    }
                    SoundEngine.getInstance().playSound("sound_btn");
                    // Builds an Android Message whose text carries the score (integral × 10). For
                    // stage runs, the stage number shown is currentStage minus 100, so stage 103
                    // shows as 3. The message is posted to the activity's handler, which processes
                    // it on that handler's thread.
                    final Message message = new Message();
                    message.what = GoloRunnerStart.MSG_SHARE;
                    if (StageConfig.endless) {
                        message.obj = "我在无限试炼关中获得" + SaveManager.saveData.getInt("integral") * 10 + "分,求超越~";
                    }
                    else {
                        message.obj = "我在闯关模式第" + (GameplayScreen.currentStage - 100) + "关中获得" + SaveManager.saveData.getInt("integral") * 10 + "分,求超越~";
                    }
                    GoloRunnerStart.instance.handler.sendMessage(message);
                    break;
                }
            }
            // Input is forwarded to buttonGroup on every call, even with a null event or right
            // after a button was handled.
            this.buttonGroup.handleInput(inputEvent);
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    public final boolean consumeRestartPressed() {
        // Read-and-clear: each restart press makes this return true exactly once.
        final boolean restartPressed = this.restartPressed;
        if (restartPressed) {
            this.restartPressed = false;
        }
        return restartPressed;
    }

    public final boolean isReturnPressed() {
        // This does not clear the flag, so it stays true until the next setMode call.
        return this.returnPressed;
    }

    public final boolean isRunning() {
        return this.running;
    }

    /**
     * A paid revival: the caller reads the pending revival through consumeRevivePending and resets
     * the hero (same as the coin path in RevivalCallback).
     */
    static void markRevivePending(final ResultScreen screen) { screen.revivePending = true; }

    /**
     * Ends the result screen so play goes on once the revival is taken.
     */
    static void stopRunning(final ResultScreen screen) { screen.running = false; }

    /**
     * Read-and-clear. Set when a coin or gem revival succeeds.
     */
    public final boolean consumeRevivePending() {
        final boolean revivePending = this.revivePending;
        if (revivePending) {
            this.revivePending = false;
        }
        return revivePending;
    }
}
