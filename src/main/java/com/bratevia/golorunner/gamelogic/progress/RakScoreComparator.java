/*
 * Sorts Weapondata objects by RakScore, highest first.
 */
package com.bratevia.golorunner.gamelogic.progress;

import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;

import java.util.Comparator;

final class RakScoreComparator
  implements Comparator
{
  final GameplayScreen screen;
  
  RakScoreComparator(GameplayScreen screen)
  {
    this.screen = screen;
  }
  
  @Override
  public final int compare(Object first, Object second)
  {
    Weapondata firstWeapon = (Weapondata)first;
    Weapondata secondWeapon = (Weapondata)second;
    // Second minus first ranks larger scores ahead: scores 5 and 9 give 4, so 9 sorts before 5.
    return secondWeapon.RakScore - firstWeapon.RakScore;
  }
}
