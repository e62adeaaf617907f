/*
 * Shows a single guide sprite that bobs around a point until hidden. show writes the touch and
 * view values into the static GuideArea fields, places the sprite and records that spot as its
 * home, adds the view to the scene and only then turns GuideArea.guideEnabled on. pulse, called
 * repeatedly, moves the sprite only while that flag is set, and hide empties and removes the view
 * and turns the flag off. getInstance creates one object on first use and returns it after that.
 */
package com.bratevia.golorunner.guide;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.golorunner.util.ActorView;

public final class GuideManager {
    private static GuideManager instance = null;
    /** The first stage's tutorial step; a start of stage 101 sets it to 1. */
    public static int tutorialStep = 1;
    /**
     * 0 after show, 1 after hide.
     */
    private int state;
    private ActorView actorGroup = null;
    private Sprite guideActor = null;
    private boolean finished;
    private Sprite tip1Actor = null;
    private Sprite tip2Actor = null;

    private GuideManager() {
        this.guideActor = new Sprite();
        this.guideActor.name = "guideanim_id";
        this.guideActor.content = "ui_guide";
        this.guideActor.width = 67.0F;
        this.guideActor.height = 84.0F;
        this.guideActor.flipX = false;
        this.guideActor.shadowX = 0.0F;
        this.guideActor.shadowY = 0.0F;
        this.actorGroup = new ActorView();
        this.tip1Actor = new Sprite();
        this.tip1Actor.name = "tip1_id";
        this.tip1Actor.content = "";
        this.tip1Actor.x = 0.0F;
        this.tip1Actor.y = 0.0F;
        this.tip1Actor.width = 127.0F;
        this.tip1Actor.height = 127.0F;
        this.tip2Actor = new Sprite();
        this.tip2Actor.name = "tip2_id";
        this.tip2Actor.content = "";
        this.tip2Actor.x = 0.0F;
        this.tip2Actor.y = 0.0F;
        this.tip2Actor.width = 127.0F;
        this.tip2Actor.height = 127.0F;
    }

    public static GuideManager getInstance() {
        if (instance == null) {
            instance = new GuideManager();
        }

        return instance;
    }

    public final void show(float touchWidth, float touchCenterX, float guideX, float guideY) {
        GuideArea.touchWidth = touchWidth;
        GuideArea.viewWidth = 450.0F;
        GuideArea.touchCenterX = touchCenterX;
        GuideArea.viewHeight = 225.0F;
        GuideArea.caption = "";
        this.finished = false;
        this.state = 0;

        try {
            // Clearing first means a repeated show leaves only one copy of the guide sprite in the
            // view.
            this.actorGroup.clear();
            this.guideActor.hidden = false;
            this.guideActor.x = guideX;
            this.guideActor.y = guideY;
            // pulse oscillates around this home point, so it is set to the same spot the sprite
            // starts at.
            this.guideActor.homeX = guideX;
            this.guideActor.homeY = guideY;
            this.actorGroup.addSprite(this.guideActor);
            SceneManager.getInstance().addGroup(this.actorGroup);
            // Set only after the view is added to the scene, so a throw above skips it.
            GuideArea.guideEnabled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Bobs the guide sprite up and down by 15 units around its home position
    public final void pulse() {
        if (GuideArea.guideEnabled) {
            try {
                // guideActor.finished acts as the direction: false moves down 2 units per call,
                // true moves up, and the step is per call, not scaled by frame time. With home 100
                // the sprite goes 100, 98, ... 86, clamps at 85 and turns, then climbs to 115.
                if (!this.guideActor.finished) {
                    this.guideActor.y -= 2.0F;
                    if (this.guideActor.y <= this.guideActor.homeY - 15.0F) {
                        this.guideActor.y = this.guideActor.homeY - 15.0F;
                        this.guideActor.finished = true;
                    }
                } else {
                    this.guideActor.y += 2.0F;
                    if (this.guideActor.y >= this.guideActor.homeY + 15.0F) {
                        this.guideActor.y = this.guideActor.homeY + 15.0F;
                        this.guideActor.finished = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public final void hide() {
        try {
            this.actorGroup.clear();
            SceneManager.getInstance().removeGroup(this.actorGroup);
            GuideArea.guideEnabled = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set outside the try, so state becomes 1 even when removing the view fails.
        this.state = 1;
    }
}
