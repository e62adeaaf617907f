/*
 * Builds the in-game HUD layer once and refreshes it on demand. The constructor creates four blood
 * icons and four icon-plus-text labels for kills, coins, gems and time, and puts them all in one
 * ActorGroup. show() adds that group to the SceneManager as a layer. update() then rewrites the
 * label texts and blood-icon alphas on each call. Sprites on the left subtract
 * getExtraWidth()/getScale() from their x and sprites on the right add it, so each group keeps its
 * spacing from its own screen edge.
 */
package com.bratevia.golorunner.gamelogic.hud;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.util.ColorUtil;
import com.bratevia.golorunner.util.ActorGroup;

public final class HudPanel {
    /**
     * The single layer holding every HUD sprite; show() adds exactly this group to the scene.
     */
    private ActorGroup hudSprites;
    /**
     * Four icons, each standing for 50 blood as two halves of 25; update() picks each icon's alpha
     * from this.
     */
    private Sprite[] bloodIcons;
    private Sprite killedLabel;
    private Sprite coinLabel;
    private Sprite gemLabel;
    private Sprite clockLabel;

    public HudPanel() {
        this.hudSprites = null;
        this.bloodIcons = null;
        this.killedLabel = null;
        this.coinLabel = null;
        this.gemLabel = null;
        this.clockLabel = null;
        // Any exception during setup is printed and swallowed, so the constructor always returns
        // an object.
        try {
            this.hudSprites = new ActorGroup();
            this.killedLabel = new Sprite();
            this.coinLabel = new Sprite();
            this.gemLabel = new Sprite();
            this.clockLabel = new Sprite();
            // update() indexes these icons by half/2, so only four icons are reached while
            // Math.round(blood/25f) is at most 8, that is, blood below 212.5.
            this.bloodIcons = new Sprite[4];
            int i = 0;
            while (i < this.bloodIcons.length) {
                this.bloodIcons[i] = new Sprite();
                this.bloodIcons[i].id = "blood_id" + i;
                this.bloodIcons[i].texture = "ui_blood";
                this.bloodIcons[i].width = 45;
                this.bloodIcons[i].height = 44;
                // Icons sit 56 apart from x 41; with no extra width they land at 41, 97, 153 and
                // 209, and any extra width moves the whole row left by the same amount.
                this.bloodIcons[i].x = i * 56 + 41 - SceneManager.getInstance().getExtraWidth() / SceneManager.getInstance().getScale();
                this.bloodIcons[i].y = 600;
                this.bloodIcons[i].originX = 0;
                this.bloodIcons[i].originY = 0;
                this.bloodIcons[i].touchable = false;
                this.hudSprites.addActor(this.bloodIcons[i]);
                i++;
            }
            this.killedLabel.id = "killed_id";
            this.killedLabel.texture = "ui_killed";
            this.killedLabel.width = 41;
            this.killedLabel.height = 46;
            // The kills, coin and gem labels are anchored to the right, so the offset is added,
            // mirroring the subtraction used for the blood row.
            this.killedLabel.x = 553 + SceneManager.getInstance().getExtraWidth() / SceneManager.getInstance().getScale();
            this.killedLabel.y = 600;
            this.killedLabel.originX = 0;
            this.killedLabel.originY = 0;
            this.killedLabel.touchable = false;
            // The text stays empty until the first update() call fills it.
            this.killedLabel.text = "";
            this.killedLabel.textSize = 50;
            this.killedLabel.align = 1;
            this.killedLabel.font = "ty_all24_cn";
            this.coinLabel.id = "coin_id";
            this.coinLabel.texture = "ui_coin";
            this.coinLabel.width = 39;
            this.coinLabel.height = 39;
            this.coinLabel.x = 653 + SceneManager.getInstance().getExtraWidth() / SceneManager.getInstance().getScale();
            this.coinLabel.y = 600;
            this.coinLabel.originX = 0;
            this.coinLabel.originY = 0;
            this.coinLabel.touchable = false;
            this.coinLabel.text = "";
            this.coinLabel.textSize = 48;
            this.coinLabel.align = 1;
            this.coinLabel.font = "ty_all24_cn";
            this.gemLabel.id = "gem_id";
            this.gemLabel.texture = "ui_gem";
            this.gemLabel.width = 44;
            this.gemLabel.height = 38;
            this.gemLabel.x = 823 + SceneManager.getInstance().getExtraWidth() / SceneManager.getInstance().getScale();
            this.gemLabel.y = 600;
            this.gemLabel.originX = 0;
            this.gemLabel.originY = 0;
            this.gemLabel.touchable = false;
            this.gemLabel.text = "";
            this.gemLabel.textSize = 50;
            this.gemLabel.align = 1;
            this.gemLabel.font = "ty_all24_cn";
            this.clockLabel.id = "clock_id";
            this.clockLabel.texture = "ui_clock";
            this.clockLabel.width = 46;
            this.clockLabel.height = 52;
            // The clock shares the blood row's left anchor but sits one row lower, at y 538
            // against 600.
            this.clockLabel.x = 41 - SceneManager.getInstance().getExtraWidth() / SceneManager.getInstance().getScale();
            this.clockLabel.y = 538;
            this.clockLabel.originX = 0;
            this.clockLabel.originY = 0;
            this.clockLabel.touchable = false;
            // Formatting zero gives the clock a real time string before any update() call.
            this.clockLabel.text = ColorUtil.formatTime(0);
            this.clockLabel.textSize = 50;
            this.clockLabel.align = 1;
            this.clockLabel.font = "ty_all24_cn";
            this.hudSprites.addActor(this.killedLabel);
            this.hudSprites.addActor(this.coinLabel);
            this.hudSprites.addActor(this.gemLabel);
            this.hudSprites.addActor(this.clockLabel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The containsLayer guard means repeated calls never add the group twice.
     */
    public final void show() {
        try {
            if (!SceneManager.getInstance().containsLayer(this.hudSprites)) {
                SceneManager.getInstance().addLayer(this.hudSprites);
            }
        } catch(GameException e) {
            e.printStackTrace();
        }
    }

    /**
     * Alias for show().
     */
    public final void addToScreen() { show(); }

    /**
     * Alias for update() with identical arguments.
     */
    public final void updateHud(int time, String coins, String gems, int killed, int blood) { update(time, coins, gems, killed, blood); }

    /**
     * Overwrites every label on each call; coins and gems are passed through as given, and killed
     * is turned into text by string concatenation.
     */
    public final void update(int time, String coins, String gems, int killed, int blood) {
        this.clockLabel.text = ColorUtil.formatTime(time);
        this.coinLabel.text = coins;
        this.gemLabel.text = gems;
        this.killedLabel.text = killed + "";
        // Hiding every icon first clears any icons left from an earlier, higher blood value.
        for(int index = 0; index < this.bloodIcons.length; ++index) {
            this.bloodIcons[index].alpha = 0f;
        }

        // Each icon shows two halves of 25 blood: half-filled first, then full
        int halves = Math.round(((float)blood)/25f);
        int half = 0;
        // Example: blood 60 gives round(2.4) = 2 halves, so icon 0 goes to 0.4 and then to 1;
        // blood 63 gives round(2.52) = 3 halves, so icon 0 is full and icon 1 is at 0.4.
        while(half < halves) {
            // An even half starts a new icon at 0.4 alpha, and the next odd half raises that same
            // icon, index (half-1)/2, to full.
            if(half % 2 == 0) {
                this.bloodIcons[half/2].alpha = 0.4f;
            }
            else {
                this.bloodIcons[(half-1)/2].alpha = 1f;
            }

            ++half;
        }
    }
}
