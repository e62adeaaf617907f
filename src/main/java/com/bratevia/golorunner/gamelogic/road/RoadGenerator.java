/*
 * Builds the runner's track one segment at a time from the StageConfig.roads entries. Each segment
 * is a road sprite with optional rocks, items, obstacles and enemies placed on it. The constructor
 * preloads textures and spawns ten segments. After that, update(progress) is called once per
 * frame: it spawns more segments when the newest road's screenX reaches the scene width, drops old
 * sprites from the front of each list, sets onScreen and animates collected items. When
 * configIndex passes the last entry, generation either stops with finished set or, in
 * StageConfig.endless mode, loads the next stage in stageOrder and starts over. Callers read the
 * one-shot flags through consumeStageLooped and consumeNearStageEnd, call registerBatches to put
 * the five batches into the SceneManager, and get the live sprite lists through the getters.
 */
package com.bratevia.golorunner.gamelogic.road;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.exception.GameException;
import com.bratevia.golorunner.gamelogic.scenery.ParallaxScenery;
import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.golorunner.gamelogic.enemy.MummyEnemy;
import com.bratevia.golorunner.gamelogic.enemy.SkeletonEnemy;
import com.bratevia.golorunner.gamelogic.enemy.Enemy;
import com.bratevia.golorunner.gamelogic.stageconfig.StageConfig;
import com.bratevia.golorunner.util.ActorView;
import com.bratevia.golorunner.util.GameUtils;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 跑道生成与管理类，负责创建和更新所有跑道相关精灵
 */
public final class RoadGenerator {
    // 静态变量：关卡切换后生成的第一段路面
    public static Sprite stageStartRoad = null;

    // 渲染批次
    private ActorView roadBatch = null;   // 路面批次
    /**
     * Each batch gets its list through setSprites in the constructor, and again whenever spawning
     * adds sprites or trimming removes one.
     */
    private ActorView rockBatch = null;   // 岩石批次
    private ActorView itemBatch = null;   // 道具批次
    private ActorView enemyBatch = null;  // 敌人批次
    private ActorView obstacleBatch = null;// 障碍物批次

    // 精灵列表
    private ArrayList<Sprite> roads = null;     // 路面精灵列表
    /**
     * Each list holds sprites in spawn order, so index 0 is the oldest; update removes at most one
     * sprite from the front of each list per call.
     */
    private ArrayList<Sprite> rocks = null;     // 岩石精灵列表
    private ArrayList<Sprite> items = null;     // 道具精灵列表
    private ArrayList<Sprite> obstacles = null; // 障碍物精灵列表
    private ArrayList<Sprite> enemies = null;   // 敌人精灵列表

    // 状态标志
    private boolean finished = false;       // 生成完成标志
    /**
     * Set when spawnSegment wraps to a new stage in endless mode. It stays true until
     * consumeStageLooped reads it, and while it is true every spawn in update adds four extra
     * segments.
     */
    private boolean stageLooped = false;    // 关卡循环标志
    /**
     * Set outside endless mode at the spawn after which exactly seven config entries remain;
     * cleared by consumeNearStageEnd.
     */
    private boolean nearStageEnd = false;   // 接近关卡结束标志

    // 配置索引
    private int configIndex = 0;  // 当前配置索引
    /**
     * configIndex is the next StageConfig.roads entry to spawn. progress is the last value passed
     * to update (0 for the constructor's segments) and feeds strengthenForEndless.
     */
    private float progress = 0;   // 关卡进度

    /**
     * 构造函数：初始化所有组件
     */
    public RoadGenerator() {
        // 创建渲染批次
        roadBatch = new ActorView();
        rockBatch = new ActorView();
        itemBatch = new ActorView();
        enemyBatch = new ActorView();
        obstacleBatch = new ActorView();

        // 初始化精灵列表
        roads = new ArrayList<>();
        rocks = new ArrayList<>();
        items = new ArrayList<>();
        obstacles = new ArrayList<>();
        enemies = new ArrayList<>();

        // 预加载资源
        preloadAssets();

        // 生成初始路面段（预生成10段）
        for (int i = 0; i < 10; i++) {
            // Ten segments are built before any batch gets its list, so the first update already
            // finds more than one road and can test the newest one's screenX. Outside endless
            // mode, a stage with fewer than ten entries stops spawning early with finished set.
            spawnSegment();
        }

        // 关联精灵列表到批次
        roadBatch.setSprites(roads);
        rockBatch.setSprites(rocks);
        obstacleBatch.setSprites(obstacles);
        itemBatch.setSprites(items);
        enemyBatch.setSprites(enemies);
    }

    /**
     * 预加载所有需要的游戏资源
     */
    private static void preloadAssets() {
        // All loads share one try, so a GameException from any load prints its trace and skips
        // every load after it.
        try {
            // 加载道路纹理
            AssetManager.getInstance().load("gaming", "road1");
            AssetManager.getInstance().load("gaming", "road2");
            AssetManager.getInstance().load("gaming", "road3");
            AssetManager.getInstance().load("gaming", "road4");
            AssetManager.getInstance().load("gaming", "road5");
            AssetManager.getInstance().load("gaming", "road6");
            AssetManager.getInstance().load("gaming", "road7");

            // 加载岩石纹理
            AssetManager.getInstance().load("gaming", "rock1");
            AssetManager.getInstance().load("gaming", "rock2");
            AssetManager.getInstance().load("gaming", "rock3");
            AssetManager.getInstance().load("gaming", "rock4");
            AssetManager.getInstance().load("gaming", "rock5");

            // 加载道具纹理
            AssetManager.getInstance().load("gaming", "item0");
            AssetManager.getInstance().load("gaming", "item10");
            AssetManager.getInstance().load("gaming", "item11");
            AssetManager.getInstance().load("gaming", "item12");
            AssetManager.getInstance().load("gaming", "item13");

            // 加载障碍物纹理
            AssetManager.getInstance().load("gaming", "zhangai0");
            AssetManager.getInstance().load("gaming", "zhangai1");
            AssetManager.getInstance().load("gaming", "zhangai2");
            AssetManager.getInstance().load("gaming", "zhangai2-1");
            AssetManager.getInstance().load("gaming", "zhangai2-2");
            AssetManager.getInstance().load("gaming", "zhangai10");
            AssetManager.getInstance().load("gaming", "zhangai11");
            AssetManager.getInstance().load("gaming", "zhangai11-2");

            // 加载木箱破碎动画帧
            for (int i = 1; i < 9; i++) {
                // i runs from 1 to 8, so this loads frames woodboxbroken0001 through
                // woodboxbroken0008.
                AssetManager.getInstance().load("gaming", "woodboxbroken000" + i);
            }
        } catch (GameException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成一段新的跑道及其配套内容（道具、障碍等）
     */
    private void spawnSegment() {
        // One call consumes one config entry and produces one road plus whatever that entry asks
        // for. Any exception prints its trace. Because configIndex only advances at the end, a
        // road added before the failure stays in the list, and the same entry is read again on the
        // next call.
        try {
            // 创建路面精灵
            Sprite road = new Sprite();

            // 关卡结束检测与切换
            if (configIndex > StageConfig.roads.size() - 1) {
                if (!StageConfig.endless) {
                    // 生成结束
                    finished = true;
                    return;
                } else {
                    // 切换到下一关卡
                    if (StageConfig.stageIndex >= StageConfig.stageOrder.length - 1) {
                        StageConfig.stageIndex = 0;
                    } else {
                        StageConfig.stageIndex = StageConfig.stageIndex + 1;
                    }

                    // 加载新关卡
                    StageConfig.loadStage(StageConfig.stageOrder[StageConfig.stageIndex] + StageConfig.FIRST_STAGE);

                    // 重置前景状态
                    ParallaxScenery.frontEnabled = true;
                    configIndex = 0;
                    // This road becomes the first segment of the new stage and is published in the
                    // static stageStartRoad; stageLooped also makes update spawn extra segments.
                    stageStartRoad = road;
                    stageLooped = true;
                }
            }

            // 设置路面精灵ID（使用UUID确保唯一性）
            road.id = "road_id" + UUID.randomUUID();

            // 从配置获取路面类型和间距
            int typeId = StageConfig.roads.get(configIndex).typeId;
            int roadType = StageConfig.roads.get(configIndex).roadType;
            int gapOffset = (int) StageConfig.roads.get(configIndex).gap;

            // 无尽模式下的道路随机化
            if (StageConfig.endless) {
                // 10%几率替换为特殊类型7
                if (roadType == 1 && GameUtils.chance(0.1f)) {
                    roadType = 7;
                }

                // 10%几率替换为特殊类型5
                if (roadType == 2 && GameUtils.chance(0.1f)) {
                    roadType = 5;
                }

                // 10%几率替换为特殊类型6
                if (roadType == 3 && GameUtils.chance(0.1f)) {
                    roadType = 6;
                }
            }

            // 设置路面纹理和尺寸
            road.textureName = "gaming_road" + roadType;
            // Size comes from the texture itself. The hit box is 12 smaller in each dimension, so
            // a 300 by 80 road gets a 288 by 68 hit box.
            road.width = AssetManager.getInstance().getSize(road.textureName)[0];
            road.height = AssetManager.getInstance().getSize(road.textureName)[1];

            // 碰撞盒大小（比实际尺寸小）
            road.hitWidth = road.width - 12;
            road.hitHeight = road.height - 12;

            // 根据路面类型设置Y坐标偏移
            if (roadType == 3) {
                road.posY = road.height / 2.0f - 2.0f;
            } else if (roadType == 5) {
                road.posY = road.height / 2.0f - 33.0f;
            } else if (roadType == 6) {
                road.posY = road.height / 2.0f - 0.5f;
            } else if (roadType == 7) {
                road.posY = road.height / 2.0f - 16.0f;
            } else if (roadType == 4) {
                road.posY = road.height / 2.0f - 12.0f;
            } else {
                // 默认Y坐标
                road.posY = road.height / 2.0f - 15.0f;
            }

            // 设置路面属性
            road.typeId = typeId;
            road.roadType = roadType;

            // 计算路面位置（基于前一段路面和间距）
            if (roads.size() > 0) {
                Sprite previousRoad = roads.get(roads.size() - 1);
                // Any type pair not listed below, such as 5 after 2 or anything after 6, keeps -8;
                // some listed pairs also set -8 explicitly.
                float spacingAdjustment = -8.0f;  // 默认间距调整

                // 根据路面类型组合调整间距
                if (previousRoad.roadType == 1 && roadType == 1) {
                    spacingAdjustment = -4.0f;
                } else if (previousRoad.roadType == 1 && roadType == 2) {
                    spacingAdjustment = -8.0f;
                } else if (previousRoad.roadType == 1 && roadType == 7) {
                    spacingAdjustment = -5.0f;
                } else if (previousRoad.roadType == 1 && roadType == 3) {
                    spacingAdjustment = -7.0f;
                } else if (previousRoad.roadType == 2 && roadType == 2) {
                    spacingAdjustment = -10.0f;
                } else if (previousRoad.roadType == 2 && roadType == 1) {
                    spacingAdjustment = -6.0f;
                } else if (previousRoad.roadType == 2 && roadType == 3) {
                    spacingAdjustment = -9.0f;
                } else if (previousRoad.roadType == 2 && roadType == 4) {
                    spacingAdjustment = -8.0f;
                } else if (previousRoad.roadType == 3 && roadType == 3) {
                    spacingAdjustment = -8.0f;
                } else if (previousRoad.roadType == 3 && roadType == 1) {
                    spacingAdjustment = -3.0f;
                } else if (previousRoad.roadType == 3 && roadType == 2) {
                    spacingAdjustment = -5.0f;
                } else if (previousRoad.roadType == 4 && roadType == 2) {
                    spacingAdjustment = -8.0f;
                } else if (previousRoad.roadType == 7 && roadType == 1) {
                    spacingAdjustment = -5.0f;
                }

                // 计算新路面位置
                road.posX = previousRoad.posX + previousRoad.width / 2 + road.width / 2
                        + spacingAdjustment + gapOffset;
            } else {
                // 第一段路面的位置
                road.posX = -400 + 96;
            }

            // 添加路面到列表
            roads.add(road);

            // 生成岩石障碍
            if (StageConfig.roads.get(configIndex).hasRocks) {
                int rockType = StageConfig.roads.get(configIndex).rockType;
                int rockCount = StageConfig.roads.get(configIndex).rockCount;
                float rockScale = StageConfig.roads.get(configIndex).rockScale;
                float rockOffsetX = StageConfig.roads.get(configIndex).rockOffsetX;
                int rockSpacing = (int) StageConfig.roads.get(configIndex).rockSpacing;
                float rockOffsetY = StageConfig.roads.get(configIndex).rockOffsetY;

                // 无尽模式下的岩石类型随机化
                if (StageConfig.endless) {
                    // Math.round(random * 3 + 1) yields 1 to 4. Values 1 and 4 get only half-width
                    // ranges ([1, 1.5) and [3.5, 4)), so each comes up one time in six, while 2
                    // and 3 each come up one time in three; rock5 is never chosen here.
                    rockType = (int) Math.round((Math.random() * 3 + 1));
                }

                // 创建指定数量的岩石
                for (int i = 0; i < rockCount; i++) {
                    Sprite rock = new Sprite();
                    rock.id = "rock_id" + i + UUID.randomUUID();
                    rock.textureName = "gaming_rock" + rockType;

                    // 根据缩放因子计算尺寸
                    rock.width = AssetManager.getInstance().getSize(rock.textureName)[0] * rockScale;
                    rock.height = AssetManager.getInstance().getSize(rock.textureName)[1] * rockScale;

                    // 碰撞盒大小（比实际尺寸小）
                    rock.hitWidth = rock.width - 2.0f * rockScale;
                    rock.hitHeight = rock.height - 4.0f * rockScale;

                    // 计算岩石位置（基于路面位置和偏移）
                    rock.posY = road.posY + road.height / 2 + rock.height / 2 - 5.0f + rockOffsetY;
                    // rockSpacing is the horizontal gap between neighbouring rocks. Example:
                    // scale 0.5 on a 100-wide texture gives width 50; with a gap of 10 the rocks
                    // sit at rockOffsetX + 0, 60 and 120.
                    rock.posX = road.posX + rockOffsetX + i * (rock.width + rockSpacing);

                    // 添加岩石到列表
                    rocks.add(rock);
                }
            }

            // 生成道具
            if (StageConfig.roads.get(configIndex).hasItems) {
                int itemType = StageConfig.roads.get(configIndex).itemType;
                int itemCount = StageConfig.roads.get(configIndex).itemCount;
                float itemOffsetX = StageConfig.roads.get(configIndex).itemOffsetX;
                // The Y offset is truncated to int before use, while the X offset stays a float.
                int itemOffsetY = (int) StageConfig.roads.get(configIndex).itemOffsetY;
                int[] multipleItemTypes = StageConfig.roads.get(configIndex).itemTypes;
                float multiItemSpacing = StageConfig.roads.get(configIndex).itemGroupSpacing;

                // 生成多类型道具
                if (multipleItemTypes != null) {
                    // Example: itemTypes {0, 11}, itemCount 2, X offset 0, group spacing 100. Type
                    // 0 items sit at +0 and +76 (width 46 plus 30), and type 11 items at +100 and
                    // +193.
                    for (int typeIdx = 0; typeIdx < multipleItemTypes.length; typeIdx++) {
                        int currentItemType = multipleItemTypes[typeIdx];

                        for (int i = 0; i < itemCount; i++) {
                            Sprite item = new Sprite();
                            item.id = "rockitem_id" + currentItemType + i + UUID.randomUUID();
                            item.textureName = "gaming_item" + currentItemType;

                            // 根据道具类型设置尺寸
                            if (currentItemType == 0) {
                                item.width = 46;
                                item.height = 56;
                                item.baseWidth = 46;
                                item.baseHeight = 56;
                            } else if (currentItemType == 10) {
                                item.width = 66;
                                item.height = 87;
                                item.baseWidth = 66;
                                item.baseHeight = 87;
                            } else if (currentItemType == 11) {
                                item.width = 63;
                                item.height = 67;
                                item.baseWidth = 63;
                                item.baseHeight = 67;
                            } else if (currentItemType == 12) {
                                item.width = 69;
                                item.height = 77;
                                item.baseWidth = 69;
                                item.baseHeight = 77;
                            } else if (currentItemType == 13) {
                                item.width = 50;
                                item.height = 94;
                                item.baseWidth = 50;
                                item.baseHeight = 94;
                            }

                            // 碰撞盒大小（与实际尺寸相同）
                            item.hitWidth = item.width;
                            item.hitHeight = item.height;

                            // 计算道具位置
                            item.posY = road.posY + road.height / 2 + itemOffsetY;
                            item.posX = road.posX + itemOffsetX + i * (item.width + 30) + typeIdx * multiItemSpacing;

                            item.itemType = currentItemType;
                            item.collidable = false;

                            // 类型10的道具仅在未装备武器时添加到列表
                            if (!(currentItemType == 10 && HeroController.equippedWeapon != null)) {
                                items.add(item);
                            }
                        }
                    }
                } else {
                    // 生成单类型道具
                    for (int i = 0; i < itemCount; i++) {
                        Sprite item = new Sprite();
                        item.id = "roaditem_id" + itemType + i + UUID.randomUUID();
                        item.textureName = "gaming_item" + itemType;

                        // 根据道具类型设置尺寸
                        if (itemType == 0) {
                            item.width = 46;
                            item.height = 56;
                            item.baseWidth = 46;
                            item.baseHeight = 56;
                        } else if (itemType == 10) {
                            item.width = 66;
                            item.height = 87;
                            item.baseWidth = 66;
                            item.baseHeight = 87;
                        } else if (itemType == 11) {
                            item.width = 63;
                            item.height = 67;
                            item.baseWidth = 63;
                            item.baseHeight = 67;
                        } else if (itemType == 12) {
                            item.width = 69;
                            item.height = 77;
                            item.baseWidth = 69;
                            item.baseHeight = 77;
                        } else if (itemType == 13) {
                            item.width = 50;
                            item.height = 94;
                            item.baseWidth = 50;
                            item.baseHeight = 94;
                        }

                        // 碰撞盒大小（与实际尺寸相同）
                        item.hitWidth = item.width;
                        item.hitHeight = item.height;

                        // 计算道具位置
                        item.posY = road.posY + road.height / 2 + itemOffsetY;
                        // Same layout as the multi-type rows without the group shift: item i sits
                        // i * (width + 30) right of road.posX + itemOffsetX.
                        item.posX = road.posX + itemOffsetX + i * (item.width + 30);

                        item.itemType = itemType;
                        item.collidable = false;

                        // 类型10的道具仅在未装备武器时添加到列表
                        if (!(itemType == 10 && HeroController.equippedWeapon != null)) {
                            items.add(item);
                        }
                    }
                }
            }

            // 生成障碍物
            if (StageConfig.roads.get(configIndex).hasObstacles) {
                int obstacleType = StageConfig.roads.get(configIndex).obstacleType;
                int obstacleCount = StageConfig.roads.get(configIndex).obstacleCount;
                float obstacleScale = StageConfig.roads.get(configIndex).obstacleScale;
                float obstacleOffsetX = StageConfig.roads.get(configIndex).obstacleOffsetX;
                int obstacleOffsetY = (int) StageConfig.roads.get(configIndex).obstacleOffsetY;
                int obstacleSpacing = (int) StageConfig.roads.get(configIndex).obstacleSpacing;
                int[] multipleObstacleTypes = StageConfig.roads.get(configIndex).obstacleTypes;
                float multiObstacleSpacing = StageConfig.roads.get(configIndex).obstacleGroupSpacing;

                // 生成多类型障碍物
                if (multipleObstacleTypes != null) {
                    // 随机化后的数量沿用到后续类型
                    int adjustedObstacleCount = obstacleCount;
                    for (int typeIdx = 0; typeIdx < multipleObstacleTypes.length; typeIdx++) {
                        int currentObstacleType = multipleObstacleTypes[typeIdx];

                        // 无尽模式下的障碍物随机化
                        if (StageConfig.endless && adjustedObstacleCount == 1) {
                            if (currentObstacleType == 0) {
                                // 一种随机化策略：30%几率替换为类型1
                                if (GameUtils.chance(0.3f)) {
                                    currentObstacleType = 1;
                                }
                            } else if (currentObstacleType == 1) {
                                // 另一种随机化策略：25%几率替换为类型0
                                if (GameUtils.chance(0.25f)) {
                                    currentObstacleType = 0;
                                }
                            } else if (currentObstacleType == 11) {
                                // 特殊随机化策略：50%几率替换为类型10，并生成多个
                                if (GameUtils.chance(0.5f)) {
                                    currentObstacleType = 10;
                                    // Same rounding as the rock type: counts 1 and 4 each have a
                                    // one in six chance, and 2 and 3 one in three.
                                    adjustedObstacleCount = (int) Math.round((Math.random() * 3 + 1));
                                }
                            }
                        }

                        for (int i = 0; i < adjustedObstacleCount; i++) {
                            Sprite obstacle = new Sprite();
                            obstacle.name = "rockobstacle_id" + currentObstacleType + i + UUID.randomUUID();
                            obstacle.textureName = "gaming_zhangai" + currentObstacleType;

                            // 根据障碍物类型设置尺寸和属性
                            if (currentObstacleType == 0) {
                                obstacle.width = 40 * obstacleScale;
                                obstacle.height = 90 * obstacleScale;
                                obstacle.baseWidth = 40 * obstacleScale;
                                obstacle.baseHeight = 90 * obstacleScale;
                                obstacle.hitWidth = obstacle.width - 24 * obstacleScale;
                                obstacle.hitHeight = obstacle.height - 20 * obstacleScale;
                                obstacle.collidable = false;  // 非实心
                            } else if (currentObstacleType == 1) {
                                obstacle.width = 90 * obstacleScale;
                                obstacle.height = 98 * obstacleScale;
                                obstacle.baseWidth = 90 * obstacleScale;
                                obstacle.baseHeight = 98 * obstacleScale;
                                obstacle.hitWidth = obstacle.width - 60 * obstacleScale;
                                obstacle.hitHeight = obstacle.height - 28 * obstacleScale;
                                obstacle.collidable = false;  // 非实心
                            } else if (currentObstacleType == 10) {
                                obstacle.width = 105 * obstacleScale;
                                obstacle.height = 105 * obstacleScale;
                                obstacle.baseWidth = 105 * obstacleScale;
                                obstacle.baseHeight = 105 * obstacleScale;
                                obstacle.hitWidth = obstacle.width - 6 * obstacleScale;
                                obstacle.hitHeight = obstacle.height - 6 * obstacleScale;
                            } else if (currentObstacleType == 11) {
                                obstacle.width = 108 * obstacleScale;
                                obstacle.height = 115 * obstacleScale;
                                obstacle.baseWidth = 108 * obstacleScale;
                                obstacle.baseHeight = 115 * obstacleScale;
                                obstacle.hitWidth = obstacle.width - 6 * obstacleScale;
                                obstacle.hitHeight = obstacle.height - 6 * obstacleScale;
                            } else if (currentObstacleType == 2) {
                                obstacle.width = 70 * obstacleScale;
                                obstacle.height = 101 * obstacleScale;
                                obstacle.baseWidth = 70 * obstacleScale;
                                obstacle.baseHeight = 101 * obstacleScale;
                                obstacle.hitWidth = obstacle.width - 20 * obstacleScale;
                                obstacle.hitHeight = obstacle.height - 40 * obstacleScale;
                                obstacle.collidable = false;  // 非实心
                            }

                            // 计算障碍物位置
                            obstacle.posY = road.posY + road.height / 2 + obstacle.height / 2 - 4.0f + obstacleOffsetY;
                            obstacle.posX = road.posX + obstacleOffsetX + i * (obstacle.width + obstacleSpacing)
                                    + typeIdx * multiObstacleSpacing;

                            obstacle.kind = currentObstacleType;
                            obstacle.scale = obstacleScale;

                            obstacles.add(obstacle);
                        }
                    }
                } else {
                    // 单类型障碍物生成
                    int adjustedObstacleType = obstacleType;
                    int adjustedObstacleCount = obstacleCount;

                    // 无尽模式下的障碍物随机化
                    if (StageConfig.endless && adjustedObstacleCount == 1) {
                        if (adjustedObstacleType == 0) {
                            if (GameUtils.chance(0.3f)) {
                                adjustedObstacleType = 1;
                            }
                        } else if (adjustedObstacleType == 1) {
                            if (GameUtils.chance(0.25f)) {
                                adjustedObstacleType = 0;
                            }
                        } else if (adjustedObstacleType == 11) {
                            if (GameUtils.chance(0.5f)) {
                                adjustedObstacleType = 10;
                                adjustedObstacleCount = (int) Math.round((Math.random() * 3 + 1));
                            }
                        }
                    }

                    for (int i = 0; i < adjustedObstacleCount; i++) {
                        Sprite obstacle = new Sprite();
                        obstacle.name = "roadobstacle_id" + adjustedObstacleType + i + UUID.randomUUID();
                        obstacle.textureName = "gaming_zhangai" + adjustedObstacleType;

                        // 根据障碍物类型设置尺寸和属性
                        if (adjustedObstacleType == 0) {
                            obstacle.width = 40 * obstacleScale;
                            obstacle.height = 90 * obstacleScale;
                            obstacle.baseWidth = 40 * obstacleScale;
                            obstacle.baseHeight = 90 * obstacleScale;
                            obstacle.hitWidth = obstacle.width - 24 * obstacleScale;
                            obstacle.hitHeight = obstacle.height - 20 * obstacleScale;
                            obstacle.collidable = false;
                        } else if (adjustedObstacleType == 1) {
                            obstacle.width = 90 * obstacleScale;
                            obstacle.height = 98 * obstacleScale;
                            obstacle.baseWidth = 90 * obstacleScale;
                            obstacle.baseHeight = 98 * obstacleScale;
                            obstacle.hitWidth = obstacle.width - 60 * obstacleScale;
                            obstacle.hitHeight = obstacle.height - 28 * obstacleScale;
                            obstacle.collidable = false;
                        } else if (adjustedObstacleType == 10) {
                            obstacle.width = 105 * obstacleScale;
                            obstacle.height = 105 * obstacleScale;
                            obstacle.baseWidth = 105 * obstacleScale;
                            obstacle.baseHeight = 105 * obstacleScale;
                            obstacle.hitWidth = obstacle.width - 6 * obstacleScale;
                            obstacle.hitHeight = obstacle.height - 6 * obstacleScale;
                        } else if (adjustedObstacleType == 11) {
                            obstacle.width = 108 * obstacleScale;
                            obstacle.height = 115 * obstacleScale;
                            obstacle.baseWidth = 108 * obstacleScale;
                            obstacle.baseHeight = 115 * obstacleScale;
                            obstacle.hitWidth = obstacle.width - 6 * obstacleScale;
                            obstacle.hitHeight = obstacle.height - 6 * obstacleScale;
                        } else if (adjustedObstacleType == 2) {
                            obstacle.width = 70 * obstacleScale;
                            obstacle.height = 101 * obstacleScale;
                            obstacle.baseWidth = 70 * obstacleScale;
                            obstacle.baseHeight = 101 * obstacleScale;
                            obstacle.hitWidth = obstacle.width - 20 * obstacleScale;
                            obstacle.hitHeight = obstacle.height - 40 * obstacleScale;
                            obstacle.collidable = false;
                        }

                        // 计算障碍物位置
                        obstacle.posY = road.posY + road.height / 2 + obstacle.height / 2 - 4.0f + obstacleOffsetY;
                        obstacle.posX = road.posX + obstacleOffsetX + i * (obstacle.width + obstacleSpacing);

                        obstacle.kind = adjustedObstacleType;
                        obstacle.scale = obstacleScale;

                        obstacles.add(obstacle);
                    }
                }
            }

            // 生成敌人
            if (StageConfig.roads.get(configIndex).hasEnemies) {
                int enemyType = StageConfig.roads.get(configIndex).enemyType;
                int enemySkin = StageConfig.roads.get(configIndex).enemySkin;
                int enemyCount = StageConfig.roads.get(configIndex).enemyCount;
                float enemyScale = StageConfig.roads.get(configIndex).enemyScale;
                int enemyAttackType = StageConfig.roads.get(configIndex).enemyState;
                int enemyArmor = StageConfig.roads.get(configIndex).enemyArmor;
                float enemyOffsetX = StageConfig.roads.get(configIndex).enemyOffsetX;
                float enemyOffsetY = StageConfig.roads.get(configIndex).enemyOffsetY;
                float enemySpacing = StageConfig.roads.get(configIndex).enemySpacing;
                int enemyBonus = StageConfig.roads.get(configIndex).enemyBonus;
                int enemyHealth = StageConfig.roads.get(configIndex).enemyHealth;
                float enemyAttackInterval = StageConfig.roads.get(configIndex).enemyAttackInterval;
                int enemySpawnWeight = StageConfig.roads.get(configIndex).enemySpawnWeight;

                for (int i = 0; i < enemyCount; i++) {
                    int skinIndex = enemySkin;

                    // 无尽模式下的敌人皮肤随机化（仅骷髅类型）
                    if (StageConfig.endless && enemyType == 1) {
                        // Only skeletons get a random skin in endless mode. Rounding random * 11 +
                        // 1 gives skins 1 to 12, with 1 and 12 at one in twenty-two each and the
                        // rest at one in eleven.
                        skinIndex = (int) Math.round((Math.random() * 11 + 1));
                    }

                    // 根据敌人类型创建实体
                    Enemy enemy = null;
                    // Type 1 builds a SkeletonEnemy and type 2 a MummyEnemy, each created with
                    // enemyScale.
                    if (enemyType == 1) {
                        enemy = new SkeletonEnemy(enemyScale);
                    } else if (enemyType == 2) {
                        enemy = new MummyEnemy(enemyScale);
                    }

                    // 设置敌人基本属性
                    enemy.kind = enemyType;
                    enemy.spawnScale = enemyScale;
                    enemy.name = "enemy_id" + enemyType + i + UUID.randomUUID();
                    enemy.attackType = enemyAttackType;
                    enemy.bonus = enemyBonus;
                    enemy.attackInterval = enemyAttackInterval;
                    enemy.health = enemyHealth;
                    enemy.maxHealth = enemyHealth;
                    // attackDamage takes the entry's enemySpawnWeight value, and health and
                    // maxHealth both start at enemyHealth.
                    enemy.attackDamage = enemySpawnWeight;

                    // 设置敌人碰撞尺寸（不同皮肤有不同尺寸）
                    enemy.hitWidth = 200 * enemyScale;
                    enemy.hitHeight = 136 * enemyScale;

                    if (skinIndex == 3 || skinIndex == 4) {
                        enemy.hitWidth = 180 * enemyScale;
                        enemy.hitHeight = 136 * enemyScale;
                    } else if (skinIndex == 2) {
                        enemy.hitWidth = 200 * enemyScale;
                        enemy.hitHeight = 140 * enemyScale;
                    }

                    // 木乃伊类型特殊尺寸
                    if (enemyType == 2) {
                        enemy.hitWidth = 120 * enemyScale;
                        enemy.hitHeight = 155 * enemyScale;
                    }

                    // 设置敌人物理属性
                    enemy.width = enemy.hitWidth;
                    enemy.velocityX = 0;       // 初始速度
                    enemy.offsetY = enemy.hitHeight / 2.0f;
                    enemy.posX = road.posX + enemyOffsetX + i * enemySpacing;
                    // posY is the road top lowered by 4 plus enemyOffsetY, with no height term;
                    // baseX and baseY keep this spawn point.
                    enemy.posY = road.posY + road.height / 2 - 4.0f + enemyOffsetY;

                    // 记录初始位置
                    enemy.baseX = enemy.posX;
                    enemy.baseY = enemy.posY;

                    // 重置骷髅的皮肤状态
                    if (enemyType == 1) {
                        enemy.skin.setBonesToSetupPose();
                    }

                    enemy.armor = enemyArmor;
                    enemy.typeName = "skin" + skinIndex;
                    enemy.skin.setSkin(enemy.typeName);
                    enemy.skin.setSlotsToSetupPose();

                    // 设置敌人初始动画
                    if (enemyType == 1) {
                        if (enemyAttackType == 1) {
                            enemy.animation.setAnimation(0, "breath", true);
                            enemy.animation.setTimeScale(1.0f);
                        } else if (enemyAttackType == 2) {
                            enemy.animation.setAnimation(0, "walk", true);
                            enemy.animation.setTimeScale(1.0f);
                        } else if (enemyAttackType == 3) {
                            enemy.animation.setAnimation(0, "weapon_attack", true);
                            enemy.animation.setTimeScale(1.0f);
                        }
                    } else if (enemyType == 2) {
                        if (enemyAttackType == 1) {
                            enemy.animation.setAnimation(0, "jump", true);
                            enemy.animation.setTimeScale(0.9f);
                        } else if (enemyAttackType == 2) {
                            enemy.animation.setAnimation(0, "jump", true);
                            enemy.animation.setTimeScale(0.9f);
                        } else if (enemyAttackType == 3) {
                            enemy.animation.setAnimation(0, "atk", true);
                            enemy.animation.setTimeScale(0.90f);
                        }
                    }

                    // 无尽模式下的敌人放置逻辑
                    if (StageConfig.endless) {
                        GameUtils.strengthenForEndless((int) progress, enemy);
                    }

                    enemies.add(enemy);
                }
            }

            // 更新配置索引
            configIndex = configIndex + 1;

            // 防止索引溢出
            if (configIndex > 2147483646) {
                configIndex = 0;
            }

            // 接近关卡结束检测
            if (!StageConfig.endless &&
                    (StageConfig.roads.size() - configIndex) == 7) {
                // Only an exact match sets the flag. With 20 entries it is set after the entry at
                // index 12 is spawned, when configIndex becomes 13 and 7 remain.
                nearStageEnd = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新所有跑道相关精灵
     * @param progress 当前关卡进度
     */
    public final void update(float progress) {
        // This value is kept for strengthenForEndless during later spawns.
        this.progress = progress;

        // Spawning, trimming and visibility share one try, and nothing in it runs while roads is
        // empty. The falling-item animation after it runs on every call, even if this part throws.
        try {
            // 路面更新逻辑
            if (roads.size() > 0) {
                // 生成新路面（当最后一段路面进入屏幕时）
                if (roads.size() > 1 &&
                        roads.get(roads.size() - 1).screenX <= SceneManager.getInstance().getWidth()) {
                    // Spawns when the newest road's screenX has reached the right edge of the
                    // scene, with at most one normal spawn per call. Once finished is set,
                    // spawnSegment adds nothing, but the batches are still reset.
                    spawnSegment();

                    // 关卡循环时额外生成路面
                    if (stageLooped) {
                        // stageLooped stays true until consumeStageLooped is called, so every
                        // spawn trigger until then adds five segments, not just the one right
                        // after the wrap.
                        spawnSegment();
                        spawnSegment();
                        spawnSegment();
                        spawnSegment();
                    }

                    // 更新所有批次的精灵列表
                    roadBatch.setSprites(roads);
                    // All five batches get their lists again because the spawn may have added to
                    // any of them.
                    rockBatch.setSprites(rocks);
                    itemBatch.setSprites(items);
                    obstacleBatch.setSprites(obstacles);
                    enemyBatch.setSprites(enemies);
                }

                // 移除离开屏幕的路面
                if (roads.size() >= 8 && roads.get(1).screenX < 0) {
                    // Trimming keeps at least 8 roads and drops the oldest only once the second
                    // one has moved left of the screen. At most one road goes per call.
                    roads.remove(0);
                    roadBatch.setSprites(roads);
                }

                // 更新路面可见性
                for (Sprite road : roads) {
                    // A sprite is on screen when its box (screenX and screenY plus or minus
                    // halfWidth and halfHeight) overlaps the rectangle from 0 to the scene width
                    // and height; touching an edge counts as on screen.
                    if (!(road.screenX + road.halfWidth < 0F) &&
                            !(road.screenX - road.halfWidth > SceneManager.getInstance().getWidth())) {
                        if (!(road.screenY + road.halfHeight < 0F) &&
                                !(road.screenY - road.halfHeight > SceneManager.getInstance().getHeight())) {
                            road.onScreen = true;
                        } else {
                            road.onScreen = false;
                        }
                    } else {
                        road.onScreen = false;
                    }
                }

                // 岩石管理
                if (rocks.size() >= 30 && rocks.get(1).screenX < 0) {
                    // Rocks use the same front trimming as roads, with a floor of 30; items use
                    // 10, obstacles 12 and enemies 2.
                    rocks.remove(0);
                    rockBatch.setSprites(rocks);
                }

                // 更新岩石可见性
                for (Sprite rock : rocks) {
                    if (!(rock.screenX + rock.halfWidth < 0F) &&
                            !(rock.screenX - rock.halfWidth > SceneManager.getInstance().getWidth())) {
                        if (!(rock.screenY + rock.halfHeight < 0F) &&
                                !(rock.screenY - rock.halfHeight > SceneManager.getInstance().getHeight())) {
                            rock.onScreen = true;
                        } else {
                            rock.onScreen = false;
                        }
                    } else {
                        rock.onScreen = false;
                    }
                }

                // 道具管理
                if (items.size() >= 10 && items.get(1).screenX < 0) {
                    items.remove(0);
                    itemBatch.setSprites(items);
                }

                // 更新道具状态（旋转和可见性）
                for (Sprite item : items) {
                    // 旋转逻辑（仅特定类型道具）
                    if (item.itemType == 10 || item.itemType == 12 || item.itemType == 13) {
                        // Types 10, 12 and 13 spin by 3 plus spinSpeed degrees per call and snap
                        // back to 0 at 360, dropping any excess: 357 + 3 reaches 360 and becomes
                        // 0.
                        item.rotation += 3 + item.spinSpeed;
                        if (item.rotation >= 360.0f) {
                            item.rotation = 0.0f;
                        }
                    }

                    // 可见性检测
                    if (!(item.screenX + item.halfWidth < 0F) &&
                            !(item.screenX - item.halfWidth > SceneManager.getInstance().getWidth())) {
                        if (!(item.screenY + item.halfHeight < 0F) &&
                                !(item.screenY - item.halfHeight > SceneManager.getInstance().getHeight())) {
                            item.onScreen = true;
                        } else {
                            item.onScreen = false;
                        }
                    } else {
                        item.onScreen = false;
                    }
                }

                // 障碍物管理
                if (obstacles.size() >= 12 && obstacles.get(1).screenX < 0) {
                    obstacles.remove(0);
                    obstacleBatch.setSprites(obstacles);
                }

                // 更新障碍物可见性
                for (Sprite obstacle : obstacles) {
                    if (!(obstacle.screenX + obstacle.halfWidth < 0F) &&
                            !(obstacle.screenX - obstacle.halfWidth > SceneManager.getInstance().getWidth())) {
                        if (!(obstacle.screenY + obstacle.halfHeight < 0F) &&
                                !(obstacle.screenY - obstacle.halfHeight > SceneManager.getInstance().getHeight())) {
                            obstacle.onScreen = true;
                        } else {
                            obstacle.onScreen = false;
                        }
                    } else {
                        obstacle.onScreen = false;
                    }
                }

                // 敌人管理
                if (enemies.size() >= 2 && enemies.get(1).screenX < 0) {
                    enemies.remove(0);
                    enemyBatch.setSprites(enemies);
                }

                // 更新敌人可见性
                for (Sprite enemy : enemies) {
                    // Enemies are checked only horizontally, so their vertical position never
                    // clears onScreen.
                    if (!(enemy.screenX + enemy.halfWidth < 0F) &&
                            !(enemy.screenX - enemy.halfWidth > SceneManager.getInstance().getWidth())) {
                        enemy.onScreen = true;
                    } else {
                        enemy.onScreen = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 道具掉落动画更新
        for (Sprite item : items) {
            // Triggered items run a short fly-off. Each call lowers fallVelocity by 0.8 and moves
            // posY by 13 plus it, so the steps are 12.2, 11.4, 10.6 and so on, turning negative at
            // the 17th call. Alpha drops by 0.05 on each call.
            if (item.triggered) {
                // 特殊道具类型旋转更快
                if (item.itemType == 10 || item.itemType == 12 || item.itemType == 13) {
                    // Setting spinSpeed to 22 makes the rotation step above add 25 degrees per
                    // call for these types.
                    item.spinSpeed = 22;
                }

                // 更新位置
                item.fallVelocity -= 0.8F;
                item.posY += 13 + item.fallVelocity;

                // 更新透明度
                item.alpha -= 0.05F;

                // 更新尺寸（逐渐变小）
                item.width -= 1;
                // Width loses 1 per call but never drops below baseWidth minus 5, and height is
                // recomputed from the base ratio so the item keeps its proportions.
                if (item.width <= item.baseWidth - 5) {
                    item.width = item.baseWidth - 5;
                }

                // 保持宽高比
                item.height = item.baseHeight / item.baseWidth * item.width;

                // 动画结束条件
                if (item.alpha <= 0) {
                    // Ends the effect once alpha reaches 0, which takes about 20 calls from an
                    // alpha of 1. The item stays in the list, fully transparent, until trimming
                    // removes it.
                    item.alpha = 0;
                    item.fallVelocity = 0;
                    item.triggered = false;
                    item.bouncing = false;
                }
            }
        }
    }

    /**
     * 判断跑道生成是否已完成
     * @return 完成状态
     */
    public final boolean isFinished() {
        // This becomes true only outside endless mode, once every config entry has been used.
        return finished;
    }

    /**
     * 消费关卡循环标志（读取后重置）
     * @return 是否循环
     */
    public final boolean consumeStageLooped() {
        // Read and clear: the first call after a stage wrap returns true, and later calls return
        // false until the next wrap.
        boolean looped = stageLooped;
        stageLooped = false;
        return looped;
    }

    /**
     * 消费接近关卡结束标志（读取后重置）
     * @return 是否接近关卡结束
     */
    public final boolean consumeNearStageEnd() {
        // Read and clear, like consumeStageLooped: true only once after the spawn that left seven
        // entries.
        boolean nearEnd = nearStageEnd;
        nearStageEnd = false;
        return nearEnd;
    }

    /**
     * 将所有批次注册到场景管理器
     */
    public final void registerBatches() {
        // Each batch is added only if the SceneManager does not already hold it, so repeated calls
        // add nothing twice. The constructor does not call this method.
        try {
            if (!SceneManager.getInstance().contains(roadBatch)) {
                SceneManager.getInstance().add(roadBatch);
            }

            if (!SceneManager.getInstance().contains(rockBatch)) {
                SceneManager.getInstance().add(rockBatch);
            }

            if (!SceneManager.getInstance().contains(obstacleBatch)) {
                SceneManager.getInstance().add(obstacleBatch);
            }

            if (!SceneManager.getInstance().contains(itemBatch)) {
                SceneManager.getInstance().add(itemBatch);
            }

            if (!SceneManager.getInstance().contains(enemyBatch)) {
                SceneManager.getInstance().add(enemyBatch);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Getter方法
    public final ArrayList<Sprite> getRoads() {
        // The getters return the live lists, the same objects the batches draw and update trims,
        // so any change made through them takes effect immediately.
        return roads;
    }

    public final ArrayList<Sprite> getRocks() {
        return rocks;
    }

    public final ArrayList<Sprite> getItems() {
        return items;
    }

    public final ArrayList<Sprite> getEnemies() {
        return enemies;
    }

    public final ArrayList<Sprite> getObstacles() {
        return obstacles;
    }
}
