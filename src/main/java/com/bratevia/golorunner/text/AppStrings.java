/*
 * Loads the app's user-facing text from Android string resources into static final String fields,
 * so other code can read it as plain values. Each field is filled by calling getString on the
 * object held in GoloRunnerStart.instance, using the R.string id that the field's initializer
 * names. The first time any field of AppStrings is read, all of these lookups run together in
 * source order, and they never run again while the process lives. So GoloRunnerStart.instance must
 * already be assigned before that first read. The text is also fixed in whatever locale that
 * object's resources had at that moment.
 */
package com.bratevia.golorunner.text;

import com.cbkj.tom.pkglwzlxj.R;
import com.bratevia.golorunner.GoloRunnerStart;

/**
 * The class holds no instance state, and nothing in it is computed per call; it exists only for
 * its static fields. The initializers call a method instead of using literals, so no field here is
 * a compile-time constant and javac does not inline any of them into callers. Each read therefore
 * goes through this class and starts its initialization if that has not yet happened. If
 * initialization fails, the first reader gets ExceptionInInitializerError, and later reads of any
 * field get NoClassDefFoundError instead of a retry.
 */
public final class AppStrings {
	/**
	 * This is the first initializer to run. If GoloRunnerStart.instance is still null, the
	 * NullPointerException is thrown here, before any other string is looked up. Reading appName
	 * alone still loads every field below it, because class initialization runs every static
	 * initializer in the class, not just the one for the requested field. The cost of all these
	 * lookups is therefore paid at once, on whichever thread first touches the class.
	 */
	public static final String appName = GoloRunnerStart.instance.getString(R.string.app_name);
	/**
	 * Field names and resource ids do not always match: exitConfirmText reads app_isexit, and
	 * appName, exitText and cancelText read app_name, app_exit and app_cancel. A search by field
	 * name will not find these resource entries, so use the id on the right when translating or
	 * renaming.
	 */
	public static final String exitConfirmText = GoloRunnerStart.instance.getString(R.string.app_isexit);
	public static final String exitText = GoloRunnerStart.instance.getString(R.string.app_exit);
	public static final String cancelText = GoloRunnerStart.instance.getString(R.string.app_cancel);
	/**
	 * The resTextN fields map one to one onto R.string.resN, and the number in the field name
	 * equals the number in the id; for example, resText12 reads res12. To add an entry, declare
	 * the resource first. A name absent from the resources is a compile error on R.string, not a
	 * failure at runtime.
	 */
	public static final String resText0 = GoloRunnerStart.instance.getString(R.string.res0);
	public static final String resText1 = GoloRunnerStart.instance.getString(R.string.res1);
	public static final String resText2 = GoloRunnerStart.instance.getString(R.string.res2);
	public static final String resText3 = GoloRunnerStart.instance.getString(R.string.res3);
	public static final String resText4 = GoloRunnerStart.instance.getString(R.string.res4);
	public static final String resText5 = GoloRunnerStart.instance.getString(R.string.res5);
	public static final String resText6 = GoloRunnerStart.instance.getString(R.string.res6);
	public static final String resText7 = GoloRunnerStart.instance.getString(R.string.res7);
	public static final String resText8 = GoloRunnerStart.instance.getString(R.string.res8);
	public static final String resText9 = GoloRunnerStart.instance.getString(R.string.res9);
	public static final String resText10 = GoloRunnerStart.instance.getString(R.string.res10);
	public static final String resText11 = GoloRunnerStart.instance.getString(R.string.res11);
	public static final String resText12 = GoloRunnerStart.instance.getString(R.string.res12);
	public static final String resText13 = GoloRunnerStart.instance.getString(R.string.res13);
	public static final String resText14 = GoloRunnerStart.instance.getString(R.string.res14);
	public static final String resText15 = GoloRunnerStart.instance.getString(R.string.res15);
	public static final String resText16 = GoloRunnerStart.instance.getString(R.string.res16);
	public static final String resText17 = GoloRunnerStart.instance.getString(R.string.res17);
	public static final String resText18 = GoloRunnerStart.instance.getString(R.string.res18);
	public static final String resText19 = GoloRunnerStart.instance.getString(R.string.res19);
	public static final String resText20 = GoloRunnerStart.instance.getString(R.string.res20);
	public static final String resText21 = GoloRunnerStart.instance.getString(R.string.res21);
	public static final String resText22 = GoloRunnerStart.instance.getString(R.string.res22);
	public static final String resText23 = GoloRunnerStart.instance.getString(R.string.res23);
	public static final String resText24 = GoloRunnerStart.instance.getString(R.string.res24);
	public static final String resText25 = GoloRunnerStart.instance.getString(R.string.res25);
	public static final String resText26 = GoloRunnerStart.instance.getString(R.string.res26);
	public static final String resText27 = GoloRunnerStart.instance.getString(R.string.res27);
	public static final String resText28 = GoloRunnerStart.instance.getString(R.string.res28);
	public static final String resText29 = GoloRunnerStart.instance.getString(R.string.res29);
	public static final String resText30 = GoloRunnerStart.instance.getString(R.string.res30);
	/**
	 * Here the numbering jumps from res30 to res50, so no field exists for 31 through 49, and code
	 * written against a name such as resText31 will not compile. The gap exists only in the names
	 * and does not affect lookup, because each field reads its own id.
	 */
	public static final String resText50 = GoloRunnerStart.instance.getString(R.string.res50);
	public static final String resText51 = GoloRunnerStart.instance.getString(R.string.res51);
	public static final String resText52 = GoloRunnerStart.instance.getString(R.string.res52);
	public static final String resText53 = GoloRunnerStart.instance.getString(R.string.res53);
	public static final String resText54 = GoloRunnerStart.instance.getString(R.string.res54);
	public static final String resText55 = GoloRunnerStart.instance.getString(R.string.res55);
	public static final String resText56 = GoloRunnerStart.instance.getString(R.string.res56);
	public static final String resText57 = GoloRunnerStart.instance.getString(R.string.res57);
	public static final String resText58 = GoloRunnerStart.instance.getString(R.string.res58);
	public static final String resText59 = GoloRunnerStart.instance.getString(R.string.res59);
	public static final String resText60 = GoloRunnerStart.instance.getString(R.string.res60);
	public static final String resText61 = GoloRunnerStart.instance.getString(R.string.res61);
	public static final String resText62 = GoloRunnerStart.instance.getString(R.string.res62);
	public static final String resText63 = GoloRunnerStart.instance.getString(R.string.res63);
	public static final String resText64 = GoloRunnerStart.instance.getString(R.string.res64);
	public static final String resText65 = GoloRunnerStart.instance.getString(R.string.res65);
	public static final String resText66 = GoloRunnerStart.instance.getString(R.string.res66);
	public static final String resText67 = GoloRunnerStart.instance.getString(R.string.res67);
	public static final String resText68 = GoloRunnerStart.instance.getString(R.string.res68);
	public static final String resText69 = GoloRunnerStart.instance.getString(R.string.res69);
	public static final String resText70 = GoloRunnerStart.instance.getString(R.string.res70);
	public static final String resText71 = GoloRunnerStart.instance.getString(R.string.res71);
	public static final String resText72 = GoloRunnerStart.instance.getString(R.string.res72);
	public static final String resText73 = GoloRunnerStart.instance.getString(R.string.res73);
	public static final String resText74 = GoloRunnerStart.instance.getString(R.string.res74);
	public static final String resText75 = GoloRunnerStart.instance.getString(R.string.res75);
	public static final String resText76 = GoloRunnerStart.instance.getString(R.string.res76);
	public static final String resText77 = GoloRunnerStart.instance.getString(R.string.res77);
	public static final String resText78 = GoloRunnerStart.instance.getString(R.string.res78);
	public static final String resText79 = GoloRunnerStart.instance.getString(R.string.res79);
	public static final String resText80 = GoloRunnerStart.instance.getString(R.string.res80);
	public static final String resText81 = GoloRunnerStart.instance.getString(R.string.res81);
	public static final String resText82 = GoloRunnerStart.instance.getString(R.string.res82);
	public static final String resText83 = GoloRunnerStart.instance.getString(R.string.res83);
	public static final String resText84 = GoloRunnerStart.instance.getString(R.string.res84);
	public static final String resText85 = GoloRunnerStart.instance.getString(R.string.res85);
	public static final String resText86 = GoloRunnerStart.instance.getString(R.string.res86);
	public static final String resText87 = GoloRunnerStart.instance.getString(R.string.res87);
	public static final String resText88 = GoloRunnerStart.instance.getString(R.string.res88);
	public static final String resText89 = GoloRunnerStart.instance.getString(R.string.res89);
	public static final String resText90 = GoloRunnerStart.instance.getString(R.string.res90);
	public static final String resText91 = GoloRunnerStart.instance.getString(R.string.res91);
	public static final String resText92 = GoloRunnerStart.instance.getString(R.string.res92);
	public static final String resText93 = GoloRunnerStart.instance.getString(R.string.res93);
	public static final String resText94 = GoloRunnerStart.instance.getString(R.string.res94);
	public static final String resText95 = GoloRunnerStart.instance.getString(R.string.res95);
	public static final String resText96 = GoloRunnerStart.instance.getString(R.string.res96);
	public static final String resText97 = GoloRunnerStart.instance.getString(R.string.res97);
	public static final String resText98 = GoloRunnerStart.instance.getString(R.string.res98);
	public static final String resText99 = GoloRunnerStart.instance.getString(R.string.res99);
	/**
	 * Initialization order follows the order of the declarations in the source, not the numeric
	 * order of the ids. No initializer reads another field of this class, so moving lines around
	 * changes only the order in which the lookups run, not any value.
	 */
	public static final String resText100 = GoloRunnerStart.instance.getString(R.string.res100);
	public static final String resText101 = GoloRunnerStart.instance.getString(R.string.res101);
	public static final String resText102 = GoloRunnerStart.instance.getString(R.string.res102);
	public static final String resText103 = GoloRunnerStart.instance.getString(R.string.res103);
	public static final String resText104 = GoloRunnerStart.instance.getString(R.string.res104);
	public static final String resText105 = GoloRunnerStart.instance.getString(R.string.res105);
	public static final String resText106 = GoloRunnerStart.instance.getString(R.string.res106);
	public static final String resText107 = GoloRunnerStart.instance.getString(R.string.res107);
	public static final String resText108 = GoloRunnerStart.instance.getString(R.string.res108);
	public static final String resText109 = GoloRunnerStart.instance.getString(R.string.res109);
	public static final String resText110 = GoloRunnerStart.instance.getString(R.string.res110);
	public static final String resText111 = GoloRunnerStart.instance.getString(R.string.res111);
	public static final String resText112 = GoloRunnerStart.instance.getString(R.string.res112);
	public static final String resText113 = GoloRunnerStart.instance.getString(R.string.res113);
	public static final String resText114 = GoloRunnerStart.instance.getString(R.string.res114);
	public static final String resText115 = GoloRunnerStart.instance.getString(R.string.res115);
	public static final String resText116 = GoloRunnerStart.instance.getString(R.string.res116);
	public static final String resText117 = GoloRunnerStart.instance.getString(R.string.res117);
	public static final String resText118 = GoloRunnerStart.instance.getString(R.string.res118);
	public static final String resText119 = GoloRunnerStart.instance.getString(R.string.res119);
	public static final String resText120 = GoloRunnerStart.instance.getString(R.string.res120);
	public static final String resText121 = GoloRunnerStart.instance.getString(R.string.res121);
	public static final String resText122 = GoloRunnerStart.instance.getString(R.string.res122);
	public static final String resText123 = GoloRunnerStart.instance.getString(R.string.res123);
	public static final String resText124 = GoloRunnerStart.instance.getString(R.string.res124);
	public static final String resText125 = GoloRunnerStart.instance.getString(R.string.res125);
	public static final String resText126 = GoloRunnerStart.instance.getString(R.string.res126);
	public static final String resText127 = GoloRunnerStart.instance.getString(R.string.res127);
	/**
	 * resText127_1 and resText127_2 read res127_1 and res127_2; the underscore suffix is part of
	 * the resource name itself. They sit between 127 and 128 only by their position in the source,
	 * and nothing here relates their values to resText127.
	 */
	public static final String resText127_1 = GoloRunnerStart.instance.getString(R.string.res127_1);
	public static final String resText127_2 = GoloRunnerStart.instance.getString(R.string.res127_2);
	public static final String resText128 = GoloRunnerStart.instance.getString(R.string.res128);
	public static final String resText129 = GoloRunnerStart.instance.getString(R.string.res129);
	public static final String resText130 = GoloRunnerStart.instance.getString(R.string.res130);
	public static final String resText131 = GoloRunnerStart.instance.getString(R.string.res131);
	public static final String resText132 = GoloRunnerStart.instance.getString(R.string.res132);
	public static final String resText133 = GoloRunnerStart.instance.getString(R.string.res133);
	public static final String resText134 = GoloRunnerStart.instance.getString(R.string.res134);
	public static final String resText135 = GoloRunnerStart.instance.getString(R.string.res135);
	public static final String resText136 = GoloRunnerStart.instance.getString(R.string.res136);
	public static final String resText137 = GoloRunnerStart.instance.getString(R.string.res137);
	public static final String resText138 = GoloRunnerStart.instance.getString(R.string.res138);
	public static final String resText139 = GoloRunnerStart.instance.getString(R.string.res139);
	public static final String resText140 = GoloRunnerStart.instance.getString(R.string.res140);
	public static final String resText141 = GoloRunnerStart.instance.getString(R.string.res141);
	public static final String resText142 = GoloRunnerStart.instance.getString(R.string.res142);
	public static final String resText143 = GoloRunnerStart.instance.getString(R.string.res143);
	public static final String resText144 = GoloRunnerStart.instance.getString(R.string.res144);
	public static final String resText145 = GoloRunnerStart.instance.getString(R.string.res145);
	public static final String resText146 = GoloRunnerStart.instance.getString(R.string.res146);
	public static final String resText147 = GoloRunnerStart.instance.getString(R.string.res147);
	public static final String resText148 = GoloRunnerStart.instance.getString(R.string.res148);
	public static final String resText149 = GoloRunnerStart.instance.getString(R.string.res149);
	public static final String resText150 = GoloRunnerStart.instance.getString(R.string.res150);
	public static final String resText151 = GoloRunnerStart.instance.getString(R.string.res151);
	public static final String resText152 = GoloRunnerStart.instance.getString(R.string.res152);
	public static final String resText153 = GoloRunnerStart.instance.getString(R.string.res153);
	public static final String resText154 = GoloRunnerStart.instance.getString(R.string.res154);
	public static final String resText155 = GoloRunnerStart.instance.getString(R.string.res155);
	public static final String resText156 = GoloRunnerStart.instance.getString(R.string.res156);
	public static final String resText157 = GoloRunnerStart.instance.getString(R.string.res157);
	public static final String resText158 = GoloRunnerStart.instance.getString(R.string.res158);
	public static final String resText159 = GoloRunnerStart.instance.getString(R.string.res159);
	/**
	 * Texts the screens read: shop, result, loading and role labels, enemy names and messages.
	 * Those drawn with a "_cn" font use only characters of LogoScene's set.
	 */
	public static final String BUY_LABEL = GoloRunnerStart.instance.getString(R.string.buy_label);
	/**
	 * From here to the end, the fields are sorted by name in character order, with upper-case
	 * names before lower-case ones. That is why related fields, such as the three role names or
	 * bestRecordPrefix and newRecordPrefix, lie far apart. Upper-case and camel-case names are the
	 * same kind of static final field, filled the same way. Prefix and suffix entries such as this
	 * one or coinSuffix are stored on their own, and this class does no joining.
	 */
	public static final String BUY_PROMPT_PREFIX = GoloRunnerStart.instance.getString(R.string.buy_prompt_prefix);
	public static final String EQUIPPED_LABEL = GoloRunnerStart.instance.getString(R.string.equipped_label);
	public static final String INVENTORY_FULL_MESSAGE = GoloRunnerStart.instance.getString(R.string.inventory_full_message);
	public static final String RANDOM_WEAPON_BUTTON_LABEL = GoloRunnerStart.instance.getString(R.string.random_weapon_button_label);
	public static final String RANDOM_WEAPON_DESC = GoloRunnerStart.instance.getString(R.string.random_weapon_desc);
	public static final String RANDOM_WEAPON_NAME = GoloRunnerStart.instance.getString(R.string.random_weapon_name);
	/**
	 * The three tier descriptions are separate resources. Nothing here ties them to a tier number,
	 * so a caller that picks one by tier must map the number to the right field itself.
	 */
	public static final String RANDOM_WEAPON_TIER1_DESC = GoloRunnerStart.instance.getString(R.string.random_weapon_tier1_desc);
	public static final String RANDOM_WEAPON_TIER2_DESC = GoloRunnerStart.instance.getString(R.string.random_weapon_tier2_desc);
	public static final String RANDOM_WEAPON_TIER3_DESC = GoloRunnerStart.instance.getString(R.string.random_weapon_tier3_desc);
	public static final String SELL_FOR_COIN_PROMPT = GoloRunnerStart.instance.getString(R.string.sell_for_coin_prompt);
	public static final String SELL_FOR_GEM_PROMPT = GoloRunnerStart.instance.getString(R.string.sell_for_gem_prompt);
	public static final String SELL_LABEL = GoloRunnerStart.instance.getString(R.string.sell_label);
	/**
	 * The value is captured once per process. If the device language changes while the process
	 * lives, this and every other field stay in the old language. Only a new process reruns the
	 * initializers and picks up the new resources.
	 */
	public static final String bestRecordPrefix = GoloRunnerStart.instance.getString(R.string.best_record_prefix);
	public static final String buyConfirmText = GoloRunnerStart.instance.getString(R.string.buy_confirm_text);
	public static final String coinPackTitle = GoloRunnerStart.instance.getString(R.string.coin_pack_title);
	public static final String coinSuffix = GoloRunnerStart.instance.getString(R.string.coin_suffix);
	public static final String discountHeader = GoloRunnerStart.instance.getString(R.string.discount_header);
	public static final String discountSlotTitle = GoloRunnerStart.instance.getString(R.string.discount_slot_title);
	public static final String distanceSuffix = GoloRunnerStart.instance.getString(R.string.distance_suffix);
	public static final String equipButtonText = GoloRunnerStart.instance.getString(R.string.equip_button_text);
	public static final String equipText = GoloRunnerStart.instance.getString(R.string.equip_text);
	/**
	 * Each role name is its own field: firstRoleName here, with secondRoleName and thirdRoleName
	 * placed further down by the sorting. No array or list holds them in role order, so code that
	 * walks the roles must name each field.
	 */
	public static final String firstRoleName = GoloRunnerStart.instance.getString(R.string.first_role_name);
	/**
	 * The six pack names are separately declared fields numbered 1 to 6, with no array over them.
	 * Code that steps through them must list each field by name. A seventh pack needs both a new
	 * gem_pack_name7 resource and a matching field here.
	 */
	public static final String gemPackName1 = GoloRunnerStart.instance.getString(R.string.gem_pack_name1);
	public static final String gemPackName2 = GoloRunnerStart.instance.getString(R.string.gem_pack_name2);
	public static final String gemPackName3 = GoloRunnerStart.instance.getString(R.string.gem_pack_name3);
	public static final String gemPackName4 = GoloRunnerStart.instance.getString(R.string.gem_pack_name4);
	public static final String gemPackName5 = GoloRunnerStart.instance.getString(R.string.gem_pack_name5);
	public static final String gemPackName6 = GoloRunnerStart.instance.getString(R.string.gem_pack_name6);
	public static final String gemPackTitle = GoloRunnerStart.instance.getString(R.string.gem_pack_title);
	public static final String gemSuffix = GoloRunnerStart.instance.getString(R.string.gem_suffix);
	public static final String halfPriceHeader = GoloRunnerStart.instance.getString(R.string.half_price_header);
	public static final String halfPriceSlotTitle = GoloRunnerStart.instance.getString(R.string.half_price_slot_title);
	public static final String killSuffix = GoloRunnerStart.instance.getString(R.string.kill_suffix);
	public static final String leaveConfirmText = GoloRunnerStart.instance.getString(R.string.leave_confirm_text);
	public static final String loadingLabel = GoloRunnerStart.instance.getString(R.string.loading_label);
	/**
	 * The nine tips are numbered from 1, not 0. Like the gem pack names, they are separate fields
	 * rather than an array, so an index chosen at runtime cannot reach them without an explicit
	 * mapping from number to field.
	 */
	public static final String loadingTip1 = GoloRunnerStart.instance.getString(R.string.loading_tip1);
	public static final String loadingTip2 = GoloRunnerStart.instance.getString(R.string.loading_tip2);
	public static final String loadingTip3 = GoloRunnerStart.instance.getString(R.string.loading_tip3);
	public static final String loadingTip4 = GoloRunnerStart.instance.getString(R.string.loading_tip4);
	public static final String loadingTip5 = GoloRunnerStart.instance.getString(R.string.loading_tip5);
	public static final String loadingTip6 = GoloRunnerStart.instance.getString(R.string.loading_tip6);
	public static final String loadingTip7 = GoloRunnerStart.instance.getString(R.string.loading_tip7);
	public static final String loadingTip8 = GoloRunnerStart.instance.getString(R.string.loading_tip8);
	public static final String loadingTip9 = GoloRunnerStart.instance.getString(R.string.loading_tip9);
	/**
	 * mummyInfo and its OneTag to FourTags variants are five independent resources. getString(int)
	 * returns each text as stored and applies no format arguments, so any format placeholder in
	 * one of these resources stays unfilled here until a caller formats it.
	 */
	public static final String mummyInfo = GoloRunnerStart.instance.getString(R.string.mummy_info);
	public static final String mummyInfoFourTags = GoloRunnerStart.instance.getString(R.string.mummy_info_four_tags);
	public static final String mummyInfoOneTag = GoloRunnerStart.instance.getString(R.string.mummy_info_one_tag);
	public static final String mummyInfoThreeTags = GoloRunnerStart.instance.getString(R.string.mummy_info_three_tags);
	public static final String mummyInfoTwoTags = GoloRunnerStart.instance.getString(R.string.mummy_info_two_tags);
	public static final String newRecordPrefix = GoloRunnerStart.instance.getString(R.string.new_record_prefix);
	/**
	 * The message is stored exactly as the resource gives it; this class attaches no amount or
	 * other value to it.
	 */
	public static final String notEnoughIntegralText = GoloRunnerStart.instance.getString(R.string.not_enough_integral_text);
	public static final String pointsSuffix = GoloRunnerStart.instance.getString(R.string.points_suffix);
	public static final String priceUnit = GoloRunnerStart.instance.getString(R.string.price_unit);
	public static final String purchaseConfirmText = GoloRunnerStart.instance.getString(R.string.purchase_confirm_text);
	public static final String purchaseNotice = GoloRunnerStart.instance.getString(R.string.purchase_notice);
	public static final String purchaseSuccessText = GoloRunnerStart.instance.getString(R.string.purchase_success_text);
	public static final String returnBlockedText = GoloRunnerStart.instance.getString(R.string.return_blocked_text);
	public static final String revivalText = GoloRunnerStart.instance.getString(R.string.revival_text);
	public static final String revivalTitle = GoloRunnerStart.instance.getString(R.string.revival_title);
	public static final String roleLevelTooLowText = GoloRunnerStart.instance.getString(R.string.role_level_too_low_text);
	public static final String scorePrefix = GoloRunnerStart.instance.getString(R.string.score_prefix);
	public static final String scoreSuffix = GoloRunnerStart.instance.getString(R.string.score_suffix);
	public static final String secondRoleName = GoloRunnerStart.instance.getString(R.string.second_role_name);
	public static final String settleErrorText = GoloRunnerStart.instance.getString(R.string.settle_error_text);
	public static final String settleStartText = GoloRunnerStart.instance.getString(R.string.settle_start_text);
	public static final String shopButtonText = GoloRunnerStart.instance.getString(R.string.shop_button_text);
	/**
	 * The skeleton entries follow the same five-way split as the mummy entries: one base text plus
	 * four tag-count variants. Nothing here checks that the two groups keep the same set of
	 * variants; that depends only on the resources defining all ten ids.
	 */
	public static final String skeletonInfo = GoloRunnerStart.instance.getString(R.string.skeleton_info);
	public static final String skeletonInfoFourTags = GoloRunnerStart.instance.getString(R.string.skeleton_info_four_tags);
	public static final String skeletonInfoOneTag = GoloRunnerStart.instance.getString(R.string.skeleton_info_one_tag);
	public static final String skeletonInfoThreeTags = GoloRunnerStart.instance.getString(R.string.skeleton_info_three_tags);
	public static final String skeletonInfoTwoTags = GoloRunnerStart.instance.getString(R.string.skeleton_info_two_tags);
	public static final String tapText = GoloRunnerStart.instance.getString(R.string.tap_text);
	public static final String thirdRoleName = GoloRunnerStart.instance.getString(R.string.third_role_name);
	/**
	 * The version shown comes from this string resource and not from package metadata. It changes
	 * only when the resource text is edited, independent of any build number.
	 */
	public static final String versionText = GoloRunnerStart.instance.getString(R.string.version_text);
	/**
	 * This is the last initializer in the class; once it returns, class initialization is
	 * complete. The JVM holds other threads that touch AppStrings until that point, so a reader on
	 * another thread never observes a partly filled set of fields.
	 */
	public static final String weaponSlotsFullText = GoloRunnerStart.instance.getString(R.string.weapon_slots_full_text);
}
