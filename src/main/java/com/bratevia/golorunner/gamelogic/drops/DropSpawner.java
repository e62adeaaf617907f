/*
 * Builds loot descriptions as DropSpec lists, turns them into sprites, and animates those sprites
 * until they settle and are collected. The static create methods roll which items drop and how
 * many: a fixed starter set, a random set, or a set scaled by the killed enemy's stats, the
 * player's health and the stage mode. spawnDrops turns each unit of a spec's count into a Sprite
 * in the shared drops list, and updateDrops moves those sprites along, first flying out and
 * landing, then rising and fading once triggered. Three static counters are shared by every
 * instance and call and change the health, special and endless equipment odds. register puts the
 * drop layer into the scene only if it is not there yet.
 */
package com.bratevia.golorunner.gamelogic.drops;

import com.badlogic.gdx.Gdx;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.exception.GameException;
import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.golorunner.gamelogic.enemy.Enemy;
import com.bratevia.golorunner.gamelogic.progress.GameplayScreen;
import com.bratevia.golorunner.gamelogic.stageconfig.StageConfig;
import com.bratevia.golorunner.util.ActorView;
import com.bratevia.golorunner.util.GameUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public final class DropSpawner {
   /**
    * Scene layer that draws the drops list; it is handed the list again whenever sprites are added
    * or removed.
    */
   private ActorView dropLayout = null;
   /**
    * Live list of every spawned drop sprite: in flight, resting, or fading after collection.
    */
   private ArrayList<Sprite> drops = null;
   /**
    * Raised once per createDropsForPlayer call and reset to zero whenever either roll method adds
    * a type 2 drop; being static, it carries across instances.
    */
   private static int killsSinceHealthDrop = 0;
   /**
    * Raised once per createDropsForPlayer call and reset whenever a type 6 drop is added.
    */
   private static int killsSinceSpecialDrop = 0;
   /**
    * Multiplier on the endless equipment chances; starts at 1, grows by one after each endless
    * roll and is cut down when equipment drops.
    */
   private static int rareStreak = 1;

   /**
    * Creates the layer bound to the live list and loads the texture regions that spawnDrops looks
    * up by type.
    */
   public DropSpawner() {
      this.dropLayout = new ActorView();
      this.drops = new ArrayList();
      this.dropLayout.setSprites(this.drops);

      try {
         // spawnDrops names a type 5 region by appending variant.Rak, so only values 0 to 3 have a
         // region loaded here.
         AssetManager.getInstance().loadRegion("gaming", "drop0");
         AssetManager.getInstance().loadRegion("gaming", "drop1");
         AssetManager.getInstance().loadRegion("gaming", "drop2");
         AssetManager.getInstance().loadRegion("gaming", "drop3");
         AssetManager.getInstance().loadRegion("gaming", "drop4");
         AssetManager.getInstance().loadRegion("gaming", "drop6");
         AssetManager.getInstance().loadRegion("gaming", "drop5-0");
         AssetManager.getInstance().loadRegion("gaming", "drop5-1");
         AssetManager.getInstance().loadRegion("gaming", "drop5-2");
         AssetManager.getInstance().loadRegion("gaming", "drop5-3");
      } catch (GameException e) {
         // A failed load is only printed; construction goes on with whatever regions did load.
         e.printStackTrace();
      }

      // Only killsSinceHealthDrop is reset; killsSinceSpecialDrop and rareStreak keep their values
      // from earlier instances.
      killsSinceHealthDrop = 0;
   }

   /**
    * Starter loot: the createBasicDrops set plus one tier 1 equipment piece at scale 0.6, placed
    * at z itself rather than 12 lower like the kill drops.
    */
   public static ArrayList<DropSpec> createInitialDrops(float x, float y, float z) {
      ArrayList drops = createBasicDrops(x, y, z);
      DropSpec equipmentDrop = new DropSpec();
      equipmentDrop.id = "drops_" + UUID.randomUUID();
      equipmentDrop.type = 5;
      equipmentDrop.scale = 0.6F;
      equipmentDrop.count = 1;
      equipmentDrop.x = x;
      equipmentDrop.y = y;
      equipmentDrop.z = z;
      equipmentDrop.variant = GameUtils.rollEquipment(HeroController.roleIndex, 1);
      drops.add(equipmentDrop);
      return drops;
   }

   /**
    * Random loot with fixed odds, independent of any enemy; boost lowers the early-exit roll from
    * 0.6 to 0.3.
    */
   public static ArrayList<DropSpec> createRandomDrops(float x, float y, float z, boolean boost) {
      ArrayList drops = new ArrayList();
      // Nothing drops when the roll succeeds.
      if (boost) {
         if (GameUtils.chance(0.3F)) {
            return drops;
         }
      } else if (GameUtils.chance(0.6F)) {
         return drops;
      }

      DropSpec coinDrop = new DropSpec();
      coinDrop.id = "drops_" + UUID.randomUUID();
      coinDrop.type = 0;
      coinDrop.scale = 0.35F;
      // Rounding random*3 gives 0 to 3, with 0 and 3 half as likely as 1 and 2; a count of 0
      // leaves the coin out.
      coinDrop.count = (int)Math.round(Math.random() * 3.0D);
      coinDrop.x = x;
      coinDrop.y = y;
      coinDrop.z = z;
      if (coinDrop.count > 0) {
         drops.add(coinDrop);
      }

      DropSpec crystalDrop = new DropSpec();
      crystalDrop.id = "drops_" + UUID.randomUUID();
      crystalDrop.type = 1;
      crystalDrop.scale = 0.87F;
      // Rounds to 0 or 1, so a crystal comes about half the time.
      crystalDrop.count = (int)Math.round(Math.random() * 1.0D);
      crystalDrop.x = x;
      crystalDrop.y = y;
      crystalDrop.z = z;
      if (crystalDrop.count > 0) {
         drops.add(crystalDrop);
      }

      if (GameUtils.chance(0.1F)) {
         DropSpec pearlDrop = new DropSpec();
         pearlDrop.id = "drops_" + UUID.randomUUID();
         pearlDrop.type = 4;
         pearlDrop.scale = 0.6F;
         // Gives 0, 1 or 2; the count check below drops the spec when it is 0, even after the 0.1
         // roll passed.
         pearlDrop.count = (int)Math.round(Math.random() * 2.0D);
         pearlDrop.x = x;
         pearlDrop.y = y;
         pearlDrop.z = z;
         if (pearlDrop.count > 0) {
            drops.add(pearlDrop);
         }
      }

      if (GameUtils.chance(0.1F)) {
         DropSpec coreDrop = new DropSpec();
         coreDrop.id = "drops_" + UUID.randomUUID();
         coreDrop.type = 3;
         coreDrop.scale = 0.6F;
         coreDrop.count = (int)Math.round(Math.random() * 2.0D);
         coreDrop.x = x;
         coreDrop.y = y;
         coreDrop.z = z;
         if (coreDrop.count > 0) {
            drops.add(coreDrop);
         }
      }

      if (GameUtils.chance(0.1F)) {
         // Resets killsSinceHealthDrop just as a type 2 drop from createDropsForPlayer does.
         killsSinceHealthDrop = 0;
         DropSpec healthDrop = new DropSpec();
         healthDrop.id = "drops_" + UUID.randomUUID();
         healthDrop.type = 2;
         healthDrop.scale = 0.6F;
         healthDrop.count = 1;
         healthDrop.x = x;
         healthDrop.y = y;
         healthDrop.z = z;
         drops.add(healthDrop);
      }

      // Special drops are never rolled here on the first stage.
      if (GameplayScreen.currentStage != StageConfig.FIRST_STAGE && GameUtils.chance(0.075F)) {
         killsSinceSpecialDrop = 0;
         DropSpec specialDrop = new DropSpec();
         specialDrop.id = "drops_" + UUID.randomUUID();
         specialDrop.type = 6;
         specialDrop.scale = 0.556F;
         specialDrop.count = 1;
         specialDrop.x = x;
         specialDrop.y = y;
         specialDrop.z = z;
         drops.add(specialDrop);
      }

      return drops;
   }

   /**
    * Kill loot scaled by the enemy; playerHealth is compared with 0.8 and 0.6, so it reads as a
    * fraction of full health. Both counters go up before any roll, so the counter terms further
    * down already include this kill.
    */
   public static ArrayList<DropSpec> createDropsForPlayer(float playerHealth, Enemy enemy, float x, float y, float z) {
      ArrayList drops = new ArrayList();
      ++killsSinceHealthDrop;
      ++killsSinceSpecialDrop;
      if (enemy.maxHealth < 100) {
         DropSpec coinDrop = new DropSpec();
         coinDrop.id = "drops_" + UUID.randomUUID();
         coinDrop.type = 0;
         coinDrop.scale = 0.35F;
         // Light enemies, with max health below 100, always give 1 to 3 coins and never crystals.
         coinDrop.count = (int)Math.round(Math.random() * 2.0D) + 1;
         coinDrop.x = x;
         coinDrop.y = y;
         coinDrop.z = z;
         drops.add(coinDrop);
      } else {
         DropSpec crystalDrop = new DropSpec();
         crystalDrop.id = "drops_" + UUID.randomUUID();
         crystalDrop.type = 1;
         crystalDrop.scale = 0.87F;
         // Max health is at least 100 here, so the base count is at least 2. 160 gives ceil(2.13)
         // = 3, and any max health above 225 hits the cap of 4.
         crystalDrop.count = (int)Math.ceil((double)(enemy.maxHealth / 75.0F));
         if (crystalDrop.count >= 4) {
            crystalDrop.count = 4;
         }

         // Difficulty 3 adds 1 to 3 crystals and difficulty 4 adds 2 to 5, on top of the capped
         // base. For example, max health 300 gives the cap of 4, and difficulty 4 with a roll of 2
         // adds 4, for 8.
         int difficulty = GameUtils.getDifficulty(enemy);
         if (difficulty == 3) {
            crystalDrop.count += (int)Math.round(Math.random() * 2.0D) + 1;
         } else if (difficulty == 4) {
            crystalDrop.count += (int)Math.round(Math.random() * 3.0D) + 2;
         }

         // Kind 2 enemies lose 0 or 1 crystal, floored at zero. A spec with count 0 is still
         // added, but spawnDrops makes no sprites for it.
         if (enemy.kind == 2) {
            crystalDrop.count -= (int)Math.round(Math.random() * 1.0D);
            if (crystalDrop.count <= 0) {
               crystalDrop.count = 0;
            }
         }

         crystalDrop.x = x;
         crystalDrop.y = y;
         crystalDrop.z = z;
         drops.add(crystalDrop);
      }

      // Example: attack interval 1, armor 80, attack damage 40 and max health 120 give 0.08 + 0.1 +
      // 0.1 + 0.1 = 0.38. An interval of zero makes the first term infinite, which the clamp turns into 1.
      float dropRate = 0.08F / enemy.attackInterval;
      dropRate += (float)enemy.armor / 800.0F;
      dropRate += (float)enemy.attackDamage / 400.0F;
      dropRate += (float)enemy.maxHealth / 1200.0F;
      if (dropRate >= 1.0F) {
         dropRate = 1.0F;
      }

      if (GameUtils.chance(dropRate)) {
         DropSpec pearlDrop = new DropSpec();
         pearlDrop.id = "drops_" + UUID.randomUUID();
         pearlDrop.type = 4;
         pearlDrop.scale = 0.6F;
         // With attack damage 40 and max health 120, this is 200 / 100 = 2, which is also the cap.
         pearlDrop.count = (int)Math.ceil((double)((enemy.attackDamage * 2 + enemy.maxHealth) / 100));
         if (pearlDrop.count >= 2) {
            pearlDrop.count = 2;
         }

         // Difficulty 3 adds 1 or 2 pearls, difficulty 4 adds 2 or 3, and kind 2 adds up to 2
         // more.
         int difficulty = GameUtils.getDifficulty(enemy);
         if (difficulty == 3) {
            pearlDrop.count += (int)Math.round(Math.random() * 1.0D) + 1;
         } else if (difficulty == 4) {
            pearlDrop.count += (int)Math.round(Math.random() * 1.0D) + 2;
         }

         if (enemy.kind == 2) {
            pearlDrop.count += (int)Math.round(Math.random() * 2.0D);
         }

         pearlDrop.x = x;
         pearlDrop.y = y;
         pearlDrop.z = z;
         drops.add(pearlDrop);
      }

      // Same shape as the pearl rate with larger weights. The example enemy above gives 0.1 + 0.16
      // + 0.133 + 0.12, about 0.51.
      dropRate = 0.1F / enemy.attackInterval;
      dropRate += (float)enemy.armor / 500.0F;
      dropRate += (float)enemy.attackDamage / 300.0F;
      dropRate += (float)enemy.maxHealth / 1000.0F;
      if (dropRate >= 1.0F) {
         dropRate = 1.0F;
      }

      if (GameUtils.chance(dropRate)) {
         DropSpec coreDrop = new DropSpec();
         coreDrop.id = "drops_" + UUID.randomUUID();
         coreDrop.type = 3;
         coreDrop.scale = 0.6F;
         // Same base count as pearls but capped at 3. Difficulty 3 adds 0 or 1, difficulty 4 adds
         // 1 or 2, and kind 2 adds 0 or 1.
         coreDrop.count = (int)Math.ceil((double)((enemy.attackDamage * 2 + enemy.maxHealth) / 100));
         if (coreDrop.count >= 3) {
            coreDrop.count = 3;
         }

         int difficulty = GameUtils.getDifficulty(enemy);
         if (difficulty == 3) {
            coreDrop.count += (int)Math.round(Math.random() * 1.0D) + 0;
         } else if (difficulty == 4) {
            coreDrop.count += (int)Math.round(Math.random() * 1.0D) + 1;
         }

         if (enemy.kind == 2) {
            coreDrop.count += (int)Math.round(Math.random() * 1.0D);
         }

         coreDrop.x = x;
         coreDrop.y = y;
         coreDrop.z = z;
         drops.add(coreDrop);
      }

      float rareChance;
      // Health drops are only rolled below 0.8 health. At 0.5 the health term is 0.5 / 4 = 0.125.
      // killsSinceHealthDrop is an int, so its term adds 0 below 100 kills and at least 1 from
      // then on, which clamps the chance to 1.
      if (playerHealth < 0.8F) {
         rareChance = (1.0F - playerHealth) / 4.0F;
         rareChance += (float)(enemy.attackDamage / 400);
         rareChance += (float)(enemy.maxHealth / 1200);
         rareChance += (float)(killsSinceHealthDrop / 100);
         if (rareChance >= 1.0F) {
            rareChance = 1.0F;
         }

         if (GameUtils.chance(rareChance)) {
            // createRandomDrops resets killsSinceHealthDrop too.
            killsSinceHealthDrop = 0;
            DropSpec healthDrop = new DropSpec();
            healthDrop.id = "drops_" + UUID.randomUUID();
            healthDrop.type = 2;
            healthDrop.scale = 0.6F;
            healthDrop.count = 1;
            healthDrop.x = x;
            healthDrop.y = y;
            healthDrop.z = z;
            drops.add(healthDrop);
         }
      }

      // Special drops need health below 0.6 and use smaller weights. At 0.5 the health term is 0.5
      // / 9, about 0.056. Both the health roll and the special roll can pass on the same kill.
      if (playerHealth < 0.6F) {
         rareChance = (1.0F - playerHealth) / 9.0F;
         rareChance += (float)(enemy.attackDamage / 300);
         rareChance += (float)(enemy.maxHealth / 800);
         rareChance += (float)(killsSinceSpecialDrop / 100);
         if (rareChance >= 1.0F) {
            rareChance = 1.0F;
         }

         if (GameUtils.chance(rareChance)) {
            killsSinceSpecialDrop = 0;
            DropSpec specialDrop = new DropSpec();
            specialDrop.id = "drops_" + UUID.randomUUID();
            specialDrop.type = 6;
            specialDrop.scale = 0.556F;
            specialDrop.count = 1;
            specialDrop.x = x;
            specialDrop.y = y;
            specialDrop.z = z;
            drops.add(specialDrop);
         }
      }

      float tier0Chance;
      float tier1Chance;
      float tier2Chance;
      float tier3Chance;
      if (StageConfig.endless) {
         // Kill count adds the same flat bonus to every tier; 1000 kills add 0.2.
         float luckBonus = (float)GameplayScreen.killCount / 5000.0F;
         int difficulty = GameUtils.getDifficulty(enemy);
         if (difficulty >= 0) {
            // Each base chance is 2^(difficulty-1) / N. At difficulty 2 this gives tier 0 = 0.005,
            // tier 1 = 0.01, tier 2 of about 0.0033 and tier 3 = 0.001, and tier 3 is then zeroed.
            // A negative difficulty skips equipment entirely and leaves rareStreak unchanged.
            tier0Chance = (float)(1.0D / (400.0D / Math.pow(2.0D, (double)(difficulty - 1))));
            tier1Chance = (float)(1.0D / (200.0D / Math.pow(2.0D, (double)(difficulty - 1))));
            tier2Chance = (float)(1.0D / (600.0D / Math.pow(2.0D, (double)(difficulty - 1))));
            tier3Chance = (float)(1.0D / (2000.0D / Math.pow(2.0D, (double)(difficulty - 1))));
            // The chances grow with every kill since the last equipment drop.
            tier0Chance = tier0Chance * (float)rareStreak + luckBonus;
            tier1Chance = tier1Chance * (float)rareStreak + luckBonus;
            tier2Chance = tier2Chance * (float)rareStreak + luckBonus;
            tier3Chance = tier3Chance * (float)rareStreak + luckBonus;
            if (difficulty == 0) {
               tier2Chance = 0.0F;
               tier3Chance = 0.0F;
            }

            if (difficulty == 1) {
               tier2Chance = 0.0F;
               tier3Chance = 0.0F;
            }

            if (difficulty == 2) {
               tier3Chance = 0.0F;
            }

            // Tiers are tried from highest to lowest, and the first roll that passes ends the
            // chain, so one kill gives at most one equipment piece.
            if (GameUtils.chance(tier3Chance)) {
               rareStreak = 0;
               DropSpec equipDrop = new DropSpec();
               equipDrop.id = "drops_" + UUID.randomUUID();
               equipDrop.type = 5;
               equipDrop.scale = 0.53F;
               equipDrop.count = 1;
               equipDrop.x = x;
               equipDrop.y = y;
               // updateDrops settles a sprite at its spec's z, so equipment lands 12 units below
               // the other drops from the same kill.
               equipDrop.z = z - 12.0F;
               equipDrop.variant = GameUtils.rollEquipment(HeroController.roleIndex, 3);
               drops.add(equipDrop);
            } else if (GameUtils.chance(tier2Chance)) {
               // Lower tiers keep part of the streak, truncated to an int. A streak of 10 becomes
               // 2 after tier 2 and 3 after tier 1, and the increment below then adds one.
               rareStreak = (int)((float)rareStreak * 0.2F);
               DropSpec equipDrop = new DropSpec();
               equipDrop.id = "drops_" + UUID.randomUUID();
               equipDrop.type = 5;
               equipDrop.scale = 0.53F;
               equipDrop.count = 1;
               equipDrop.x = x;
               equipDrop.y = y;
               equipDrop.z = z - 12.0F;
               equipDrop.variant = GameUtils.rollEquipment(HeroController.roleIndex, 2);
               drops.add(equipDrop);
            } else if (GameUtils.chance(tier1Chance)) {
               rareStreak = (int)((float)rareStreak * 0.3F);
               DropSpec equipDrop = new DropSpec();
               equipDrop.id = "drops_" + UUID.randomUUID();
               equipDrop.type = 5;
               equipDrop.scale = 0.53F;
               equipDrop.count = 1;
               equipDrop.x = x;
               equipDrop.y = y;
               equipDrop.z = z - 12.0F;
               equipDrop.variant = GameUtils.rollEquipment(HeroController.roleIndex, 1);
               drops.add(equipDrop);
            } else if (GameUtils.chance(tier0Chance)) {
               rareStreak = (int)((float)rareStreak * 0.4F);
               DropSpec equipDrop = new DropSpec();
               equipDrop.id = "drops_" + UUID.randomUUID();
               equipDrop.type = 5;
               equipDrop.scale = 0.53F;
               equipDrop.count = 1;
               equipDrop.x = x;
               equipDrop.y = y;
               equipDrop.z = z - 12.0F;
               equipDrop.variant = GameUtils.rollEquipment(HeroController.roleIndex, 0);
               drops.add(equipDrop);
            }

            // Runs after every endless roll, including one that just dropped equipment, so a tier
            // 3 drop leaves the streak at 1.
            ++rareStreak;
         }
      } else {
         // Without StageConfig.endless, only difficulty 3 and 4 can drop equipment, at fixed
         // chances with no streak. Difficulty 3 gives 0.01 for tier 2 and 0.02 for tier 1.
         // Difficulty 4 gives 0.01, 0.02 and 0.16 for tiers 3, 2 and 1.
         int difficulty = GameUtils.getDifficulty(enemy);
         if (difficulty == 3) {
            // dropRate and rareChance are reused here as the tier 1 and tier 2 chances.
            dropRate = (float)(1.0D / (200.0D / Math.pow(2.0D, (double)(difficulty - 1))));
            rareChance = (float)(1.0D / (400.0D / Math.pow(2.0D, (double)(difficulty - 1))));
            if (GameUtils.chance(rareChance)) {
               DropSpec equipDrop = new DropSpec();
               equipDrop.id = "drops_" + UUID.randomUUID();
               equipDrop.type = 5;
               equipDrop.scale = 0.53F;
               equipDrop.count = 1;
               equipDrop.x = x;
               equipDrop.y = y;
               equipDrop.z = z - 12.0F;
               equipDrop.variant = GameUtils.rollEquipment(HeroController.roleIndex, 2);
               drops.add(equipDrop);
            } else if (GameUtils.chance(dropRate)) {
               DropSpec equipDrop = new DropSpec();
               equipDrop.id = "drops_" + UUID.randomUUID();
               equipDrop.type = 5;
               equipDrop.scale = 0.53F;
               equipDrop.count = 1;
               equipDrop.x = x;
               equipDrop.y = y;
               equipDrop.z = z - 12.0F;
               equipDrop.variant = GameUtils.rollEquipment(HeroController.roleIndex, 1);
               drops.add(equipDrop);
            }
         } else if (difficulty == 4) {
            tier1Chance = (float)(1.0D / (50.0D / Math.pow(2.0D, (double)(difficulty - 1))));
            tier2Chance = (float)(1.0D / (400.0D / Math.pow(2.0D, (double)(difficulty - 1))));
            tier3Chance = (float)(1.0D / (800.0D / Math.pow(2.0D, (double)(difficulty - 1))));
            if (GameUtils.chance(tier3Chance)) {
               DropSpec equipDrop = new DropSpec();
               equipDrop.id = "drops_" + UUID.randomUUID();
               equipDrop.type = 5;
               equipDrop.scale = 0.53F;
               equipDrop.count = 1;
               equipDrop.x = x;
               equipDrop.y = y;
               equipDrop.z = z - 12.0F;
               equipDrop.variant = GameUtils.rollEquipment(HeroController.roleIndex, 3);
               drops.add(equipDrop);
            } else if (GameUtils.chance(tier2Chance)) {
               DropSpec equipDrop = new DropSpec();
               equipDrop.id = "drops_" + UUID.randomUUID();
               equipDrop.type = 5;
               equipDrop.scale = 0.53F;
               equipDrop.count = 1;
               equipDrop.x = x;
               equipDrop.y = y;
               equipDrop.z = z - 12.0F;
               equipDrop.variant = GameUtils.rollEquipment(HeroController.roleIndex, 2);
               drops.add(equipDrop);
            } else if (GameUtils.chance(tier1Chance)) {
               DropSpec equipDrop = new DropSpec();
               equipDrop.id = "drops_" + UUID.randomUUID();
               equipDrop.type = 5;
               equipDrop.scale = 0.53F;
               equipDrop.count = 1;
               equipDrop.x = x;
               equipDrop.y = y;
               equipDrop.z = z - 12.0F;
               equipDrop.variant = GameUtils.rollEquipment(HeroController.roleIndex, 1);
               drops.add(equipDrop);
            }
         }
      }

      return drops;
   }

   /**
    * Fixed-shape loot: 2 to 4 crystals always, then 2 or 3 pearls and 1 to 4 cores, each behind a
    * separate 0.9 roll. The minimum counts are above zero, so the count checks always pass.
    */
   public static ArrayList<DropSpec> createBasicDrops(float x, float y, float z) {
      ArrayList drops = new ArrayList();
      DropSpec crystalDrop = new DropSpec();
      crystalDrop.id = "drops_" + UUID.randomUUID();
      crystalDrop.type = 1;
      crystalDrop.scale = 0.87F;
      crystalDrop.count = (int)Math.round(Math.random() * 2.0D + 2.0D);
      crystalDrop.x = x;
      crystalDrop.y = y;
      crystalDrop.z = z;
      if (crystalDrop.count > 0) {
         drops.add(crystalDrop);
      }

      if (GameUtils.chance(0.9F)) {
         DropSpec pearlDrop = new DropSpec();
         pearlDrop.id = "drops_" + UUID.randomUUID();
         pearlDrop.type = 4;
         pearlDrop.scale = 0.6F;
         pearlDrop.count = (int)Math.round(Math.random() * 1.0D + 2.0D);
         pearlDrop.x = x;
         pearlDrop.y = y;
         pearlDrop.z = z;
         if (pearlDrop.count > 0) {
            drops.add(pearlDrop);
         }
      }

      if (GameUtils.chance(0.9F)) {
         DropSpec coreDrop = new DropSpec();
         coreDrop.id = "drops_" + UUID.randomUUID();
         coreDrop.type = 3;
         coreDrop.scale = 0.6F;
         coreDrop.count = (int)Math.round(Math.random() * 3.0D + 1.0D);
         coreDrop.x = x;
         coreDrop.y = y;
         coreDrop.z = z;
         if (coreDrop.count > 0) {
            drops.add(coreDrop);
         }
      }

      return drops;
   }

   /**
    * Advances every drop by one step. Flying sprites have ignoreFromAbove set: they wait out their
    * delay, arc up and sideways, fade in and land. Triggered sprites that have landed rise, shrink
    * and fade.
    */
   public final void updateDrops() {
      try {
         if (this.drops.size() > 0) {
            for(int i = 0; i < this.drops.size(); ++i) {
               Sprite sprite = this.drops.get(i);
               if (sprite.ignoreFromAbove) {
                  DropSpec dropSpec = (DropSpec)sprite.userData;
                  // The delay counts down in seconds of frame time and is clamped at zero, so the
                  // motion below starts on the first call where it reaches zero.
                  sprite.delay -= Gdx.graphics.getDeltaTime();
                  if (sprite.delay <= 0.0F) {
                     sprite.delay = 0.0F;
                  }

                  if (sprite.delay == 0.0F) {
                     // velocityY starts at 18 from spawnDrops and loses 2 per step, so the sprite
                     // rises for 9 steps and then falls until it is clamped at its resting height,
                     // dropSpec.z plus half its height.
                     sprite.velocityY += -2.0F;
                     sprite.posY += sprite.velocityY;
                     if (sprite.posY <= dropSpec.z + sprite.height / 2.0F) {
                        sprite.posY = dropSpec.z + sprite.height / 2.0F;
                     }

                     // Horizontal speed drops by 1 per step. From 23 the sprite moves 22 + 21 + …
                     // + 1 = 253 units before it stops.
                     sprite.velocityX += -1.0F;
                     if (sprite.velocityX <= 0.0F) {
                        sprite.velocityX = 0.0F;
                     }

                     sprite.posX += sprite.velocityX;
                     // Fades in over 5 steps.
                     sprite.alpha += 0.2F;
                     if (sprite.alpha >= 1.0F) {
                        sprite.alpha = 1.0F;
                     }

                     // Landing ends only when the sprite is both at rest height and stopped.
                     // Clearing the flag removes it from this branch and lets the collection
                     // animation below act on it.
                     if (sprite.posY == dropSpec.z + sprite.height / 2.0F && sprite.velocityX == 0.0F) {
                        sprite.ignoreFromAbove = false;
                     }
                  }
               }
            }

            // Once 8 or more drops exist, the oldest is removed if the second one has moved off
            // the left edge. This removes at most one sprite per call.
            if (this.drops.size() >= 8 && this.drops.get(1).screenX < 0.0F) {
               this.drops.remove(0);
               this.dropLayout.setSprites(this.drops);
            }

            Iterator iterator = this.drops.iterator();

            Sprite sprite;
            while(iterator.hasNext()) {
               sprite = (Sprite)iterator.next();
               // Only drops inside the screen bounds are visible.
               if (sprite.screenX + sprite.screenHalfWidth < 0.0F || sprite.screenX - sprite.screenHalfWidth > (float)SceneManager.getInstance().getScreenWidth()) {
                  sprite.visible = false;
               } else if (sprite.screenY + sprite.screenHalfHeight < 0.0F || sprite.screenY - sprite.screenHalfHeight > (float)SceneManager.getInstance().getScreenHeight()) {
                  sprite.visible = false;
               } else {
                  sprite.visible = true;
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Runs even when the block above threw, since it sits outside that try.
      Iterator iterator = this.drops.iterator();

      // Collected drops rise, shrink and fade out.
      while(iterator.hasNext()) {
         Sprite sprite = (Sprite)iterator.next();
         if (!sprite.ignoreFromAbove && sprite.triggered) {
            // riseSpeed goes 0, -0.8, -1.6 and so on, so the upward step shrinks from 12.2 by 0.8
            // each call, and the sprite sinks again once riseSpeed passes -13.
            sprite.riseSpeed -= 0.8F;
            sprite.posY += 13.0F + sprite.riseSpeed;
            sprite.alpha -= 0.05F;
            sprite.width -= 1.0F;
            // Width loses 1 per step, but never more than 5 below its spawn width; height is
            // recomputed to keep the original aspect ratio.
            if (sprite.width <= sprite.baseWidth - 5.0F) {
               sprite.width = sprite.baseWidth - 5.0F;
            }

            sprite.height = sprite.baseHeight / sprite.baseWidth * sprite.width;
            // Alpha falls by 0.05 per step, so after about 20 steps the sprite is marked inactive.
            // It stays in the list.
            if (sprite.alpha <= 0.0F) {
               sprite.alpha = 0.0F;
               sprite.riseSpeed = 0.0F;
               sprite.triggered = false;
               sprite.active = false;
            }
         }
      }

   }

   /**
    * Makes one sprite per unit of each spec's count. indexCounter runs across the whole batch, so
    * delays and speeds keep rising from one spec to the next.
    */
   public final void spawnDrops(ArrayList<DropSpec> dropDefinitions, boolean powerUpScale) {
      try {
         int indexCounter = 0;

         for(Iterator iterator = dropDefinitions.iterator(); iterator.hasNext(); ) {
            DropSpec dropDef = (DropSpec)iterator.next();

            for(int i = 0; i < dropDef.count; ++i, ++indexCounter) {
               Sprite drop = new Sprite();
               drop.id = dropDef.id;
               drop.regionName = "gaming_drop" + dropDef.type;
               if (dropDef.type == 5) {
                  // Equipment regions also carry the rolled variant's Rak value.
                  drop.regionName = "gaming_drop" + dropDef.type + "-" + dropDef.variant.Rak;
               }

               // Sprite size is the region's pixel size times the spec's scale; the base size is
               // kept for the shrink step in updateDrops.
               drop.width = (float)AssetManager.getInstance().getRegionSize(drop.regionName)[0] * dropDef.scale;
               drop.height = (float)AssetManager.getInstance().getRegionSize(drop.regionName)[1] * dropDef.scale;
               drop.hitWidth = drop.width;
               drop.hitHeight = drop.height;
               drop.baseWidth = drop.width;
               drop.baseHeight = drop.height;
               drop.posY = dropDef.y;
               drop.posX = dropDef.x;
               if (powerUpScale) {
                  drop.scaleX = 0.6F;
                  drop.scaleY = 0.6F;
               }

               // updateDrops reads the spec back from userData to find the resting height.
               drop.userData = dropDef;
               drop.velocityY = 18.0F;
               // Later drops fly further and start later.
               drop.velocityX = 23.0F + (float)indexCounter * 1.5F;
               if (dropDef.type == 2) {
                  drop.velocityX = 23.0F + (float)indexCounter * 1.5F + 2.0F;
               }

               drop.ignoreFromAbove = true;
               drop.delay = (float)indexCounter * 0.1F;
               drop.alpha = 0.0F;
               drop.itemType = dropDef.type;
               drop.collidable = false;
               // Overrides the hit height copied from the sprite height above.
               drop.hitHeight = 1280.0F;
               // All sprites made from one spec share its id.
               this.drops.add(drop);
            }
         }

         this.dropLayout.setSprites(this.drops);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The contains check keeps repeated calls from adding the layer twice.
    */
   public final void register() {
      try {
         if (!SceneManager.getInstance().contains(this.dropLayout)) {
            SceneManager.getInstance().addLayer(this.dropLayout);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Returns the live list itself, so changes made through it are seen by updateDrops and by the
    * layer.
    */
   public final ArrayList<Sprite> getDrops() {
      return this.drops;
   }
}
