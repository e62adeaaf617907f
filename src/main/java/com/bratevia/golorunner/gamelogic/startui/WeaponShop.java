/*
 * Builds and runs the weapon equipment screen for the role in HeroController.roleIndex: a running
 * Spine preview of the hero, the currency bar, a ten-cell grid of that role's weapons and an info
 * panel with price and an equip button. The constructor frees the role-chooser regions, resets the
 * scene and creates the two layers. init() lays out every sprite and ends with refreshItemGrid(),
 * which fills the grid from SaveManager.weaponList and shows the first weapon. handleInput() then
 * reacts to release events on the buttons and grid cells, writes equip changes back to SaveManager
 * and sets leaving. dispose() clears the scene and unloads every text texture made while the
 * screen was open.
 */
package com.bratevia.golorunner.gamelogic.startui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.input.InputEvent;
import com.bratevia.game.util.ColorUtil;
import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;
import com.bratevia.golorunner.gamescenes.GamingScenes;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.ui.CoinShopScreen;
import com.bratevia.golorunner.ui.GemShopScreen;
import com.bratevia.golorunner.util.ActorGroup;
import com.bratevia.golorunner.util.GameUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Equipment screen for the weapons of the role in HeroController.roleIndex. Use it as constructor,
 * init(), then handleInput() per event until isLeaving() turns true, then dispose().
 */
public final class WeaponShop
{
  /**
   * Set only by the return and choose buttons in handleInput; the owner polls it through
   * isLeaving().
   */
  private boolean leaving;
  private ActorGroup backLayer;
  private ActorGroup uiLayer;
  private Sprite background;
  private Sprite returnButton;
  private Sprite topBar;
  private Sprite chooseButton;
  private Sprite roleFrame;
  private Sprite itemFrame;
  private Sprite itemTitle;
  private Sprite infoPanel;
  private Sprite scoreLabel;
  /**
   * Package-private, unlike the other sprites, so classes in this package can reach them.
   */
  Sprite coinLabel;
  Sprite gemLabel;
  private Sprite roleSprite;
  private Sprite roleName;
  /**
   * Ten grid cells in two rows of five; the index in this array equals each cell's itemIndex and
   * the index into weapons.
   */
  private Sprite[] itemGrids;
  private Sprite itemSelector;
  private Sprite priceInfo;
  private Sprite priceIcon;
  private Sprite optButton;
  private Sprite chooseMarker;
  private Sprite equippedIcon;
  private Sprite weaponPreview;
  /**
   * This role's weapons in the order WeaponEquipComparator gives, rebuilt by refreshItemGrid();
   * position k matches grid cell k.
   */
  private ArrayList<Weapondata> weapons = new ArrayList<Weapondata>();
  /**
   * Names of every text image made by showWeaponInfo(), kept so dispose() can unload them; each
   * call adds six names.
   */
  private ArrayList<String> textImages = new ArrayList<String>();
  private Sprite nameLabel;
  private Sprite statLabel;
  private Sprite[] descLines;
  /**
   * Last skin applied through setRoleSkin(), so reloadSkeleton() can put it back on a rebuilt
   * skeleton.
   */
  private String currentSkin;
  
  /**
   * Only creates sprites and layers; init() must run before handleInput(), because positions, ids
   * and the role sprite are set there.
   */
  public WeaponShop() {
    this.backLayer = null;
    this.uiLayer = null;
    this.background = null;
    this.returnButton = null;
    this.topBar = null;
    this.chooseButton = null;
    this.roleFrame = null;
    this.itemFrame = null;
    this.itemTitle = null;
    this.infoPanel = null;
    this.scoreLabel = null;
    this.coinLabel = null;
    this.gemLabel = null;
    this.roleSprite = null;
    this.roleName = null;
    this.itemGrids = null;
    this.itemSelector = null;
    this.priceInfo = null;
    this.priceIcon = null;
    this.optButton = null;
    this.chooseMarker = null;
    this.equippedIcon = null;
    this.weaponPreview = null;
    this.nameLabel = null;
    this.statLabel = null;
    this.descLines = null;
    this.currentSkin = null;
    try {
      // Each unload has its own line inside one try, so a failure stops the remaining unloads but
      // is only printed.
      AssetManager.getInstance().unloadRegion("chooserole", "choosebg");
      AssetManager.getInstance().unloadRegion("chooserole", "choosebtn");
      AssetManager.getInstance().unloadRegion("chooserole", "namebg");
      AssetManager.getInstance().unloadRegion("chooserole", "renwubg");
      AssetManager.getInstance().unloadRegion("chooserole", "role0");
      AssetManager.getInstance().unloadRegion("chooserole", "role1");
      AssetManager.getInstance().unloadRegion("chooserole", "role2");
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      // The scene is emptied before the two layers are added, so only this screen's layers exist
      // afterwards.
      SceneManager.getInstance().clearLayers();
      SceneManager.getInstance().reset();
      this.backLayer = new ActorGroup();
      this.uiLayer = new ActorGroup();
      this.background = new Sprite();
      this.returnButton = new Sprite();
      this.topBar = new Sprite();
      this.roleFrame = new Sprite();
      this.scoreLabel = new Sprite();
      this.coinLabel = new Sprite();
      this.gemLabel = new Sprite();
      this.chooseButton = new Sprite();
      this.itemTitle = new Sprite();
      this.itemFrame = new Sprite();
      this.infoPanel = new Sprite();
      this.itemSelector = new Sprite();
      this.priceInfo = new Sprite();
      this.optButton = new Sprite();
      this.chooseMarker = new Sprite();
      this.priceIcon = new Sprite();
      // backLayer is added first and later holds only the background; uiLayer holds everything
      // else and is the one hit-tested.
      SceneManager.getInstance().addLayer(this.backLayer);
      SceneManager.getInstance().addLayer(this.uiLayer);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Swaps the large icon beside the info panel for the given weapon; the old one is removed by id
   * first so only one preview is ever in the layer.
   */
  private void showPreview(Weapondata weapon)
  {
    if (this.weaponPreview != null) {
      this.uiLayer.remove(this.weaponPreview.id);
      this.weaponPreview = null;
    }
    this.weaponPreview = GameUtils.createWeaponIcon(weapon);
    this.weaponPreview.width = 70.0F;
    this.weaponPreview.height = 70.0F;
    // Placed at the selector frame's position with x shifted by one, so the 70 by 70 icon sits
    // inside the 88 by 84 frame.
    this.weaponPreview.x = (this.itemSelector.x - 1.0F);
    this.weaponPreview.y = (this.itemSelector.y + 0.0F);
    this.uiLayer.add(this.weaponPreview);
  }
  
  private void setRoleSkin(String skinName)
  {
    // Nothing changes when the skin's name already equals skinName, so calling this again with the same
    // name is cheap.
    if ((this.roleSprite.skeletonActor.getSkin() == null) || (!this.roleSprite.skeletonActor.getSkin().getName().equals(skinName)))
    {
      this.roleSprite.skeletonActor.setSkin(skinName);
      this.roleSprite.skeletonActor.setSlotsToSetupPose();
      // Recorded only when the skin actually changes, which is enough because a repeated name
      // leaves the skin as it was.
      this.currentSkin = skinName;
    }
  }
  
  /**
   * Rebuilds the name, stat line and four description lines, sets the equip button and the price
   * for one weapon; a null weapon changes nothing.
   */
  private void showWeaponInfo(Weapondata weapon)
  {
    if (weapon != null) {
      // Index 0 becomes the stat line and indices 1 to 4 the description lines, so more than five
      // entries are not shown.
      ArrayList<String> lines = GameUtils.getDescriptionLines(weapon);
      this.nameLabel = new Sprite();
      this.nameLabel.id = "wdes_name_id";
      this.nameLabel.text = weapon.Name;
      this.nameLabel.imageName = GameUtils.createTextImage(this.nameLabel.text, 30);
      this.textImages.add(this.nameLabel.imageName);
      this.nameLabel.x = (this.infoPanel.x - 124.0F);
      this.nameLabel.y = 237.0F;
      Color[] nameColors = GameUtils.getNameColors(weapon);
      this.nameLabel.textColor = nameColors[0];
      this.nameLabel.shadowSize = 2.0F;
      this.nameLabel.outlineColor = nameColors[1];
      this.nameLabel.outlineWidth = 3.0F;
      // New sprites reuse fixed ids, and removing by id first replaces the previous weapon's label
      // instead of stacking a second one.
      this.uiLayer.remove(this.nameLabel.id);
      this.uiLayer.add(this.nameLabel);
      
      this.statLabel = new Sprite();
      this.statLabel.id = "wDes0_id";
      // Assumes at least one line; an empty list would throw here, and handleInput would catch and
      // print it.
      this.statLabel.text = lines.get(0);
      this.statLabel.textColor = ColorUtil.toColor(-1L);
      this.statLabel.imageName = GameUtils.createTextImage(this.statLabel.text, 28);
      this.textImages.add(this.statLabel.imageName);
      ArrayList<Color> statColors = new ArrayList<Color>();
      statColors.add(ColorUtil.toColor(-106L));
      GameUtils.applyHighlightColors(this.statLabel, this.statLabel.text, statColors);
      this.statLabel.x = (this.infoPanel.x - 124.0F);
      this.statLabel.y = 196.0F;
      this.uiLayer.remove(this.statLabel.id);
      this.uiLayer.add(this.statLabel);
      
      this.descLines = new Sprite[4];
      for (int k = 0; k < this.descLines.length; k++)
      {
        this.descLines[k] = new Sprite();
        this.descLines[k].id = ("wdes_id" + k);
        this.descLines[k].text = (k + 1 < lines.size() ? lines.get(k + 1) : "");
        this.descLines[k].textColor = ColorUtil.toColor(-1L);
        this.descLines[k].imageName = GameUtils.createTextImage(this.descLines[k].text, 26);
        this.textImages.add(this.descLines[k].imageName);
        ArrayList<Color> lineColors = new ArrayList<Color>();
        lineColors.add(ColorUtil.toColor(-106L));
        // The last two description lines get a second highlight colour, so applyHighlightColors
        // receives two colours for them and one for the others.
        if ((k == 2) || (k == 3)) {
          lineColors.add(ColorUtil.toColor(-106L));
        }
        GameUtils.applyHighlightColors(this.descLines[k], this.descLines[k].text, lineColors);
        this.descLines[k].x = (this.infoPanel.x - 215.0F);
        // Lines step down 29 units: k = 0..3 gives y = 152, 123, 94, 65.
        this.descLines[k].y = (152 - k * 29);
        this.uiLayer.remove(this.descLines[k].id);
        this.uiLayer.add(this.descLines[k]);
      }
      // The equip button is live only for a weapon not yet equipped, which keeps the current
      // weapon from being equipped again.
      if (weapon.Equiped)
      {
        this.optButton.enabled = false;
        this.optButton.touchable = false;
      }
      else
      {
        this.optButton.enabled = true;
        this.optButton.touchable = true;
      }
      // Price grows with the square of the rank score: coins up to 30, gems above
      if (weapon.RakScore <= 30)
      {
        this.priceIcon.imageName = "ty_coin2";
        this.priceIcon.width = 36.0F;
        this.priceIcon.height = 39.0F;
        // For example RakScore 10 costs 10 squared times 4 = 400 coins, and the cast drops any
        // fraction.
        this.priceIcon.labelText = ("" + (int)(Math.pow(weapon.RakScore, 2.0D) * 4.0D));
      }
      else
      {
        this.priceIcon.imageName = "ty_gem2";
        this.priceIcon.width = 38.0F;
        this.priceIcon.height = 34.0F;
        // For example RakScore 31 costs 961 gems, with no factor applied.
        this.priceIcon.labelText = ("" + (int)Math.pow(weapon.RakScore, 2.0D));
      }
    }
  }
  
  /**
   * Loads the current role's atlas and skeleton file and returns skeleton data scaled for this
   * screen; callers catch the GameException when loading fails.
   */
  private static SkeletonData createRoleSkeleton()
    throws GameException
  {
    // All three run atlases are unloaded before the current one is loaded, so only one role's
    // atlas stays loaded. HeroController.atlasName must already be set.
    AssetManager.getInstance().unloadAtlas("jackrun");
    AssetManager.getInstance().unloadAtlas("katerun");
    AssetManager.getInstance().unloadAtlas("sararun");
    AssetManager.getInstance().loadAtlas(HeroController.atlasName);
    AssetManager.getInstance().loadSkeletonFile(HeroController.atlasName);
    
    TextureAtlas atlas = AssetManager.getInstance().getAtlas(HeroController.atlasName);
    com.esotericsoftware.spine.SkeletonJson reader = new com.esotericsoftware.spine.SkeletonJson(atlas);
    // Role 2 is scaled to 0.78 and every other role to 1.1, so the three figures fit the same
    // frame.
    if (HeroController.roleIndex == 2) {
      reader.setScale(0.78F);
    } else {
      reader.setScale(1.1F);
    }
    return reader.readSkeletonData(HeroController.skeletonFile(HeroController.atlasName));
  }
  
  /**
   * Filters SaveManager.weaponList to the current role, sorts it, draws an icon over each filled
   * cell and selects the first weapon; with a null list only weapons is cleared.
   */
  private void refreshItemGrid()
  {
    this.weapons.clear();
    if (SaveManager.weaponList != null)
    {
      for (int m = 0; m < SaveManager.weaponList.size(); m++)
      {
        Weapondata candidate = SaveManager.weaponList.get(m);
        // A weapon's category must equal the role index to be shown here.
        if (candidate.category == HeroController.roleIndex) {
          this.weapons.add(candidate);
        }
      }
      // Sorting before drawing means grid cell k, weapons.get(k) and the selection in handleInput
      // all refer to the same weapon.
      Collections.sort(this.weapons, new WeaponEquipComparator(this));
      // All cells are made visible again first, so cells left empty keep their grid image after a
      // refresh.
      for (int n = 0; n < this.itemGrids.length; n++) {
        this.itemGrids[n].alpha = 1.0F;
      }
      // The first weapon after sorting is selected by default
      Weapondata selected = null;
      int n = 0;
      while (n < this.weapons.size())
      {
        Weapondata weapon = this.weapons.get(n);
        
        Sprite icon = GameUtils.createWeaponIcon(weapon);
        icon.width = 82.0F;
        icon.height = 82.0F;
        icon.x = this.itemGrids[n].x;
        icon.y = this.itemGrids[n].y;
        this.uiLayer.add(icon);
        // The empty-cell image is hidden under each icon; icons are placed by cell index, so a
        // cell's icon position is its grid position.
        this.itemGrids[n].alpha = 0.0F;
        if (selected == null) {
          selected = weapon;
        }
        n++;
      }
      // With no weapons for this role nothing is selected, and the equip button keeps whatever
      // userData it already had.
      if (selected != null)
      {
        showWeaponInfo(selected);
        this.optButton.userData = selected;
        showPreview(selected);
        // The equipped badge on the role frame appears only when the default selection is the
        // equipped weapon; it is placed at the same offset handleInput uses.
        if (selected.Equiped)
        {
          if (this.equippedIcon != null)
          {
            this.uiLayer.remove(this.equippedIcon.id);
            this.equippedIcon = null;
          }
          this.equippedIcon = GameUtils.createWeaponIcon(selected);
          this.equippedIcon.width = 81.0F;
          this.equippedIcon.height = 81.0F;
          this.equippedIcon.x = (this.roleFrame.x + 162.0F);
          this.equippedIcon.y = (this.roleFrame.y + 135.0F);
          this.uiLayer.add(this.equippedIcon);
        }
      }
    }
  }
  
  /**
   * Lays out the screen; the constructor must have run, and the sprites that showWeaponInfo and
   * showPreview read must be placed before refreshItemGrid() at the end.
   */
  public final void init()
    throws GameException
  {
    this.background.id = "bg_id";
    this.background.imageName = "startui_bg";
    this.background.width = 1140.0F;
    this.background.height = 640.0F;
    this.background.x = 480.0F;
    this.background.y = 320.0F;
    this.background.originX = 0.0F;
    this.background.originY = 0.0F;
    this.background.flipX = false;
    this.returnButton.id = "return_id";
    this.returnButton.imageName = "startui_return";
    this.returnButton.width = 183.0F;
    this.returnButton.height = 69.0F;
    // offsetX divided by scale is the horizontal margin in layout units; the return button moves
    // left by it and the top bar right by it, keeping both near the screen edges.
    this.returnButton.x = (120.0F - SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale());
    this.returnButton.y = 590.0F;
    this.returnButton.originX = 0.0F;
    this.returnButton.originY = 0.0F;
    this.returnButton.touchable = true;
    this.returnButton.flipX = false;
    this.topBar.id = "top_id";
    this.topBar.imageName = "startui_top";
    this.topBar.width = 710.0F;
    this.topBar.height = 79.0F;
    this.topBar.x = (600.0F + SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale());
    this.topBar.y = 593.0F;
    this.topBar.originX = 0.0F;
    this.topBar.originY = 0.0F;
    this.topBar.flipX = false;
    this.roleFrame.id = "kuang_id";
    this.roleFrame.imageName = "startui_rwkuang";
    this.roleFrame.width = 462.0F;
    this.roleFrame.height = 418.0F;
    // For example a margin of 40 gives roleFrame.x = 235 + 45 - 40 = 240 and itemFrame.x = 709 -
    // 45 + 40 = 704; with no margin they are 235 and 709.
    float aspectOffset = SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale();
    int offset;
    if (aspectOffset > 0.0F) {
      offset = 45;
    } else {
      offset = 0;
    }
    offset += 235;
    // Every positive margin adds 45 before subtracting the margin, so the role frame moves less
    // than the margin itself.
    this.roleFrame.x = (offset - aspectOffset);
    this.roleFrame.y = 329.0F;
    this.roleFrame.originX = 0.0F;
    this.roleFrame.originY = 0.0F;
    this.roleFrame.flipX = false;
    this.chooseButton.id = "choose_id";
    this.chooseButton.imageName = "startui_rwxz";
    this.chooseButton.width = 204.0F;
    this.chooseButton.height = 88.0F;
    this.chooseButton.x = (this.roleFrame.x - 62.0F);
    this.chooseButton.y = 57.0F;
    this.chooseButton.originX = 0.0F;
    this.chooseButton.originY = 0.0F;
    this.chooseButton.touchable = true;
    this.chooseButton.flipX = false;
    this.backLayer.add(this.background);
    this.uiLayer.add(this.returnButton);
    this.uiLayer.add(this.roleFrame);
    this.uiLayer.add(this.chooseButton);
    this.uiLayer.add(this.topBar);
    this.scoreLabel.id = "inegral_id";
    this.scoreLabel.imageName = "";
    this.scoreLabel.width = 205.0F;
    this.scoreLabel.height = 65.0F;
    this.scoreLabel.x = (this.topBar.x - 258.0F);
    this.scoreLabel.y = this.topBar.y;
    this.scoreLabel.originX = 0.0F;
    this.scoreLabel.originY = 0.0F;
    this.scoreLabel.flipX = false;
    // The three currency labels show SaveManager values stored under keys "i", "c" and "g" as text
    // at the time init runs.
    this.scoreLabel.labelText = ("" + SaveManager.getValue("i"));
    this.scoreLabel.fontName = "ty_all28_cn";
    this.scoreLabel.alignment = 1;
    this.scoreLabel.fontSize = 90.0F;
    this.scoreLabel.textOffset = -7.0F;
    this.scoreLabel.touchable = true;
    this.scoreLabel.alpha = 0.5F;
    
    this.coinLabel.id = "coin_id";
    this.coinLabel.imageName = "";
    this.coinLabel.width = 252.0F;
    this.coinLabel.height = 65.0F;
    this.coinLabel.x = (this.topBar.x - 21.0F);
    this.coinLabel.y = this.topBar.y;
    this.coinLabel.originX = 0.0F;
    this.coinLabel.originY = 0.0F;
    this.coinLabel.flipX = false;
    this.coinLabel.labelText = ("" + SaveManager.getValue("c"));
    this.coinLabel.fontName = "ty_all28_cn";
    this.coinLabel.alignment = 1;
    this.coinLabel.fontSize = 88.0F;
    this.coinLabel.textOffset = -8.0F;
    this.coinLabel.alpha = 0.5F;
    this.coinLabel.touchable = true;
    
    this.gemLabel.id = "gem_id";
    this.gemLabel.imageName = "";
    this.gemLabel.width = 250.0F;
    this.gemLabel.height = 65.0F;
    this.gemLabel.x = (this.topBar.x + 234.0F);
    this.gemLabel.y = this.topBar.y;
    this.gemLabel.originX = 0.0F;
    this.gemLabel.originY = 0.0F;
    this.gemLabel.flipX = false;
    this.gemLabel.labelText = ("" + SaveManager.getValue("g"));
    this.gemLabel.fontName = "ty_all28_cn";
    this.gemLabel.alignment = 1;
    this.gemLabel.fontSize = 81.0F;
    this.gemLabel.textOffset = -8.0F;
    this.gemLabel.alpha = 0.5F;
    this.gemLabel.touchable = true;
    this.uiLayer.add(this.scoreLabel);
    this.uiLayer.add(this.coinLabel);
    this.uiLayer.add(this.gemLabel);
    // atlasName must be set before createRoleSkeleton(), which loads by that name.
    HeroController.atlasName = HeroController.getSkeletonName(HeroController.roleIndex);
    SkeletonData skeletonData = createRoleSkeleton();
    Skeleton skeleton = new Skeleton(skeletonData);
    AnimationStateData stateData = new AnimationStateData(skeletonData);
    AnimationState state = new AnimationState(stateData);
    state.clearTracks();
    state.setAnimation(0, "run", true);
    state.setTimeScale(2.8F);
    this.roleSprite = new Sprite();
    this.roleSprite.id = "role_id";
    this.roleSprite.imageName = "";
    // Each of the three roles gets its own x offset; any other index leaves x at its default.
    if (HeroController.roleIndex == 0) {
      this.roleSprite.x = (this.roleFrame.x - 43.0F);
    } else if (HeroController.roleIndex == 1) {
      this.roleSprite.x = (this.roleFrame.x - 48.0F);
    } else if (HeroController.roleIndex == 2) {
      this.roleSprite.x = (this.roleFrame.x - 55.0F);
    }
    this.roleSprite.y = 232.0F;
    if (HeroController.roleIndex == 2) {
      this.roleSprite.y = 224.0F;
    }
    this.roleSprite.width = 252.0F;
    this.roleSprite.height = 0.0F;
    this.roleSprite.skeletonActor = skeleton;
    this.roleSprite.animation = state;
    // Skins are named from the equipped weapon's Typ and SubTyp, so the figure shows that weapon;
    // without one the skeleton keeps its default skin.
    if (HeroController.equippedWeapon != null) {
      setRoleSkin("skin_sword" + HeroController.equippedWeapon.Typ + HeroController.equippedWeapon.SubTyp + "_atk1");
    }
    this.uiLayer.add(this.roleSprite);
    
    this.roleName = new Sprite();
    this.roleName.id = "rolename_id";
    this.roleName.text = HeroController.getRoleName(HeroController.roleIndex);
    this.roleName.imageName = "ty_all36_cn";
    // Subtracting half the measured text width centres the name at roleFrame.x - 47.
    this.roleName.x = (this.roleFrame.x - 47.0F - GameUtils.measureText(this.roleName.imageName, this.roleName.text) / 2.0F);
    this.roleName.y = 214.0F;
    this.roleName.textColor = ColorUtil.toColor(-13159L);
    this.roleName.outlineColor = Color.BLACK;
    this.roleName.outlineWidth = 2.0F;
    this.roleName.shadowSize = 1.25F;
    this.uiLayer.add(this.roleName);
    
    this.itemFrame.id = "itemkuang_id";
    this.itemFrame.imageName = "itemui_itemkuang";
    this.itemFrame.width = 490.0F;
    this.itemFrame.height = 272.0F;
    // Mirrors the role frame: the same 45 unit step, but the margin is added, so the two columns
    // move apart on wider screens.
    this.itemFrame.x = (709 - (aspectOffset > 0.0F ? 45 : 0) + aspectOffset);
    this.itemFrame.y = 412.0F;
    this.itemFrame.originX = 0.0F;
    this.itemFrame.originY = 0.0F;
    this.itemFrame.flipX = false;
    this.uiLayer.add(this.itemFrame);
    
    // Two rows of five item cells
    this.itemGrids = new Sprite[10];
    for (int k = 0; k < this.itemGrids.length; k++)
    {
      this.itemGrids[k] = new Sprite();
      this.itemGrids[k].id = ("itemgrid_id" + k);
      this.itemGrids[k].imageName = "itemui_grid";
      this.itemGrids[k].width = 82.0F;
      this.itemGrids[k].height = 82.0F;
      // Grid x is itemFrame.x - 178 + column times 90 and y is 444 minus row times 94; cell 7 is
      // column 2, row 1, at itemFrame.x + 2, y 350.
      this.itemGrids[k].x = (this.itemFrame.x - this.itemFrame.width / 2.0F + this.itemGrids[k].width / 2.0F + 26.0F + k % 5 * 90);
      this.itemGrids[k].y = (444 - k / 5 * 94);
      this.itemGrids[k].originX = 0.0F;
      this.itemGrids[k].originY = 0.0F;
      this.itemGrids[k].flipX = false;
      this.itemGrids[k].touchable = true;
      this.itemGrids[k].itemIndex = k;
      this.uiLayer.add(this.itemGrids[k]);
    }
    this.itemTitle.id = "itemtitle_id";
    this.itemTitle.imageName = "itemui_itemtitle";
    this.itemTitle.width = 211.0F;
    this.itemTitle.height = 63.0F;
    this.itemTitle.x = this.itemFrame.x;
    this.itemTitle.y = (this.itemFrame.y + this.itemFrame.height / 2.0F - 32.0F);
    this.itemTitle.originX = 0.0F;
    this.itemTitle.originY = 0.0F;
    this.itemTitle.flipX = false;
    this.uiLayer.add(this.itemTitle);
    
    this.infoPanel.id = "InfoKuang_id";
    this.infoPanel.imageName = "itemui_infopanel";
    this.infoPanel.width = 490.0F;
    this.infoPanel.height = 270.0F;
    this.infoPanel.x = (709 - (aspectOffset > 0.0F ? 45 : 0) + aspectOffset);
    this.infoPanel.y = 140.0F;
    this.infoPanel.originX = 0.0F;
    this.infoPanel.originY = 0.0F;
    this.infoPanel.flipX = false;
    this.uiLayer.add(this.infoPanel);
    
    this.itemSelector.id = "mItemSel_id";
    this.itemSelector.imageName = "itemui_itemsel";
    this.itemSelector.width = 88.0F;
    this.itemSelector.height = 84.0F;
    this.itemSelector.pressedWidth = 88.0F;
    this.itemSelector.pressedHeight = 84.0F;
    this.itemSelector.x = (this.infoPanel.x - 175.0F);
    this.itemSelector.y = 205.0F;
    this.itemSelector.originX = 0.0F;
    this.itemSelector.originY = 0.0F;
    this.itemSelector.flipX = false;
    this.uiLayer.add(this.itemSelector);
    
    this.priceInfo.id = "mPriceInfo_id";
    this.priceInfo.imageName = "itemui_price";
    this.priceInfo.width = 114.0F;
    this.priceInfo.height = 52.0F;
    this.priceInfo.x = (this.infoPanel.x + 162.0F);
    this.priceInfo.y = 222.0F;
    this.priceInfo.originX = 0.0F;
    this.priceInfo.originY = 0.0F;
    this.priceInfo.flipX = false;
    this.uiLayer.add(this.priceInfo);
    
    this.optButton.id = "mOptBtn_id";
    this.optButton.imageName = "itemui_buy";
    this.optButton.width = 114.0F;
    this.optButton.height = 55.0F;
    this.optButton.x = (this.infoPanel.x + 162.0F);
    this.optButton.y = 158.0F;
    this.optButton.originX = 0.0F;
    this.optButton.originY = 0.0F;
    this.optButton.flipX = false;
    this.optButton.labelText = AppStrings.equipText;
    this.optButton.fontName = "ty_all26_cn";
    this.optButton.shadowSize = 2.0F;
    this.optButton.outlineWidth = 2.0F;
    this.optButton.outlineColor = ColorUtil.toColor(-7904761L);
    this.optButton.touchable = true;
    // Starts disabled; showWeaponInfo() enables it when an unequipped weapon is shown.
    this.optButton.enabled = false;
    this.uiLayer.add(this.optButton);
    
    this.priceIcon = new Sprite();
    this.priceIcon.id = "price_btnid";
    this.priceIcon.imageName = "";
    this.priceIcon.width = 36.0F;
    this.priceIcon.height = 39.0F;
    this.priceIcon.x = (this.priceInfo.x - 30.0F);
    this.priceIcon.y = this.priceInfo.y;
    this.priceIcon.originX = 0.0F;
    this.priceIcon.originY = 0.0F;
    this.priceIcon.flipX = false;
    this.priceIcon.labelText = "";
    this.priceIcon.fontName = "ty_all26_cn";
    this.priceIcon.alignment = 1;
    this.priceIcon.fontSize = 40.0F;
    this.uiLayer.add(this.priceIcon);
    
    // Fills the grid and shows the first weapon, so it needs the grid cells, info panel, selector,
    // price icon and equip button created above.
    refreshItemGrid();
    
    this.chooseMarker.id = "mchoosek_id";
    this.chooseMarker.imageName = "itemui_choose";
    this.chooseMarker.width = 86.0F;
    this.chooseMarker.height = 86.0F;
    // The marker starts on cell 0, matching the first weapon that refreshItemGrid() selects.
    this.chooseMarker.x = this.itemGrids[0].x;
    this.chooseMarker.y = this.itemGrids[0].y;
    this.chooseMarker.originX = 0.0F;
    this.chooseMarker.originY = 0.0F;
    this.chooseMarker.flipX = false;
    this.uiLayer.add(this.chooseMarker);
  }
  
  /**
   * Handles one input event: on a release it acts on the first hit sprite that matches a known
   * control, then forwards every event to uiLayer; any exception is printed and the event dropped.
   */
  public final void handleInput(InputEvent event)
  {
    try
    {
      // Only release events trigger actions, so pressing and dragging never switches screens or
      // equips a weapon.
      if ((event != null) && (event.isUp))
      {
        Iterator<Sprite> iterator = this.uiLayer.hitTest(event.x, event.y).iterator();
        while (iterator.hasNext())
        {
          Sprite hit = iterator.next();
          // Each branch ends the loop with break, so one release acts on a single sprite even when
          // several overlap.
          if (hit.id.equals(this.returnButton.id))
          {
            SoundEngine.getInstance().playSound("sound_btn");
            GamingScenes.transitionReason = GamingScenes.OverForWhat.Main;
            this.leaving = true;
            break;
          }
          if (hit.id.equals(this.chooseButton.id))
          {
            SoundEngine.getInstance().playSound("sound_btn");
            GamingScenes.transitionReason = GamingScenes.OverForWhat.ChooseRole;
            this.leaving = true;
            break;
          }
          if (hit.id.contains("itemgrid_id"))
          {
            SoundEngine.getInstance().playSound("sound_btn");
            int k = hit.itemIndex;
            // Cells past the end of weapons are empty; the click still plays the sound but changes
            // nothing.
            if (k < this.weapons.size())
            {
              this.chooseMarker.x = this.itemGrids[k].x;
              this.chooseMarker.y = this.itemGrids[k].y;
              Weapondata chosen = this.weapons.get(k);
              showWeaponInfo(chosen);
              this.optButton.userData = chosen;
              showPreview(chosen);
            }
            break;
          }
          if (hit.id.equals(this.optButton.id))
          {
            SoundEngine.getInstance().playSound("sound_btn");
            if (this.optButton.userData != null)
            {
              Weapondata chosen = (Weapondata)this.optButton.userData;
              // This flag is then cleared and set again by the loop below, which also reaches the
              // matching entry in SaveManager.weaponList by ID.
              chosen.Equiped = true;
              // Only one weapon per role category stays equipped
              for (Weapondata weapon : SaveManager.weaponList) {
                if (weapon.category == HeroController.roleIndex)
                {
                  weapon.Equiped = false;
                  if (weapon.ID.equals(chosen.ID))
                  {
                    weapon.Equiped = true;
                    HeroController.equippedWeapon = weapon;
                    // Saving happens inside the match, so the serialized list is written once per
                    // equip and only after SaveManager has loaded.
                    if ((SaveManager.weaponList != null) && (SaveManager.loaded)) {
                      SaveManager.save("wps", SaveManager.serializeWeapons());
                    }
                  }
                }
              }
              // The newly equipped weapon is still shown, so its button is disabled just as
              // showWeaponInfo() would do for an equipped weapon.
              this.optButton.enabled = false;
              this.optButton.touchable = false;
              if (this.equippedIcon != null)
              {
                this.uiLayer.remove(this.equippedIcon.id);
                this.equippedIcon = null;
              }
              this.equippedIcon = GameUtils.createWeaponIcon(chosen);
              this.equippedIcon.width = 81.0F;
              this.equippedIcon.height = 81.0F;
              this.equippedIcon.x = (this.roleFrame.x + 162.0F);
              this.equippedIcon.y = (this.roleFrame.y + 135.0F);
              this.uiLayer.add(this.equippedIcon);
              if (HeroController.equippedWeapon != null) {
                setRoleSkin("skin_sword" + HeroController.equippedWeapon.Typ + HeroController.equippedWeapon.SubTyp + "_atk1");
              }
            }
            break;
          }
          // Opening the coin or gem shop keeps this screen running; the shop's close handler gets
          // this screen so the currency labels can be reached.
          if (this.coinLabel.id.equals(hit.id))
          {
            SoundEngine.getInstance().playSound("sound_btn");
            CoinShopScreen coinShop = new CoinShopScreen();
            coinShop.setOnClose(new CoinGemLabelUpdater(this));
            coinShop.show();
            break;
          }
          if (this.gemLabel.id.equals(hit.id))
          {
            SoundEngine.getInstance().playSound("sound_btn");
            GemShopScreen gemShop = new GemShopScreen();
            gemShop.setOnClose(new CoinGemLabelUpdaterAlt(this));
            gemShop.show();
            break;
          }
        }
      }
      // Forwarding after the hit loop lets uiLayer apply its own handling, such as pressed sizes,
      // even when an action above already ran.
      this.uiLayer.handleInput(event);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Becomes true after the return or choose button; GamingScenes.transitionReason tells which
   * screen comes next.
   */
  public final boolean isLeaving()
  {
    return this.leaving;
  }
  
  /**
   * Clears the scene's layers and then unloads the text textures; a failure in either is printed
   * and stops the rest.
   */
  public final void dispose()
  {
    try
    {
      SceneManager.getInstance().clearLayers();
      // Names may repeat, since the same weapon can be shown more than once, so the same texture
      // can be unloaded more than once.
      for (String str : this.textImages) {
        AssetManager.getInstance().unloadTexture(str);
      }
    }
    catch (GameException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Rebuilds the role skeleton from freshly loaded assets and reapplies currentSkin; before init()
   * the role sprite is null and nothing happens.
   */
  public final void reloadSkeleton()
  {
    if (this.roleSprite != null) {
      try
      {
        // Only the skeleton is replaced; the AnimationState made in init() stays on the sprite.
        this.roleSprite.skeletonActor = new Skeleton(createRoleSkeleton());
        if (this.currentSkin != null) {
          setRoleSkin(this.currentSkin);
        }
      }
      catch (GameException e)
      {
        e.printStackTrace();
      }
    }
  }
}
