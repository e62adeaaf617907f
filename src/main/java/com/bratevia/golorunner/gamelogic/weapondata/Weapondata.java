/*
 * Plain mutable record of one weapon's stats and ownership flags; all fields are public and read
 * or written directly.
 */
package com.bratevia.golorunner.gamelogic.weapondata;

public class Weapondata {
	public String ID,Name,SubTyp="";
	public int Typ,Atk,RakScore,Rak,Hitback,Rag,Cri,ExtraEffectTyp,ExraEffectMinAtk,ExraEffectMaxAtk,ExraEffectRate,ExraMinAtk,ExraMaxAtk,category,durability,Def;
	public float Spd;
	public boolean Equiped,NotOwn=false;
}
