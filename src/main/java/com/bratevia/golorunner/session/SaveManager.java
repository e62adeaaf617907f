/*
 * Keeps the player's progress as String values in one private SharedPreferences file and mirrors
 * the weapon list in a static list. loadSave has to run once GoloRunnerStart.instance exists and
 * before the weapons are used: it fills in missing keys, pads the stage and role strings, reloads
 * the weapons from JSON and sets the role. Reads go to the preferences on every call and each
 * write is committed before returning. RunData counts the current run in memory only and is never
 * written to the preferences here.
 */
package com.bratevia.golorunner.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The player's save, kept in the app's SharedPreferences file "save". Every value is a String:
 * <pre>
 *  c    coins (decimal)
 *  g    gems (decimal)
 *  i    points (decimal)
 *  s1   one state char per stage from 101: '0' open, '1' locked, '2' to be unlocked with gems
 *  st1  comma list of clear times in ms per stage from 101 (0 = no cooldown)
 *  r    one flag per role: '0' owned, '1' not bought
 *  w    index of the chosen role
 *  wps  the weapon list, as a JSON array of every Weapondata field
 * </pre>
 * A fresh save opens stage 101 only, owns role 0 only and has no weapons.
 */
public final class SaveManager {
	/** Name of the preferences file that holds the save. */
	public static final String PREFS_NAME = "save";
	/** Number of stage entries kept in s1 and st1. */
	public static final int STAGE_COUNT = 20;

	/** The saved weapons of every role; never null. weaponList is the same list. */
	public static ArrayList<Weapondata> weapons = new ArrayList<Weapondata>();
	/**
	 * Set here and again in loadSave to weapons itself; assigning a new list to weapons anywhere
	 * else would leave the two names pointing at different lists.
	 */
	public static ArrayList<Weapondata> weaponList = weapons;
	/** True once loadSave() has read the save; weapons are written back only after that. */
	public static boolean loaded = false;
	/** Counters of the current run (coin, gem, time, kill, distance, escore, integral). */
	public static final RunData saveData = new RunData();

	/**
	 * Per-run counters. getInt of a key never put gives 0; a float put is kept and read back
	 * truncated by getInt.
	 */
	public static final class RunData {
		/**
		 * A double holds every int and float exactly, so either put reads back unchanged before
		 * truncation; getInt truncates toward zero, so 2.7 gives 2 and -2.7 gives -2.
		 */
		private final HashMap<String, Double> values = new HashMap<String, Double>();

		public synchronized void put(String key, int value) {
			values.put(key, (double) value);
		}

		public synchronized void put(String key, float value) {
			values.put(key, (double) value);
		}

		public synchronized int getInt(String key) {
			Double value = values.get(key);
			return value == null ? 0 : (int) value.doubleValue();
		}

		/** Adds amount to the counter under key. */
		public synchronized void add(String key, int amount) {
			Double value = values.get(key);
			// A missing key starts from 0, so a first add of 5 stores 5.0; adding to a stored
			// float keeps its fraction, as 1.5 plus 2 gives 3.5.
			values.put(key, (value == null ? 0d : value.doubleValue()) + amount);
		}
	}

	private SaveManager() {
	}

	private static SharedPreferences prefs() {
		// GoloRunnerStart.instance must already be set; the preferences are fetched again on every
		// call rather than kept.
		return GoloRunnerStart.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The value a fresh save holds under key ("" for an unknown key). */
	public static String getDefault(String key) {
		if ("c".equals(key) || "g".equals(key) || "i".equals(key) || "w".equals(key)) {
			return "0";
		} else if ("s1".equals(key)) {
			// Stage 101 open and the other 19 locked: "0" followed by nineteen '1's.
			StringBuilder sb = new StringBuilder("0");
			for (int n = 1; n < STAGE_COUNT; n++) {
				sb.append('1');
			}
			return sb.toString();
		} else if ("st1".equals(key)) {
			// Twenty zero entries, "0,0,...,0", one per stage with no cooldown running.
			StringBuilder sb = new StringBuilder("0");
			for (int n = 1; n < STAGE_COUNT; n++) {
				sb.append(",0");
			}
			return sb.toString();
		} else if ("r".equals(key)) {
			// Role 0 owned, roles 1 and 2 not bought; loadSave also pads a short r from this
			// value.
			return "011";
		} else if ("wps".equals(key)) {
			return "[]";
		}
		// Unknown keys read as an empty string rather than null.
		return "";
	}

	/** The saved value under key, or its fresh-save default. */
	public static String getSaveValue(String key) {
		return prefs().getString(key, getDefault(key));
	}

	public static String getValue(String key) {
		return getSaveValue(key);
	}

	/** Stores value under key at once. */
	public static void putSaveValue(String key, String value) {
		// commit writes before returning, so the next getSaveValue sees the value.
		prefs().edit().putString(key, value).commit();
	}

	public static void save(String key, String value) {
		putSaveValue(key, value);
	}

	/**
	 * Reads the save: writes the defaults of missing keys, pads short stage lists, restores the
	 * weapon list (in place, so weapons and weaponList stay one list) and the chosen role, then
	 * equips that role's equipped weapon.
	 */
	public static void loadSave() {
		// All missing keys go into one editor and one commit; keys already present are left as
		// they are.
		SharedPreferences sp = prefs();
		SharedPreferences.Editor editor = sp.edit();
		String[] keys = {"c", "g", "i", "s1", "st1", "r", "w", "wps"};
		for (String key : keys) {
			if (!sp.contains(key)) {
				editor.putString(key, getDefault(key));
			}
		}
		editor.commit();
		String s1 = getSaveValue("s1");
		// A shorter s1 is padded with locked stages, so a 12-char value gets eight '1's; a longer
		// one is kept as it is.
		if (s1.length() < STAGE_COUNT) {
			StringBuilder sb = new StringBuilder(s1);
			while (sb.length() < STAGE_COUNT) {
				sb.append('1');
			}
			putSaveValue("s1", sb.toString());
		}
		String st1 = getSaveValue("st1");
		// split with limit -1 keeps empty trailing entries, so "5," counts as 2; an empty string
		// counts as 0, because split would return one empty entry for it.
		int times = st1.length() == 0 ? 0 : st1.split(",", -1).length;
		if (times < STAGE_COUNT) {
			StringBuilder sb = new StringBuilder(st1);
			// Adds one "0" per missing stage, with a comma before it unless st1 was empty;
			// "1200,0,0" (3 entries) gets seventeen more.
			for (int n = times; n < STAGE_COUNT; n++) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append('0');
			}
			putSaveValue("st1", sb.toString());
		}
		String r = getSaveValue("r");
		if (r.length() < 3) {
			// Fills the missing roles from the default and keeps the existing chars: "" becomes
			// "011" and "1" becomes "111".
			putSaveValue("r", r + getDefault("r").substring(r.length()));
		}

		ArrayList<Weapondata> list = deserializeWeapons(getSaveValue("wps"));
		// Cleared and refilled in place, so code that already holds this list sees the loaded
		// weapons.
		weapons.clear();
		weapons.addAll(list);
		weaponList = weapons;

		int role = 0;
		try {
			// A w that is not a number or lies outside 0..2, such as "x" or "7", falls back to
			// role 0.
			role = Integer.parseInt(getSaveValue("w"));
		} catch (NumberFormatException e) {
			role = 0;
		}
		if (role < 0 || role > 2) {
			role = 0;
		}
		HeroController.roleIndex = role;
		HeroController.equipBestWeapon();
		// Set last, so loaded is true only after every step above has finished.
		loaded = true;
	}

	/** The weapon list as the String stored under "wps". */
	public static String serializeWeapons() {
		JSONArray array = new JSONArray();
		for (Weapondata w : weapons) {
			// One JSON object per weapon, in list order, so the list reloads in the same order.
			array.put(toJson(w));
		}
		return array.toString();
	}

	/** Parses a "wps" value; an empty or broken value gives an empty list. */
	public static ArrayList<Weapondata> deserializeWeapons(String text) {
		ArrayList<Weapondata> list = new ArrayList<Weapondata>();
		// An empty value means no weapons; JSON parsing is not attempted.
		if (text.length() == 0) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(text);
			for (int n = 0; n < array.length(); n++) {
				list.add(fromJson(array.getJSONObject(n)));
			}
		} catch (JSONException e) {
			// The error is printed and the weapons read before it are kept, so an element that is
			// not an object ends the list at that point.
			e.printStackTrace();
		}
		return list;
	}

	private static JSONObject toJson(Weapondata w) {
		JSONObject o = new JSONObject();
		try {
			// A null string is stored as JSON null so that fromJson gives null back rather than
			// the text "null".
			o.put("ID", w.ID == null ? JSONObject.NULL : w.ID);
			o.put("Name", w.Name == null ? JSONObject.NULL : w.Name);
			o.put("SubTyp", w.SubTyp == null ? JSONObject.NULL : w.SubTyp);
			o.put("Typ", w.Typ);
			o.put("Atk", w.Atk);
			o.put("RakScore", w.RakScore);
			o.put("Rak", w.Rak);
			o.put("Hitback", w.Hitback);
			o.put("Rag", w.Rag);
			o.put("Cri", w.Cri);
			o.put("ExtraEffectTyp", w.ExtraEffectTyp);
			o.put("ExraEffectMinAtk", w.ExraEffectMinAtk);
			o.put("ExraEffectMaxAtk", w.ExraEffectMaxAtk);
			o.put("ExraEffectRate", w.ExraEffectRate);
			o.put("ExraMinAtk", w.ExraMinAtk);
			o.put("ExraMaxAtk", w.ExraMaxAtk);
			o.put("category", w.category);
			o.put("durability", w.durability);
			o.put("Def", w.Def);
			// Float.toString gives the shortest text that parses back to the same float.
			o.put("Spd", Float.toString(w.Spd));
			o.put("Equiped", w.Equiped);
			o.put("NotOwn", w.NotOwn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}

	private static Weapondata fromJson(JSONObject o) {
		Weapondata w = new Weapondata();
		// isNull is also true for a missing key, so an absent ID, Name or SubTyp reads as null.
		w.ID = o.isNull("ID") ? null : o.optString("ID");
		w.Name = o.isNull("Name") ? null : o.optString("Name");
		w.SubTyp = o.isNull("SubTyp") ? null : o.optString("SubTyp", "");
		// Missing numbers read as 0 and missing booleans as false, so an object lacking some
		// fields still loads with those fields at 0 or false.
		w.Typ = o.optInt("Typ");
		w.Atk = o.optInt("Atk");
		w.RakScore = o.optInt("RakScore");
		w.Rak = o.optInt("Rak");
		w.Hitback = o.optInt("Hitback");
		w.Rag = o.optInt("Rag");
		w.Cri = o.optInt("Cri");
		w.ExtraEffectTyp = o.optInt("ExtraEffectTyp");
		w.ExraEffectMinAtk = o.optInt("ExraEffectMinAtk");
		w.ExraEffectMaxAtk = o.optInt("ExraEffectMaxAtk");
		w.ExraEffectRate = o.optInt("ExraEffectRate");
		w.ExraMinAtk = o.optInt("ExraMinAtk");
		w.ExraMaxAtk = o.optInt("ExraMaxAtk");
		w.category = o.optInt("category");
		w.durability = o.optInt("durability");
		w.Def = o.optInt("Def");
		// toJson stores Spd as text; a missing Spd reads as "0" and so becomes 0.0f.
		w.Spd = Float.parseFloat(o.optString("Spd", "0"));
		w.Equiped = o.optBoolean("Equiped");
		w.NotOwn = o.optBoolean("NotOwn");
		return w;
	}

	/** Number of leading '0's of s1: the stages opened one after another from 101. */
	public static int countLeadingZerosS1() {
		// s1 "0010..." gives 2: counting stops at the first char that is not '0', so open stages
		// after a locked one are not counted.
		return countLeadingZeros(getSaveValue("s1"));
	}

	public static int getLevel() {
		return countLeadingZerosS1();
	}

	/** Number of leading '0's of r: the roles owned one after another from role 0. */
	public static int countLeadingZerosR() {
		return countLeadingZeros(getSaveValue("r"));
	}

	private static int countLeadingZeros(String s) {
		int n = 0;
		// An empty string gives 0.
		while (n < s.length() && s.charAt(n) == '0') {
			n++;
		}
		return n;
	}
}
