/*
 * Confirm callback for unlocking a stage with gems. It picks the screen's low or high cost by
 * level id. If the gem balance captured at creation covers that cost, it saves the reduced
 * balance, marks the stage in the s1 save string, refreshes the stage display and logs an
 * analytics event. Otherwise it opens the gem shop, whose confirm reloads the screen's labels.
 */
package com.bratevia.golorunner.gamelogic.stageselect;

import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;
import com.bratevia.golorunner.ui.GemShopScreen;

import java.util.HashMap;

final class GemLevelUnlockAction implements Callback {

   final StageSelectScreen scene;
   private final int levelId;
   private final int gems;

   GemLevelUnlockAction(
      StageSelectScreen scene, final int levelId, final int gems) {
      this.scene = scene;
      this.levelId = levelId;
      this.gems = gems;
   }
   @Override
   public final void invoke() {
      int cost = this.scene.lowCost;
      // Levels 111 and up use highCost; for example, level 105 uses lowCost.
      if(levelId >= 111) {
    	  cost = this.scene.highCost;
      }

      // gems is a snapshot: 50 gems against a cost of 30 saves "20".
      if(this.gems >= cost) {
    	  
         SaveManager.putSaveValue("g", "" + (this.gems - cost));
         int level = this.levelId;
         // 将s1存档中该关卡的状态由'2'改为'0'
         String levelStates = SaveManager.getSaveValue("s1");
         // Level ids map to s1 characters by subtracting 101, so level 105 is index 4, rebuilt as
         // prefix + '0' + suffix. Levels from 121 upward skip the rewrite.
         if (level - 100 < 21 && levelStates.charAt(level - 101) == '2') {
            StringBuilder builder = new StringBuilder(String.valueOf(levelStates.substring(0, level - 101))).append("0");
            level -= 101;
            SaveManager.putSaveValue("s1", builder.append(levelStates.substring(level + 1)).toString());
         }
         StageSelectScreen.refreshStages(this.scene.selectedStage);
         
         HashMap<String, String> map = new HashMap<String, String>();
         map.put("levelid", this.levelId + "");
         com.umeng.analytics.MobclickAgent.onEvent(GoloRunnerStart.instance, "unlock_gemlevel", map);
      } else {
         // 弹出商店购买钻石
         GemShopScreen shop = new GemShopScreen();
         shop.setPositiveListener(new RefreshCurrencyLabels(this));
         shop.show();
      }

   }
}
