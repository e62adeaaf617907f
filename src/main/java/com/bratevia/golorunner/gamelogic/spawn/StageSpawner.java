/*
 * Spawns level content one segment at a time from the shared StageConfig.rocks list and keeps four
 * sprite lists, each paired with its own ActorView. The constructor builds the first ten segments
 * and then attaches the lists to their views. After that, update is called each frame with the run
 * progress. It adds a segment when the last rock nears the right edge, drops the oldest sprite of
 * a list once that list is long and scrolled past, and sets each sprite's visible flag. It also
 * animates collected items. registerRenderers puts the views into the SceneManager, and
 * restartStage rewinds the config index to zero before spawning.
 */
package com.bratevia.golorunner.gamelogic.spawn;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.golorunner.gamelogic.enemy.Enemy;
import com.bratevia.golorunner.gamelogic.enemy.MummyEnemy;
import com.bratevia.golorunner.gamelogic.enemy.SkeletonEnemy;
import com.bratevia.golorunner.gamelogic.stageconfig.StageConfig;
import com.bratevia.golorunner.gamelogic.road.RoadGenerator;
import com.bratevia.golorunner.util.ActorView;
import com.bratevia.golorunner.util.GameUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

/**
 * Builds floating rock groups from StageConfig.rocks, one entry per spawnStage call, and appends rocks,
 * items, obstacles and enemies to the lists the renderers draw.
 */
public final class StageSpawner
{
	/**
	 * Last value passed to update, read by spawnStage when strengthening endless-mode enemies.
	 */
	private float progress;
	/**
	 * True only while restartStage runs, telling spawnStage to rewind stageIndex to 0.
	 */
	private boolean restart;
	/**
	 * Index of the next StageConfig.rocks entry to spawn; it moves up by one after each segment
	 * spawns without error.
	 */
	private int stageIndex;
	/**
	 * Each list is paired with the ActorView declared after it through setSprites, which update
	 * calls again after it spawns or trims.
	 */
	private ArrayList<Sprite> enemies = null;
	private ActorView enemyRenderer = null;
	private ArrayList<Sprite> items = null;
	private ActorView itemRenderer = null;
	private ArrayList<Sprite> obstacles = null;
	private ActorView obstacleRenderer = null;
	private ArrayList<Sprite> rocks = null;
	private ActorView rockRenderer = null;
	
	public StageSpawner()
	{
		// The views and lists must exist before spawnStage runs, because spawnStage appends to the
		// lists.
		this.rockRenderer = new ActorView();
		this.itemRenderer = new ActorView();
		this.enemyRenderer = new ActorView();
		this.obstacleRenderer = new ActorView();
		this.rocks = new ArrayList();
		this.items = new ArrayList();
		this.obstacles = new ArrayList();
		this.enemies = new ArrayList();
		// Ten calls pre-build up to ten segments. There are fewer if StageConfig.rocks is shorter,
		// because spawnStage returns once the index passes the end.
		spawnStage();
		spawnStage();
		spawnStage();
		spawnStage();
		spawnStage();
		spawnStage();
		spawnStage();
		spawnStage();
		spawnStage();
		spawnStage();
		// The lists are attached only after the initial segments exist.
		this.rockRenderer.setSprites(this.rocks);
		this.obstacleRenderer.setSprites(this.obstacles);
		this.itemRenderer.setSprites(this.items);
		this.enemyRenderer.setSprites(this.enemies);
	}
	
	/**
	 * Reads the StageConfig.rocks entry at stageIndex and appends one row of rocks. Items,
	 * obstacles and enemies are then placed relative to the first rock, and stageIndex advances.
	 * Any exception is printed and swallowed. Sprites appended before the failure stay in the
	 * lists, and the index is not advanced.
	 */
	private void spawnStage()
	{
		try
		{
			// items, obstacles and enemies are placed relative to the first rock of the segment
			Sprite baseRock = null;
			// The next segment comes from the first config entry again.
			if (this.restart) {
				this.stageIndex = 0;
			}
			// Once every entry has been used, this returns without spawning or advancing. Further
			// calls from update do nothing until restartStage rewinds the index.
			if (this.stageIndex > StageConfig.rocks.size() - 1) {
				return;
			}
			int rockType = StageConfig.rocks.get(this.stageIndex).rockType;
			int rockCount = StageConfig.rocks.get(this.stageIndex).rockCount;
			float rockScale = StageConfig.rocks.get(this.stageIndex).rockScale;
			float rockOffsetX = StageConfig.rocks.get(this.stageIndex).rockOffsetX;
			float rockY = StageConfig.rocks.get(this.stageIndex).rockY;
			float rockSpacing = StageConfig.rocks.get(this.stageIndex).rockSpacing;
			// Rocks are laid left to right, each rock's width plus rockSpacing apart. For example,
			// width 200, spacing 50 and offset 0 put rocks at x 0, 250 and 500.
			for (int k = 0; k < rockCount; k++)
			{
				Sprite rock = new Sprite();
				// The random UUID keeps ids distinct, since the prefix repeats rockCount for every
				// rock in the row.
				rock.id = ("rock_id" + rockCount + UUID.randomUUID());
				rock.textureName = ("gaming_rock" + rockType);
				// Size is the texture's asset size times rockScale. The hit box is 2*rockScale
				// narrower and 4*rockScale shorter.
				rock.width = (AssetManager.getInstance().getSize(rock.textureName)[0] * rockScale);
				rock.height = (AssetManager.getInstance().getSize(rock.textureName)[1] * rockScale);
				rock.hitWidth = (rock.width - 2.0F * rockScale);
				rock.hitHeight = (rock.height - 4.0F * rockScale);
				rock.posY = rockY;
				// In endless mode with a known stage start road, the row begins 304 px past that
				// road's posX plus rockOffsetX. Otherwise rockOffsetX alone sets the start.
				if ((StageConfig.endless) && (RoadGenerator.stageStartRoad != null)) {
					rock.posX = (RoadGenerator.stageStartRoad.posX + 304.0F + rockOffsetX + k * (rock.width + rockSpacing));
				} else {
					rock.posX = (k * (rock.width + rockSpacing) + rockOffsetX);
				}
				rock.type = rockType;
				this.rocks.add(rock);
				// The first rock is the anchor. If rockCount is 0, baseRock stays null, any later
				// placement throws, and the catch ends the segment.
				if (k == 0) {
					baseRock = rock;
				}
			}
			if (StageConfig.rocks.get(this.stageIndex).hasItems)
			{
				int itemType = StageConfig.rocks.get(this.stageIndex).itemType;
				int itemCount = StageConfig.rocks.get(this.stageIndex).itemCount;
				float itemOffsetX = StageConfig.rocks.get(this.stageIndex).itemOffsetX;
				int itemOffsetY = (int)StageConfig.rocks.get(this.stageIndex).itemOffsetY;
				int[] itemTypes = StageConfig.rocks.get(this.stageIndex).itemTypes;
				float itemGroupSpacing = StageConfig.rocks.get(this.stageIndex).itemGroupSpacing;
				// With itemTypes set, each entry forms a group of itemCount items of that type,
				// each group shifted by itemGroupSpacing. Without it, one group of itemType is
				// made.
				if (itemTypes != null) {
					for (int group = 0; group < itemTypes.length; group++)
					{
						int type = itemTypes[group];
						for (int n = 0; n < itemCount; n++)
						{
							Sprite item = new Sprite();
							item.id = ("rockitem_id" + type + n + UUID.randomUUID());
							item.textureName = ("gaming_item" + type);
							// Sizes are fixed per item type. A type not listed keeps whatever
							// width and height a new Sprite has, and its hit box copies that size.
							if (type == 0)
							{
								item.width = (46.0F);
								item.height = (56.0F);
								item.baseWidth = (46.0F);
								item.baseHeight = (56.0F);
							}
							else if (type == 10)
							{
								item.width = (66.0F);
								item.height = (87.0F);
								item.baseWidth = (66.0F);
								item.baseHeight = (87.0F);
							}
							else if (type == 11)
							{
								item.width = (63.0F);
								item.height = (67.0F);
								item.baseWidth = (63.0F);
								item.baseHeight = (67.0F);
							}
							else if (type == 12)
							{
								item.width = (69.0F);
								item.height = (77.0F);
								item.baseWidth = (69.0F);
								item.baseHeight = (77.0F);
							}
							else if (type == 13)
							{
								item.width = (50.0F);
								item.height = (94.0F);
								item.baseWidth = (50.0F);
								item.baseHeight = (94.0F);
							}
							item.hitWidth = item.width;
							item.hitHeight = item.height;
							// The item's y is the anchor rock's posY plus half the rock height
							// plus itemOffsetY. itemOffsetY was truncated to an int when read.
							item.posY = (baseRock.posY + baseRock.height / 2.0F + itemOffsetY);
							// Items in a group sit item width plus 30 apart. For example, type 0
							// (width 46), itemOffsetX 100, group 1 and group spacing 400 put item
							// n=2 at baseRock.posX + 100 + 152 + 400.
							item.posX = (baseRock.posX + itemOffsetX + n * (item.width + 30.0F) + group * itemGroupSpacing);
							item.itemType = type;
							item.collidable = false;
							this.items.add(item);
						}
					}
				} else {
					// A single group of itemType, with no group offset.
					for (int n = 0; n < itemCount; n++)
					{
						Sprite item = new Sprite();
						item.id = ("rockitem_id" + itemType + n + UUID.randomUUID());
						item.textureName = ("gaming_item" + itemType);
						if (itemType == 0)
						{
							item.width = (46.0F);
							item.height = (56.0F);
							item.baseWidth = (46.0F);
							item.baseHeight = (56.0F);
						}
						else if (itemType == 10)
						{
							item.width = (66.0F);
							item.height = (87.0F);
							item.baseWidth = (66.0F);
							item.baseHeight = (87.0F);
						}
						else if (itemType == 11)
						{
							item.width = (63.0F);
							item.height = (67.0F);
							item.baseWidth = (63.0F);
							item.baseHeight = (67.0F);
						}
						else if (itemType == 12)
						{
							item.width = (69.0F);
							item.height = (77.0F);
							item.baseWidth = (69.0F);
							item.baseHeight = (77.0F);
						}
						else if (itemType == 13)
						{
							item.width = (50.0F);
							item.height = (94.0F);
							item.baseWidth = (50.0F);
							item.baseHeight = (94.0F);
						}
						item.hitWidth = item.width;
						item.hitHeight = item.height;
						item.posY = (baseRock.posY + baseRock.height / 2.0F + itemOffsetY);
						item.posX = (baseRock.posX + itemOffsetX + n * (item.width + 30.0F));
						item.itemType = itemType;
						item.collidable = false;
						this.items.add(item);
					}
				}
			}
			if (StageConfig.rocks.get(this.stageIndex).hasObstacles)
			{
				int obstacleType = StageConfig.rocks.get(this.stageIndex).obstacleType;
				int obstacleCount = StageConfig.rocks.get(this.stageIndex).obstacleCount;
				float obstacleOffsetX = StageConfig.rocks.get(this.stageIndex).obstacleOffsetX;
				float obstacleScale = StageConfig.rocks.get(this.stageIndex).obstacleScale;
				int obstacleOffsetY = (int)StageConfig.rocks.get(this.stageIndex).obstacleOffsetY;
				int obstacleGap = (int)StageConfig.rocks.get(this.stageIndex).obstacleGap;
				int[] obstacleTypes = StageConfig.rocks.get(this.stageIndex).obstacleTypes;
				float obstacleGroupSpacing = StageConfig.rocks.get(this.stageIndex).obstacleGroupSpacing;
				// Obstacle groups follow the same rule as items, using obstacleCount per group and
				// obstacleGroupSpacing between groups.
				if (obstacleTypes != null) {
					for (int group = 0; group < obstacleTypes.length; group++)
					{
						int type = obstacleTypes[group];
						for (int n = 0; n < obstacleCount; n++)
						{
							Sprite obstacle = new Sprite();
							obstacle.name = ("rockobstacle_id" + type + n + UUID.randomUUID());
							obstacle.textureName = ("gaming_zhangai" + type);
							// Types 0, 1 and 2 get a hit box much smaller than the sprite and set
							// collidable false. Types 10 and 11 trim only 6*obstacleScale off
							// width and height and leave collidable as it was.
							if (type == 0)
							{
								obstacle.width = (40.0F * obstacleScale);
								obstacle.height = (90.0F * obstacleScale);
								obstacle.baseWidth = (40.0F * obstacleScale);
								obstacle.baseHeight = (90.0F * obstacleScale);
								obstacle.hitWidth = (obstacle.width - 24.0F * obstacleScale);
								obstacle.hitHeight = (obstacle.height - 20.0F * obstacleScale);
								obstacle.collidable = false;
							}
							else if (type == 1)
							{
								obstacle.width = (90.0F * obstacleScale);
								obstacle.height = (98.0F * obstacleScale);
								obstacle.baseWidth = (90.0F * obstacleScale);
								obstacle.baseHeight = (98.0F * obstacleScale);
								obstacle.hitWidth = (obstacle.width - 60.0F * obstacleScale);
								obstacle.hitHeight = (obstacle.height - 28.0F * obstacleScale);
								obstacle.collidable = false;
							}
							else if (type == 10)
							{
								obstacle.width = (105.0F * obstacleScale);
								obstacle.height = (105.0F * obstacleScale);
								obstacle.baseWidth = (105.0F * obstacleScale);
								obstacle.baseHeight = (105.0F * obstacleScale);
								obstacle.hitWidth = (obstacle.width - 6.0F * obstacleScale);
								obstacle.hitHeight = (obstacle.height - 6.0F * obstacleScale);
							}
							else if (type == 11)
							{
								obstacle.width = (108.0F * obstacleScale);
								obstacle.height = (115.0F * obstacleScale);
								obstacle.baseWidth = (108.0F * obstacleScale);
								obstacle.baseHeight = (115.0F * obstacleScale);
								obstacle.hitWidth = (obstacle.width - 6.0F * obstacleScale);
								obstacle.hitHeight = (obstacle.height - 6.0F * obstacleScale);
							}
							else if (type == 2)
							{
								obstacle.width = (70.0F * obstacleScale);
								obstacle.height = (101.0F * obstacleScale);
								obstacle.baseWidth = (70.0F * obstacleScale);
								obstacle.baseHeight = (101.0F * obstacleScale);
								obstacle.hitWidth = (obstacle.width - 20.0F * obstacleScale);
								obstacle.hitHeight = (obstacle.height - 40.0F * obstacleScale);
								obstacle.collidable = false;
							}
							// The obstacle stands on the rock top, raised by half its own height,
							// minus 4, plus obstacleOffsetY. For example, rock posY 100 and height
							// 60 with a type 0 obstacle at scale 1 (height 90) and offset 0 give
							// 100 + 30 + 45 - 4 = 171.
							obstacle.posY = (baseRock.posY + baseRock.height / 2.0F + obstacle.height / 2.0F - 4.0F + obstacleOffsetY);
							// Obstacles in a group are spaced by obstacle width plus obstacleGap,
							// with the gap truncated to an int.
							obstacle.posX = (baseRock.posX + obstacleOffsetX + n * (obstacle.width + obstacleGap) + group * obstacleGroupSpacing);
							obstacle.kind = type;
							obstacle.scale = obstacleScale;
							this.obstacles.add(obstacle);
						}
					}
				} else {
					// A single group of obstacleType, with no group offset.
					for (int n = 0; n < obstacleCount; n++)
					{
						Sprite obstacle = new Sprite();
						obstacle.name = ("rockobstacle_id" + obstacleType + n + UUID.randomUUID());
						obstacle.textureName = ("gaming_zhangai" + obstacleType);
						if (obstacleType == 0)
						{
							obstacle.width = (40.0F * obstacleScale);
							obstacle.height = (90.0F * obstacleScale);
							obstacle.baseWidth = (40.0F * obstacleScale);
							obstacle.baseHeight = (90.0F * obstacleScale);
							obstacle.hitWidth = (obstacle.width - 24.0F * obstacleScale);
							obstacle.hitHeight = (obstacle.height - 20.0F * obstacleScale);
							obstacle.collidable = false;
						}
						else if (obstacleType == 1)
						{
							obstacle.width = (90.0F * obstacleScale);
							obstacle.height = (98.0F * obstacleScale);
							obstacle.baseWidth = (90.0F * obstacleScale);
							obstacle.baseHeight = (98.0F * obstacleScale);
							obstacle.hitWidth = (obstacle.width - 60.0F * obstacleScale);
							obstacle.hitHeight = (obstacle.height - 28.0F * obstacleScale);
							obstacle.collidable = false;
						}
						else if (obstacleType == 10)
						{
							obstacle.width = (105.0F * obstacleScale);
							obstacle.height = (105.0F * obstacleScale);
							obstacle.baseWidth = (105.0F * obstacleScale);
							obstacle.baseHeight = (105.0F * obstacleScale);
							obstacle.hitWidth = (obstacle.width - 6.0F * obstacleScale);
							obstacle.hitHeight = (obstacle.height - 6.0F * obstacleScale);
						}
						else if (obstacleType == 11)
						{
							obstacle.width = (108.0F * obstacleScale);
							obstacle.height = (115.0F * obstacleScale);
							obstacle.baseWidth = (108.0F * obstacleScale);
							obstacle.baseHeight = (115.0F * obstacleScale);
							obstacle.hitWidth = (obstacle.width - 6.0F * obstacleScale);
							obstacle.hitHeight = (obstacle.height - 6.0F * obstacleScale);
						}
						else if (obstacleType == 2)
						{
							obstacle.width = (70.0F * obstacleScale);
							obstacle.height = (101.0F * obstacleScale);
							obstacle.baseWidth = (70.0F * obstacleScale);
							obstacle.baseHeight = (101.0F * obstacleScale);
							obstacle.hitWidth = (obstacle.width - 20.0F * obstacleScale);
							obstacle.hitHeight = (obstacle.height - 40.0F * obstacleScale);
							obstacle.collidable = false;
						}
						obstacle.posY = (baseRock.posY + baseRock.height / 2.0F + obstacle.height / 2.0F - 4.0F + obstacleOffsetY);
						obstacle.posX = (baseRock.posX + obstacleOffsetX + n * (obstacle.width + obstacleGap));
						obstacle.kind = obstacleType;
						obstacle.scale = obstacleScale;
						this.obstacles.add(obstacle);
					}
				}
			}
			if (StageConfig.rocks.get(this.stageIndex).hasEnemies)
			{
				int kind = StageConfig.rocks.get(this.stageIndex).enemyKind;
				int skinIndex = StageConfig.rocks.get(this.stageIndex).enemySkin;
				int count = StageConfig.rocks.get(this.stageIndex).enemyCount;
				float scale = StageConfig.rocks.get(this.stageIndex).enemyScale;
				int attackType = StageConfig.rocks.get(this.stageIndex).enemyAttackType;
				int armor = StageConfig.rocks.get(this.stageIndex).enemyArmor;
				float offsetX = StageConfig.rocks.get(this.stageIndex).enemyOffsetX;
				float offsetY = StageConfig.rocks.get(this.stageIndex).enemyOffsetY;
				float spacing = StageConfig.rocks.get(this.stageIndex).enemySpacing;
				int bonus = StageConfig.rocks.get(this.stageIndex).enemyBonus;
				int health = StageConfig.rocks.get(this.stageIndex).enemyHealth;
				float attackInterval = StageConfig.rocks.get(this.stageIndex).enemyAttackInterval;
				int spawnWeight = StageConfig.rocks.get(this.stageIndex).enemySpawnWeight;
				// Each enemy reads the segment's shared settings. In endless mode a skeleton's
				// skinIndex is re-rolled for each enemy.
				for (int n = 0; n < count; n++)
				{
					// Skeletons spawned in endless mode get a random skin from 1 to 12 per enemy;
					// rounding makes 1 and 12 half as likely as the others.
					if ((StageConfig.endless) && (kind == 1)) {
						skinIndex = (int)Math.round(Math.random() * 11.0D + 1.0D);
					}
					Enemy enemy = null;
					// A kind other than 1 or 2 leaves enemy null. The next line then throws, and
					// the catch ends this segment without advancing stageIndex.
					if (kind == 1) {
						enemy = new SkeletonEnemy(scale);
					} else if (kind == 2) {
						enemy = new MummyEnemy(scale);
					}
					enemy.kind = kind;
					enemy.spawnScale = scale;
					enemy.name = ("rockenemy_id" + kind + n + UUID.randomUUID());
					enemy.attackType = attackType;
					enemy.bonus = bonus;
					enemy.attackInterval = attackInterval;
					enemy.health = health;
					enemy.maxHealth = health;
					enemy.attackDamage = spawnWeight;
					// The default hit box is 180x136 times scale, and skin 2 widens it to 200x140.
					// Mummies (kind 2) use 120x155 whatever the skin.
					enemy.hitWidth = (180.0F * scale);
					enemy.hitHeight = (136.0F * scale);
					if (skinIndex == 3)
					{
						enemy.hitWidth = (180.0F * scale);
						enemy.hitHeight = (136.0F * scale);
					}
					else if (skinIndex == 2)
					{
						enemy.hitWidth = (200.0F * scale);
						enemy.hitHeight = (140.0F * scale);
					}
					if (kind == 2)
					{
						enemy.hitWidth = (120.0F * scale);
						enemy.hitHeight = (155.0F * scale);
					}
					// Width follows hit width, and offsetY is half the hit height.
					enemy.width = enemy.hitWidth;
					enemy.offsetX = 0.0F;
					enemy.offsetY = (enemy.hitHeight / 2.0F);
					// Enemies are spaced evenly by enemySpacing from baseRock.posX + enemyOffsetX.
					// Their y is the rock top minus 4 plus enemyOffsetY, and baseX/baseY keep this
					// spawn point.
					enemy.posX = (baseRock.posX + offsetX + n * spacing);
					enemy.posY = (baseRock.posY + baseRock.height / 2.0F - 4.0F + offsetY);
					enemy.baseX = enemy.posX;
					enemy.baseY = enemy.posY;
					// Only skeletons reset their bones to the setup pose. Both kinds then get the
					// skin named "skin" plus skinIndex, followed by a slot reset.
					if (kind == 1) {
						enemy.skin.setBonesToSetupPose();
					}
					enemy.armor = armor;
					enemy.typeName = ("skin" + skinIndex);
					enemy.skin.setSkin(enemy.typeName);
					enemy.skin.setSlotsToSetupPose();
					// Skeletons play breath, walk or weapon_attack for attackType 1, 2 or 3 at
					// speed 1. Mummies play jump for 1 and 2 and atk for 3 at speed 0.9. Any other
					// attackType sets no animation here.
					if (kind == 1)
					{
						if (attackType == 1)
						{
							enemy.animation.setAnimation(0, "breath", true);
							enemy.animation.setTimeScale(1.0F);
						}
						else if (attackType == 2)
						{
							enemy.animation.setAnimation(0, "walk", true);
							enemy.animation.setTimeScale(1.0F);
						}
						else if (attackType == 3)
						{
							enemy.animation.setAnimation(0, "weapon_attack", true);
							enemy.animation.setTimeScale(1.0F);
						}
					}
					else if (kind == 2)
					{
						if (attackType == 1)
						{
							enemy.animation.setAnimation(0, "jump", true);
							enemy.animation.setTimeScale(0.9F);
						}
						else if (attackType == 2)
						{
							enemy.animation.setAnimation(0, "jump", true);
							enemy.animation.setTimeScale(0.9F);
						}
						else if (attackType == 3)
						{
							enemy.animation.setAnimation(0, "atk", true);
							enemy.animation.setTimeScale(0.9F);
						}
					}
					// Only enemies spawned in endless mode are strengthened. It uses the progress
					// from the latest update, truncated to int, which is still 0 during
					// construction.
					if (StageConfig.endless) {
						GameUtils.strengthenForEndless((int) this.progress, enemy);
					}
					this.enemies.add(enemy);
				}
			}
			this.stageIndex += 1;
			// Wraps to 0 instead of overflowing past Integer.MAX_VALUE.
			if (this.stageIndex > 2147483646) {
				this.stageIndex = 0;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Spawns one segment from the first config entry, after which later spawns normally continue
	 * from index 1. It neither clears the existing lists nor calls setSprites.
	 */
	public final void restartStage()
	{
		this.restart = true;
		spawnStage();
		this.restart = false;
	}
	
	/**
	 * Call once per update with the run's progress: it spawns ahead, trims behind, hides
	 * off-screen sprites, then animates collected items.
	 */
	public final void update(float progress)
	{
		// Stored before spawning so that this frame's progress is used for endless strengthening.
		this.progress = progress;
		try
		{
			// Spawning, trimming and visibility for all four lists happen only when at least one
			// rock exists.
			if (this.rocks.size() > 0)
			{
				Sprite lastRock = this.rocks.get(-1 + this.rocks.size());
				// A new segment is spawned once the last rock is within 300 px past the right
				// screen edge, so the rocks exist before they scroll into view.
				if (lastRock.screenX <= SceneManager.getInstance().getWidth() + 300.0F)
				{
					spawnStage();
					this.rockRenderer.setSprites(this.rocks);
					this.itemRenderer.setSprites(this.items);
					this.obstacleRenderer.setSprites(this.obstacles);
					this.enemyRenderer.setSprites(this.enemies);
				}
				// Trimming removes only the first element, at most one per list per call, when the
				// second is already left of x=0. The size thresholds are 50 rocks, 10 items, 4
				// obstacles and 2 enemies.
				if ((this.rocks.size() >= 50) && (this.rocks.get(1).screenX < 0.0F))
				{
					this.rocks.remove(0);
					this.rockRenderer.setSprites(this.rocks);
				}
				Iterator<Sprite> iterator = this.rocks.iterator();
				while (iterator.hasNext())
				{
					Sprite rock = iterator.next();
					// A sprite is visible only if its box, halfWidth and halfHeight around
					// screenX/screenY, overlaps the rectangle from 0 to the scene width and 0 to
					// the scene height.
					if ((rock.screenX + rock.halfWidth < 0.0F) || (rock.screenX - rock.halfWidth > SceneManager.getInstance().getWidth())) {
						rock.visible = false;
					} else if ((rock.screenY + rock.halfHeight < 0.0F) || (rock.screenY - rock.halfHeight > SceneManager.getInstance().getHeight())) {
						rock.visible = false;
					} else {
						rock.visible = true;
					}
				}
				if ((this.items.size() >= 10) && (this.items.get(1).screenX < 0.0F))
				{
					this.items.remove(0);
					this.itemRenderer.setSprites(this.items);
				}
				iterator = this.items.iterator();
				while (iterator.hasNext())
				{
					Sprite item = iterator.next();
					// Item types 10, 12 and 13 turn by spinSpeed + 3 degrees per call; spinSpeed
					// 22 gives 25 degrees. At 360 the angle resets to 0, so the overshoot is
					// dropped.
					if ((item.itemType == 10) || (item.itemType == 12) || (item.itemType == 13))
					{
						item.angle += item.spinSpeed + 3;
						if (item.angle >= 360.0F) {
							item.angle = 0.0F;
						}
					}
					if ((item.screenX + item.halfWidth < 0.0F) || (item.screenX - item.halfWidth > SceneManager.getInstance().getWidth())) {
						item.visible = false;
					} else if ((item.screenY + item.halfHeight < 0.0F) || (item.screenY - item.halfHeight > SceneManager.getInstance().getHeight())) {
						item.visible = false;
					} else {
						item.visible = true;
					}
				}
				if ((this.obstacles.size() >= 4) && (this.obstacles.get(1).screenX < 0.0F))
				{
					this.obstacles.remove(0);
					this.obstacleRenderer.setSprites(this.obstacles);
				}
				iterator = this.obstacles.iterator();
				while (iterator.hasNext())
				{
					Sprite obstacle = iterator.next();
					if ((obstacle.screenX + obstacle.halfWidth < 0.0F) || (obstacle.screenX - obstacle.halfWidth > SceneManager.getInstance().getWidth())) {
						obstacle.visible = false;
					} else if ((obstacle.screenY + obstacle.halfHeight < 0.0F) || (obstacle.screenY - obstacle.halfHeight > SceneManager.getInstance().getHeight())) {
						obstacle.visible = false;
					} else {
						obstacle.visible = true;
					}
				}
				if ((this.enemies.size() >= 2) && (this.enemies.get(1).screenX < 0.0F))
				{
					this.enemies.remove(0);
					this.enemyRenderer.setSprites(this.enemies);
				}
				iterator = this.enemies.iterator();
				while (iterator.hasNext())
				{
					Sprite enemy = iterator.next();
					// Enemies are checked on the horizontal axis only, so an enemy above or below
					// the screen still counts as visible.
					if ((enemy.screenX + enemy.halfWidth < 0.0F) || (enemy.screenX - enemy.halfWidth > SceneManager.getInstance().getWidth())) {
						enemy.visible = false;
					} else {
						enemy.visible = true;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// This loop runs even with no rocks, outside the try, so an exception here leaves the
		// method.
		Iterator<Sprite> itemIterator = this.items.iterator();
		while (itemIterator.hasNext())
		{
			Sprite item = itemIterator.next();
			// collected items fly up, shrink and fade out
			if (item.triggered)
			{
				if ((item.itemType == 10) || (item.itemType == 12) || (item.itemType == 13)) {
					item.spinSpeed = 22;
				}
				// Starting from velocityY 0, the step applied to posY goes 12.2, 11.4, 10.6 and so
				// on. Alpha drops 0.05 a call, so an item at alpha 1 fades out in about 20 calls.
				item.velocityY -= 0.8F;
				item.posY += 13.0F + item.velocityY;
				item.alpha -= 0.05F;
				// Width shrinks by 1 per call down to baseWidth - 5, and height follows to keep
				// the base aspect ratio. Type 0 (46x56) stops at 41 wide and about 49.9 tall.
				item.width -= 1.0F;
				if (item.width <= item.baseWidth - 5.0F) {
					item.width = (item.baseWidth - 5.0F);
				}
				item.height = (item.baseHeight / item.baseWidth * item.width);
				if (item.alpha <= 0.0F)
				{
					// Clearing triggered stops this animation for the item, and active is set
					// false.
					item.alpha = 0.0F;
					item.velocityY = 0.0F;
					item.triggered = false;
					item.active = false;
				}
			}
		}
	}
	
	public final void registerRenderers()
	{
		try
		{
			// Each view is added only if the scene lacks it, so repeated calls add no duplicates.
			// Views are added in the order rocks, obstacles, items, enemies.
			if (!SceneManager.getInstance().contains(this.rockRenderer)) {
				SceneManager.getInstance().add(this.rockRenderer);
			}
			if (!SceneManager.getInstance().contains(this.obstacleRenderer)) {
				SceneManager.getInstance().add(this.obstacleRenderer);
			}
			if (!SceneManager.getInstance().contains(this.itemRenderer)) {
				SceneManager.getInstance().add(this.itemRenderer);
			}
			if (!SceneManager.getInstance().contains(this.enemyRenderer)) {
				SceneManager.getInstance().add(this.enemyRenderer);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * These getters return the internal lists themselves, so callers see later spawns and
	 * removals, and any change they make reaches update.
	 */
	public final ArrayList<Sprite> getRocks()
	{
		return this.rocks;
	}
	
	public final ArrayList<Sprite> getItems()
	{
		return this.items;
	}
	
	public final ArrayList<Sprite> getEnemies()
	{
		return this.enemies;
	}
	
	public final ArrayList<Sprite> getObstacles()
	{
		return this.obstacles;
	}
}
