/*
 * Drives the stage-select screen: a two-page pager holding a playable stage-one page and a locked
 * second page, plus return, left, right and title sprites. The constructor builds the pages and
 * registers the background and button groups, layout fills in the fixed sprites and their slide-in
 * start points, and update is called each frame with the latest input. While the intro runs,
 * update only animates the stage-one pop, the return button and the title. After the intro it
 * handles releases on buttons and pages, sets finished and GamingScenes.transitionReason, and
 * refreshes the arrows and title for the current page. release clears the scene manager and
 * disposes the pager.
 */
package com.bratevia.golorunner.gamelogic.stageselect;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.input.InputEvent;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.golorunner.gamescenes.GamingScenes;
import com.bratevia.golorunner.gamescenes.scene.LogoScene;
import com.bratevia.golorunner.util.ActorGroup;
import com.bratevia.golorunner.util.StagePager;

import java.util.Iterator;
import java.util.List;

public final class StageSelectScene {

    private ActorGroup backgroundGroup = null;
    private ActorGroup buttonGroup = null;

    private Sprite background = null;
    private Sprite returnButton = null;
    private Sprite leftButton = null;
    private Sprite rightButton = null;
    private Sprite titleSprite = null;

    private Sprite reserveSprite1 = null;
    private Sprite reserveSprite2 = null;
    private Sprite reserveSprite3 = null;
    private StagePager stagePager = null;

    public StageSelectScene() {
        try {

            LogoScene.loadStageAssets();
            SceneManager.getInstance().reset();
            SceneManager.getInstance().resetCamera();
            this.stagePager = new StagePager(320);

            this.backgroundGroup = new ActorGroup();
            this.buttonGroup = new ActorGroup();

            this.background = new Sprite();
            this.returnButton = new Sprite();
            this.leftButton = new Sprite();
            this.rightButton = new Sprite();
            this.titleSprite = new Sprite();
            this.reserveSprite1 = new Sprite();
            this.reserveSprite2 = new Sprite();
            this.reserveSprite3 = new Sprite();


            SceneManager.getInstance().addGroup(this.backgroundGroup);

            /***存放场景1图标的sprite**/
            Sprite stageOneSprite=new Sprite();
            stageOneSprite.name="s1_id";
            stageOneSprite.textureName="stageui_scene1";
            // Width and height start at 0 so the intro in update grows this page from nothing;
            // baseWidth and baseHeight hold the size it settles at.
            stageOneSprite.width=0.0F;
            stageOneSprite.height=0.0F;
            stageOneSprite.baseWidth=454;
            stageOneSprite.baseHeight=424;
            stageOneSprite.x=480;
            stageOneSprite.y=340;
            stageOneSprite.pivotX=0.0F;
            stageOneSprite.pivotY=0.0F;
            stageOneSprite.visible=true;
            stageOneSprite.touchable=false;

            stageOneSprite.children=new Sprite[1];

            Sprite unlockSprite=new Sprite();
            unlockSprite.name="unlock_id";
            unlockSprite.textureName="stageui_unlock";
            unlockSprite.baseWidth=225;
            unlockSprite.baseHeight=190;
            // childX and childY give the badge's offset inside its parent page.
            unlockSprite.childX=191;
            unlockSprite.childY=78;
            stageOneSprite.children[0]=unlockSprite;

            Sprite stageTwoSprite=new Sprite();
            stageTwoSprite.name="s2_id";
            // The second page starts at full size and is never animated; update has no branch for
            // s2_id, so touching it starts nothing.
            stageTwoSprite.textureName="stageui_scene_coming";
            stageTwoSprite.width=454.0F;
            stageTwoSprite.height=341.0F;
            stageTwoSprite.baseWidth=454;
            stageTwoSprite.baseHeight=341;
            stageTwoSprite.x=480;
            stageTwoSprite.y=320;
            stageTwoSprite.pivotX=0.0F;
            stageTwoSprite.pivotY=0.0F;
            stageTwoSprite.visible=true;
            stageTwoSprite.touchable=false;

            stageTwoSprite.children=new Sprite[1];

            Sprite lockSprite=new Sprite();
            lockSprite.name="lock_id";
            lockSprite.textureName="stageui_lock";
            lockSprite.baseWidth=154;
            lockSprite.baseHeight=207;
            lockSprite.childX=184;
            lockSprite.childY=100;
            stageTwoSprite.children[0]=lockSprite;

            // Pages go in at indices 0 and 1; update treats index 0 as stage one and index 1 as
            // the coming-soon page when it sets the arrows and title.
            stagePager.addPage(stageOneSprite,0);
            stagePager.addPage(stageTwoSprite,1);
            // Kept so update can animate the first page's pop without looking it up in the pager.
            this.stageOneSprite = stageOneSprite;
            stagePager.arrangePages();
            SceneManager.getInstance().addGroup(this.buttonGroup);
            // Starts the intro; update ignores input until all three intro animations have
            // finished.
            this.entering = true;
        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }

    /**
     * Java runs field initializers before the constructor body wherever they appear in the class,
     * so these defaults never overwrite the values the constructor sets.
     */
    private boolean entering=false;
    private Sprite stageOneSprite=null;
    /**
     * Must run after the constructor, because it fills in the sprites created there and adds them
     * to the groups; the intro in update also relies on the targetX values that only this method
     * sets.
     */
    public final void layout() throws GameException {
        this.background.name = "bg_id";
        this.background.textureName = "stageui_bg";
        this.background.width = 1140.0F;
        this.background.height = 640.0F;
        this.background.x = 480.0F;
        this.background.y = 320.0F;
        this.background.pivotX = 0.0F;
        this.background.pivotY = 0.0F;
        this.background.touchable = false;

        this.returnButton.name = "return_id";
        this.returnButton.textureName = "stageui_return";
        this.returnButton.width = 148.0F;
        this.returnButton.height = 144.0F;
        // The return button starts 500 units left of its target and the title 500 units right of
        // its own, and update slides both in. Both positions include getOffsetX()/getScale(),
        // subtracted for the left-side sprites and added for the right-side ones.
        this.returnButton.x = -(SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 137.0F-500F;
        this.returnButton.targetX=-(SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 137.0F;
        this.returnButton.y = 134.0F;
        this.returnButton.pivotX = 0.0F;
        this.returnButton.pivotY = 0.0F;
        this.returnButton.visible = true;
        this.returnButton.flipX = false;
        this.returnButton.touchable = true;
        this.leftButton.name = "left_id";
        this.leftButton.textureName = "stageui_left";
        this.leftButton.width = 122.0F;
        this.leftButton.height = 119.0F;
        this.leftButton.x = -(SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 145.0F;
        this.leftButton.y = 492.0F;
        this.leftButton.pivotX = 0.0F;
        this.leftButton.pivotY = 0.0F;
        this.leftButton.visible = true;
        this.leftButton.flipX = false;
        this.leftButton.touchable = true;
        this.rightButton.name = "right_id";
        this.rightButton.textureName = "stageui_right";
        this.rightButton.width = 122.0F;
        this.rightButton.height = 119.0F;
        this.rightButton.x = (SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 815.0F;
        this.rightButton.y = 492.0F;
        this.rightButton.pivotX = 0.0F;
        this.rightButton.pivotY = 0.0F;
        this.rightButton.visible = true;
        this.rightButton.flipX = false;
        this.rightButton.touchable = true;

        this.titleSprite.name="title_id";
        this.titleSprite.textureName="stageui_title1";
        this.titleSprite.width = 265.0F;
        this.titleSprite.height = 60.0F;
        this.titleSprite.x =(SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 780.0F+500;
        this.titleSprite.targetX=(SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 780.0F;
        this.titleSprite.y = 91.0F;
        this.titleSprite.pivotX = 0.0F;
        this.titleSprite.pivotY = 0.0F;
        this.titleSprite.touchable = false;

        // Buttons go into buttonGroup so that update's getSpritesAt call finds them by name; the
        // title is in the group too, but update has no branch for its name.
        this.backgroundGroup.addSprite(this.background);
        this.buttonGroup.addSprite(this.returnButton);
        this.buttonGroup.addSprite(this.leftButton);
        this.buttonGroup.addSprite(this.rightButton);
        this.buttonGroup.addSprite(this.titleSprite);

    }

    /**
     * Exposed through isFinished and always set together with GamingScenes.transitionReason.
     */
    private boolean finished;

    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * Per-frame step. A null inputEvent skips hit-testing, but after the intro it is still passed
     * on to the button group and the pager.
     */
    public final void update(InputEvent inputEvent) {
        try {
            if (this.entering) {
                //场景1图标先放大再缩回原始大小
                if(!this.stageOneSprite.reachedTarget){
                    this.stageOneSprite.speed+=20;
                    this.stageOneSprite.width+=this.stageOneSprite.speed;
                    if(this.stageOneSprite.width>=this.stageOneSprite.baseWidth*1.3f){
                        this.stageOneSprite.width=this.stageOneSprite.baseWidth*1.3f;
                        this.stageOneSprite.reachedTarget=true;
                        this.stageOneSprite.speed=0;
                    }
                }else{
                    // Shrink phase: speed restarts from 0 and rises by 10 per frame, giving 580.2,
                    // 560.2, 530.2 and 490.2, then 440.2 is clamped to 454. Later frames in this
                    // branch keep re-clamping the width to 454 while the other animations finish.
                    this.stageOneSprite.speed+=10;
                    this.stageOneSprite.width-=this.stageOneSprite.speed;
                    if(this.stageOneSprite.width<=this.stageOneSprite.baseWidth){
                        this.stageOneSprite.width=this.stageOneSprite.baseWidth;
                        this.stageOneSprite.reachedStart=true;
                        this.stageOneSprite.speed=0;
                    }
                }
                // Height follows width at the base aspect ratio; for example, width 590.2 gives
                // 590.2*424/454 = 551.2.
                this.stageOneSprite.height=this.stageOneSprite.width*this.stageOneSprite.baseHeight/this.stageOneSprite.baseWidth;

                // The return button speeds up by 10 per frame, so after n frames it has moved 10,
                // 30, 60, 100 … units in total. The 500-unit gap set in layout closes on the tenth
                // frame at 550, where x is clamped to targetX. The title mirrors this while moving
                // left.
                if(!this.returnButton.reachedTarget){
                    this.returnButton.speed+=10;
                    this.returnButton.x+=this.returnButton.speed;
                    if(this.returnButton.x>=this.returnButton.targetX){
                        this.returnButton.x=this.returnButton.targetX;
                        this.returnButton.reachedTarget=true;
                        this.returnButton.speed=0;
                    }
                }


                if(!this.titleSprite.reachedTarget){
                    this.titleSprite.speed+=10;
                    this.titleSprite.x-=this.titleSprite.speed;
                    if(this.titleSprite.x<=this.titleSprite.targetX){
                        this.titleSprite.x=this.titleSprite.targetX;
                        this.titleSprite.reachedTarget=true;
                        this.titleSprite.speed=0;
                    }
                }

                // The intro ends only when stage one has settled back to base size and both slides
                // are done; with the numbers above that takes 13 frames (8 to grow, 5 to shrink).
                boolean endCondition=true;
                endCondition=endCondition&&this.stageOneSprite.reachedStart;
                endCondition=endCondition&&this.returnButton.reachedTarget;
                endCondition=endCondition&&this.titleSprite.reachedTarget;

                if(endCondition){
                    this.entering=false;
                }

                // With two pages, the left arrow shows only on page 1 and the right arrow only on
                // page 0; the gray texture and 0.7 alpha are applied while an arrow is hidden.
                if(this.stagePager.getCurrentIndex()<=0){
                    this.leftButton.textureName="stageui_left_gray";
                    this.leftButton.visible=false;
                    this.leftButton.alpha=0.7f;
                }else{
                    this.leftButton.textureName="stageui_left";
                    this.leftButton.visible=true;
                    this.leftButton.alpha=1.0f;
                }

                if(this.stagePager.getCurrentIndex()>0){
                    this.rightButton.textureName="stageui_right_gray";
                    this.rightButton.visible=false;
                    this.rightButton.alpha=0.7f;
                }else{
                    this.rightButton.textureName="stageui_right";
                    this.rightButton.visible=true;
                    this.rightButton.alpha=1.0f;
                }



            } else {

                // Actions fire only on release; in each loop the first matching sprite wins, and
                // break stops any further matches.
                if (inputEvent != null && inputEvent.isUp) {
                    List<Sprite> result = this.buttonGroup.getSpritesAt(inputEvent.x, inputEvent.y);
                    Iterator<Sprite> buttonIterator = result.iterator();

                    while (buttonIterator.hasNext()) {
                        Sprite button = buttonIterator.next();
                        if (button.name.equals("left_id")) {
                            SoundEngine.getInstance().playSound("sound_btn");
                            int index = this.stagePager.getCurrentIndex();
                            this.stagePager.scrollTo(index - 1);
                            break;
                        }

                        if (button.name.equals("right_id")) {
                            SoundEngine.getInstance().playSound("sound_btn");
                            int index = this.stagePager.getCurrentIndex();
                            this.stagePager.scrollTo(index + 1);
                            break;
                        }

                        if (button.name.equals("return_id")) {
                            SoundEngine.getInstance().playSound("sound_btn");
                            this.finished = true;
                            GamingScenes.transitionReason = GamingScenes.OverForWhat.Back;
                            break;
                        }
                    }

                    // Only the stage-one page starts play. If the same release also hit the return
                    // button, this loop runs later and leaves Forward as the reason.
                    List<Sprite> touchedPages = this.stagePager.getTouchedPages(inputEvent);
                    Iterator<Sprite> pageIterator = touchedPages.iterator();

                    while (pageIterator.hasNext()) {
                        Sprite sprite = pageIterator.next();
                        if (sprite.name.equals("s1_id")) {
                            SoundEngine.getInstance().playSound("sound_btn");
                            this.finished = true;
                            GamingScenes.transitionReason = GamingScenes.OverForWhat.Forward;
                            break;
                        }
                    }
                }



                // These calls run after the click handling, so the arrow and title refresh below
                // sees any page change they make.
                this.buttonGroup.handleInput(inputEvent);
                this.stagePager.handleInput(inputEvent);

                if(this.stagePager.getCurrentIndex()<=0){
                    this.leftButton.textureName="stageui_left_gray";
                    this.leftButton.visible=false;
                    this.leftButton.alpha=0.7f;
                }else{
                    this.leftButton.textureName="stageui_left";
                    this.leftButton.visible=true;
                    this.leftButton.alpha=1.0f;
                }

                if(this.stagePager.getCurrentIndex()>0){
                    this.rightButton.textureName="stageui_right_gray";
                    this.rightButton.visible=false;
                    this.rightButton.alpha=0.7f;
                }else{
                    this.rightButton.textureName="stageui_right";
                    this.rightButton.visible=true;
                    this.rightButton.alpha=1.0f;
                }

                // The title is sized and placed for the current page; any index other than 0 or 1
                // leaves it as it was. Its x is set directly here, without the slide used in the
                // intro.
                int index=stagePager.getCurrentIndex();

                if(index==0){
                    this.titleSprite.textureName="stageui_title1";
                    this.titleSprite.x =(SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 780.0F;
                    this.titleSprite.width = 265.0F;
                    this.titleSprite.height = 60.0F;
                }else if(index==1){
                    this.titleSprite.textureName="stageui_title_coming";
                    this.titleSprite.x =(SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale()) + 740.0F;
                    this.titleSprite.width = 340.0F;
                    this.titleSprite.height = 68.0F;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }

    /**
     * Resets the scene manager before disposing the pager; a GameException from either call is
     * printed and not rethrown.
     */
    public final void release() {
        try {
            SceneManager.getInstance().reset();
            this.stagePager.dispose();
        } catch (GameException exc) {
            exc.printStackTrace();
        }
    }

}
