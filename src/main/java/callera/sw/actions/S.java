/*
 * Collects the editor's text keys as public static final String fields of one final class, with no
 * methods and no computed values. Most values are lowercase dot-separated paths such as
 * "menu.file.new", whose first segment groups related keys. A few are single words such as "show",
 * and SQUARED holds a literal character. Each field is a compile-time constant, so javac copies
 * its value into every class that reads it, and a changed value reaches those classes only once
 * they are recompiled too. Keys match by exact, case-sensitive text, so "tools.autoSnap" and
 * "tools.autosnap" would be two different keys.
 */
package callera.sw.actions;

/**
 * Declared final, so it cannot be subclassed. With no constructor written, Java supplies a public
 * no-argument one, though every member is static. One field below is itself named S, and Java
 * prefers a variable over a type when a simple name could be either. So inside this class an
 * expression such as S.OK would look for OK on that String field and fail to compile, while a
 * plain OK works.
 */
public final class S
{
	/**
	 * Neither "progress" nor the next value "statusbar" contains a dot, so each is a one-segment
	 * key with no group prefix, unlike the dotted TYPE_ values that follow.
	 */
	public static final String TYPE_PROGRESS = "progress";
	public static final String TYPE_STATUS = "statusbar";
	/**
	 * The value sits under "tools." with the TOOL_ keys below, so a prefix match on "tools."
	 * returns it alongside keys such as "tools.pencil".
	 */
	public static final String TYPE_TOOL = "tools.type";
	/**
	 * Each TYPE_MENU_ value, followed by a dot, is the exact prefix of matching M_ keys.
	 * "menu.view" plus ".prevtab" gives M_PREV_TAB's "menu.view.prevtab", and "menu.file" plus
	 * ".new" gives M_FILE_NEW's "menu.file.new". Changing one of these values without the others
	 * would end that prefix relation.
	 */
	public static final String TYPE_MENU_VIEW = "menu.view";
	public static final String TYPE_MENU_FILE = "menu.file";
	public static final String TYPE_MENU_EDIT = "menu.edit";
	public static final String TYPE_MENU_GAME = "menu.game";
	public static final String TYPE_MENU_HELP = "menu.help";
	/**
	 * The value is "menu.gameedit" with no dot between the words, so splitting on dots yields two
	 * segments, "menu" and "gameedit". It is not a child of "menu.game" on a dot boundary, even
	 * though "menu.gameedit".startsWith("menu.game") is true.
	 */
	public static final String TYPE_MENU_GAME_EDIT = "menu.gameedit";
	public static final String TYPE_MENU_SPRITE = "menu.sprite";
	public static final String TYPE_MENU_WINDOW = "menu.window";
	public static final String TYPE_MENU_TILESET = "menu.tileset";
	public static final String TYPE_MENU_ACTOR = "menu.actor";
	public static final String TYPE_MENU_SCENE = "menu.scene";
	/**
	 * Despite the TYPE_ name it lives under "menu." as "menu.sb". The editor keys further down
	 * start with "sb." instead, so a prefix match on "sb." does not include this one.
	 */
	public static final String TYPE_SB = "menu.sb";
	
	/**
	 * From here to CONFIRM_CHANGES_MOBILE, the values share the first segment "globals.".
	 * Look-alikes elsewhere are separate keys: YES is "globals.yes" while SIGNIN_YES is
	 * "signin.yes".
	 */
	public static final String YES = "globals.yes";
	public static final String NO = "globals.no";
	public static final String MISSING = "globals.missing";
	public static final String OK = "globals.ok";
	public static final String CANCEL = "globals.cancel";
	public static final String SUBMIT = "globals.submit";
	public static final String SAVE = "globals.save";
	/**
	 * The value joins the words as "globals.nosave" rather than adding a segment, so it is not a
	 * child of SAVE's "globals.save" on a dot boundary. DONT_REMOVE ("globals.noremove") and
	 * NO_SHOW_AGAIN ("globals.noshowagain") use the same joined style.
	 */
	public static final String NO_SAVE = "globals.nosave";
	public static final String OPEN = "globals.open";
	public static final String CLOSE = "globals.close";
	public static final String NO_SHOW_AGAIN = "globals.noshowagain";
	public static final String ERROR = "globals.error";
	public static final String SUCCESS = "globals.success";
	public static final String APPLY = "globals.apply";
	public static final String CHOOSE = "globals.choose";
	public static final String DONE = "globals.done";
	public static final String TRUE = "globals.true";
	public static final String FALSE = "globals.false";
	public static final String CREATE = "globals.create";
	public static final String CONTINUE = "globals.continue";
	public static final String QUIT = "globals.quit";
	/**
	 * Name and value differ here: APPLY_CHANGES holds "globals.savechanges", and SAVEANDCLOSE
	 * below holds "globals.saveclose". A text search for the name's words will not find the value,
	 * so search by the value itself.
	 */
	public static final String APPLY_CHANGES = "globals.savechanges";
	public static final String SAVEANDCLOSE = "globals.saveclose";
	public static final String NEXT = "globals.next";
	public static final String PREV = "globals.prev";
	public static final String ADD = "globals.add";
	public static final String EXCLUDE = "globals.exclude";
	public static final String REMOVE = "globals.remove";
	public static final String DONT_REMOVE = "globals.noremove";
	/**
	 * RENAME's "globals.rename" is both a key and the prefix of RENAME_GAME
	 * ("globals.rename.game") and RENAME_ITEM ("globals.rename.item"). Any format that stores
	 * these keys must therefore let one key also be the parent of others.
	 */
	public static final String RENAME = "globals.rename";
	public static final String RENAME_GAME = "globals.rename.game";
	/**
	 * REPLACE's "globals.replace" is likewise the dot-boundary parent of the seven
	 * CONFIRM_REPLACE_GAME keys further down, which all begin "globals.replace.game".
	 */
	public static final String REPLACE = "globals.replace";
	public static final String DO_NOTHING = "globals.donothing";
	/**
	 * The ".item" keys continue the leaf-and-parent pattern. "globals.rename.item" sits under
	 * RENAME and "globals.remove.item" sits under REMOVE's "globals.remove".
	 */
	public static final String RENAME_ITEM = "globals.rename.item";
	public static final String REMOVE_ITEM = "globals.remove.item";
	public static final String EDIT_ITEM = "globals.edit.item";
	
	/**
	 * Both resource keys add a dot segment to an existing key: "globals.remove.resources" sits
	 * under REMOVE and "globals.noremove.resources" under DONT_REMOVE.
	 */
	public static final String REMOVE_RESOURCES = "globals.remove.resources";
	public static final String DONT_REMOVE_RESOURCES = "globals.noremove.resources";
	
	/**
	 * CONFIRM_CHANGES_DOCUMENT holds "globals.confirmchanges", which CONFIRM_CHANGES_LOST extends
	 * with ".lost". The DOCUMENT part of the name does not appear in the value.
	 */
	public static final String CONFIRM_CHANGES_DOCUMENT = "globals.confirmchanges";
	public static final String CONFIRM_CHANGES_LOST = "globals.confirmchanges.lost";
	/**
	 * REMOVE in these names becomes "delete" in the values. CONFIRM_REMOVE2 glues its digit onto
	 * the segment, "globals.confirmdelete2", so it is a sibling word and not a child of
	 * "globals.confirmdelete". Both values still pass startsWith("globals.confirmdelete").
	 */
	public static final String CONFIRM_REMOVE = "globals.confirmdelete";
	public static final String CONFIRM_REMOVE2 = "globals.confirmdelete2";
	/**
	 * The pack variants nest under "globals.confirmdelete". First comes
	 * "globals.confirmdelete.pack", then "globals.confirmdelete.packi" with an i glued onto pack.
	 * "globals.confirmdelete.pack.all" sits one level deeper, under the pack key.
	 */
	public static final String CONFIRM_REMOVE_PACK = "globals.confirmdelete.pack";
	public static final String CONFIRM_REMOVE_PACKI = "globals.confirmdelete.packi";
	public static final String CONFIRM_REMOVE_WHOLE_PACK = "globals.confirmdelete.pack.all";
	public static final String CONFIRM_REPLACE_GAME = "globals.replace.game";
	public static final String CONFIRM_REPLACE_GAMEI = "globals.replace.game.i";
	public static final String CONFIRM_REPLACE_GAMEI2 = "globals.replace.game.i2";
	public static final String CONFIRM_REPLACE_GAME_IMPORT_I = "globals.replace.game.import.i";
	public static final String CONFIRM_REPLACE_GAME_FORGE = "globals.replace.game.forge";
	public static final String CONFIRM_REPLACE_GAME_FORGE_I = "globals.replace.game.forge.i";
	public static final String CONFIRM_REPLACE_GAME_PUBLISH = "globals.replace.game.publish";
	
	/**
	 * UPLOAD_AS_NEW sits under "globals.forge.", not under the ".forge" keys of the replace group,
	 * because its second segment is "forge" rather than "replace".
	 */
	public static final String UPLOAD_AS_NEW = "globals.forge.uploadasnew";
	
	/**
	 * Each of these seven values puts its whole phrase in one segment after "globals.", so none is
	 * a dot-boundary child of another. This holds even where one value starts with another's text,
	 * as "globals.confirmgameclose" and "globals.confirmgametokit" do with "globals.confirmgame".
	 */
	public static final String CONFIRM_CHANGES_GAME = "globals.confirmgame";
	public static final String CONFIRM_CHANGES_GAMECLOSE = "globals.confirmgameclose";
	public static final String CONFIRM_CHANGES_PUBLISH = "globals.confirmpublish";
	public static final String CONFIRM_CHANGES_UPDATE = "globals.confirmupdate";
	public static final String CONFIRM_CHANGES_GAMETOKIT = "globals.confirmgametokit";
	public static final String CONFIRM_CHANGES_KITTOGAME = "globals.confirmkittogame";
	public static final String CONFIRM_CHANGES_MOBILE = "globals.confirmmobile";
	
	/**
	 * The four reload keys form their own "globals.reload." subgroup with separate yes and no
	 * entries. These are distinct from YES ("globals.yes") and NO ("globals.no") above.
	 */
	public static final String CONFIRM_RELOAD_TITLE = "globals.reload.title";
	public static final String CONFIRM_RELOAD_MSG = "globals.reload.msg";
	public static final String CONFIRM_RELOAD_YES = "globals.reload.yes";
	public static final String CONFIRM_RELOAD_NO = "globals.reload.no";
	
	/**
	 * Each of these adds one segment to SUCCESS's "globals.success", so SUCCESS is both a key and
	 * their parent.
	 */
	public static final String SUCCESS_KITTOGAME = "globals.success.kittogame";
	public static final String SUCCESS_GAMETOKIT = "globals.success.gametokit";
	public static final String SUCCESS_MOBILE = "globals.success.mobile";
	
	public static final String MULTI_MAIN = "multi.main";
	public static final String MULTI_SUB = "multi.sub";
	
	/**
	 * Keys from here to ERROR_IMPORT_GAME_INVALID use the first segment "error.", with one
	 * exception noted at ERROR_CONVERT_KITTOGAME. ERROR_NOT_A_NUMBER holds the short form
	 * "error.nan".
	 */
	public static final String ERROR_NOT_A_NUMBER = "error.nan";
	public static final String ERROR_NEGATIVE = "error.negative";
	public static final String ERROR_BLANK = "error.blank";
	/**
	 * The trailing 2 in these names selects the publish branch. ERROR_NOSCENES_TITLE is
	 * "error.preview.noscenes.title" and ERROR_NOSCENES_TITLE2 is "error.publish.noscenes.title",
	 * so the digit appears nowhere in the values.
	 */
	public static final String ERROR_NOSCENES_TITLE = "error.preview.noscenes.title";
	public static final String ERROR_NOSCENES = "error.preview.noscenes";
	public static final String ERROR_NOSCENES_TITLE2 = "error.publish.noscenes.title";
	public static final String ERROR_NOSCENES2 = "error.publish.noscenes";
	/**
	 * ERROR_SCENE_RECOVER's "error.scene.recover" is the parent of ERROR_SCENE_RECOVER_RESTART's
	 * "error.scene.recover.restart".
	 */
	public static final String ERROR_SCENE_RECOVER = "error.scene.recover";
	public static final String ERROR_SCENE_RECOVER_RESTART = "error.scene.recover.restart";
	public static final String ERROR_DOWNLOAD_MULT_TITLE = "error.download.mult.title";
	public static final String ERROR_DOWNLOAD_MULT_DESC = "error.download.mult.desc";
	/**
	 * This value starts with "errors." with an s, not "error.". A startsWith("error.") test skips
	 * it, while startsWith("error") without the dot catches it.
	 */
	public static final String ERROR_CONVERT_KITTOGAME = "errors.save.kittogame";
	public static final String ERROR_IMPORT_GAME_INVALID = "error.import.game.invalid";
	
	/**
	 * The write-error keys sit under "error.write.": one warning key, then msg1 and msg2 for each
	 * of the win, mac, linux and work segments, eight message keys in all. The platform words are
	 * value segments only; nothing in this class chooses between them.
	 */
	public static final String ERROR_WRITE_WARNING = "error.write.warn";
	public static final String ERROR_WRITE_WIN_MSG1 = "error.write.win.msg1";
	public static final String ERROR_WRITE_WIN_MSG2 = "error.write.win.msg2";
	public static final String ERROR_WRITE_MAC_MSG1 = "error.write.mac.msg1";
	public static final String ERROR_WRITE_MAC_MSG2 = "error.write.mac.msg2";
	public static final String ERROR_WRITE_LINUX_MSG1 = "error.write.linux.msg1";
	public static final String ERROR_WRITE_LINUX_MSG2 = "error.write.linux.msg2";
	public static final String ERROR_WRITE_WORK_MSG1 = "error.write.work.msg1";
	public static final String ERROR_WRITE_WORK_MSG2 = "error.write.work.msg2";
	
	/**
	 * The loc keys follow the same layout under "error.loc.". There is a warning key, four
	 * numbered work messages msg1 to msg4, and restart1/restart2 and missing1/missing2 pairs, nine
	 * keys in all.
	 */
	public static final String ERROR_LOC_WARNING = "error.loc.warn";
	public static final String ERROR_LOC_WORK_MSG1 = "error.loc.work.msg1";
	public static final String ERROR_LOC_WORK_MSG2 = "error.loc.work.msg2";
	public static final String ERROR_LOC_WORK_MSG3 = "error.loc.work.msg3";
	public static final String ERROR_LOC_WORK_MSG4 = "error.loc.work.msg4";
	public static final String ERROR_LOC_WORK_RESTART1 = "error.loc.work.restart1";
	public static final String ERROR_LOC_WORK_RESTART2 = "error.loc.work.restart2";
	public static final String ERROR_LOC_WORK_MISSING1 = "error.loc.work.missing1";
	public static final String ERROR_LOC_WORK_MISSING2 = "error.loc.work.missing2";
	
	/**
	 * Progress texts use "msg."; MESSAGE_SAVING's "msg.saving" is also the parent of
	 * MESSAGE_SAVING_TEMP's "msg.saving.temp".
	 */
	public static final String MESSAGE_SAVING = "msg.saving";
	public static final String MESSAGE_SAVING_TEMP = "msg.saving.temp";
	public static final String MESSAGE_OPENING = "msg.opening";
	public static final String MESSAGE_PUBLISHING = "msg.publishing";
	public static final String MESSAGE_SHARING = "msg.sharing";
	public static final String MESSAGE_IMPORTING = "msg.importing";
	public static final String MESSAGE_DELETING = "msg.deleting";
	
	/**
	 * SHOW and HIDE are bare one-word keys with no group segment. They share that undotted space
	 * with other single-word keys such as "progress", "sounds" and "today".
	 */
	public static final String SHOW = "show";
	public static final String HIDE = "hide";
	
	/**
	 * The welcome keys all start with "welcome.". WELCOME_TITLE holds "welcome.tabtitle", while
	 * WELCOME_TITLE_GAME and WELCOME_TITLE_KIT hold "welcome.title1" and "welcome.title2". The
	 * shared name stem is therefore not a shared value prefix.
	 */
	public static final String WELCOME_NEWGAME = "welcome.newgame";
	public static final String WELCOME_IMPORTGAME = "welcome.importgame";
	public static final String WELCOME_EXPORTGAME = "welcome.exportgame";
	public static final String WELCOME_OPENGAME = "welcome.opengame";
	public static final String WELCOME_TOUR = "welcome.tour";
	public static final String WELCOME_TITLE = "welcome.tabtitle";
	
	public static final String WELCOME_TITLE_GAME = "welcome.title1";
	public static final String WELCOME_TITLE_KIT = "welcome.title2";
	/**
	 * WELCOME_TITLE_GAME_PUBLISHED is just "welcome.published", with no title segment.
	 */
	public static final String WELCOME_TITLE_GAME_PUBLISHED = "welcome.published";
	
	/**
	 * The cc, game and forum blocks each pair a ".title" key with a ".desc" key under their own
	 * second segment, for example "welcome.cc.title" and "welcome.cc.desc".
	 */
	public static final String WELCOME_CC_TITLE = "welcome.cc.title";
	public static final String WELCOME_CC_DESC = "welcome.cc.desc";
	
	public static final String WELCOME_GAME_TITLE = "welcome.game.title";
	public static final String WELCOME_GAME_DESC = "welcome.game.desc";
	
	public static final String WELCOME_FORUM_TITLE = "welcome.forum.title";
	public static final String WELCOME_FORUM_DESC = "welcome.forum.desc";
	
	/**
	 * Game center keys start with "gamecenter.". GAMECENTER_AGROUPS holds the spelled-out
	 * "gamecenter.actorgroups", while GAMECENTER_CGROUPS keeps "cgroups" in its value.
	 */
	public static final String GAMECENTER_TITLE = "gamecenter.title";
	public static final String GAMECENTER_AGROUPS = "gamecenter.actorgroups";
	public static final String GAMECENTER_CGROUPS = "gamecenter.cgroups";
	public static final String GAMECENTER_CONTROLS = "gamecenter.controls";
	public static final String GAMECENTER_PROPS = "gamecenter.props";
	public static final String GAMECENTER_STATS = "gamecenter.stats";
	
	/**
	 * FORGECENTER_TITLE is a lone key under "forgecenter.", apart from the "forge." keys further
	 * down. "forgecenter.title".startsWith("forge") is true, but startsWith("forge.") is false.
	 */
	public static final String FORGECENTER_TITLE = "forgecenter.title";
	
	/**
	 * License keys live under "forge.license.". LICENSE_TITLE is "forge.license.tabtitle", and cc,
	 * pd and arr each get a ".title" and a ".desc" key, six in all. FORGE_SPEC_LICENSE_CC, _PD and
	 * _ARR further down reuse those three words under "forge.spec.license." as distinct keys.
	 */
	public static final String LICENSE_TITLE = "forge.license.tabtitle";
	public static final String LICENSE_CC_TITLE = "forge.license.cc.title";
	public static final String LICENSE_PD_TITLE = "forge.license.pd.title";
	public static final String LICENSE_ARR_TITLE = "forge.license.arr.title";
	public static final String LICENSE_CC_DESC = "forge.license.cc.desc";
	public static final String LICENSE_PD_DESC = "forge.license.pd.desc";
	public static final String LICENSE_ARR_DESC = "forge.license.arr.desc";
	
	/**
	 * M_SHOW_FORGECENTER nests four segments deep as "menu.window.show.forgecenter", under
	 * TYPE_MENU_WINDOW's "menu.window", as does M_SHOW_TOOLBAR's "menu.window.toolbar". The two
	 * help keys sit under TYPE_MENU_HELP's "menu.help".
	 */
	public static final String M_SHOW_FORGECENTER = "menu.window.show.forgecenter";
	public static final String M_SHOW_TOOLBAR = "menu.window.toolbar";
	public static final String M_HELP_ABOUT = "menu.help.about";
	public static final String M_HELP_TOUR = "menu.help.tour";
	
	/**
	 * Preference keys use "prefs.". PREFS_TITLE's "prefs.title" is the parent of the lang and work
	 * title keys. PREFS_LANG_CHOOSE is "prefs.lang.choose", a separate branch beside them, and the
	 * skin key follows the same form.
	 */
	public static final String PREFS_TITLE = "prefs.title";
	public static final String PREFS_TITLE_LANG = "prefs.title.lang";
	public static final String PREFS_TITLE_WORK = "prefs.title.work";
	public static final String PREFS_LANG_CHOOSE = "prefs.lang.choose";
	public static final String PREFS_SKIN_CHOOSE = "prefs.skin.choose";
	
	/**
	 * Four loading-stage keys under "load.", each with a single second segment.
	 */
	public static final String LOAD_LOADING = "load.loading";
	public static final String LOAD_LNF = "load.lnf";
	public static final String LOAD_UI = "load.ui";
	public static final String LOAD_PLUG = "load.plug";
	
	//Tools
	public static final String TOOL_SELECT = "tools.select";
	/**
	 * TOOL_SELECT above and the keys from here to TOOL_SNAPTOGRID use the first segment "tools.",
	 * which TYPE_TOOL's "tools.type" also shares.
	 */
	public static final String TOOL_PENCIL = "tools.pencil";
	public static final String TOOL_ERASER = "tools.eraser";
	public static final String TOOL_FILL = "tools.fill";
	/**
	 * TOOL_FILL_INFO spells out ".info" as a segment under TOOL_FILL's "tools.fill", so the fill
	 * key is also that entry's parent.
	 */
	public static final String TOOL_FILL_INFO = "tools.fill.info";
	public static final String TOOL_PICKER = "tools.picker";
	/**
	 * TOOL_REGION's "tools.region" is the parent of TOOL_ADD_REGION ("tools.region.add") and of
	 * the box, circle and poly keys below. TOOL_TERRAIN_REGION's "tools.terrain.region" plays the
	 * same role for the terrain variants. That terrain value is not under "tools.region", because
	 * its second segment is "terrain".
	 */
	public static final String TOOL_REGION = "tools.region";
	public static final String TOOL_TERRAIN_REGION = "tools.terrain.region";
	public static final String TOOL_CAMERA = "tools.camera";
	public static final String TOOL_PATH = "tools.path";
	public static final String TOOL_INS_COL = "tools.inscol";
	public static final String TOOL_INS_ROW = "tools.insrow";
	public static final String TOOL_DEL_COL = "tools.delcol";
	public static final String TOOL_DEL_ROW = "tools.delrow";
	public static final String TOOL_RESIZE = "tools.resize";
	/**
	 * ADD_ in these names is absent from the values: TOOL_ADD_STICK is "tools.stick",
	 * TOOL_ADD_HINGE is "tools.hinge" and TOOL_ADD_SLIDING is "tools.sliding".
	 */
	public static final String TOOL_ADD_STICK = "tools.stick";
	public static final String TOOL_ADD_HINGE = "tools.hinge";
	public static final String TOOL_ADD_SLIDING = "tools.sliding";
	
	public static final String TOOL_ADD_STICKI = "tools.stick.info";
	public static final String TOOL_ADD_HINGEI = "tools.hinge.info";
	public static final String TOOL_ADD_SLIDINGI = "tools.sliding.info";
	
	/**
	 * REGION is the bare word "region", with no dot. The REGION_INFO_, REGION_CHOOSE and
	 * REGION_EDIT_ keys further down all begin "region.", so on a dot boundary REGION is their
	 * parent.
	 */
	public static final String REGION = "region";
	/**
	 * Here ADD stays in the value only for the first key. TOOL_ADD_REGION is "tools.region.add",
	 * but TOOL_ADD_REGION_BOX is "tools.region.box", a sibling of the add key rather than its
	 * child.
	 */
	public static final String TOOL_ADD_REGION = "tools.region.add";
	public static final String TOOL_ADD_REGION_BOX = "tools.region.box";
	public static final String TOOL_ADD_REGION_CIRCLE = "tools.region.circle";
	public static final String TOOL_ADD_REGION_POLY = "tools.region.poly";
	
	/**
	 * Each ".info" key here is the child of the key above with the same shape word, for example
	 * "tools.region.poly.info" under "tools.region.poly".
	 */
	public static final String TOOL_ADD_REGION_BOXI = "tools.region.box.info";
	public static final String TOOL_ADD_REGION_CIRCLEI = "tools.region.circle.info";
	public static final String TOOL_ADD_REGION_POLYI = "tools.region.poly.info";
	
	/**
	 * TERRAIN_REGION holds two segments, "terrain.region". It is the dot-boundary parent of the
	 * info, choose and edit keys further down, which all start with "terrain.region.".
	 */
	public static final String TERRAIN_REGION = "terrain.region";
	/**
	 * The terrain tool keys repeat the region layout one segment deeper:
	 * "tools.terrain.region.add" plus box, circle and poly siblings, each followed by its own
	 * ".info" child.
	 */
	public static final String TOOL_ADD_TERRAIN_REGION = "tools.terrain.region.add";
	public static final String TOOL_ADD_TERRAIN_REGION_BOX = "tools.terrain.region.box";
	public static final String TOOL_ADD_TERRAIN_REGION_CIRCLE = "tools.terrain.region.circle";
	public static final String TOOL_ADD_TERRAIN_REGION_POLY = "tools.terrain.region.poly";
	
	public static final String TOOL_ADD_TERRAIN_REGION_BOXI = "tools.terrain.region.box.info";
	public static final String TOOL_ADD_TERRAIN_REGION_CIRCLEI = "tools.terrain.region.circle.info";
	public static final String TOOL_ADD_TERRAIN_REGION_POLYI = "tools.terrain.region.poly.info";
	
	/**
	 * TOOL_CAPTURE is "tools.capture", a separate key from the "capture." dialog keys near the end
	 * of the class.
	 */
	public static final String TOOL_CAPTURE = "tools.capture";
	
	/**
	 * These view toggles have toolbar twins among the BAR_ keys below: TOOL_GRID is "tools.grid"
	 * and BAR_GRID is "bar.grid", TOOL_ANIM is "tools.anim" and BAR_ANIM is "bar.anim".
	 * TOOL_BACKGROUND spells out "background", while BAR_BG holds "bg".
	 */
	public static final String TOOL_BACKGROUND = "tools.background";
	public static final String TOOL_FOREGROUND = "tools.foreground";
	public static final String TOOL_GRID = "tools.grid";
	/**
	 * TOOL_GRID_EDIT's "tools.grid.edit" is the child of TOOL_GRID's "tools.grid".
	 */
	public static final String TOOL_GRID_EDIT = "tools.grid.edit";
	public static final String TOOL_SCREEN = "tools.screen";
	/**
	 * This value keeps an uppercase S, "tools.autoSnap", as does BAR_AUTOSNAP's "bar.autoSnap".
	 * Exact-text lookups treat "tools.autosnap" as a different key. TOOL_SNAPTOGRID further down
	 * is the separate all-lowercase key "tools.snaptogrid".
	 */
	public static final String TOOL_AUTOSNAP = "tools.autoSnap";
	public static final String TOOL_ANIM = "tools.anim";
	public static final String TOOL_SPROPS = "tools.sprops";
	
	/**
	 * TOOL_ONELAYER is "tools.onelayer" and TOOL_ALLLAYERS is "tools.alllayers". Each is one
	 * segment after "tools.", so neither is a child of TOOL_LAYER's "tools.layer".
	 */
	public static final String TOOL_SNIPPETS = "tools.snippets";
	public static final String TOOL_LAYER = "tools.layer";
	public static final String TOOL_ONELAYER = "tools.onelayer";
	public static final String TOOL_ALLLAYERS = "tools.alllayers";
	/**
	 * TOOL_TYPES is "tools.types", which starts with TYPE_TOOL's "tools.type" as plain text but is
	 * not its dot-boundary child. A prefix test needs the trailing dot to keep the two apart.
	 */
	public static final String TOOL_TYPES = "tools.types";
	public static final String TOOL_ALL = "tools.all";
	public static final String TOOL_TILES = "tools.tiles";
	public static final String TOOL_ACTORS = "tools.actors";
	public static final String TOOL_JOINTS = "tools.joints";
	public static final String TOOL_REGIONS = "tools.regions";
	/**
	 * TOOL_TERRAIN_REGIONS, "tools.terrain.regions", is TOOL_TERRAIN_REGION's text plus an s, just
	 * as TOOL_REGIONS is TOOL_REGION's text plus an s. These are text prefixes only, not dot
	 * children.
	 */
	public static final String TOOL_TERRAIN_REGIONS = "tools.terrain.regions";
	
	/**
	 * The zoom keys nest one level deeper under "tools.zoom.", with in, out and actual as the leaf
	 * segments.
	 */
	public static final String TOOL_ZOOM_IN = "tools.zoom.in";
	public static final String TOOL_ZOOM_OUT = "tools.zoom.out";
	public static final String TOOL_ZOOM_ACTUAL = "tools.zoom.actual";
	
	/**
	 * Joint type keys use the plural "joints.", while JOINT_CHOOSE and the JOINT_EDIT_ keys use
	 * the singular "joint.", so the two sets have different first segments. JOINT_INFO_SELECTED is
	 * "joints.info.selected".
	 */
	public static final String JOINT_STICK = "joints.stick";
	public static final String JOINT_HINGE = "joints.hinge";
	public static final String JOINT_SLIDING = "joints.sliding";
	public static final String JOINT_PULLEY = "joints.pulley";
	public static final String JOINT_GEAR = "joints.gear";
	public static final String JOINT_INFO_SELECTED = "joints.info.selected";
	
	/**
	 * The region and terrain-region info keys share the ".info.selected" and ".info.dim" tails.
	 * The second tail shortens the DIMENSIONS of the names to "dim".
	 */
	public static final String REGION_INFO_SELECTED = "region.info.selected";
	public static final String REGION_INFO_DIMENSIONS = "region.info.dim";
	
	public static final String TERRAIN_REGION_INFO_SELECTED = "terrain.region.info.selected";
	public static final String TERRAIN_REGION_INFO_DIMENSIONS = "terrain.region.info.dim";
	
	public static final String GENERAL_INFO = "general.info";

	public static final String TOOL_SNAPTOGRID = "tools.snaptogrid";
	
	//Modules
	public static final String MOD_PALETTE = "mod.palette";
	/**
	 * Module keys use "mod."; MOD_PALETTE above is "mod.palette". MOD_LIBRARY holds "mod.game",
	 * not "mod.library". The MOD_GAME_ fields further down sit under "library." instead, so the
	 * MOD_ name prefix does not predict the first segment of the value.
	 */
	public static final String MOD_HISTORY = "mod.history";
	public static final String MOD_LAYERS = "mod.layers";
	public static final String MOD_LIBRARY = "mod.game";
	public static final String MOD_PROPERTIES = "mod.properties";
	public static final String MOD_SCENES = "mod.scenes";
	public static final String MOD_TOOLS = "mod.tools";
	public static final String MOD_INVENTORY = "mod.inventory";
	public static final String MOD_INSPECTOR = "mod.inspector";
	public static final String MOD_OUTPUT = "mod.output";
	public static final String MOD_VARIABLES = "mod.variables";
	
	//Menus
	public static final String MTOP_FILE = "menu.top.file";
	/**
	 * Top-level menu keys use "menu.top."; MTOP_FILE above is "menu.top.file" and MTOP_SCENE holds
	 * "menu.top.map". MTOP_RUN and MTOP_PUBLISH further down add two more under the same prefix.
	 */
	public static final String MTOP_EDIT = "menu.top.edit";
	public static final String MTOP_GAME = "menu.top.game";
	public static final String MTOP_SCENE = "menu.top.map";
	public static final String MTOP_VIEW = "menu.top.view";
	public static final String MTOP_HELP = "menu.top.help";
	
	/**
	 * Toolbar keys use "bar." plus a single word, dropping the name's word breaks:
	 * BAR_SHOW_FORGECENTER is "bar.forgecenter" and BAR_SAVE_GAME is "bar.savegame".
	 */
	public static final String BAR_CREATE = "bar.create";
	public static final String BAR_IMPORT = "bar.import";
	public static final String BAR_SHOW_FORGECENTER = "bar.forgecenter";
	public static final String BAR_SAVE_GAME = "bar.savegame";
	public static final String BAR_RELOAD = "bar.reload";
	public static final String BAR_GAME = "bar.game";
	public static final String BAR_CONTROLS = "bar.controls";
	public static final String BAR_STATS = "bar.stats";
	public static final String BAR_PREVIEW = "bar.preview";
	public static final String BAR_PUBLISH = "bar.publish";
	public static final String BAR_GRID = "bar.grid";
	public static final String BAR_SCREEN = "bar.screen";
	public static final String BAR_AUTOSNAP = "bar.autoSnap";
	public static final String BAR_ANIM = "bar.anim";
	public static final String BAR_BG = "bar.bg";
	public static final String BAR_FG = "bar.fg";
	
	/**
	 * M_FILE_NEW's "menu.file.new" is the parent of ten keys: scene, game, actor, bg, font,
	 * effect, snippet, sound, tset and rpack. M_FILE_RELOAD_DOC is "menu.file.reload", outside
	 * that branch.
	 */
	public static final String M_FILE_NEW = "menu.file.new";
	public static final String M_FILE_CREATE_DOC = "menu.file.new.scene";
	public static final String M_FILE_RELOAD_DOC = "menu.file.reload";
	public static final String M_FILE_GAME_CREATE = "menu.file.new.game";
	public static final String M_FILE_ACTOR = "menu.file.new.actor";
	public static final String M_FILE_BG = "menu.file.new.bg";
	public static final String M_FILE_FONT = "menu.file.new.font";
	public static final String M_FILE_FX = "menu.file.new.effect";
	public static final String M_FILE_SNIPPET = "menu.file.new.snippet";
	public static final String M_FILE_SOUND = "menu.file.new.sound";
	public static final String M_FILE_TILESET = "menu.file.new.tset";
	public static final String M_FILE_RESOURCEPACK = "menu.file.new.rpack";
	
	/**
	 * M_FILE_GAME_OPEN is "menu.file.gameopen" and M_FILE_SCENE_OPEN is "menu.file.sceneopen".
	 * These are single segments, not children of M_FILE_OPEN's "menu.file.open". M_FILE_CLOSE_GAME
	 * holds "menu.file.close" and M_FILE_CLOSE_CURRENT holds "menu.file.closemap".
	 */
	public static final String M_FILE_GAME_OPEN = "menu.file.gameopen";
	public static final String M_FILE_SCENE_OPEN = "menu.file.sceneopen";
	public static final String M_FILE_OPEN = "menu.file.open";
	public static final String M_FILE_IMPORT = "menu.file.import";
	public static final String M_FILE_CLOSE_GAME = "menu.file.close";
	public static final String M_FILE_CLOSE_CURRENT = "menu.file.closemap";
	public static final String M_FILE_CLOSEALL = "menu.file.closeall";
	
	/**
	 * M_FILE_SAVE_GAME_AS holds "menu.file.saveas", M_FILE_SAVEKIT "menu.file.saveaskit" and
	 * M_FILE_SAVEMOBILE "menu.file.saveasmobile", all one segment after "menu.file.". The
	 * kittogame and gametokit words recur in the CONFIRM_CHANGES_ and SUCCESS_ keys of the globals
	 * group.
	 */
	public static final String M_FILE_SAVE_GAME = "menu.file.savegame";
	public static final String M_FILE_SAVE_GAME_AS = "menu.file.saveas";
	public static final String M_FILE_IMPORT_GAME = "menu.file.importgame";
	public static final String M_FILE_EXPORT_GAME = "menu.file.exportgame";
	public static final String M_FILE_SAVEKIT = "menu.file.saveaskit";
	public static final String M_FILE_SAVEMOBILE = "menu.file.saveasmobile";
	public static final String M_FILE_KITTOGAME = "menu.file.kittogame";
	public static final String M_FILE_GAMETOKIT = "menu.file.gametokit";
	/**
	 * M_FILE_PREVIEW's "menu.file.preview" heads the longest chain in the file. It runs through
	 * "menu.file.preview.ios.sim" and ".iphone" to ".retina", so
	 * M_FILE_PREVIEW_IOS_SIM_IPHONE_RETINA has seven segments. M_FILE_PREVIEWB is
	 * "menu.file.previewb", a sibling word and not a child.
	 */
	public static final String M_FILE_PREVIEW = "menu.file.preview";
	public static final String M_FILE_PREVIEWB = "menu.file.previewb";
	
	public static final String M_FILE_PREVIEW_IOS_SIM = "menu.file.preview.ios.sim";
	public static final String M_FILE_PREVIEW_IOS_SIM_IPHONE = "menu.file.preview.ios.sim.iphone";
	public static final String M_FILE_PREVIEW_IOS_SIM_IPHONE_RETINA = "menu.file.preview.ios.sim.iphone.retina";
	public static final String M_FILE_PREVIEW_IOS_SIM_IPAD = "menu.file.preview.ios.sim.ipad";
	/**
	 * The haxe keys sit under "menu.file.preview.haxe.", and M_FILE_PREVIEW_HAXE_IOS_DEVICE adds
	 * ".device" below the haxe ios key. M_FILE_PREVIEW_IOS_DEVICE is a separate
	 * "menu.file.preview.ios.device" under the non-haxe ios branch.
	 */
	public static final String M_FILE_PREVIEW_HAXE_FLASH = "menu.file.preview.haxe.flash";
	public static final String M_FILE_PREVIEW_HAXE_IOS = "menu.file.preview.haxe.ios";
	public static final String M_FILE_PREVIEW_HAXE_IOS_DEVICE = "menu.file.preview.haxe.ios.device";
	public static final String M_FILE_PREVIEW_HAXE_ANDROID = "menu.file.preview.haxe.android";
	public static final String M_FILE_PREVIEW_HAXE_APP = "menu.file.preview.haxe.app";
	public static final String M_FILE_PREVIEW_HAXE_HTML5 = "menu.file.preview.haxe.html5";
	public static final String M_FILE_PREVIEW_IOS_DEVICE = "menu.file.preview.ios.device";
	/**
	 * M_FILE_PUBLISH's "menu.file.publish" is the parent of the arcade and chrome keys.
	 */
	public static final String M_FILE_PUBLISH = "menu.file.publish";
	public static final String M_FILE_PUBLISH_ARCADE = "menu.file.publish.arcade";
	public static final String M_FILE_PUBLISH_CHROME = "menu.file.publish.chrome";
	public static final String M_FILE_SHAREGAME = "menu.file.sharegame";
	/**
	 * M_FILE_UPDATEL glues its letter onto the word, "menu.file.updatel", so it is not a child of
	 * M_FILE_UPDATE's "menu.file.update". M_FILE_GENERATE_LOGS holds "menu.file.logs".
	 */
	public static final String M_FILE_UPDATE = "menu.file.update";
	public static final String M_FILE_UPDATEL = "menu.file.updatel";
	public static final String M_FILE_GENERATE_LOGS = "menu.file.logs";
	/**
	 * The reveal keys nest under "menu.file.reveal."; M_FILE_REVEAL_GAMESFOLDER holds
	 * "menu.file.reveal.games".
	 */
	public static final String M_FILE_REVEAL_WORKSPACE = "menu.file.reveal.workspace";
	public static final String M_FILE_REVEAL_GAMESFOLDER = "menu.file.reveal.games";
	
	public static final String M_FILE_PREFS = "menu.file.prefs";
	public static final String M_FILE_FEEDBACK = "menu.file.feedback";
	/**
	 * The trailing M becomes a ".menu" segment, giving "menu.file.feedback.menu" under
	 * M_FILE_FEEDBACK's "menu.file.feedback".
	 */
	public static final String M_FILE_FEEDBACKM = "menu.file.feedback.menu";
	public static final String M_FILE_SIGNIN = "menu.file.signin";
	public static final String M_FILE_SIGNOUT = "menu.file.signout";
	/**
	 * M_FILE_EXPORT's "menu.file.export" heads the export keys. The swf pair are siblings, ".swf"
	 * and ".swf2". The ios branch nests as ".ios", ".ios.adhoc", ".ios.alt" and ".ios.adhoc.alt",
	 * the last with six segments. M_FILE_EXPORT_DROID is "menu.file.export.droid".
	 */
	public static final String M_FILE_EXPORT = "menu.file.export";
	public static final String M_FILE_EXPORT_SWF = "menu.file.export.swf";
	public static final String M_FILE_EXPORT_SWF2 = "menu.file.export.swf2";
	public static final String M_FILE_EXPORT_DROID = "menu.file.export.droid";
	public static final String M_FILE_EXPORT_IOS = "menu.file.export.ios";
	public static final String M_FILE_EXPORT_IOS_ADHOC = "menu.file.export.ios.adhoc";
	public static final String M_FILE_EXPORT_IOS_ALT = "menu.file.export.ios.alt";
	public static final String M_FILE_EXPORT_IOS_ADHOC_ALT = "menu.file.export.ios.adhoc.alt";
	public static final String M_FILE_EXPORT_APP = "menu.file.export.app";
	public static final String M_FILE_CRUSH = "menu.file.crush";
	public static final String M_FILE_TESTBROWSER = "menu.file.testbrowser";
	public static final String M_FILE_EXIT = "menu.file.exit";
	
	/**
	 * Edit-menu keys each add one segment to TYPE_MENU_EDIT's "menu.edit". M_EDIT_EDITACTORTYPE is
	 * "menu.edit.actortype" and M_EDIT_EDITBEHAVIOR is "menu.edit.actorbehavior", so the names do
	 * not map word for word.
	 */
	public static final String M_EDIT_UNDO = "menu.edit.undo";
	public static final String M_EDIT_REDO = "menu.edit.redo";
	public static final String M_EDIT_CUT = "menu.edit.cut";
	public static final String M_EDIT_COPY = "menu.edit.copy";
	public static final String M_EDIT_PASTE = "menu.edit.paste";
	public static final String M_EDIT_DELETE = "menu.edit.delete";
	public static final String M_EDIT_FIND = "menu.edit.find";
	public static final String M_EDIT_GROUP = "menu.edit.group";
	public static final String M_EDIT_UNGROUP = "menu.edit.ungroup";
	public static final String M_EDIT_SENDTOBACK = "menu.edit.sendtoback";
	public static final String M_EDIT_SENDTOFRONT = "menu.edit.sendtofront";
	public static final String M_EDIT_SENDBACK = "menu.edit.sendback";
	public static final String M_EDIT_SENDFORWARD = "menu.edit.sendforward";
	public static final String M_EDIT_EDITACTORTYPE = "menu.edit.actortype";
	public static final String M_EDIT_EDITBEHAVIOR = "menu.edit.actorbehavior";
	
	/**
	 * M_EXTENSIONS's "menu.extensions" is the parent of M_EXTENSIONS_MAIN's
	 * "menu.extensions.main".
	 */
	public static final String M_EXTENSIONS = "menu.extensions";
	public static final String M_EXTENSIONS_MAIN = "menu.extensions.main";
	
	/**
	 * The two tab keys sit under TYPE_MENU_VIEW's "menu.view", and the two M_SCENE_ keys sit under
	 * TYPE_MENU_SCENE's "menu.scene".
	 */
	public static final String M_PREV_TAB = "menu.view.prevtab";
	public static final String M_NEXT_TAB = "menu.view.nexttab";
	public static final String M_SCENE_PROPS = "menu.scene.props";
	public static final String M_SCENE_SNIPPETS = "menu.scene.snippets";

	/**
	 * The two test progress keys differ only in a digit glued onto the last segment,
	 * "test.game.progress1" and "test.game.progress2".
	 */
	public static final String TEST_GAME_PROGRESS1 = "test.game.progress1";
	public static final String TEST_GAME_PROGRESS2 = "test.game.progress2";
	
	//Palette
	public static final String PAL_TILE = "palette.tile";
	/**
	 * Palette keys use "palette."; PAL_TILESETS's "palette.tilesets" is the parent of
	 * PAL_TILESETS_CREATE's "palette.tilesets.create".
	 */
	public static final String PAL_ACTOR = "palette.actor";
	public static final String PAL_CUSTOM = "palette.custom";
	public static final String PAL_TILESETS = "palette.tilesets";
	public static final String PAL_TILESETS_CREATE = "palette.tilesets.create";
	
	//Library
	public static final String ACTORS_FILTER = "actors.filter";
	/**
	 * Each filter key has its own first segment, for example "tilesets.filter", "sounds.filter"
	 * and "shapes.filter", with ACTORS_FILTER above as "actors.filter". SOUNDS further down is the
	 * bare "sounds", which makes it the dot-boundary parent of "sounds.filter".
	 */
	public static final String TILESETS_FILTER = "tilesets.filter";
	public static final String BACKGROUNDS_FILTER = "backgrounds.filter";
	public static final String SOUNDS_FILTER = "sounds.filter";	
	public static final String SHAPE_FILTER = "shapes.filter";	
	/**
	 * These TYPE_ keys put "type." first and the kind second, as in "type.actor" and "type.tset".
	 * TYPE_SCENE further down reverses that order as "scene.type".
	 */
	public static final String TYPE_ACTOR = "type.actor";
	public static final String TYPE_BACKGROUND = "type.bg";
	public static final String TYPE_SPRITE = "type.sprite";
	public static final String TYPE_SHAPE = "type.shape";
	public static final String TYPE_SOUND = "type.sound";
	public static final String TYPE_TILESET = "type.tset";
		
	/**
	 * The two creation keys share "library.create.", with pack and generic leaves.
	 */
	public static final String CREATE_NEW_PACK = "library.create.pack";
	public static final String CREATE_NEW_GENERIC = "library.create.generic";
	/**
	 * EMPTY_LIST is "library.empty" and EMPTY_LIST2 is "library.empty2", with a glued digit; each
	 * has a ".folder" child. The snippet, games, kits, pack and palette keys are further children
	 * of "library.empty". EMPTY_LIST_SNIPPET holds "library.empty.snipname", and
	 * "library.empty.palette.actor" sits one level below the palette key.
	 */
	public static final String EMPTY_LIST = "library.empty";
	public static final String EMPTY_LIST_SNIPPET = "library.empty.snipname";
	public static final String EMPTY_LIST2 = "library.empty2";
	public static final String EMPTY_LIST_FOLDER = "library.empty.folder";
	public static final String EMPTY_LIST2_FOLDER = "library.empty2.folder";
	public static final String EMPTY_LIST_GAME = "library.empty.games";
	public static final String EMPTY_LIST_KIT = "library.empty.kits";
	public static final String EMPTY_LIST_PACK = "library.empty.pack";
	public static final String EMPTY_LIST_PALETTE = "library.empty.palette";
	public static final String EMPTY_LIST_PALETTE_ACTOR = "library.empty.palette.actor";
	
	/**
	 * From here to MOD_GAME_FILTER, the MOD_GAME_ names map to values under "library.", not
	 * "mod.". MOD_GAME_RESOURCES's "library.resources" is the parent of the ".literal" key.
	 */
	public static final String MOD_GAME_RESOURCES = "library.resources";
	public static final String MOD_GAME_RESOURCES_LITERAL = "library.resources.literal";
	public static final String MOD_GAME_PACKS = "library.packs";
	public static final String MOD_GAME_SETTINGS = "library.settings";
	public static final String MOD_GAME_ATTRIBUTES = "library.attributes";
	public static final String MOD_GAME_GROUPS = "library.groups";
	public static final String MOD_GAME_CGROUPS = "library.cgroups";
	public static final String MOD_GAME_COLLISIONS = "library.collisions";
	public static final String MOD_GAME_CONTROLS = "library.controls";
	public static final String MOD_GAME_ADDONS = "library.addons";
	public static final String MOD_GAME_PRELOADER = "library.preloader";
	public static final String MOD_GAME_STATS = "library.stats";
	public static final String MOD_GAME_MOBILE = "library.mobile";
	/**
	 * MOD_GAME_MOBILE_ATLAS holds "library.atlas", a direct leaf and not a child of
	 * MOD_GAME_MOBILE's "library.mobile".
	 */
	public static final String MOD_GAME_MOBILE_ATLAS = "library.atlas";
	public static final String MOD_GAME_PROJECTS = "library.projects";
	public static final String MOD_GAME_RESOURCE = "library.resource";
	public static final String MOD_GAME_GAME = "library.game";
	public static final String MOD_GAME_GAMES = "library.games";
	/**
	 * The online keys put "online" last, "library.games.online" and "library.kits.online", which
	 * makes them children of MOD_GAME_GAMES and MOD_GAME_KITS. MOD_GAME_PUBLISHED is
	 * "library.games.published", another child of the games key.
	 */
	public static final String MOD_GAME_ONLINE_GAMES = "library.games.online";
	public static final String MOD_GAME_ONLINE_KITS = "library.kits.online";
	public static final String MOD_GAME_PUBLISHED = "library.games.published";
	public static final String MOD_GAME_KITS = "library.kits";
	public static final String MOD_GAME_SCENES = "library.scenes";
	/**
	 * Each snippet kind has a short key and a ".full" child. MOD_GAME_ASNIPPETS is
	 * "library.asnippets" and MOD_GAME_ASNIPPETS2 is "library.asnippets.full", so the trailing 2
	 * in these four names maps to ".full", not a digit.
	 */
	public static final String MOD_GAME_SNIPPETS = "library.snippets";
	public static final String MOD_GAME_ASNIPPETS = "library.asnippets";
	public static final String MOD_GAME_SSNIPPETS = "library.ssnippets";
	public static final String MOD_GAME_CSNIPPETS = "library.csnippets";
	public static final String MOD_GAME_SNIPPETS2 = "library.snippets.full";
	public static final String MOD_GAME_ASNIPPETS2 = "library.asnippets.full";
	public static final String MOD_GAME_SSNIPPETS2 = "library.ssnippets.full";
	public static final String MOD_GAME_CSNIPPETS2 = "library.csnippets.full";
	public static final String MOD_GAME_ALL = "library.all";
	/**
	 * The plural and singular keys differ by a letter: "library.actors" here and MOD_GAME_ACTOR's
	 * "library.actor" below. startsWith("library.actor") is true for both and for
	 * MOD_GAME_ACTOR_TYPES's "library.actortypes". A check meant for one key must compare exactly
	 * or include the trailing dot.
	 */
	public static final String MOD_GAME_ACTORS = "library.actors";
	public static final String MOD_GAME_ACTOR_TYPES = "library.actortypes";
	/**
	 * MOD_GAME_BACKGROUNDS is "library.bgs" and MOD_GAME_BACKGROUND is "library.bg".
	 * MOD_GAME_TILESETS is "library.tsets", matching the "tset" spelling used by TYPE_TILESET.
	 */
	public static final String MOD_GAME_BACKGROUNDS = "library.bgs";
	public static final String MOD_GAME_SPRITES = "library.sprites";
	public static final String MOD_GAME_SHAPES = "library.shapes";
	public static final String MOD_GAME_SOUNDS = "library.sounds";
	public static final String MOD_GAME_TILESETS = "library.tsets";
	public static final String MOD_GAME_FONTS = "library.fonts";
	public static final String MOD_GAME_EFFECTS = "library.effects";
	public static final String MOD_GAME_IMAGES = "library.images";
	public static final String MOD_GAME_SCENE = "library.scene";
	public static final String MOD_GAME_SNIPPET = "library.snippet";
	public static final String MOD_GAME_ACTOR = "library.actor";
	public static final String MOD_GAME_BACKGROUND = "library.bg";
	public static final String MOD_GAME_SPRITE = "library.sprite";
	public static final String MOD_GAME_SHAPE = "library.shape";
	public static final String MOD_GAME_SOUND = "library.sound";
	public static final String MOD_GAME_TILESET = "library.tset";
	public static final String MOD_GAME_FONT = "library.font";
	public static final String MOD_GAME_EFFECT = "library.effect";
	public static final String MOD_GAME_IMAGE = "library.image";
	public static final String MOD_GAME_PACK = "library.pack";
	public static final String MOD_GAME_KIT = "library.kit";
	public static final String MOD_GAME_ADDON = "library.addon";

	/**
	 * Library context-menu keys share "library.menu.". The add keys join their target words into
	 * one segment, as in "library.menu.addactorscene".
	 */
	public static final String MOD_GAME_M_ADD_ACTOR_TO_SCENE = "library.menu.addactorscene";
	public static final String MOD_GAME_M_ADD_SNIPPET_TO_ACTOR = "library.menu.addsnippetactor";
	public static final String MOD_GAME_M_ADD_SNIPPET_TO_SCENE = "library.menu.addsnippetscene";
	public static final String MOD_GAME_M_ADD_BACKGROUND_TO_SCENE = "library.menu.addbackgroundscene";
	public static final String MOD_GAME_M_EDIT = "library.menu.edit";
	public static final String MOD_GAME_M_DELETE = "library.menu.delete";
	/**
	 * The privacy and featured keys come in ".on"/".off" pairs under "library.menu.privacy" and
	 * "library.menu.featured".
	 */
	public static final String MOD_GAME_M_PRIVACY_ON = "library.menu.privacy.on";
	public static final String MOD_GAME_M_PRIVACY_OFF = "library.menu.privacy.off";
	public static final String MOD_GAME_M_FEATURED_ON = "library.menu.featured.on";
	public static final String MOD_GAME_M_FEATURED_OFF = "library.menu.featured.off";
	/**
	 * MOD_GAME_M_DUPLICATE's "library.menu.duplicate" is the parent of ".name". MOD_GAME_M_CREATE
	 * is likewise the parent of ".folder", and MOD_GAME_M_EXPORT and MOD_GAME_M_SHARE each have a
	 * ".pack" child.
	 */
	public static final String MOD_GAME_M_DUPLICATE = "library.menu.duplicate";
	public static final String MOD_GAME_M_DUPLICATE_NAME = "library.menu.duplicate.name";
	public static final String MOD_GAME_M_CREATE = "library.menu.create";
	public static final String MOD_GAME_M_CREATE_FOLDER = "library.menu.create.folder";	
	public static final String MOD_GAME_M_EXPORT = "library.menu.export";		
	public static final String MOD_GAME_M_EXPORT_PACK = "library.menu.export.pack";	
	public static final String MOD_GAME_M_IMPORT = "library.menu.import";		
	/**
	 * MOD_GAME_M_ADD_TO_LIBRARY holds "library.menu.addbehavior", so name and value share no word
	 * beyond add.
	 */
	public static final String MOD_GAME_M_ADD_TO_LIBRARY = "library.menu.addbehavior";
	public static final String MOD_GAME_M_SHARE = "library.menu.share";
	public static final String MOD_GAME_M_SHARE_PACK = "library.menu.share.pack";
	/**
	 * MOD_GAME_M_ADD_PACK uses a dot, "library.menu.add.pack". MOD_GAME_M_ADDTOPACK is the joined
	 * "library.menu.addtopack", and MOD_GAME_M_PROPS_PACK is "library.menu.props.pack".
	 */
	public static final String MOD_GAME_M_ADD_PACK = "library.menu.add.pack";
	public static final String MOD_GAME_M_ADDTOPACK = "library.menu.addtopack";	
	public static final String MOD_GAME_M_PROPS_PACK = "library.menu.props.pack";
	public static final String MOD_GAME_M_MOVE_TO_FOLDER = "library.menu.movetofolder";
	public static final String MOD_GAME_M_NO_FOLDER = "library.menu.nofolder";
	public static final String MOD_GAME_M_DEFAULT = "library.menu.default";
	public static final String MOD_GAME_M_DOWNLOAD = "library.menu.download";
	public static final String MOD_GAME_M_PLAYNOW = "library.menu.playnow";
	public static final String MOD_GAME_M_ATTACH = "library.menu.attach";
	public static final String MOD_GAME_M_UPDATE = "library.menu.update";
	/**
	 * The attach hints are "library.menu.attach.i" and ".i2", both children of MOD_GAME_M_ATTACH's
	 * "library.menu.attach".
	 */
	public static final String MOD_GAME_M_ATTACH_I = "library.menu.attach.i";
	public static final String MOD_GAME_M_ATTACH_I2 = "library.menu.attach.i2";	
	public static final String MOD_GAME_M_EXPAND = "library.menu.expand";	
	public static final String MOD_GAME_M_COLLAPSE = "library.menu.collapse";	
	public static final String MOD_GAME_FILTER = "library.filter";
	
	/**
	 * PACK_EDIT_TITLE and FOLDER_EDIT_TITLE have their own "pack." and "folder." first segments.
	 * FOLDER_EDIT_TITLE_NEW's "folder.edit.title.new" is a child of FOLDER_EDIT_TITLE, and
	 * FOLDER_PREVIEW below shares the "folder." segment.
	 */
	public static final String PACK_EDIT_TITLE = "pack.edit.title";
	public static final String FOLDER_EDIT_TITLE = "folder.edit.title";
	public static final String FOLDER_EDIT_TITLE_NEW = "folder.edit.title.new";
	
	//Previews
	
	public static final String EMPTY_PROPERTIES = "empty.properties";
	/**
	 * Empty-state keys share "empty."; EMPTY_PROPERTIES above is "empty.properties". EMPTY_LIBRARY
	 * ("empty.library") is distinct from the "library.empty" keys, which put the same two words in
	 * the reverse order.
	 */
	public static final String EMPTY_LIBRARY = "empty.library";
	public static final String EMPTY_HISTORY = "empty.history";
	public static final String EMPTY_LAYERS = "empty.layers";
	public static final String EMPTY_SCENES = "empty.scenes";
	public static final String EMPTY_PALETTE = "empty.palette";
	
	/**
	 * Preview keys put the kind first and ".preview" last, as in "scene.preview". BG_PREVIEW holds
	 * "bg.library.preview". BACKGROUND_PREVIEW further down holds "bg.preview", which makes it the
	 * parent of BG_PREVIEW_ANIM's "bg.preview.anim" and BG_PREVIEW_NOANIM's "bg.preview.noanim".
	 */
	public static final String SCENE_PREVIEW = "scene.preview";
	public static final String ACTOR_PREVIEW = "actor.preview";
	public static final String BG_PREVIEW = "bg.library.preview";
	public static final String BG_PREVIEW_ANIM = "bg.preview.anim";
	public static final String BG_PREVIEW_NOANIM = "bg.preview.noanim";
	public static final String SOUND_PREVIEW = "sound.preview";
	public static final String SPRITE_PREVIEW = "sprite.preview";
	public static final String TILESET_PREVIEW = "tileset.preview";
	
	public static final String FOLDER_PREVIEW = "folder.preview";
		
	//Dialogs
	
	public static final String D_GAME_NEW_TITLE = "dg.game.new.title";
	/**
	 * Dialog keys from D_GAME_NEW_TITLE above use "dg.". D_GAME_NEW_TITLE is "dg.game.new.title"
	 * and D_GAME_NEW_TITLE2 is "dg.game.new.title2" with a glued digit, while D_KIT_NEW_TITLE
	 * moves to "dg.kit.new.title".
	 */
	public static final String D_GAME_NEW_TITLE2 = "dg.game.new.title2";
	public static final String D_KIT_NEW_TITLE = "dg.kit.new.title";
	/**
	 * D_GAME_NEW_SAVEPROMPT splits into two segments, "dg.game.new.save.prompt". D_GAME_RENAME and
	 * D_GAME_RENAME2 are "dg.game.rename" and the glued "dg.game.rename2".
	 */
	public static final String D_GAME_NEW_SAVEPROMPT = "dg.game.new.save.prompt";
	public static final String D_GAME_RENAME = "dg.game.rename";
	public static final String D_GAME_RENAME2 = "dg.game.rename2";
	/**
	 * The new-game form fields sit under "dg.game.new.info.", with NAME, SIZE, BASIC, ADVANCED,
	 * ENGINE, WIDTH and HEIGHT mapped to lowercase words. D_GAME_NEW_SIZE_DEFAULT and _CUSTOM drop
	 * the size word, giving "dg.game.new.info.default" and "dg.game.new.info.custom".
	 */
	public static final String D_GAME_NEW_NAME = "dg.game.new.info.name";
	public static final String D_GAME_NEW_SIZE = "dg.game.new.info.size";
	public static final String D_GAME_NEW_BASIC = "dg.game.new.info.basic";
	public static final String D_GAME_NEW_SIZE_DEFAULT = "dg.game.new.info.default";
	public static final String D_GAME_NEW_SIZE_CUSTOM = "dg.game.new.info.custom";
	public static final String D_GAME_NEW_ADVANCED = "dg.game.new.info.advanced";
	public static final String D_GAME_NEW_ENGINE = "dg.game.new.info.engine";
	public static final String D_GAME_NEW_SIZE_WIDTH = "dg.game.new.info.width";
	public static final String D_GAME_NEW_SIZE_HEIGHT = "dg.game.new.info.height";
	/**
	 * D_GAME_LOGO_I spells out ".info", "dg.game.logo.info", under D_GAME_LOGO.
	 */
	public static final String D_GAME_LOGO = "dg.game.logo";
	public static final String D_GAME_LOGO_I = "dg.game.logo.info";
	
	/**
	 * D_GAME_KIT_BLANK uses the plural "dg.game.kits.blank" and has a ".desc" child.
	 * D_GAME_KIT_MISSING uses the singular "dg.game.kit.missing" and has a ".i" child. The step
	 * keys have ".info" children, for example D_GAME_DG_STEP1_I is "dg.game.step1.info".
	 */
	public static final String D_GAME_KIT_BLANK = "dg.game.kits.blank";
	public static final String D_GAME_KIT_BLANK_DESC = "dg.game.kits.blank.desc";
	public static final String D_GAME_DG_STEP1 = "dg.game.step1";
	public static final String D_GAME_DG_STEP2 = "dg.game.step2";
	public static final String D_GAME_DG_STEP1_I = "dg.game.step1.info";
	public static final String D_GAME_DG_STEP2_I = "dg.game.step2.info";
	public static final String D_GAME_KIT_MISSING = "dg.game.kit.missing";
	public static final String D_GAME_KIT_MISSING_I = "dg.game.kit.missing.i";
	
	/**
	 * Sprite editor keys start with "sprite."; SPRITE_TITLE's "sprite.title" is the parent of
	 * ".new" and ".edit". The SPRITE_M_ fields map M to a "menu" segment, as in
	 * "sprite.menu.create".
	 */
	public static final String SPRITE_TITLE = "sprite.title";
	public static final String SPRITE_TITLE_NEW = "sprite.title.new";
	public static final String SPRITE_TITLE_EDIT = "sprite.title.edit";
	public static final String SPRITE_ANIMATIONS = "sprite.animations";
	public static final String SPRITE_M_CREATE = "sprite.menu.create";
	public static final String SPRITE_M_IMPORT = "sprite.menu.import";
	public static final String SPRITE_M_DELETE = "sprite.menu.delete";
	public static final String SPRITE_M_DEFAULT = "sprite.menu.default";
	
	public static final String SPRITE_M_DUPLICATE = "sprite.menu.duplicate";
	/**
	 * SPRITE_M_FLIP_H is "sprite.menu.flip.horiz" and SPRITE_M_FLIP_V is "sprite.menu.flip.vert".
	 * The rotation keys stay single words, "rotcw" and "rotccw".
	 */
	public static final String SPRITE_M_FLIP_H = "sprite.menu.flip.horiz";
	public static final String SPRITE_M_FLIP_V = "sprite.menu.flip.vert";
	public static final String SPRITE_M_ROT_CW = "sprite.menu.rotcw";
	public static final String SPRITE_M_ROT_CCW = "sprite.menu.rotccw";
	public static final String SPRITE_M_BACK = "sprite.menu.back";
	public static final String SPRITE_M_FORWARD = "sprite.menu.forward";
	public static final String SPRITE_M_COPY = "sprite.menu.copy";
	public static final String SPRITE_M_PASTE = "sprite.menu.paste";
		
	/**
	 * SPRITE_M_PROPERTIES drops the menu segment: "sprite.properties". The two FROMPENCYL fields
	 * spell their value segment "pencyl", "sprite.menu.editframe.pencyl" and
	 * "sprite.menu.addframe.pencyl". These are children of the editframe and addframe keys.
	 */
	public static final String SPRITE_M_PROPERTIES = "sprite.properties";
	public static final String SPRITE_M_ADDFRAME = "sprite.menu.addframe";
	public static final String SPRITE_M_EDITFRAME_FROMPENCYL = "sprite.menu.editframe.pencyl";
	public static final String SPRITE_M_ADDFRAME_FROMPENCYL = "sprite.menu.addframe.pencyl";
	public static final String SPRITE_M_EDITFRAME = "sprite.menu.editframe";
	public static final String SPRITE_M_REMOVEFRAME = "sprite.menu.removeframe";
	/**
	 * The paint, vpaint, change and paste keys say "image" in their values although the fields say
	 * FRAME; SPRITE_M_PAINTFRAME is "sprite.menu.paintimage".
	 */
	public static final String SPRITE_M_PAINTFRAME = "sprite.menu.paintimage";	
	public static final String SPRITE_M_VPAINTFRAME = "sprite.menu.vpaintimage";	
	public static final String SPRITE_M_CHANGEFRAME = "sprite.menu.changeimage";	
	public static final String SPRITE_M_PASTEFRAME = "sprite.menu.pasteimage";	
		
	/**
	 * Animation properties sit under "sprite.anim.". ANIM_SHAPE_EDIT, without the SPRITE_ prefix,
	 * holds "sprite.anim.collision.edit", the child of SPRITE_EDIT_ANIM_COLLISION's value.
	 */
	public static final String SPRITE_EDIT_ANIM_NAME = "sprite.anim.name";
	public static final String SPRITE_EDIT_ANIM_COLLISION = "sprite.anim.collision";
	public static final String ANIM_SHAPE_EDIT = "sprite.anim.collision.edit";
	public static final String SPRITE_EDIT_ANIM_LOOPING = "sprite.anim.looping";
	public static final String SPRITE_EDIT_ANIM_RECT = "sprite.anim.rect";
	public static final String SPRITE_EDIT_ANIM_POLY = "sprite.anim.poly";
	public static final String SPRITE_EDIT_ANIM_NONE = "sprite.anim.none";
	public static final String SPRITE_EDIT_ANIM_TITLE1 = "sprite.anim.title1";
	public static final String SPRITE_EDIT_ANIM_TITLE2 = "sprite.anim.title2";
	/**
	 * SPRITE_EDIT_ANIM_FRAMENUM holds "sprite.anim.framenumber", spelling out the name's
	 * abbreviation.
	 */
	public static final String SPRITE_EDIT_ANIM_FRAMENUM = "sprite.anim.framenumber";
	public static final String SPRITE_EDIT_ANIM_DURATION = "sprite.anim.duration";
	public static final String SPRITE_EDIT_ANIM_EMPTY = "sprite.anim.empty";
	
	/**
	 * SPRITE_FRAME_EDIT_TITLE is "sprite.frame.title.edit" and SPRITE_FRAMES_EDIT_TITLE is the
	 * plural "sprite.frames.title.edit", so they have different second segments.
	 * SPRITE_FRAME_EDIT_IMAGE's "sprite.frame.image" is the parent of the ".change" key.
	 */
	public static final String SPRITE_FRAME_EDIT_TITLE = "sprite.frame.title.edit";
	public static final String SPRITE_FRAMES_EDIT_TITLE = "sprite.frames.title.edit";
	public static final String SPRITE_FRAME_EDIT_DURATION = "sprite.frame.duration";
	public static final String SPRITE_FRAME_EDIT_IMAGE = "sprite.frame.image";
	public static final String SPRITE_FRAME_EDIT_IMAGE_CHANGE = "sprite.frame.image.change";
	
	/**
	 * The file chooser keys sit one level deeper, under "sprite.frame.filechooser.".
	 */
	public static final String SPRITE_FILE_CHOOSER_FILTER = "sprite.frame.filechooser.filter";
	public static final String SPRITE_FILE_CHOOSER_SELECT = "sprite.frame.filechooser.select";
	
	/**
	 * SPRITE_FRAME_NAME's "sprite.frame.name" is the parent of SPRITE_FRAME_NAMES's
	 * "sprite.frame.name.multi", so the plural name maps to a ".multi" child.
	 */
	public static final String SPRITE_FRAME_ADD_TITLE = "sprite.frame.title.add";
	public static final String SPRITE_FRAME_NAME = "sprite.frame.name";
	public static final String SPRITE_FRAME_NAMES = "sprite.frame.name.multi";
	/**
	 * SPRITE_ANIM_ADD_TITLE is "sprite.anim.title.add". SPRITE_M_IMPORT_IMAGE below holds
	 * "sprite.anim.add.import", under "sprite.anim." rather than "sprite.menu.".
	 */
	public static final String SPRITE_ANIM_ADD_TITLE = "sprite.anim.title.add";
	
	public static final String SPRITE_M_IMPORT_IMAGE = "sprite.anim.add.import";
	
	/**
	 * SPRITE_NEW_ANIM_NAME holds "sprite.anim.created". SPRITE_PROPS_TITLE's "sprite.props.title"
	 * and SPRITE_NEW_PROPS_TITLE's "sprite.props.newtitle" are siblings, not parent and child.
	 */
	public static final String SPRITE_NEW_ANIM_NAME = "sprite.anim.created";
	public static final String SPRITE_PROPS_TITLE  ="sprite.props.title";
	public static final String SPRITE_PROPS_NAME = "sprite.props.name";
	public static final String SPRITE_NEW_PROPS_TITLE  ="sprite.props.newtitle";
	
	/**
	 * Strip import keys share "sprite.strip.". SPRITE_STRIP_INST1_DOUBLE is
	 * "sprite.strip.inst1.double", a child of SPRITE_STRIP_INST1, and the spacing and border keys
	 * shorten to xs, ys, xb and yb.
	 */
	public static final String SPRITE_STRIP_TITLE = "sprite.strip.title";
	public static final String SPRITE_STRIP_CHOOSE = "sprite.strip.choose";
	public static final String SPRITE_STRIP_ROWS = "sprite.strip.rows";
	public static final String SPRITE_STRIP_COLS = "sprite.strip.cols";
	public static final String SPRITE_STRIP_INST1_DOUBLE = "sprite.strip.inst1.double";
	public static final String SPRITE_STRIP_INST1 = "sprite.strip.inst1";
	public static final String SPRITE_STRIP_INST2 = "sprite.strip.inst2";
	public static final String SPRITE_STRIP_INST3 = "sprite.strip.inst3";
	public static final String SPRITE_STRIP_INST4 = "sprite.strip.inst4";
	public static final String SPRITE_STRIP_TRANS = "sprite.strip.trans";
	public static final String SPRITE_STRIP_X_SPACING = "sprite.strip.xs";
	public static final String SPRITE_STRIP_Y_SPACING = "sprite.strip.ys";
	public static final String SPRITE_STRIP_X_BORDER = "sprite.strip.xb";
	public static final String SPRITE_STRIP_Y_BORDER = "sprite.strip.yb";
	public static final String SPRITE_STRIP_SIZE = "sprite.strip.size";
	
	/**
	 * ERROR_NAME has its own first segment, "generic.warning.name", while the SPRITE_ERROR_ keys
	 * use "sprite.warning.".
	 */
	public static final String ERROR_NAME = "generic.warning.name";
	public static final String SPRITE_ERROR_NAME = "sprite.warning.name";
	public static final String SPRITE_ERROR_DURATION = "sprite.warning.duration";
	public static final String SPRITE_ERROR_NOANIMS = "sprite.warning.noanims";
	
	/**
	 * Tileset keys start with "tset.". TSET_TOP_MAIN holds "tset.top.tileset". TSET_STILE and
	 * TSET_STILES differ by one letter, "tset.stile" and "tset.stiles", and TSET_RENAME holds
	 * "tset.properties".
	 */
	public static final String TSET_CHOOSER_TITLE = "tset.chooser.title";
	public static final String TSET_TOP_MAIN = "tset.top.tileset";
	public static final String TSET_TOP_PROPERTIES = "tset.top.properties";
	public static final String TSET_TITLE_EDIT = "tset.title.edit";
	public static final String TSET_STILE = "tset.stile";
	public static final String TSET_STILES = "tset.stiles";
	public static final String TSET_TILES = "tset.tiles";
	/**
	 * The five details keys differ only in a glued digit, "tset.details1" through "tset.details5".
	 */
	public static final String TSET_DETAILS1 = "tset.details1";
	public static final String TSET_DETAILS2 = "tset.details2";
	public static final String TSET_DETAILS3 = "tset.details3";
	public static final String TSET_DETAILS4 = "tset.details4";
	public static final String TSET_DETAILS5 = "tset.details5";
	public static final String TSET_BLANK = "tset.blank";
	public static final String TSET_MULTI = "tset.multi";
	public static final String TSET_M_IMPORT = "tset.menu.import";
	public static final String TSET_RENAME = "tset.properties";
		
	/**
	 * Column and row edits use "tset.col." and "tset.row." with the same four endings: add.before,
	 * add.after, delete and duplicate. Each of the eight values is its group plus one of those
	 * endings.
	 */
	public static final String TILE_COL_ADD_BEFORE = "tset.col.add.before";
	public static final String TILE_COL_ADD_AFTER = "tset.col.add.after";
	public static final String TILE_COL_DELETE = "tset.col.delete";
	public static final String TILE_COL_DUPLICATE = "tset.col.duplicate";
	public static final String TILE_ROW_ADD_BEFORE = "tset.row.add.before";
	public static final String TILE_ROW_ADD_AFTER = "tset.row.add.after";
	public static final String TILE_ROW_DELETE = "tset.row.delete";
	public static final String TILE_ROW_DUPLICATE = "tset.row.duplicate";
	
	/**
	 * TILE_IMPORT_FROM_SHEET holds "tset.tile.create". TILE_RESIZE's "tset.tile.resize" is the
	 * parent of the ".w" and ".h" keys, and TILE_INST2 is "tset.inst2".
	 */
	public static final String TILE_IMPORT_FROM_SHEET = "tset.tile.create";
	public static final String TILE_RESIZE = "tset.tile.resize";
	public static final String TILE_RESIZE_W = "tset.tile.resize.w";
	public static final String TILE_RESIZE_H = "tset.tile.resize.h";
	public static final String TILE_INST2 = "tset.inst2";
	/**
	 * These tile frame keys repeat the sprite ones under "tset.menu.": addframe, editframe,
	 * removeframe, paintimage and changeimage. TILE_M_IMPORT_IMAGE is "tset.anim.add.import", the
	 * same form as the sprite import key.
	 */
	public static final String TILE_M_ADDFRAME = "tset.menu.addframe";
	public static final String TILE_M_EDITFRAME = "tset.menu.editframe";
	public static final String TILE_M_REMOVEFRAME = "tset.menu.removeframe";
	public static final String TILE_M_PAINTFRAME = "tset.menu.paintimage";	
	public static final String TILE_M_CHANGEFRAME = "tset.menu.changeimage";	
	public static final String TILE_M_IMPORT_IMAGE = "tset.anim.add.import";

	public static final String TSET_PROPS_TITLE  ="tset.props.title";
	public static final String TSET_PROPS_NAME = "tset.props.name";
		
	/**
	 * Tile animation keys repeat the sprite leaves under "tset.anim.". TILE_SHAPE_CHOOSE holds
	 * "tset.anim.collision.edit", so its value ends in edit although its name says CHOOSE.
	 */
	public static final String TILE_EDIT_ANIM_COLLISION = "tset.anim.collision";
	public static final String TILE_SHAPE_CHOOSE = "tset.anim.collision.edit";
	public static final String TILE_EDIT_ANIM_LOOPING = "tset.anim.looping";
	public static final String TILE_EDIT_ANIM_RECT = "tset.anim.rect";
	public static final String TILE_EDIT_ANIM_POLY = "tset.anim.poly";
	public static final String TILE_EDIT_ANIM_TITLE1 = "tset.anim.title1";
	public static final String TILE_EDIT_ANIM_TITLE2 = "tset.anim.title2";
	
	/**
	 * Tileset warnings use "tset.warning."; TSET_ERROR_NOANIMS holds "tset.warning.notiles".
	 */
	public static final String TSET_ERROR_BLANK = "tset.warning.blank";
	public static final String TSET_ERROR_NAME = "tset.warning.name";
	public static final String TSET_ERROR_DURATION = "tset.warning.duration";
	public static final String TSET_ERROR_NOANIMS = "tset.warning.notiles";
	
	public static final String ADD_TILES_TITLE = "tset.tile.add.title";
	
	/**
	 * SHAPES_ keys sit under "tset.shapes.", while the SHAPE_ keys near the joint section use
	 * "shape.". SHAPES_ADD_BOX is "tset.shapes.add.box" but SHAPE_ADDBOX is "shape.add.box";
	 * SHAPES_X is "tset.shapes.x" but SHAPE_X is "shape.x".
	 */
	public static final String SHAPES_ADD_BOX = "tset.shapes.add.box";
	public static final String SHAPES_ADD_POLY = "tset.shapes.add.poly";
	/**
	 * SHAPES_ADD's "tset.shapes.add" is the parent of the box and poly add keys and of
	 * SHAPES_ADD_TITLE's "tset.shapes.add.title".
	 */
	public static final String SHAPES_ADD = "tset.shapes.add";
	public static final String SHAPES_EDIT = "tset.shapes.edit";
	public static final String SHAPES_REMOVE = "tset.shapes.remove";
	public static final String SHAPES_ADD_TITLE = "tset.shapes.add.title";
	public static final String SHAPES_EDIT_TITLE = "tset.shapes.edit.title";
	/**
	 * The poly title keys sit under "tset.poly.", so POLY_ADD's "tset.poly.add" is the parent of
	 * SHAPES_ADD_POLY_TITLE's "tset.poly.add.title", although their names share little.
	 */
	public static final String SHAPES_ADD_POLY_TITLE = "tset.poly.add.title";
	public static final String SHAPES_EDIT_POLY_TITLE = "tset.poly.edit.title";
	public static final String SHAPES_X = "tset.shapes.x";
	public static final String SHAPES_Y = "tset.shapes.y";
	
	public static final String POLY_ADD = "tset.poly.add";
	public static final String POLY_REMOVE = "tset.poly.remove";
	public static final String POLY_INST = "tset.poly.inst";
	
	/**
	 * Three behavior picker keys under "behavior.choose.": normal, online and search.
	 */
	public static final String BEHAVIOR_CHOOSE_NORMAL = "behavior.choose.normal";
	public static final String BEHAVIOR_CHOOSE_ONLINE = "behavior.choose.online";
	public static final String BEHAVIOR_CHOOSE_SEARCH = "behavior.choose.search";
	
	/**
	 * Actor editor keys start with "actor.". SNIPPET_FILTER holds "actor.snippet.filter" and
	 * ACTOR_SNIPPETS holds "actor.snippets". Their text matches up to "actor.snippet", but they
	 * sit in different second segments.
	 */
	public static final String SNIPPET_FILTER = "actor.snippet.filter";
	public static final String ACTOR_SNIPPETS = "actor.snippets";
	public static final String ACTOR_TITLE_EDIT = "actor.title.edit";
	public static final String ACTOR_TITLE_NEW = "actor.title.new";
	/**
	 * ACTOR_PROPERTIES further down holds "actor.props", the parent of ACTOR_PROPS_TITLE's
	 * "actor.props.title" and ACTOR_NEW_PROPS_TITLE's "actor.props.newtitle".
	 */
	public static final String ACTOR_PROPS_TITLE  ="actor.props.title";
	public static final String ACTOR_NEW_PROPS_TITLE  ="actor.props.newtitle";
	public static final String ACTOR_PROPERTIES = "actor.props";
	public static final String ACTOR_RENAME = "actor.rename";
	/**
	 * ACTOR_REGROUP's "actor.regroup" is the parent of the ".info" key. ACTOR_GROUP's
	 * "actor.group" is the parent of ACTOR_GROUP_EDIT and of ACTOR_GROUP_CHOOSE further down.
	 */
	public static final String ACTOR_REGROUP = "actor.regroup";
	public static final String ACTOR_REGROUP_INFO = "actor.regroup.info";
	public static final String ACTOR_NAME = "actor.name";
	public static final String ACTOR_DESCRIPTION = "actor.description";
	public static final String ACTOR_SPRITE = "actor.sprite";
	public static final String ACTOR_GROUP = "actor.group";	
	public static final String ACTOR_GROUP_EDIT = "actor.group.edit";
	/**
	 * ACTOR_PHYSICS's "actor.physics" is the parent of ".info" and ".title". The PHYSICS_ keys
	 * below have their own first segment, "physics.", so they are not under the actor keys.
	 */
	public static final String ACTOR_PHYSICS = "actor.physics";
	public static final String ACTOR_PHYSICS_INFO = "actor.physics.info";	
	public static final String ACTOR_EDIT_PHYSICS_TITLE = "actor.physics.title";
	public static final String PHYSICS_GENERAL = "physics.general";
	public static final String PHYSICS_DAMPING = "physics.damping";
	public static final String PHYSICS_MASS = "physics.mass";
	public static final String PHYSICS_MATERIAL = "physics.material";
	public static final String PHYSICS_MODE = "physics.mode";
	
	/**
	 * From here to ACTOR_STATIC_I, each _I field adds ".info" to its base key, as
	 * ACTOR_LIGHTWEIGHT_I's "actor.lightweight.info" does to "actor.lightweight". Some bases
	 * shorten the name, for example ACTOR_ROTATE is "actor.rot".
	 */
	public static final String ACTOR_LIGHTWEIGHT = "actor.lightweight";
	public static final String ACTOR_LIGHTWEIGHT_I = "actor.lightweight.info";
	public static final String ACTOR_AUTOSCALE = "actor.autoscale";
	public static final String ACTOR_AUTOSCALE_I = "actor.autoscale.info";
	public static final String ACTOR_CONTINUOUS = "actor.continuous";
	public static final String ACTOR_CONTINUOUS_I = "actor.continuous.info";	
	public static final String ACTOR_PAUSABLE = "actor.pausable";
	public static final String ACTOR_PAUSABLE_I = "actor.pausable.info";	
	
	public static final String ACTOR_TOUCHABLE = "actor.touchable";
	public static final String ACTOR_TOUCHABLE_I = "actor.touchable.info";
	public static final String ACTOR_ADAMP = "actor.adamp";
	public static final String ACTOR_ADAMP_I = "actor.adamp.info";
	public static final String ACTOR_LDAMP = "actor.ldamp";
	public static final String ACTOR_LDAMP_I = "actor.ldamp.info";
	
	/**
	 * ACTOR_FULL_DAMP and ACTOR_NO_DAMP sit under "actor.damp." as ".full" and ".none", not under
	 * ACTOR_ADAMP's or ACTOR_LDAMP's values.
	 */
	public static final String ACTOR_FULL_DAMP = "actor.damp.full";
	public static final String ACTOR_NO_DAMP = "actor.damp.none";
	
	/**
	 * ACTOR_GRAVITY holds the short "actor.grav", so its info child is "actor.grav.info".
	 * ACTOR_LIGHT and ACTOR_HEAVY are separate keys from SHAPE_LIGHT's "shape.light" and
	 * SHAPE_HEAVY's "shape.heavy".
	 */
	public static final String ACTOR_GRAVITY = "actor.grav";
	public static final String ACTOR_GRAVITY_I = "actor.grav.info";
	public static final String ACTOR_MASS = "actor.mass";
	public static final String ACTOR_MASS_I = "actor.mass.info";
	public static final String ACTOR_INERT = "actor.inert";
	public static final String ACTOR_INERT_I = "actor.inert.info";
	public static final String ACTOR_LIGHT = "actor.light";
	public static final String ACTOR_HEAVY = "actor.heavy";
	
	/**
	 * The numbered static options map to words. ACTOR_STATIC_1 is "actor.static.static", _2 is
	 * "actor.static.normal" and _3 is "actor.static.weighted", all children of ACTOR_STATIC's
	 * "actor.static" beside its ".info" key. The digits order the fields but appear nowhere in the
	 * values.
	 */
	public static final String ACTOR_ROTATE = "actor.rot";
	public static final String ACTOR_ROTATE_I = "actor.rot.info";
	public static final String ACTOR_STATIC = "actor.static";
	public static final String ACTOR_STATIC_I = "actor.static.info";
	public static final String ACTOR_STATIC_1 = "actor.static.static";
	public static final String ACTOR_STATIC_2 = "actor.static.normal";
	public static final String ACTOR_STATIC_3 = "actor.static.weighted";
	
	/**
	 * MAT holds "actor.material" itself and is the parent of the info, choose and material-name
	 * keys that follow. MAT_SUPERBALL holds "actor.material.bouncy".
	 */
	public static final String MAT = "actor.material";
	public static final String MAT_I = "actor.material.info";
	public static final String MAT_CHOOSE = "actor.material.choose";
	public static final String MAT_ICE = "actor.material.ice";
	public static final String MAT_WOOD = "actor.material.wood";
	public static final String MAT_METAL = "actor.material.metal";
	public static final String MAT_STONE = "actor.material.stone";
	public static final String MAT_PLASTIC = "actor.material.plastic";
	public static final String MAT_RUBBER = "actor.material.rubber";
	public static final String MAT_DEAD = "actor.material.dead";
	public static final String MAT_SUPERBALL = "actor.material.bouncy";
	public static final String MAT_CUSTOM = "actor.material.custom";
	
	/**
	 * ORIGIN holds "sprite.origin" and is the parent of twelve keys: x, y, nine named positions
	 * that join their words, such as "sprite.origin.topleft", and custom.
	 */
	public static final String ORIGIN = "sprite.origin";
	public static final String ORIGIN_X = "sprite.origin.x";
	public static final String ORIGIN_Y = "sprite.origin.y";
	public static final String ORIGIN_TOP_LEFT = "sprite.origin.topleft";
	public static final String ORIGIN_TOP_RIGHT = "sprite.origin.topright";
	public static final String ORIGIN_BOTTOM_LEFT = "sprite.origin.bottomleft";
	public static final String ORIGIN_BOTTOM_RIGHT = "sprite.origin.bottomright";
	public static final String ORIGIN_LEFT_CENTER = "sprite.origin.leftcenter";
	public static final String ORIGIN_RIGHT_CENTER = "sprite.origin.rightcenter";
	public static final String ORIGIN_TOP_CENTER = "sprite.origin.topcenter";
	public static final String ORIGIN_BOTTOM_CENTER = "sprite.origin.bottomcenter";
	public static final String ORIGIN_CENTER = "sprite.origin.center";
	public static final String ORIGIN_CUSTOM = "sprite.origin.custom";
	
	/**
	 * ACTOR_SPRITE_CHOOSE, ACTOR_TYPE_CHOOSE, ACTOR_GROUP_CHOOSE and ANIMATION_CHOOSE nest under
	 * "actor.", and SCENE_CHOOSE is "actor.scene.choose" despite its name. CONTROL_CHOOSE,
	 * FONT_CHOOSE and COLOR_CHOOSE have their own first segments.
	 */
	public static final String ACTOR_SPRITE_CHOOSE = "actor.sprite.choose";
	public static final String ACTOR_TYPE_CHOOSE = "actor.type.choose";
	public static final String ACTOR_GROUP_CHOOSE = "actor.group.choose";
	public static final String CONTROL_CHOOSE = "control.choose";
	public static final String SCENE_CHOOSE = "actor.scene.choose";
	public static final String FONT_CHOOSE = "font.choose";
	public static final String COLOR_CHOOSE = "color.choose";
	public static final String ANIMATION_CHOOSE = "actor.anim.choose";
	
	/**
	 * Each I-suffixed name here adds a ".i" child: ACTOR_CHOOSE_I is "actor.choose.i", and the
	 * joint, region and terrain region keys follow the same form.
	 */
	public static final String ACTOR_CHOOSE = "actor.choose";
	public static final String ACTOR_CHOOSE_I = "actor.choose.i";
	public static final String JOINT_CHOOSE = "joint.choose";
	public static final String JOINT_CHOOSE_I = "joint.choose.i";
	public static final String REGION_CHOOSE = "region.choose";
	public static final String REGION_CHOOSE_I = "region.choose.i";
	public static final String TERRAIN_REGION_CHOOSE = "terrain.region.choose";
	public static final String TERRAIN_REGION_CHOOSE_I = "terrain.region.choose.i";
	
	/**
	 * Chooser titles do not follow their names. SPRITE_CHOOSER_TITLE holds "actor.chooser.title"
	 * and ACTOR_CHOOSER_TITLE holds "actortype.chooser.title", so a search for "sprite.chooser"
	 * finds neither.
	 */
	public static final String ACTOR_SPRITE_EDIT = "actor.sprite.edit";
	public static final String ACTOR_SPRITE_NEW = "actor.sprite.new";
	public static final String SPRITE_CHOOSER_TITLE = "actor.chooser.title";
	public static final String ACTOR_CHOOSER_TITLE = "actortype.chooser.title";
	public static final String GAME_CHOOSER_TITLE = "game.chooser.title";	
	public static final String CONTROL_CHOOSER_TITLE = "control.chooser.title";
	
	/**
	 * GROUP_CHOOSER_TITLE uses the joined first segment "actorgroup.".
	 */
	public static final String GROUP_CHOOSER_TITLE = "actorgroup.chooser.title";
	
	/**
	 * SNIPPET_ADD, SNIPPET_EDIT and SNIPPET_DELETE sit under "actor.snippet.", as do the fields
	 * and instance keys below. The scene versions further down use "scene.snippet.instance.".
	 */
	public static final String SNIPPET_ADD = "actor.snippet.add";
	public static final String SNIPPET_EDIT = "actor.snippet.edit";
	public static final String SNIPPET_DELETE = "actor.snippet.delete";
	
	/**
	 * SNIPPET_FIELDS_TITLE's "actor.snippet.fields" is the parent of ".none", which in turn is the
	 * parent of ".none.short".
	 */
	public static final String SNIPPET_FIELDS_TITLE = "actor.snippet.fields";
	public static final String SNIPPET_FIELDS_NONE = "actor.snippet.fields.none";
	public static final String SNIPPET_FIELDS_NONE_SHORT = "actor.snippet.fields.none.short";
	public static final String SNIPPET_INSTANCE_INSTR = "actor.snippet.instance.instructions";
	
	public static final String SNIPPET_INSTANCE_ADD = "actor.snippet.instance.add";
	public static final String SNIPPET_INSTANCE_OPEN = "actor.snippet.instance.open";
	public static final String SNIPPET_INSTANCE_DELETE = "actor.snippet.instance.delete";
	public static final String SNIPPET_INSTANCE_RESET = "actor.snippet.instance.reset";
	/**
	 * The toggle keys end in a one-letter segment, "actor.snippet.instance.toggle.e" and
	 * ".toggle.d", matching the trailing E and D of their names. ENABLE, DISABLE and DISABLED
	 * spell their words out.
	 */
	public static final String SNIPPET_INSTANCE_TOGGLE_E = "actor.snippet.instance.toggle.e";
	public static final String SNIPPET_INSTANCE_TOGGLE_D = "actor.snippet.instance.toggle.d";
	public static final String SNIPPET_INSTANCE_ENABLE = "actor.snippet.instance.enable";
	public static final String SNIPPET_INSTANCE_DISABLE = "actor.snippet.instance.disable";
	public static final String SNIPPET_INSTANCE_DISABLED = "actor.snippet.instance.disabled";
	
	/**
	 * Scene snippet instance keys repeat the actor layout under "scene.snippet.instance.", with
	 * import in place of reset and no toggle or enable keys.
	 */
	public static final String SNIPPET_INSTANCE_ADD_SCENE = "scene.snippet.instance.add";
	public static final String SNIPPET_INSTANCE_OPEN_SCENE = "scene.snippet.instance.open";
	public static final String SNIPPET_INSTANCE_IMPORT_SCENE = "scene.snippet.instance.import";
	public static final String SNIPPET_INSTANCE_DELETE_SCENE = "scene.snippet.instance.delete";
	
	/**
	 * Snippet page keys use "snip.page."; SNIPPET_PAGE_PREVIEW holds "snip.page.previewcode" and
	 * SNIPPET_PAGE_CONVERT holds "snip.page.convertcode".
	 */
	public static final String SNIPPET_PAGE_MAIN = "snip.page.main";
	public static final String SNIPPET_PAGE_PREVIEW = "snip.page.previewcode";
	public static final String SNIPPET_PAGE_ERRORS = "snip.page.errors";
	public static final String SNIPPET_PAGE_CONVERT = "snip.page.convertcode";
	public static final String SNIPPET_PAGE_PROPS = "snip.page.properties";
	public static final String SNIPPET_PAGE_ATTACH = "snip.page.attach";
	
	/**
	 * Actor warnings use "actor.warning.". ACTOR_ERROR_NAME_BLANK is "actor.warning.blank", a
	 * sibling of "actor.warning.name" rather than its child. ACTOR_ERROR_NAME_INVALID is the child
	 * "actor.warning.name.invalid", and NOSNIPPETS2 glues its digit.
	 */
	public static final String ACTOR_ERROR_NOSNIPPETS = "actor.warning.nosnippets";
	public static final String ACTOR_ERROR_NOSNIPPETS2 = "actor.warning.nosnippets2";
	public static final String ACTOR_ERROR_NOPROPS = "actor.warning.noprops";
	public static final String ACTOR_ERROR_FLOAT = "actor.warning.float";
	public static final String ACTOR_ERROR_INT = "actor.warning.int";
	public static final String ACTOR_ERROR_NAME = "actor.warning.name";
	public static final String ACTOR_ERROR_NAME_BLANK = "actor.warning.blank";
	public static final String ACTOR_ERROR_NAME_INVALID = "actor.warning.name.invalid";
	public static final String ACTOR_ERROR_GENERAL = "actor.warning.general";
	/**
	 * Actor editor page keys use "actor.top." with seven leaves.
	 */
	public static final String ACTOR_TOP_OVERVIEW = "actor.top.overview";
	public static final String ACTOR_TOP_APPEARANCE = "actor.top.appearance";
	public static final String ACTOR_TOP_BEHAVIOR = "actor.top.behavior";		
	public static final String ACTOR_TOP_COLLISION = "actor.top.collision";
	public static final String ACTOR_TOP_PHYSICS = "actor.top.physics";
	public static final String ACTOR_TOP_PROPERTIES = "actor.top.properties";
	public static final String ACTOR_TOP_ATTACH = "actor.top.attach";
	
	/**
	 * Scene editor pages use "scene.top." with seven leaves. Behavior, physics and properties also
	 * appear among the actor pages; main, gui, background and test do not.
	 */
	public static final String SCENE_TOP_MAIN = "scene.top.main";
	public static final String SCENE_TOP_GUI = "scene.top.gui";
	public static final String SCENE_TOP_BEHAVIOR = "scene.top.behavior";
	public static final String SCENE_TOP_PHYSICS = "scene.top.physics";
	public static final String SCENE_TOP_PROPERTIES = "scene.top.properties";
	public static final String SCENE_TOP_BACKGROUND = "scene.top.background";
	public static final String SCENE_TOP_TEST = "scene.top.test";
	
	/**
	 * Scene gravity keys sit under "scene.physics.": gravx and gravy, four direction words, and
	 * desc.
	 */
	public static final String SCENE_PHYSICS_X = "scene.physics.gravx";
	public static final String SCENE_PHYSICS_Y = "scene.physics.gravy";
	public static final String SCENE_PHYSICS_LEFT = "scene.physics.left";
	public static final String SCENE_PHYSICS_RIGHT = "scene.physics.right";
	public static final String SCENE_PHYSICS_UP = "scene.physics.up";
	public static final String SCENE_PHYSICS_DOWN = "scene.physics.down";
	public static final String SCENE_PHYSICS_DESC = "scene.physics.desc";
	
	public static final String SCENE_MODE_LAYER = "scene.mode.layer";
	public static final String SCENE_MODE_WORKING = "scene.mode.working";
	
	/**
	 * D_SCENE_OPEN_TITLE and SCENES_FILTER sit under "scene.open."; SCENE_FILTER further down is
	 * the shorter "scene.filter". The creation fields share "scene.new.", and SCENE_NAME holds
	 * "scene.new.name".
	 */
	public static final String D_SCENE_OPEN_TITLE = "scene.open.title";
	public static final String SCENES_FILTER = "scene.open.filter";
	public static final String SCENE_NEW_TITLE = "scene.new.title";
	public static final String SCENE_EDIT_TITLE = "scene.edit.title";
	public static final String SCENE_EDIT_BG_TITLE = "scene.edit.bg.title";
	public static final String SCENE_NEW_INFO = "scene.new.info";
	public static final String SCENE_NEW_TERRAIN = "scene.new.terrain";
	public static final String SCENE_NEW_BACKGROUND = "scene.new.background";
	public static final String SCENE_NAME = "scene.new.name";
	public static final String SCENE_TYPE = "scene.new.type";
	/**
	 * The three scene type values are children of SCENE_TYPE's "scene.new.type": normal, iso and
	 * hex.
	 */
	public static final String SCENE_TYPE_NORMAL = "scene.new.type.normal";
	public static final String SCENE_TYPE_ISO = "scene.new.type.iso";
	public static final String SCENE_TYPE_HEX = "scene.new.type.hex";	
	public static final String SCENE_WIDTH = "scene.new.width";
	public static final String SCENE_HEIGHT = "scene.new.height";
	/**
	 * SCENE_TILEX and SCENE_TILEY are "scene.new.tilex" and "scene.new.tiley". SCENE_PIXELS is
	 * "scene.new.pixels", while PIXELS near the end is the bare "pixels".
	 */
	public static final String SCENE_TILEX = "scene.new.tilex";
	public static final String SCENE_TILEY = "scene.new.tiley";
	public static final String SCENE_TILES = "scene.new.tiles";
	public static final String SCENE_PIXELS = "scene.new.pixels";
	/**
	 * SCENE_NEW_BACKGROUND's "scene.new.background" is the parent of the color, edit and style
	 * keys. The style keys go one level deeper, as in "scene.new.background.style.solid".
	 * SCENE_COLOR_TITLE is "scene.new.color.title", outside that branch.
	 */
	public static final String SCENE_BGCOLOR = "scene.new.background.color";
	public static final String SCENE_BGEDIT = "scene.new.background.edit";
	public static final String SCENE_COLOR_TITLE = "scene.new.color.title";
	public static final String SCENE_BGSTYLE_SOLID = "scene.new.background.style.solid";
	public static final String SCENE_BGSTYLE_NONE = "scene.new.background.style.none";
	public static final String SCENE_BGSTYLE_VERT = "scene.new.background.style.vert";
	public static final String SCENE_ERROR_NAME = "scene.warning.name";
	public static final String SCENE_SNIPPETS_TITLE_EDIT = "scene.snippets.title";
	/**
	 * BACKGROUNDS_HELP holds "scene.background.explanation". BACKGROUNDS and FOREGROUNDS are the
	 * plurals "scene.backgrounds" and "scene.foregrounds", while the action keys use the singular
	 * "scene.background." and "scene.foreground." segments.
	 */
	public static final String BACKGROUNDS_HELP = "scene.background.explanation";
	public static final String BACKGROUNDS = "scene.backgrounds";
	public static final String FOREGROUNDS = "scene.foregrounds";
	public static final String BACKGROUND_NEW = "scene.background.new";
	public static final String BACKGROUND_DELETE = "scene.background.delete";
	public static final String BACKGROUND_UP = "scene.background.up";
	public static final String BACKGROUND_DOWN = "scene.background.down";
	public static final String BACKGROUND_CREATE = "scene.background.create";
	public static final String BACKGROUND_EDIT = "scene.background.edit";
	public static final String FOREGROUND_EDIT = "scene.foreground.edit";
	public static final String FOREGROUND_NEW = "scene.foreground.new";
	public static final String FOREGROUND_DELETE = "scene.foreground.delete";
	public static final String FOREGROUND_UP = "scene.foreground.up";
	public static final String FOREGROUND_DOWN = "scene.foreground.down";
	public static final String BACKGROUND_CHOOSER_TITLE = "scene.background.chooser.title";
	public static final String SCENE_FILTER = "scene.filter";
	
	/**
	 * TYPE_SCENE holds "scene.type", unrelated to SCENE_TYPE's "scene.new.type". SCENE_EDIT's
	 * "scene.edit" is the parent of SCENE_EDIT_TITLE and SCENE_EDIT_BG_TITLE above.
	 */
	public static final String TYPE_SCENE = "scene.type";
	public static final String SCENE_EDIT = "scene.edit";
	public static final String SCENE_CREATE = "scene.create";
	public static final String SCENE_DELETE = "scene.delete";
	
	/**
	 * Scene action keys share "scene.action.". Singular and plural forms differ in the third
	 * segment, "tile" against "tiles" and "actor" against "actors", so each of the eight tile and
	 * actor keys is its own key.
	 */
	public static final String SCENE_A_TILE_PLACE = "scene.action.tile.place";
	public static final String SCENE_A_TILES_PLACE = "scene.action.tiles.place";
	public static final String SCENE_A_ACTOR_PLACE = "scene.action.actor.place";
	public static final String SCENE_A_ACTOR_ROTATE = "scene.action.actor.rotate";
	public static final String SCENE_A_ACTOR_SCALE = "scene.action.actor.scale";
	public static final String SCENE_A_ACTORS_ROTATE = "scene.action.actors.rotate";
	public static final String SCENE_A_ACTORS_PLACE = "scene.action.actors.place";
	public static final String SCENE_A_ACTORS_SCALE = "scene.action.actors.scale";
	/**
	 * "scene.action.select." holds delete, nudge, move and switchlayer, and "scene.action.layer."
	 * holds add and remove.
	 */
	public static final String SCENE_A_SELECT_DELETE = "scene.action.select.delete";
	public static final String SCENE_A_SELECT_NUDGE = "scene.action.select.nudge";
	public static final String SCENE_A_SELECT_MOVE = "scene.action.select.move";
	public static final String SCENE_A_LAYER_ADD = "scene.action.layer.add";
	public static final String SCENE_A_LAYER_REMOVE = "scene.action.layer.remove";
	public static final String SCENE_A_SELECT_SWITCHLAYER = "scene.action.select.switchlayer";
	
	
	/**
	 * SCENE_LAYER's "scene.layer" is the parent of every key below through SCENE_LAYER_RENAME,
	 * including the three "scene.layer.header." column keys. SCENE_CHOOSER_TITLE is
	 * "scene.chooser.title", outside it.
	 */
	public static final String SCENE_LAYER = "scene.layer";
	public static final String SCENE_LAYER_H_NAME = "scene.layer.header.name";
	public static final String SCENE_LAYER_H_COLOR = "scene.layer.header.color";
	public static final String SCENE_LAYER_H_SHOW = "scene.layer.header.show";
	public static final String SCENE_LAYER_NEW = "scene.layer.new";
	public static final String SCENE_LAYER_DELETE = "scene.layer.delete";
	public static final String SCENE_LAYER_UP = "scene.layer.up";
	public static final String SCENE_LAYER_DOWN = "scene.layer.down";
	public static final String SCENE_LAYER_RENAME = "scene.layer.rename";
	public static final String SCENE_CHOOSER_TITLE = "scene.chooser.title";
		
	/**
	 * ACTOR_INSTANCE_EDIT_TITLE holds "scene.actorinstance.title". The inventory keys share
	 * "inventory." with five leaves.
	 */
	public static final String ACTOR_INSTANCE_EDIT_TITLE = "scene.actorinstance.title";
	public static final String INV_ACTORS = "inventory.actors";
	public static final String INV_REGIONS = "inventory.regions";
	public static final String INV_JOINTS = "inventory.joints";
	public static final String INV_TERRAINS = "inventory.terrains";
	public static final String INV_ALL = "inventory.all";
	/**
	 * Background editor keys use "bg.". The rename, resize, scroll and preview keys are each the
	 * parent of a ".title" key further down, for example "bg.scroll.title" under "bg.scroll".
	 * ".inst" keys follow for repeat, scroll and resize.
	 */
	public static final String BACKGROUND_TOP_MAIN = "bg.top.main";
	public static final String BACKGROUND_TOP_PROPERTIES = "bg.top.properties";
	public static final String BACKGROUND_TOP_ATTACH = "bg.top.attach";
	public static final String BACKGROUND_TITLE_EDIT = "bg.title.edit";
	public static final String BACKGROUND_TITLE_NEW = "bg.title.new";
	public static final String BACKGROUND_RENAME = "bg.rename";
	public static final String BACKGROUND_RESIZE = "bg.resize";
	public static final String BACKGROUND_SCROLL = "bg.scroll";
	public static final String BACKGROUND_PREVIEW = "bg.preview";
	/**
	 * Property keys sit under "bg.props.". Their scroll fields are xscroll and yscroll, separate
	 * from the "bg.scroll" dialog keys.
	 */
	public static final String BACKGROUND_PROPS_NAME = "bg.props.name";
	public static final String BACKGROUND_PROPS_XSCROLL = "bg.props.xscroll";
	public static final String BACKGROUND_PROPS_YSCROLL = "bg.props.yscroll";
	public static final String BACKGROUND_PROPS_WIDTH = "bg.props.width";
	public static final String BACKGROUND_PROPS_HEIGHT = "bg.props.height";
	public static final String BACKGROUND_REPEAT_TITLE = "bg.repeat.title";
	public static final String BACKGROUND_REPEAT_INSTRUCTIONS = "bg.repeat.inst";
	public static final String BACKGROUND_RENAME_TITLE = "bg.rename.title";	
	/**
	 * Error keys use "bg.error." with name, number and size leaves.
	 */
	public static final String BACKGROUND_ERROR_NAME = "bg.error.name";
	public static final String BACKGROUND_ERROR_NUMBER = "bg.error.number";
	public static final String BACKGROUND_SCROLL_TITLE = "bg.scroll.title";
	public static final String BACKGROUND_SCROLL_INSTRUCTIONS = "bg.scroll.inst";
	public static final String BACKGROUND_PREVIEW_TITLE = "bg.preview.title";
	public static final String BACKGROUND_SIZE_TITLE = "bg.resize.title";
	public static final String BACKGROUND_SIZE_INSTRUCTIONS = "bg.resize.inst";
	public static final String BACKGROUND_ERROR_SIZE = "bg.error.size";
	/**
	 * Sound editor keys use "sound.". SOUNDS below is the bare plural "sounds", whose only
	 * dot-boundary child is SOUNDS_FILTER's "sounds.filter".
	 */
	public static final String SOUND_TOP_MAIN = "sound.top.main";
	public static final String SOUND_TOP_PROPERTIES = "sound.top.properties";
	public static final String SOUNDS = "sounds";
	/**
	 * SOUND_RENAME's "sound.rename" is the parent of SOUND_RENAME_TITLE's "sound.rename.title".
	 * The props, error, play and info keys each take their own second segment.
	 */
	public static final String SOUND_RENAME_TITLE = "sound.rename.title";
	public static final String SOUND_CHOOSE = "sound.choose";
	public static final String SOUND_RENAME = "sound.rename";	
	public static final String SOUND_MIX = "sound.mix";
	public static final String SOUND_PROPS_NAME = "sound.props.name";
	public static final String SOUND_ERROR_NAME = "sound.error.name";
	public static final String SOUND_PLAY_TITLE = "sound.play.title";
	public static final String SOUND_INFO_TITLE = "sound.info.title";
	/**
	 * SOUND_IMPORT's "sound.import" is a plain-text prefix of SOUND_IMPORT_1 to _3,
	 * "sound.import1" through "sound.import3", but not their dot-boundary parent.
	 */
	public static final String SOUND_IMPORT = "sound.import";
	/**
	 * Five audio-format labels sit under "sound.info." beside SOUND_INFO_TITLE; bits per sample is
	 * written "bitssample".
	 */
	public static final String SOUND_INFO_FORMAT = "sound.info.format";
	public static final String SOUND_INFO_ENCODING = "sound.info.encoding";
	public static final String SOUND_INFO_BITSSAMPLE = "sound.info.bitssample";
	public static final String SOUND_INFO_CHANNELS = "sound.info.channels";
	public static final String SOUND_INFO_RATE = "sound.info.rate";
	/**
	 * SOUND_STREAM holds "sound.streaming", and SOUND_CHOOSER_TITLE's "sound.chooser.title" is
	 * separate from SOUND_CHOOSE's "sound.choose".
	 */
	public static final String SOUND_STREAM = "sound.streaming";
	public static final String SOUND_CHOOSER_TITLE = "sound.chooser.title";
	public static final String SOUND_IMPORT_1 = "sound.import1";
	public static final String SOUND_IMPORT_2 = "sound.import2";
	public static final String SOUND_IMPORT_3 = "sound.import3";

	/**
	 * SHAPE_CHOOSER_TITLE and SHAPE_TITLE further down both hold "shape.title". Equal compile-time
	 * string constants are interned, so the two fields refer to the same String object and == on
	 * them is true. A switch that used both as case labels would not compile, because its labels
	 * would repeat one value.
	 */
	public static final String SHAPE_CHOOSER_TITLE = "shape.title";
	/**
	 * NO_COLLISIONS holds "shape.none", in the shape group.
	 */
	public static final String NO_COLLISIONS = "shape.none";
	
	/**
	 * Publish result keys use "publish."; the finish title and message share "publish.finish.".
	 * EXPORT_FINISH_MSG is the parallel "export.finish.msg".
	 */
	public static final String PUBLISH_FINISH_TITLE = "publish.finish.title";
	public static final String PUBLISH_FINISH_MSG = "publish.finish.msg";
	public static final String PUBLISH_SAVE = "publish.save";
	public static final String PUBLISH_FAIL = "publish.fail";
	public static final String PUBLISH_FILESIZE = "publish.filesize";
	public static final String PUBLISH_NOBROWSER = "publish.nobrowser";
	public static final String PUBLISH_PLAY = "publish.play";
	public static final String PUBLISH_FB = "publish.fb";
	public static final String PUBLISH_TWEET = "publish.tweet";
	public static final String EXPORT_FINISH_MSG = "export.finish.msg";
	
	/**
	 * The ADDLIBRARY keys sit under "export.library.finish.", beside EXPORT_FINISH_MSG's
	 * "export.finish.msg" but not under it.
	 */
	public static final String ADDLIBRARY_FINISH_TITLE = "export.library.finish.title";
	public static final String ADDLIBRARY_FINISH_MSG = "export.library.finish.msg";
	
	public static final String SHARE_BREAD_HOME = "share.bread.home";
	public static final String SHARE_BREAD_PAGE = "share.bread.page";
	
	public static final String SHARE_FINISH_TITLE = "share.finish.title";
	public static final String SHARE_FINISH_MSG = "share.finish.msg";
	
	/**
	 * Library browser keys share "share.library.". SHARE_LIB_COMMENT's "share.library.comment" is
	 * the parent of ".long", while SHARE_LIB_COMMENT_MARKASREAD is "share.library.markasread",
	 * outside it. SHARE_LIB_CAT's "share.library.categories" is the parent of ".small" and
	 * ".games".
	 */
	public static final String SHARE_LIB_PERSONAL = "share.library.personal";
	public static final String SHARE_LIB_FAVORITE = "share.library.fav";
	public static final String SHARE_LIB_COMMENT = "share.library.comment";
	public static final String SHARE_LIB_COMMENT_LONG = "share.library.comment.long";
	public static final String SHARE_LIB_COMMENT_MARKASREAD = "share.library.markasread";
	public static final String SHARE_LIB_MYCOMMENT = "share.library.mycomment";
	public static final String SHARE_LIB_MINE = "share.library.mine";
	public static final String SHARE_LIB_SEARCH = "share.library.search";
	public static final String SHARE_LIB_FEATURE = "share.library.feature";
	public static final String SHARE_LIB_POPULAR = "share.library.popular";
	public static final String SHARE_LIB_TOP = "share.library.top";
	public static final String SHARE_LIB_ALL = "share.library.all";
	public static final String SHARE_LIB_CAT = "share.library.categories";
	public static final String SHARE_LIB_CAT_SMALL = "share.library.categories.small";
	public static final String SHARE_LIB_CAT_GAMES = "share.library.categories.games";
	public static final String SHARE_LIB_SNIPPETS = "share.library.snippets";
	
	/**
	 * Preview panel keys drop the library segment, for example SHARE_PREVIEW_AUTHOR is
	 * "share.author". SHARE_PREVIEW_COMMENTS's "share.comments" is the parent of ".header".
	 */
	public static final String SHARE_PREVIEW_AUTHOR = "share.author";
	public static final String SHARE_PREVIEW_DOWNLOADS = "share.downloads";
	public static final String SHARE_PREVIEW_REVIEWS = "share.reviews";
	public static final String SHARE_PREVIEW_SUMMARY = "share.summary";
	public static final String SHARE_PREVIEW_COMMENTS = "share.comments";
	public static final String SHARE_PREVIEW_COMMENTS_HEADER = "share.comments.header";
	public static final String SHARE_PREVIEW_TAGS = "share.tags";
	public static final String SHARE_PREVIEW_RELATED = "share.related";
	
	/**
	 * SHARE_DOWNLOAD_RESOURCE is "share.downloading" and SHARE_LOAD_PAGE is "share.loading".
	 */
	public static final String SHARE_DOWNLOAD_RESOURCE = "share.downloading";
	public static final String SHARE_LOAD_PAGE = "share.loading";
	
	
	/**
	 * SHARE_DESC_NONE holds "share.nodesc". The comment add and desc keys share "share.comment.",
	 * separate from SHARE_LIB_COMMENT's "share.library.comment".
	 */
	public static final String SHARE_DESC_NONE = "share.nodesc";
	public static final String SHARE_COMMENT_ADD = "share.comment.add";
	public static final String SHARE_COMMENT_DESC = "share.comment.desc";
	
	/**
	 * Forge keys use "forge.". FORGE_RATE and FORGE_RATED, "forge.rate" and "forge.rated", are
	 * related by text only. FORGE_SPEC_SITE's "forge.spec.site" is the parent of ".edit", and
	 * FORGE_PRIVATE_NOTICE holds "forge.spec.privnotice".
	 */
	public static final String FORGE_RATE = "forge.rate";
	public static final String FORGE_RATED = "forge.rated";
	public static final String FORGE_PRIVATE_NOTICE = "forge.spec.privnotice";
	public static final String FORGE_SPEC_DESC = "forge.spec.desc";
	public static final String FORGE_SPEC_SCREENSHOT = "forge.spec.screenshot";
	public static final String FORGE_SPEC_COMMENTS = "forge.spec.comments";
	public static final String FORGE_SPEC_SHARE = "forge.spec.share";
	public static final String FORGE_SPEC_SITE = "forge.spec.site";
	public static final String FORGE_SPEC_SITE_EDIT = "forge.spec.site.edit";
	public static final String FORGE_SPEC_FLAG = "forge.spec.flag";
	public static final String FORGE_SPEC_BUG = "forge.spec.bug";
	public static final String FORGE_SPEC_AVERAGE = "forge.spec.average";
	public static final String FORGE_SPEC_RATINGS = "forge.spec.ratings";
	public static final String FORGE_SPEC_MYRATING = "forge.spec.myrating";
	public static final String FORGE_SPEC_DOWNLOADS = "forge.spec.downloads";
	public static final String FORGE_SPEC_CATEGORY = "forge.spec.category";
	public static final String FORGE_SPEC_VERSION = "forge.spec.version";
	public static final String FORGE_SPEC_PUBLISHED = "forge.spec.published";
	public static final String FORGE_SPEC_CONTENT = "forge.spec.content";
	
	/**
	 * FORGE_SPEC_LICENSE's "forge.spec.license" is the parent of the cc, pd and arr keys below.
	 */
	public static final String FORGE_SPEC_LICENSE = "forge.spec.license";
	
	public static final String FORGE_SPEC_LICENSE_CC = "forge.spec.license.cc";
	public static final String FORGE_SPEC_LICENSE_PD = "forge.spec.license.pd";
	public static final String FORGE_SPEC_LICENSE_ARR = "forge.spec.license.arr";
	
	/**
	 * Home list labels use "forge.home." with seven leaves, and sort modes use "forge.sort." with
	 * five. "forge.home.best" and "forge.sort.best" are separate keys.
	 */
	public static final String FORGE_HOME_HOT = "forge.home.hot";
	public static final String FORGE_HOME_BEST = "forge.home.best";
	public static final String FORGE_HOME_AVERAGE = "forge.home.average";
	public static final String FORGE_HOME_REVIEWS = "forge.home.reviews";
	public static final String FORGE_HOME_DOWNLOADS = "forge.home.downloads";
	public static final String FORGE_HOME_COMMENTS = "forge.home.comments";
	public static final String FORGE_HOME_PUBLISHED = "forge.home.published";
	
	public static final String FORGE_SORT_OFFICIAL = "forge.sort.official";
	public static final String FORGE_SORT_NEWEST = "forge.sort.newest";
	public static final String FORGE_SORT_BEST = "forge.sort.best";
	public static final String FORGE_SORT_POPULAR = "forge.sort.popular";
	public static final String FORGE_SORT_USEFUL = "forge.sort.useful";
	
	/**
	 * The RESOURCE_BUG_ fields hold "forge.bug" values. Three numbered keys glue the digit,
	 * "forge.bug1" to "forge.bug3", and inst, title, success and fail sit under "forge.bug.".
	 * FORGE_SPEC_BUG's "forge.spec.bug" is separate.
	 */
	public static final String RESOURCE_BUG1 = "forge.bug1";
	public static final String RESOURCE_BUG2 = "forge.bug2";
	public static final String RESOURCE_BUG3 = "forge.bug3";
	public static final String RESOURCE_BUG_INST = "forge.bug.inst";
	public static final String RESOURCE_BUG_TITLE = "forge.bug.title";
	public static final String RESOURCE_BUG_SUCCESS = "forge.bug.success";
	public static final String RESOURCE_BUG_FAIL = "forge.bug.fail";
	
	/**
	 * The FORGE_PLAYNOW_ and FORGE_DOWNLOAD_ fields hold "share.error." values; their T and D
	 * suffixes become ".title" and ".desc".
	 */
	public static final String FORGE_PLAYNOW_T = "share.error.playnow.title";
	public static final String FORGE_PLAYNOW_D = "share.error.playnow.desc";
	
	public static final String FORGE_DOWNLOAD_T = "share.error.download.title";
	public static final String FORGE_DOWNLOAD_D = "share.error.download.desc";
	
	/**
	 * Updater keys use "update."; UPDATE_LANGUAGES is "update.lang". The remind and download
	 * actions put ".action" last, as in "update.remind.action".
	 */
	public static final String UPDATE_LANGUAGES = "update.lang";	
	public static final String UPDATE_TITLE = "update.title";
	public static final String UPDATE_REMIND = "update.remind.action";
	public static final String UPDATE_DOWNLOAD = "update.download.action";
	public static final String UPDATE_NONEED_MSG = "update.noneed";
	/**
	 * The noneed and need messages each have a sibling with a glued 2, "update.noneed2" and
	 * "update.need2".
	 */
	public static final String UPDATE_NONEED_MSG2 = "update.noneed2";
	public static final String UPDATE_NEED_MSG = "update.need";
	public static final String UPDATE_NEED_MSG2 = "update.need2";
	/**
	 * UPDATE_RESTART_MSG further down holds "update.restart", the parent of ".title" and
	 * ".action". UPDATE_RESTART_MSG2 is the glued "update.restart2".
	 */
	public static final String UPDATE_RESTART_TITLE = "update.restart.title";
	public static final String UPDATE_RESTART_ACTION = "update.restart.action";
	public static final String UPDATE_RESTART_MSG = "update.restart";
	public static final String UPDATE_RESTART_MSG2 = "update.restart2";
	/**
	 * UPDATE_DOWNLOADING further down holds "update.download", which makes it the parent of
	 * UPDATE_DOWNLOAD ("update.download.action"), UPDATE_DOWNLOADING_TITLE
	 * ("update.download.dg.title") and UPDATE_DOWNLOADINGL ("update.download.lang"). The field
	 * named DOWNLOAD is thus a child of the one named DOWNLOADING.
	 */
	public static final String UPDATE_DOWNLOADING_TITLE = "update.download.dg.title";
	/**
	 * The progress pair appears twice, under "update.progress." and "upload.progress.", each with
	 * top and bottom leaves. The two first segments differ by one letter.
	 */
	public static final String UPDATE_PROGRESS_TOP = "update.progress.top";
	public static final String UPDATE_PROGRESS_BOTTOM = "update.progress.bottom";
	public static final String UPLOAD_PROGRESS_TOP = "upload.progress.top";
	public static final String UPLOAD_PROGRESS_BOTTOM = "upload.progress.bottom";
	public static final String UPDATE_CANCEL = "update.cancel";
	public static final String UPDATE_SAVE = "update.save";
	/**
	 * Updater stage keys: the field names use -ING forms while the values use base words, so
	 * UPDATE_CHECKING is "update.check" and UPDATE_PATCHING is "update.patch".
	 */
	public static final String UPDATE_CHECKING = "update.check";
	public static final String UPDATE_ARCHIVING = "update.archive";
	public static final String UPDATE_GATHERING = "update.gather";
	public static final String UPDATE_DOWNLOADING = "update.download";
	public static final String UPDATE_DOWNLOADINGL = "update.download.lang";
	public static final String UPDATE_PATCHING = "update.patch";
	public static final String UPDATE_FINALIZING = "update.finalize";
	public static final String UPDATE_FAIL = "update.fail";
	public static final String UPDATE_FAIL2 = "update.fail2";
	/**
	 * The UPDATE_RE_ fields hold "update.redownload.title" and "update.redownload.desc".
	 */
	public static final String UPDATE_RE_TITLE = "update.redownload.title";
	public static final String UPDATE_RE_DESC = "update.redownload.desc";
	
	/**
	 * Editor keys from here use "sb."; SB_CONFIRM_CHANGES holds "sb.confirm".
	 */
	public static final String SB_TITLE = "sb.title";	
	public static final String SB_OPEN_TITLE = "sb.open.title";
	public static final String SB_CONFIRM_CHANGES = "sb.confirm";
	
	public static final String SB_REFRESH = "sb.refresh";
	/**
	 * Mode keys sit under "sb.mode.". SB_CODE and SB_DESIGN hold "sb.mode.coded" and
	 * "sb.mode.designd", each ending in d.
	 */
	public static final String SB_CODE = "sb.mode.coded";
	public static final String SB_DESIGN = "sb.mode.designd";
	public static final String SB_ARBITRARY = "sb.mode.arbitrary";
	public static final String SB_VARS = "sb.mode.vars";
	public static final String SB_SNIPPETS = "sb.mode.snippets";
	public static final String SB_PROPS = "sb.mode.props";
	public static final String SB_FAVORITES = "sb.mode.favorites";
	public static final String SB_NOATTRIBUTES = "sb.noattributes";
	
	//Editor Menus
	public static final String SB_FILE_NEW = "sb.file.new";
	/**
	 * Editor file-menu keys use "sb.file."; SB_FILE_NEW above is "sb.file.new".
	 */
	public static final String SB_FILE_OPEN = "sb.file.open";
	public static final String SB_FILE_RECENT = "sb.file.recent";
	public static final String SB_FILE_CLOSE = "sb.file.close";
	public static final String SB_FILE_CLOSEALL = "sb.file.closeall";
	public static final String SB_FILE_SAVE = "sb.file.save";
	public static final String SB_FILE_SAVE_ALL = "sb.file.saveall";
	public static final String SB_FILE_SAVEAS = "sb.file.saveas";
	public static final String SB_FILE_STYLE = "sb.file.style";
	public static final String SB_FILE_SHORTCUT = "sb.file.shortcut";
	public static final String SB_FILE_EXIT = "sb.file.exit";
	
	/**
	 * The SB_EDIT_ fields also hold "sb.file." values, for example SB_EDIT_UNDO is "sb.file.undo",
	 * so the file and edit names share one value prefix. SB_EDIT_SELECTALL holds "sb.file.select".
	 */
	public static final String SB_EDIT_UNDO = "sb.file.undo";
	public static final String SB_EDIT_REDO = "sb.file.redo";
	public static final String SB_EDIT_CUT = "sb.file.cut";
	public static final String SB_EDIT_COPY = "sb.file.copy";
	public static final String SB_EDIT_PASTE = "sb.file.paste";
	public static final String SB_EDIT_DELETE = "sb.file.delete";
	public static final String SB_EDIT_SELECTALL = "sb.file.select";
	public static final String SB_EDIT_FIND = "sb.file.find";
	public static final String SB_EDIT_REPLACE = "sb.file.replace";
		
	/**
	 * MTOP_RUN and MTOP_PUBLISH return to "menu.top.", beside MTOP_FILE and the other top keys.
	 */
	public static final String MTOP_RUN = "menu.top.run";
	public static final String MTOP_PUBLISH = "menu.top.publish";
	
	/**
	 * SB_RUN_ keys use "sb.run.". The chat and help toggles each have a ".menu" child for their
	 * M-suffixed names, as in "sb.chat.toggle.menu".
	 */
	public static final String SB_RUN_CHECK = "sb.run.check";
	public static final String SB_RUN_REFRESH = "sb.run.refresh";
	public static final String SB_CHAT_TOGGLE = "sb.chat.toggle";
	public static final String SB_CHAT_TOGGLEM = "sb.chat.toggle.menu";
	public static final String SB_HELP_TOGGLE = "sb.help.toggle";
	public static final String SB_HELP_TOGGLEM = "sb.help.toggle.menu";
	/**
	 * Help keys sit under "sb.help."; SB_HELP_API holds "sb.help.javadoc". SB_HELP_FAQ's
	 * "sb.help.faq" is the parent of ".mobile", and SB_ANSWERS is the direct "sb.answers".
	 */
	public static final String SB_HELP_CALL = "sb.help.call";
	public static final String SB_ANSWERS = "sb.answers";
	public static final String SB_HELP_API = "sb.help.javadoc";
	public static final String SB_HELP_WIKI = "sb.help.wiki";
	public static final String SB_HELP_CRASH_COURSE = "sb.help.crashcourse";
	public static final String SB_HELP_WHATSNEW = "sb.help.whatsnew";
	public static final String SB_HELP_FAQ = "sb.help.faq";
	public static final String SB_HELP_FAQ_MOBILE = "sb.help.faq.mobile";
	public static final String SB_HELP_ATTRIBUTE = "sb.help.attributes";
	/**
	 * UPGRADE_PRO and UPGRADE_IOS hold "menu.upgrade." values, though they are declared among the
	 * sb keys.
	 */
	public static final String UPGRADE_PRO = "menu.upgrade.pro";
	public static final String UPGRADE_IOS = "menu.upgrade.ios";
	
	/**
	 * SB_PREVIEW_FAIL's "sb.preview.fail" is the parent of ".open". SB_BUILDING and SB_BUILDDONE
	 * are one-segment "sb.building" and "sb.builddone".
	 */
	public static final String SB_PREVIEW_FAIL = "sb.preview.fail";
	public static final String SB_PREVIEW_OPEN_FAIL = "sb.preview.fail.open";
	public static final String SB_BUILDING = "sb.building";
	public static final String SB_BUILDDONE = "sb.builddone";
	/**
	 * New-snippet dialog fields sit under "sb.new."; SB_NEW_TYPE's "sb.new.type" is the parent of
	 * help, actor and scene. SB_EDIT_TITLE is "sb.edit.title", a separate branch.
	 */
	public static final String SB_NEW_TITLE = "sb.new.title";
	public static final String SB_NEW_PROPS = "sb.new.props";
	public static final String SB_EDIT_TITLE = "sb.edit.title";
	public static final String SB_NEW_NAME = "sb.new.name";
	public static final String SB_NEW_CLASS = "sb.new.class";
	public static final String SB_NEW_CATEGORY = "sb.new.category";
	public static final String SB_NEW_TYPE = "sb.new.type";
	public static final String SB_NEW_MODE = "sb.new.mode";
	public static final String SB_NEW_TYPE_HELP = "sb.new.type.help";
	public static final String SB_NEW_TYPE_ACTOR = "sb.new.type.actor";
	public static final String SB_NEW_TYPE_SCENE = "sb.new.type.scene";
	public static final String SB_NEW_DESCRIPTION = "sb.new.description";
	public static final String SB_NEW_DRAW = "sb.new.draw";
	public static final String SB_NEW_UPDATE = "sb.new.update";
	/**
	 * Validation keys use "sb.error."; SNIPPET_ERROR_INT is "sb.error.integer". ERROR_CATEGORY,
	 * without a SNIPPET_ prefix, holds "sb.error.category".
	 */
	public static final String SNIPPET_ERROR_NAME = "sb.error.name";
	public static final String SNIPPET_ERROR_CLASSNAME = "sb.error.class";
	public static final String SNIPPET_ERROR_INT = "sb.error.integer";
	public static final String SNIPPET_ERROR_NUMBER = "sb.error.number";
	public static final String SNIPPET_ERROR_TEXT = "sb.error.text";	
	public static final String ERROR_CATEGORY = "sb.error.category";
	/**
	 * SNIPPET_ACTORS, SNIPPET_SCENES and SNIPPET_SSCENES hold "sb.lib." values. The tab keys use
	 * "snip.tab.", with SNIPPET_TAB_CATEGORY holding "snip.tab.bycategory" and
	 * SNIPPET_TAB_CATEGORIES holding "snip.tab.categories".
	 */
	public static final String SNIPPET_ACTORS = "sb.lib.actors";
	public static final String SNIPPET_SCENES = "sb.lib.scenes";
	public static final String SNIPPET_SSCENES = "sb.lib.sscenes";
	public static final String SNIPPET_TAB_CATEGORIES = "snip.tab.categories";
	public static final String SNIPPET_TAB_CATEGORY = "snip.tab.bycategory";
	public static final String SNIPPET_TAB_SCENE = "snip.tab.byscene";
	public static final String SNIPPET_TAB_ACTOR = "snip.tab.byactor";
	public static final String SNIPPET_TAB_CODE = "snip.tab.bycode";
	public static final String SNIPPET_TAB_ALL = "snip.tab.all";
	public static final String SNIPPET_TAB_POPULAR = "snip.tab.popular";
	public static final String SNIPPET_TAB_RECENT = "snip.tab.recent";
	/**
	 * SNIPPET_ICON's "snip.icon" is the parent of SNIPPET_ICON_I's "snip.icon.info".
	 */
	public static final String SNIPPET_ICON = "snip.icon";
	public static final String SNIPPET_ICON_I = "snip.icon.info";
	
	/**
	 * Custom block dialog keys use "byob."; BYOB_CREATE_TITLE2 is the glued "byob.create.title2".
	 * The dialog fields share "byob.dg.", and each _I field in this group adds a ".i" leaf, as in
	 * "byob.dg.icon.i" under "byob.dg.icon".
	 */
	public static final String BYOB_CREATE_TITLE = "byob.create.title";
	public static final String BYOB_CREATE_TITLE2 = "byob.create.title2";
	public static final String BYOB_EDIT_TITLE = "byob.edit.title";
	public static final String BYOB_DG_NAME = "byob.dg.name";
	public static final String BYOB_DG_DESC = "byob.dg.desc";
	public static final String BYOB_DG_ICON = "byob.dg.icon";
	public static final String BYOB_DG_ICON_I = "byob.dg.icon.i";
	/**
	 * BYOB_DG_TITLE_SPEC is "byob.dg.title.spec", while BYOB_DG_SPEC's "byob.dg.spec" is the
	 * parent of ".i".
	 */
	public static final String BYOB_DG_TITLE_SPEC = "byob.dg.title.spec";
	public static final String BYOB_DG_SPEC = "byob.dg.spec";
	public static final String BYOB_DG_SPEC_I = "byob.dg.spec.i";
	public static final String BYOB_DG_BLANKS = "byob.dg.blanks";
	public static final String BYOB_DG_BLANKS_I = "byob.dg.blanks.i";
	
	/**
	 * BYOB_DG_RETURN's "byob.dg.return" is the parent of ".i" and ".none".
	 */
	public static final String BYOB_DG_RETURN = "byob.dg.return";
	public static final String BYOB_DG_RETURN_I = "byob.dg.return.i";
	public static final String BYOB_DG_RETURN_NONE = "byob.dg.return.none";
	
	/**
	 * BYOB_DG_ERROR_SPEC is "byob.dg.error.spec" and BYOB_COL_SPEC is "byob.col.spec"; both end in
	 * spec but sit in different branches.
	 */
	public static final String BYOB_DG_ERROR_SPEC = "byob.dg.error.spec";
	public static final String BYOB_COL_SPEC = "byob.col.spec";
	
	/**
	 * The blank editing keys sit under "byob.blank."; BYOB_BLANK_TYPE's "byob.blank.type" is the
	 * parent of ".i".
	 */
	public static final String BYOB_BLANK_ADD = "byob.blank.add";
	public static final String BYOB_BLANK_REMOVE = "byob.blank.remove";
	public static final String BYOB_BLANK_TYPE = "byob.blank.type";
	public static final String BYOB_BLANK_TYPE_I = "byob.blank.type.i";		
	
	/**
	 * Design-mode keys use "sb.design.". The event keys go one level deeper under
	 * "sb.design.events.", and SB_CAPTURE2 glues its digit, "sb.design.capture2".
	 */
	public static final String SB_SHOW_EVENTS = "sb.design.events.show";
	public static final String SB_NEXT_EVENT = "sb.design.events.next";
	public static final String SB_PREV_EVENT = "sb.design.events.prev";		
	public static final String SB_TOGGLE_PALETTE = "sb.design.toggle.palette";
	public static final String SB_ARRANGE = "sb.design.arrange";
	public static final String SB_TOGGLE_EVENTS = "sb.design.toggle.events";
	public static final String SB_CAPTURE = "sb.design.capture";
	public static final String SB_CAPTURE2 = "sb.design.capture2";
	public static final String SB_CLEAN = "sb.design.clean";
	public static final String SB_RESET = "sb.design.reset";
	
	/**
	 * Attribute editor keys use "sb.var."; SB_VAR is "sb.var.single". SB_VAR_EDIT holds
	 * "sb.var.default", which makes it the parent of SB_VAR_DEFAULT_INFO's "sb.var.default.info".
	 */
	public static final String SB_VAR = "sb.var.single";
	public static final String SB_VAR_TITLE = "sb.var.title";
	public static final String SB_VAR_ADD = "sb.var.add";
	public static final String SB_VAR_REMOVE = "sb.var.remove";
	/**
	 * SB_VAR_ADD_LIST is "sb.var.addlist", not a child of SB_VAR_ADD's "sb.var.add".
	 * SB_VAR_VIEW_CONTROL holds "sb.var.viewcontrols".
	 */
	public static final String SB_VAR_ADD_LIST = "sb.var.addlist";	
	public static final String SB_VAR_VIEW_CONTROL = "sb.var.viewcontrols";
	public static final String SB_VAR_EDIT = "sb.var.default";	
	public static final String SB_VAR_UP = "sb.var.up";	
	public static final String SB_VAR_DOWN = "sb.var.down";
	public static final String SB_VAR_FORBIDDEN = "sb.var.forbidden";
	public static final String SB_VAR_NONE = "sb.var.none";
		
	/**
	 * Column header keys under "sb.var.header." map names to short words. SB_VAR_H_INTERNAL_NAME
	 * is "sb.var.header.name", SB_VAR_H_APPLY_NAME is "sb.var.header.aname" and SB_VAR_H_NAME is
	 * "sb.var.header.lname", so the field called NAME does not hold ".name".
	 */
	public static final String SB_VAR_H_INTERNAL_NAME = "sb.var.header.name";
	public static final String SB_VAR_H_APPLY_NAME = "sb.var.header.aname";
	public static final String SB_VAR_H_NAME = "sb.var.header.lname";
	public static final String SB_VAR_H_DESC = "sb.var.header.desc";
	public static final String SB_VAR_H_ORDER = "sb.var.header.order";
		
	/**
	 * SB_VAR_HTYPE and SB_VAR_HVAL also sit under "sb.var.header.". SB_VAR_HIDDEN's
	 * "sb.var.hidden" is the parent of ".info".
	 */
	public static final String SB_VAR_HTYPE = "sb.var.header.type";
	public static final String SB_VAR_HVAL = "sb.var.header.val";
	public static final String SB_VAR_HIDDEN = "sb.var.hidden";
	public static final String SB_VAR_HIDDEN_INFO = "sb.var.hidden.info";
	public static final String SB_VAR_DEFAULT_INFO = "sb.var.default.info";
	/**
	 * "sb.var.error." holds val, name and desc leaves; SB_VAR_ERROR_DESCRIPTION is
	 * "sb.var.error.desc". "sb.var.edit." holds val, nosound, nofont and nocontrol.
	 */
	public static final String SB_VAR_ERROR_VAL = "sb.var.error.val";
	public static final String SB_VAR_EDIT_VAL = "sb.var.edit.val";
	public static final String SB_VAR_EDIT_NOSOUND = "sb.var.edit.nosound";
	public static final String SB_VAR_EDIT_NOFONT = "sb.var.edit.nofont";
	public static final String SB_VAR_EDIT_NOCONTROL = "sb.var.edit.nocontrol";
	public static final String SB_VAR_ERROR_NAME = "sb.var.error.name";
	public static final String SB_VAR_ERROR_DESCRIPTION = "sb.var.error.desc";
	
	/**
	 * Annotation errors use "annotate.error." with dupe and private leaves.
	 */
	public static final String ANNOTATE_DUPLICATE = "annotate.error.dupe";
	public static final String ANNOTATE_PRIVATE = "annotate.error.private";
	
	/**
	 * Attribute category keys use "sb.var.cat." and the drop-down pair use "sb.var.drop.";
	 * SB_TRASH_INFO is "sb.trash.info".
	 */
	public static final String SB_ATTRIBUTES_GENERAL = "sb.var.cat.general";
	public static final String SB_ATTRIBUTES_DROPDOWN = "sb.var.cat.dropdown";
	public static final String SB_ATTRIBUTES_RANGE = "sb.var.cat.range";
	public static final String SB_VAR_DROP_TITLE = "sb.var.drop.title";
	public static final String SB_VAR_DROP_DESC = "sb.var.drop.desc";
	public static final String SB_TRASH_INFO = "sb.trash.info";
	
	/**
	 * The ACTOR_GROUP_ fields hold "groups." values, not "actor.group." ones; ACTOR_GROUP_CW holds
	 * "groups.collideswith".
	 */
	public static final String ACTOR_GROUP_CREATE = "groups.create";
	public static final String ACTOR_GROUP_NEW = "groups.new";
	public static final String ACTOR_GROUP_NEWNAME = "groups.newname";
	public static final String ACTOR_GROUP_ERROR_NAME = "groups.error.name";
	public static final String ACTOR_GROUP_DEFAULT = "groups.default";
	public static final String ACTOR_GROUP_NONE = "groups.none";
	public static final String ACTOR_GROUP_CW = "groups.collideswith";
	public static final String ACTOR_GROUP_NO_COLLIDE = "groups.nocollide";
	/**
	 * Collision group keys use "cgroups."; COLLISION_GROUP is "cgroups.single", and
	 * COLLISION_GROUP_WARN2 glues its digit.
	 */
	public static final String COLLISION_GROUP = "cgroups.single";
	public static final String COLLISION_GROUP_COLLIDE = "cgroups.collide";
	public static final String COLLISION_GROUP_CREATE = "cgroups.create";
	public static final String COLLISION_GROUP_WARN = "cgroups.warn";
	public static final String COLLISION_GROUP_WARN2 = "cgroups.warn2";
	public static final String COLLISION_GROUP_INFO = "cgroups.info";
	
	/**
	 * The CONTROL_ fields hold "input." values; CONTROL_KEY's "input.key" is the parent of
	 * ".enter".
	 */
	public static final String CONTROL_NEWNAME = "input.newname";
	public static final String CONTROL_APPLY = "input.apply";
	public static final String CONTROL_CREATE = "input.create";
	public static final String CONTROL_NAME = "input.name";
	public static final String CONTROL_ERROR_NAME = "input.error.name";
	public static final String CONTROL_KEY = "input.key";
	public static final String CONTROL_KEY_ENTER = "input.key.enter";
	
	/**
	 * ATT_TYPE_TYPE holds "att.type", the parent of the number, text, bool and list keys, with
	 * ATT_TYPE_BOOLEAN giving "att.type.bool". ATT_TYPE_NAME and ATT_TYPE_VALUE drop the type
	 * segment: "att.name" and "att.value".
	 */
	public static final String ATT_TYPE_NUMBER = "att.type.number";
	public static final String ATT_TYPE_TEXT = "att.type.text";
	public static final String ATT_TYPE_BOOLEAN = "att.type.bool";
	public static final String ATT_TYPE_LIST = "att.type.list";
	public static final String ATT_TYPE_NAME = "att.name";
	public static final String ATT_TYPE_TYPE = "att.type";
	public static final String ATT_TYPE_VALUE = "att.value";	
	public static final String ATT_CREATE = "att.create";
	public static final String ATT_NEWNAME = "att.newname";
	public static final String ATT_ABOUT = "att.about";
	public static final String ATT_NO_ATTS = "att.none";
	public static final String ATT_NEW_TITLE = "att.new";
	public static final String ATT_SHOW = "att.show";
	public static final String ATT_GETSET = "att.getset";
	/**
	 * ATT_CATEGORY holds "att.cat", the parent of inst, rename, new, default and refresh.
	 * ATT_NEW_CATEGORY's "att.cat.new" is itself the parent of ".inst" and ".placeholder", so
	 * ATT_CATEGORY_NEW_I holds "att.cat.new.inst".
	 */
	public static final String ATT_CATEGORY = "att.cat";
	public static final String ATT_CATEGORY_I = "att.cat.inst";
	public static final String ATT_CATEGORY_NEW_I = "att.cat.new.inst";
	public static final String ATT_CATEGORY_RENAME = "att.cat.rename";
	public static final String ATT_NEW_CATEGORY = "att.cat.new";
	public static final String ATT_NEW_CATEGORY_PLACEHOLDER = "att.cat.new.placeholder";
	public static final String ATT_CATEGORY_DEFAULT = "att.cat.default";
	public static final String ATT_REFRESH = "att.cat.refresh";
	
	/**
	 * Collision shape editor keys use "shape.". SHAPE_TITLE on the next line repeats
	 * SHAPE_CHOOSER_TITLE's value, and the three SHAPE_ADD fields sit under "shape.add.".
	 */
	public static final String SHAPE_INST1 = "shape.inst1";
	public static final String SHAPE_TITLE = "shape.title";
	public static final String SHAPE_MAIN = "shape.main";
	public static final String SHAPE_SHAPE = "shape.shape";
	public static final String SHAPE_ADDBOX = "shape.add.box";
	public static final String SHAPE_ADDPOLY = "shape.add.poly";
	public static final String SHAPE_ADDCIRCLE = "shape.add.circle";
	public static final String SHAPE_REMOVE = "shape.remove";
	public static final String SHAPE_RENAME = "shape.rename";
	/**
	 * SHAPE_EDIT_PHYSICS's "shape.editphys" is the parent of ".title". SHAPE_EDIT_DEFAULT_GROUP is
	 * "shape.defaultgroup" and SHAPE_EDIT_GROUP_DESC is "shape.group.desc".
	 */
	public static final String SHAPE_EDIT_PHYSICS = "shape.editphys";
	public static final String SHAPE_EDIT_PHYSICS_TITLE = "shape.editphys.title";
	public static final String SHAPE_EDIT_DEFAULT_GROUP = "shape.defaultgroup";
	public static final String SHAPE_EDIT_GROUP_DESC = "shape.group.desc";
	public static final String SHAPE_NAME = "shape.name";
	/**
	 * SHAPE_BOX, SHAPE_POLY and SHAPE_CIRCLE are direct leaves such as "shape.box", separate from
	 * the "shape.add." keys.
	 */
	public static final String SHAPE_BOX = "shape.box";
	public static final String SHAPE_POLY = "shape.poly";
	public static final String SHAPE_CIRCLE = "shape.circle";
	/**
	 * The geometry field keys are single letters or letter pairs under "shape.": x, y, w, h, xc,
	 * yc and r.
	 */
	public static final String SHAPE_X = "shape.x";
	public static final String SHAPE_Y = "shape.y";
	public static final String SHAPE_W = "shape.w";
	public static final String SHAPE_H = "shape.h";
	public static final String SHAPE_XC = "shape.xc";
	public static final String SHAPE_YC = "shape.yc";
	public static final String SHAPE_R = "shape.r";
	public static final String SHAPE_NOSELECTION = "shape.select.none";
	public static final String SHAPE_MANYSELECTION = "shape.select.many";
	
	/**
	 * SHAPE_FRIC's "shape.fric" and SHAPE_REST's "shape.rest" each have an ".info" child below.
	 * SHAPE_NOFRIC and SHAPE_ALLFRIC are the one-segment siblings "shape.nofric" and
	 * "shape.allfric".
	 */
	public static final String SHAPE_FRIC = "shape.fric";
	public static final String SHAPE_NOFRIC = "shape.nofric";
	public static final String SHAPE_ALLFRIC = "shape.allfric";
	public static final String SHAPE_REST = "shape.rest";
	public static final String SHAPE_INELASTIC = "shape.inelastic";
	public static final String SHAPE_ELASTIC = "shape.elastic";
	public static final String SHAPE_DENSITY = "shape.density";
	
	/**
	 * Each _I key here adds ".info" to its base, so SHAPE_DENSITY_I is "shape.density.info";
	 * SHAPE_SENSOR_I below follows the same rule.
	 */
	public static final String SHAPE_FRIC_I = "shape.fric.info";
	public static final String SHAPE_REST_I = "shape.rest.info";
	public static final String SHAPE_DENSITY_I = "shape.density.info";
	
	public static final String SHAPE_LIGHT = "shape.light";
	public static final String SHAPE_HEAVY = "shape.heavy";
	
	public static final String SHAPE_SENSOR = "shape.sensor";
	public static final String SHAPE_SENSOR_I = "shape.sensor.info";
	
	/**
	 * Joint editor keys use "joint.edit.". The section keys spell out hinge and slide as segments,
	 * as in "joint.edit.hinge.limit". The field keys below glue h or s onto the word, so
	 * JOINT_EDIT_H_LIMIT is "joint.edit.hlimit".
	 */
	public static final String JOINT_EDIT_TITLE = "joint.edit.title";	
	public static final String JOINT_EDIT_GENERAL = "joint.edit.general";
	public static final String JOINT_EDIT_STICK = "joint.edit.stick";
	public static final String JOINT_EDIT_HLIMIT = "joint.edit.hinge.limit";
	public static final String JOINT_EDIT_HMOTOR = "joint.edit.hinge.motor";
	public static final String JOINT_EDIT_SLIMIT = "joint.edit.slide.limit";
	public static final String JOINT_EDIT_SMOTOR = "joint.edit.slide.motor";
	public static final String JOINT_EDIT_DIRECTION = "joint.edit.direction";
	
	public static final String JOINT_EDIT_NAME = "joint.edit.name";
	public static final String JOINT_EDIT_NAMEI = "joint.edit.namei";
	public static final String JOINT_EDIT_NAMEE = "joint.edit.name.err";
	public static final String JOINT_EDIT_COLLISIONS = "joint.edit.collisions";
	public static final String JOINT_EDIT_COLLIDE = "joint.edit.collide";
	public static final String JOINT_EDIT_COLLIDEI = "joint.edit.collidei";
	public static final String JOINT_EDIT_DAMPING = "joint.edit.damping";
	public static final String JOINT_EDIT_DAMPINGI = "joint.edit.dampingi";
	public static final String JOINT_EDIT_DAMPINGL = "joint.edit.dampingl";
	public static final String JOINT_EDIT_DAMPINGH = "joint.edit.dampingh";
	public static final String JOINT_EDIT_FREQ = "joint.edit.freq";
	public static final String JOINT_EDIT_FREQI = "joint.edit.freqi";
	public static final String JOINT_EDIT_FREQL = "joint.edit.freql";
	public static final String JOINT_EDIT_FREQH = "joint.edit.freqh";
	
	public static final String JOINT_EDIT_H_LIMIT = "joint.edit.hlimit";
	public static final String JOINT_EDIT_H_LIMITI = "joint.edit.hlimiti";
	public static final String JOINT_EDIT_H_LOWER = "joint.edit.hlower";
	public static final String JOINT_EDIT_H_LOWERI = "joint.edit.hloweri";
	public static final String JOINT_EDIT_H_LOWERE = "joint.edit.hlowere";
	public static final String JOINT_EDIT_H_UPPER = "joint.edit.hupper";
	public static final String JOINT_EDIT_H_UPPERI = "joint.edit.hupperi";
	public static final String JOINT_EDIT_H_UPPERE = "joint.edit.huppere";
	public static final String JOINT_EDIT_H_MOTOR = "joint.edit.hmotor";
	public static final String JOINT_EDIT_H_MOTORI = "joint.edit.hmotori";
	public static final String JOINT_EDIT_H_TORQUE = "joint.edit.htorque";
	public static final String JOINT_EDIT_H_TORQUEI = "joint.edit.htorquei";
	public static final String JOINT_EDIT_H_TORQUEE = "joint.edit.htorquee";
	public static final String JOINT_EDIT_H_SPEED = "joint.edit.hspeed";
	public static final String JOINT_EDIT_H_SPEEDI = "joint.edit.hspeedi";
	public static final String JOINT_EDIT_H_SPEEDE = "joint.edit.hspeede";
	
	/**
	 * Slide fields repeat the hinge pattern with a glued s, and with FORCE in place of TORQUE, so
	 * JOINT_EDIT_S_FORCEE is "joint.edit.sforcee".
	 */
	public static final String JOINT_EDIT_S_LIMIT = "joint.edit.slimit";
	public static final String JOINT_EDIT_S_LIMITI = "joint.edit.slimiti";
	public static final String JOINT_EDIT_S_LOWER = "joint.edit.slower";
	public static final String JOINT_EDIT_S_LOWERI = "joint.edit.sloweri";
	public static final String JOINT_EDIT_S_LOWERE = "joint.edit.slowere";
	public static final String JOINT_EDIT_S_UPPER = "joint.edit.supper";
	public static final String JOINT_EDIT_S_UPPERI = "joint.edit.supperi";
	public static final String JOINT_EDIT_S_UPPERE = "joint.edit.suppere";
	public static final String JOINT_EDIT_S_MOTOR = "joint.edit.smotor";
	public static final String JOINT_EDIT_S_MOTORI = "joint.edit.smotori";
	public static final String JOINT_EDIT_S_FORCE = "joint.edit.sforce";
	public static final String JOINT_EDIT_S_FORCEI = "joint.edit.sforcei";
	public static final String JOINT_EDIT_S_FORCEE = "joint.edit.sforcee";
	public static final String JOINT_EDIT_S_SPEED = "joint.edit.sspeed";
	public static final String JOINT_EDIT_S_SPEEDI = "joint.edit.sspeedi";
	public static final String JOINT_EDIT_S_SPEEDE = "joint.edit.sspeede";
	
	/**
	 * These position fields drop the slide letter although their names say S_. JOINT_EDIT_S_X is
	 * "joint.edit.x", with "joint.edit.xi" and "joint.edit.xe" beside it, and y follows the same
	 * form.
	 */
	public static final String JOINT_EDIT_S_X = "joint.edit.x";
	public static final String JOINT_EDIT_S_XI = "joint.edit.xi";
	public static final String JOINT_EDIT_S_XE = "joint.edit.xe";
	public static final String JOINT_EDIT_S_Y = "joint.edit.y";
	public static final String JOINT_EDIT_S_YI = "joint.edit.yi";
	public static final String JOINT_EDIT_S_YE = "joint.edit.ye";
	
	/**
	 * ACTOR_INFO holds "actor.rollover" and ACTOR_INFOSHORT holds "actor.rollovershort",
	 * text-prefix related with no dot between. The hinge and slide info keys return to
	 * "joint.edit." with glued digits, "joint.edit.hinge1" and "joint.edit.slide2".
	 */
	public static final String ACTOR_INFO = "actor.rollover";
	public static final String ACTOR_INFOSHORT = "actor.rollovershort";
	public static final String HJOINT_INFO1 = "joint.edit.hinge1";
	public static final String HJOINT_INFO2 = "joint.edit.hinge2";
	public static final String SJOINT_INFO1 = "joint.edit.slide1";
	public static final String SJOINT_INFO2 = "joint.edit.slide2";
	
	/**
	 * Region edit keys use "region.edit."; REGION_EDIT_NAMEE glues its E, "region.edit.namee",
	 * unlike JOINT_EDIT_NAMEE's ".err" segment.
	 */
	public static final String REGION_EDIT_NAME = "region.edit.name";
	public static final String REGION_EDIT_NAMEE = "region.edit.namee";
	public static final String REGION_EDIT_TITLE = "region.edit.title";
	public static final String REGION_EDIT_COLOR = "region.edit.color";
	public static final String REGION_EDIT_GROUP = "region.edit.group";
	
	public static final String TERRAIN_REGION_EDIT_NAME = "terrain.region.edit.name";
	public static final String TERRAIN_REGION_EDIT_NAMEE = "terrain.region.edit.namee";
	public static final String TERRAIN_REGION_EDIT_TITLE = "terrain.region.edit.title";
	public static final String TERRAIN_REGION_EDIT_COLOR = "terrain.region.edit.color";
	public static final String TERRAIN_REGION_EDIT_GROUP = "terrain.region.edit.group";
	
	public static final String KG = "kg";
	public static final String M = "m";
	public static final String S = "s";
	public static final String N = "n";
	public static final String KGM2 = "kg.m2";
	public static final String SQUARED = "\u00B2";
	public static final String PIXELS = "pixels";
	
	public static final String CAT_ACTOR_GET = "cat.actorget";
	public static final String CAT_NUMBERS = "cat.numbers";
	public static final String CAT_SCENE = "cat.scene";
	public static final String CAT_FLOW = "cat.flow";
	public static final String CAT_CONTROLS = "cat.controls";
	public static final String CAT_VARIABLES = "cat.variables";
	public static final String CAT_SOUND = "cat.sound";
	public static final String CAT_SNIPPET = "cat.message";
	public static final String CAT_GAME = "cat.game";
	public static final String CAT_DRAWING = "cat.graphics";
	public static final String CAT_COLLISION = "cat.collision";
	public static final String CAT_CUSTOM = "cat.custom";
	
	public static final String CAT_FAVORITES_GLOBAL = "cat.globalfav";
	public static final String CAT_FAVORITES_GAME = "cat.gamefav";
	
	public static final String CAT_COLLISION_BASIC = "cat.collision.basic";
	public static final String CAT_COLLISION_POINTS = "cat.collision.points";
	public static final String CAT_FLOW_COND = "cat.flow.cond";
	public static final String CAT_FLOW_LOOP = "cat.flow.loop";
	public static final String CAT_FLOW_TIME = "cat.flow.time";
	public static final String CAT_FLOW_DEBUG = "cat.flow.debug";
	public static final String CAT_FLOW_ADV = "cat.flow.adv";
	public static final String CAT_DRAWING_DRAW = "cat.graphics.draw";
	public static final String CAT_DRAWING_DRAW2 = "cat.graphics.draw2";
	public static final String CAT_DRAWING_TRANSFORM = "cat.graphics.transform";
	public static final String CAT_DRAWING_PROPS = "cat.graphics.props";
	public static final String CAT_DRAWING_FILTER = "cat.graphics.filter";	
	public static final String CAT_ACTOR_POS = "cat.actor.pos";
	public static final String CAT_ACTOR_MOVE = "cat.actor.move";
	public static final String CAT_ACTOR_PROPS = "cat.actor.props";
	public static final String CAT_ACTOR_TWEEN = "cat.actor.tween";
	public static final String CAT_ACTOR_DRAW = "cat.actor.draw";
	public static final String CAT_NUMBERS_ARITH = "cat.numbers.arith";
	public static final String CAT_NUMBERS_TRIG = "cat.numbers.trig";
	public static final String CAT_NUMBERS_TEXT = "cat.text";
	public static final String CAT_SCENE_OBJS = "cat.scene.objs";
	public static final String CAT_SCENE_REGIONS = "cat.scene.region";
	public static final String CAT_SCENE_TERRAIN_REGIONS = "cat.scene.terrain.region";
	public static final String CAT_SCENE_PROPS = "cat.scene.props";
	public static final String CAT_SCENE_VIEW = "cat.scene.view";
	public static final String CAT_SCENE_SWITCH = "cat.scene.switch";
	public static final String CAT_SCENE_VARS = "cat.scene.vars";
	public static final String CAT_GAME_SAVE = "cat.game.save";
	public static final String CAT_GAME_SCORE = "cat.game.score";
	public static final String CAT_GAME_USER = "cat.game.user";
	public static final String CAT_GAME_WEB = "cat.game.web";
	public static final String CAT_GVARIABLES = "cat.variables.get";
	public static final String CAT_SVARIABLES = "cat.variables.set";
	public static final String CAT_OVARIABLES = "cat.variables.other";
	
	public static final String CAT_GAME_VARIABLES = "cat.variables.game";
	public static final String CAT_VARIABLES_TYPE = "cat.variables.type";
	public static final String CAT_LISTS = "cat.variables.lists";
	
	public static final String CAT_CONTROLS_COMPUTER = "cat.controls.computer";
	public static final String CAT_CONTROLS_KEYBOARD = "cat.controls.key";
	public static final String CAT_CONTROLS_MOUSE = "cat.controls.mouse";
	public static final String CAT_CONTROLS_MOUSE_ACTOR = "cat.controls.mousea";
	public static final String CAT_CONTROLS_MOBILE = "cat.controls.mobile";
	public static final String CAT_CONTROLS_MOBILE2 = "cat.controls.mobile2";
	
	public static final String CAT_SNIPPET_ACTOR = "cat.message.actor";
	public static final String CAT_SNIPPET_SCENE = "cat.message.scene";
	public static final String CAT_SNIPPET_MSG = "cat.message.msg";
	public static final String CAT_SNIPPET_BYOB = "cat.message.byob";
	
	public static final String BLOCK_CHOOSE_ACTOR = "block.choose.actor";
	public static final String BLOCK_CHOOSE_JOINT = "block.choose.joint";
	public static final String BLOCK_CHOOSE_REGION = "block.choose.region";
	public static final String BLOCK_CHOOSE_TERRAIN_REGION = "block.choose.terrain.region";	
	public static final String BLOCK_CHOOSE_ACTORTYPE = "block.choose.atype";
	public static final String BLOCK_CHOOSE_ACTORGROUP = "block.choose.agroup";
	public static final String BLOCK_CHOOSE_SOUND = "block.choose.sound";
	public static final String BLOCK_CHOOSE_CONTROL = "block.choose.control";
	public static final String BLOCK_CHOOSE_SCENE = "block.choose.scene";
	public static final String BLOCK_CHOOSE_FONT = "block.choose.font";
	public static final String BLOCK_CHOOSE_COLOR = "block.choose.color";
	public static final String BLOCK_CHOOSE_THISACTOR = "block.thisactor";
	public static final String BLOCK_CHOOSE_LCACTOR = "scene.lcactor";
	public static final String BLOCK_CHOOSE_ACTORVAR = "block.actorvar";
	public static final String BLOCK_CHOOSE_LAST_COLLIDE_ACTOR = "block.lastcollideactor";
	public static final String BLOCK_CHOOSE_LCJOINT = "scene.lcjoint";
	public static final String BLOCK_CHOOSE_LCREGION = "scene.lcregion";
	public static final String BLOCK_CHOOSE_LCTREGION = "scene.lctregion";
		
	public static final String BLOCK_CHOOSE_CACTOR = "scene.cactor";
	public static final String BLOCK_CHOOSE_CJOINT = "scene.cjoint";
	public static final String BLOCK_CHOOSE_CREGION = "scene.cregion";
	public static final String BLOCK_CHOOSE_CTREGION = "scene.ctregion";
	public static final String BLOCK_CHOOSE_CACTORTYPE = "block.catype";
	public static final String BLOCK_CHOOSE_CCONTROL = "block.ccontrol";
	public static final String BLOCK_CHOOSE_CSOUND = "block.csound";
	public static final String BLOCK_CHOOSE_CFONT = "block.cfont";
	public static final String BLOCK_CHOOSE_CCOLOR = "block.ccolor";
	public static final String BLOCK_CHOOSE_CGROUP = "block.cgroup";
	public static final String BLOCK_CHOOSE_CSCENE = "block.cscene";
	
	public static final String CAT_DRAW_INST = "cat.draw.inst";
	public static final String CAT_COLLIDE_INST = "cat.collide.inst";
	public static final String CAT_FAVORITE_INST = "cat.favorite.inst";
	public static final String HEADER_GETTERS = "header.getters";
	public static final String HEADER_SETTERS = "header.setters";
	
	public static final String VARS_ADD = "vars.add";
	public static final String VARS_EDIT = "vars.edit";
	public static final String VARS_REMOVE = "vars.remove";
	
	public static final String BLOCK_HELP = "block.act.help";
	public static final String BLOCK_HELP_ERROR = "block.act.help.error";
	public static final String BLOCK_COMMENT = "block.act.comment";
	public static final String BLOCK_UNCOMMENT = "block.act.uncomment";
	public static final String BLOCK_DUPLICATE = "block.act.duplicate";
	public static final String BLOCK_REMOVE = "block.act.remove";
	public static final String BLOCK_COPY = "block.act.copy";
	public static final String BLOCK_COPY_IMG = "block.act.copyimage";
	public static final String BLOCK_PASTE = "block.act.paste";
	public static final String BLOCK_FIND = "block.act.find";
	public static final String BLOCK_CREATE_CUSTOM = "block.act.create";
	public static final String BLOCK_CREATE_CUSTOM2 = "block.act.create2";
	public static final String BLOCK_EDIT_CUSTOM = "block.act.edit";
	public static final String BLOCK_ADD_FAVORITE = "block.act.addfav";
	public static final String BLOCK_FAV_UP = "block.act.favup";
	public static final String BLOCK_FAV_DOWN = "block.act.favdown";
	public static final String BLOCK_SEARCHING = "block.search.searching";
	public static final String BLOCK_SEARCH_RESULTS = "block.search.results";
	
	public static final String CAT_ACTOR_POS_POS = "cat.actor.pos.pos";
	public static final String CAT_ACTOR_POS_CHANGE = "cat.actor.pos.change";
	public static final String CAT_ACTOR_POS_CENTER = "cat.actor.pos.center";
	public static final String CAT_ACTOR_POS_SCREEN = "cat.actor.pos.screen";
	public static final String CAT_ACTOR_POS_DIR = "cat.actor.pos.dir";
	public static final String CAT_ACTOR_MOVE_GETSPD = "cat.actor.move.getspd";
	public static final String CAT_ACTOR_MOVE_FORCE = "cat.actor.move.force";
	public static final String CAT_ACTOR_MOVE_CHSPD = "cat.actor.move.chspd";
	public static final String CAT_ACTOR_MOVE_TURNSPD = "cat.actor.move.turnspd";
	public static final String CAT_ACTOR_MOVE_PHYS = "cat.actor.move.phys";
	public static final String CAT_ACTOR_PROPS_DIE = "cat.actor.props.die";
	public static final String CAT_ACTOR_PROPS_SIZE = "cat.actor.props.size";
	public static final String CAT_ACTOR_PROPS_TYPE = "cat.actor.props.type";
	public static final String CAT_ACTOR_PROPS_PROPS = "cat.actor.props.props";
	public static final String CAT_ACTOR_PROPS_MISC = "cat.actor.props.misc";
	public static final String CAT_ACTOR_DRAW_ANIM = "cat.actor.draw.anim";
	public static final String CAT_ACTOR_DRAW_LAYER = "cat.actor.draw.layer";
	public static final String CAT_ACTOR_DRAW_DRAW = "cat.actor.draw.draw";
	public static final String CAT_ACTOR_DRAW_ANCHOR = "cat.actor.draw.anchor";
	public static final String CAT_ACTOR_TWEEN_SLIDE = "cat.actor.tween.slide";
	public static final String CAT_ACTOR_TWEEN_SPIN = "cat.actor.tween.spin";
	public static final String CAT_ACTOR_TWEEN_FADE = "cat.actor.tween.fade";
	public static final String CAT_ACTOR_TWEEN_SCALE = "cat.actor.tween.scale";
	
	public static final String CAT_DRAWING_FILTER_ADD = "cat.graphics.filter.add";
	public static final String CAT_DRAWING_FILTER_COMBINE = "cat.graphics.filter.combine";
	public static final String CAT_DRAWING_FILTER_BLUR = "cat.graphics.filter.blur";
	public static final String CAT_DRAWING_FILTER_SHADOW = "cat.graphics.filter.shadow";
	public static final String CAT_DRAWING_FILTER_GLOW = "cat.graphics.filter.glow";
	public static final String CAT_DRAWING_FILTER_TINT = "cat.graphics.filter.tint";
	public static final String CAT_DRAWING_FILTER_OTHER = "cat.graphics.filter.other";
	public static final String CAT_FLOW_COND_COND = "cat.flow.cond.cond";
	public static final String CAT_FLOW_COND_BOOL = "cat.flow.cond.bool";
	public static final String CAT_FLOW_COND_EQU = "cat.flow.cond.equ";
	public static final String CAT_FLOW_LOOP_DEF = "cat.flow.loop.def";
	public static final String CAT_FLOW_LOOP_INDEF = "cat.flow.loop.indef";
	public static final String CAT_FLOW_LOOP_STOP = "cat.flow.loop.stop";
	public static final String CAT_FLOW_TIME_DELAYED = "cat.flow.time.delayed";
	public static final String CAT_FLOW_TIME_PERIODIC = "cat.flow.time.periodic";
	public static final String CAT_FLOW_DEBUG_PRINT = "cat.flow.debug.print";
	public static final String CAT_FLOW_DEBUG_COMMENT = "cat.flow.debug.comment";
	public static final String CAT_FLOW_DEBUG_DRAW = "cat.flow.debug.draw";
	public static final String CAT_FLOW_ADV_CODE = "cat.flow.adv.code";
	public static final String CAT_FLOW_ADV_CONS = "cat.flow.adv.cons";
	public static final String CAT_FLOW_ADV_CONT = "cat.flow.adv.cont";	
	public static final String CAT_SCENE_OBJS_CREATE = "cat.scene.objs.create";
	public static final String CAT_SCENE_OBJS_GET = "cat.scene.objs.get";
	public static final String CAT_SCENE_OBJS_GTYPE = "cat.scene.objs.gtype";
	public static final String CAT_SCENE_OBJS_GGROUP = "cat.scene.objs.ggroup";	
	public static final String CAT_SCENE_OBJS_RECYCLE = "cat.scene.objs.recycle";
	public static final String CAT_SCENE_REGIONS_GET = "cat.scene.region.get";
	public static final String CAT_SCENE_REGIONS_GACTORS = "cat.scene.region.gactors";
	public static final String CAT_SCENE_REGIONS_CREATE = "cat.scene.region.create";
	public static final String CAT_SCENE_REGIONS_DELETE = "cat.scene.region.delete";
	public static final String CAT_SCENE_REGIONS_MOVE = "cat.scene.region.move";
	public static final String CAT_SCENE_REGIONS_RESIZE = "cat.scene.region.resize";
	public static final String CAT_SCENE_REGIONS_PROPS = "cat.scene.region.props";
	public static final String CAT_SCENE_PROPS_GRAVITY = "cat.scene.props.gravity";
	public static final String CAT_SCENE_PROPS_SSIZE = "cat.scene.props.ssize";
	public static final String CAT_SCENE_PROPS_TSIZE = "cat.scene.props.tsize";
	public static final String CAT_SCENE_PROPS_PROPS = "cat.scene.props.props";
	public static final String CAT_SCENE_VIEW_SCREEN = "cat.scene.view.screen";
	public static final String CAT_SCENE_VIEW_CAMERA = "cat.scene.view.camera";
	public static final String CAT_SCENE_VIEW_EFFECTS = "cat.scene.view.effects";
	public static final String CAT_SCENE_VIEW_LAYERS = "cat.scene.view.layers";
	public static final String CAT_SCENE_VIEW_OFFSCREEN = "cat.scene.view.offscreen";
	public static final String CAT_SCENE_SWITCH_TRANS = "cat.scene.switch.trans";
	public static final String CAT_SCENE_SWITCH_PTRANS = "cat.scene.switch.ptrans";
	public static final String CAT_SCENE_SWITCH_OTHER = "cat.scene.switch.other";
	public static final String CAT_CONTROLS_KEYBOARD_STATE = "cat.controls.key.state";
	public static final String CAT_CONTROLS_KEYBOARD_SPECIAL = "cat.controls.key.special";
	public static final String CAT_CONTROLS_MOUSE_STATE = "cat.controls.mouse.state";
	public static final String CAT_CONTROLS_MOUSE_POS = "cat.controls.mouse.pos";
	public static final String CAT_CONTROLS_MOUSE_PRESS = "cat.controls.mouse.press";
	public static final String CAT_CONTROLS_MOUSE_ACTOR_STATE = "cat.controls.mousea.state";
	public static final String CAT_CONTROLS_MOUSE_ACTOR_HSTATE = "cat.controls.mousea.hstate";
	public static final String CAT_CONTROLS_MOBILE_ACCEL = "cat.controls.mobile.accel";
	public static final String CAT_CONTROLS_MOBILE_TOUCH = "cat.controls.mobile.touch";
	public static final String CAT_CONTROLS_MOBILE_STOUCH = "cat.controls.mobile.single";
	public static final String CAT_CONTROLS_MOBILE_MTOUCH = "cat.controls.mobile.multi";
	public static final String CAT_NUMBERS_ARITH_ARITH = "cat.numbers.arith.arith";
	public static final String CAT_NUMBERS_ARITH_RAND = "cat.numbers.arith.rand";
	public static final String CAT_NUMBERS_ARITH_INCR = "cat.numbers.arith.incr";
	public static final String CAT_NUMBERS_ARITH_OPER = "cat.numbers.arith.oper";
	public static final String CAT_NUMBERS_ARITH_CONV = "cat.numbers.arith.conv";
	public static final String CAT_NUMBERS_COMP_EQU = "cat.numbers.comp.equ";
	public static final String CAT_NUMBERS_TRIG_CONV = "cat.numbers.trig.conv";
	public static final String CAT_NUMBERS_TRIG_CONS = "cat.numbers.trig.cons";
	public static final String CAT_NUMBERS_TRIG_FUNC = "cat.numbers.trig.func";
	public static final String CAT_NUMBERS_EXPT_EXPT = "cat.numbers.expt.expt";
	public static final String CAT_NUMBERS_TEXT_CONV = "cat.text.conv";
	public static final String CAT_NUMBERS_TEXT_OPER = "cat.text.oper";
	public static final String CAT_NUMBERS_TEXT_COMP = "cat.text.comp";
	public static final String CAT_NUMBERS_TEXT_FIND = "cat.text.find";
	public static final String CAT_NUMBERS_TEXT_CASE = "cat.text.case";
	public static final String CAT_NUMBERS_TEXT_SPLIT = "cat.text.split";
	
	public static final String CAT_LISTS_ADD = "cat.variables.lists.add";
	public static final String CAT_LISTS_REMOVE = "cat.variables.lists.remove";
	public static final String CAT_LISTS_REPLACE = "cat.variables.lists.replace";
	public static final String CAT_LISTS_GET = "cat.variables.lists.get";
	public static final String CAT_LISTS_CREATE = "cat.variables.lists.create";
	public static final String CAT_LISTS_LOOP = "cat.variables.lists.loop";
	public static final String CAT_OVARIABLES_TWEEN = "cat.variables.other.tween";
	public static final String CAT_OVARIABLES_OPER = "cat.variables.other.oper";
	public static final String CAT_SOUND_PLAYBACK = "cat.sound.playback";
	public static final String CAT_SOUND_VOLUME = "cat.sound.volume";
	public static final String CAT_SNIPPET_ACTOR_ENABLE = "cat.message.actor.enable";
	public static final String CAT_SNIPPET_ACTOR_ATTR = "cat.message.actor.attr";
	public static final String CAT_SNIPPET_ACTOR_SEND = "cat.message.actor.send";
	public static final String CAT_SNIPPET_SCENE_ENABLE = "cat.message.scene.enable";
	public static final String CAT_SNIPPET_SCENE_ATTR = "cat.message.scene.attr";
	public static final String CAT_SNIPPET_SCENE_SEND = "cat.message.scene.send";
	public static final String CAT_SNIPPET_MSG_RECEIVE = "cat.message.msg.receive";
	public static final String CAT_SNIPPET_BYOB_CUSTOM = "cat.message.byob.custom";
	public static final String CAT_SNIPPET_BYOB_GCUSTOM = "cat.message.byob.gcustom";
	public static final String CAT_SNIPPET_BYOB_RETURN = "cat.message.byob.return";
	public static final String CAT_GAME_WEB_BROWSER = "cat.game.web.browser";
	public static final String CAT_GAME_WEB_HTTP = "cat.game.web.http";
	public static final String CAT_GAME_SAVE_ACTIONS = "cat.game.save.actions";
	public static final String CAT_GAME_USER_CURRENT = "cat.game.user.current";
	public static final String CAT_GAME_KONG_INIT = "cat.game.kong.init";
	public static final String CAT_GAME_KONG_STATS = "cat.game.kong.stats";
	public static final String CAT_GAME_KONG_PLAYER = "cat.game.kong.player";
	public static final String CAT_DRAWING_DRAW_BASIC = "cat.graphics.draw.basic";
	public static final String CAT_DRAWING_DRAW_ACTOR = "cat.graphics.draw.actor";
	public static final String CAT_DRAWING_DRAW_RECT = "cat.graphics.draw.rect";
	public static final String CAT_DRAWING_DRAW_CIRCLE = "cat.graphics.draw.circle";
	public static final String CAT_DRAWING_DRAW_POLY = "cat.graphics.draw.poly";
	public static final String CAT_DRAWING_DRAW_CURVE = "cat.graphics.draw.curve";	
	public static final String CAT_DRAWING_PROPS_CF = "cat.graphics.props.cf";
	public static final String CAT_DRAWING_PROPS_OPACITY = "cat.graphics.props.opacity";
	public static final String CAT_DRAWING_PROPS_STROKE = "cat.graphics.props.stroke";
	public static final String CAT_DRAWING_PROPS_FWIDTH = "cat.graphics.props.fwidth";
	public static final String CAT_DRAWING_PROPS_FHEIGHT = "cat.graphics.props.fheight";
	public static final String CAT_DRAWING_TRANSFORM_TRANSF = "cat.graphics.transform.transf";
	public static final String CAT_DRAWING_TRANSFORM_SPACE = "cat.graphics.transform.space";
	public static final String CAT_COLLISION_BASIC_SIDE = "cat.collision.basic.side";
	public static final String CAT_COLLISION_BASIC_THIS = "cat.collision.basic.this";
	public static final String CAT_COLLISION_BASIC_OTHER = "cat.collision.basic.other";
	public static final String CAT_COLLISION_POINTS_LOOP = "cat.collision.points.loop";
	public static final String CAT_COLLISION_POINTS_ACTORS = "cat.collision.points.actors";
	
	//Sign In
	
	public static final String SIGNIN_TITLE = "signin.title";
	public static final String SIGNIN_YES = "signin.yes";
	public static final String SIGNIN_NO = "signin.no";
	public static final String SIGNIN_ERROR = "signin.error";
	public static final String SIGNIN_INFO = "signin.info";
	public static final String SIGNIN_INFO2 = "signin.info2";
	public static final String SIGNIN_REGISTER = "signin.register";
	public static final String SIGNIN_NAME = "signin.name";
	public static final String SIGNIN_KEY = "signin.key";
	public static final String SIGNIN_AS = "signin.as";
	
	public static final String ERROR_ANIM_LOAD = "error.anim.load";
	public static final String ERROR_ANIM_LOAD_I = "error.anim.load.i";
	
	public static final String D_PACK_ICON = "pack.icon";
	public static final String D_PACK_ICON_I = "pack.icon.info";	

	public static final String FEEDBACK_BUG = "feedback.bug";
	public static final String FEEDBACK_SUGGESTION = "feedback.sugg";
	public static final String FEEDBACK_STUCK = "feedback.stuck";
	public static final String FEEDBACK_OTHER = "feedback.other";
	public static final String FEEDBACK_TITLE = "feedback.title";
	public static final String FEEDBACK_MSG = "feedback.msg";
	public static final String FEEDBACK_COMMENTS = "feedback.comments";
	public static final String FEEDBACK_PRIVACY = "feedback.privacy";
	public static final String FEEDBACK_SUCCESS = "feedback.success";
	
	public static final String HELP_PREV = "help.gui.prev";
	public static final String HELP_NEXT = "help.gui.next";
	
	public static final String CAPTURE_TITLE = "capture.title";
	public static final String CAPTURE_BODY = "capture.body";
	public static final String CAPTURE_ERROR = "capture.error";
	
	public static final String FONT_CHOOSER_TITLE = "font.chooser.title";
	public static final String FONT_TOP_MAIN = "font.top.main";
	public static final String FONT_TOP_PROPERTIES = "font.top.properties";
	public static final String FONT_TOP_REFRESH = "font.top.refresh";
	public static final String FONT_CAT_STYLE = "font.cat.style";
	public static final String FONT_CAT_SPACING = "font.cat.spacing";
	public static final String FONT_CAT_FX = "font.cat.fx";
	public static final String FONT_SCAT_STYLE = "font.scat.style";
	public static final String FONT_SCAT_COLOR = "font.scat.color";
	public static final String FONT_SCAT_STROKE = "font.scat.stroke";
	public static final String FONT_SCAT_SHADOW = "font.scat.shadow";
	public static final String FONT_SET = "font.set";
	public static final String FONT_SET_ALL = "font.set.all";
	public static final String FONT_SET_LETTERS = "font.set.letters";
	public static final String FONT_SET_NUMBERS = "font.set.numbers";
	public static final String FONT_FACE = "font.face";	
	public static final String FONT_FACE_CHOOSE = "font.face.choose";
	public static final String FONT_FACE_TTF = "font.face.ttf";
	public static final String FONT_FACE_SERIF = "font.face.serif";
	public static final String FONT_FACE_SANS = "font.face.sans";
	public static final String FONT_FACE_MONO = "font.face.mono";
	public static final String FONT_SIZE = "font.size";
	public static final String FONT_STYLE = "font.style";
	public static final String FONT_STYLE_NORMAL = "font.style.normal";
	public static final String FONT_STYLE_BOLD = "font.style.bold";
	public static final String FONT_STYLE_ITALIC = "font.style.italic";
	public static final String FONT_STYLE_BOTH = "font.style.both";
	public static final String FONT_SMOOTHING = "font.smoothing";
	public static final String FONT_SPACE_TYPE = "font.space";
	public static final String FONT_SPACE_NORMAL = "font.space.normal";
	public static final String FONT_SPACE_MONO = "font.space.mono";
	public static final String FONT_SPACE_NUMBERS = "font.space.numbers";	
	public static final String FONT_COLOR = "font.color";
	public static final String FONT_GRAD = "font.grad";
	public static final String FONT_GRADO = "font.grad.offset";	
	public static final String FONT_STROKE_COLOR = "font.stroke.color";
	public static final String FONT_STROKE_SIZE = "font.stroke.size";
	public static final String FONT_SHADOW_COLOR = "font.shadow.color";
	public static final String FONT_SHADOW_BLUR = "font.shadow.blur";
	public static final String FONT_SHADOW_X = "font.shadow.x";
	public static final String FONT_SHADOW_Y = "font.shadow.y";
	
	public static final String LOADER_CAT_MAIN = "loader.cat.main";
	public static final String LOADER_CAT_BAR  = "loader.cat.bar";
	public static final String LOADER_CAT_COLOR = "loader.cat.color";
	
	public static final String MOBILE_LOGO_SPLASH = "mobile.pages.logo";
	public static final String MOBILE_TOUCH = "mobile.pages.touch";
	public static final String MOBILE_VERSION = "mobile.pages.version";
	public static final String MOBILE_MONEY = "mobile.pages.money";
	
	public static final String LIST_ADD = "list.add";
	public static final String LIST_EDIT = "list.edit";
	public static final String LIST_REMOVE = "list.remove";
	public static final String LIST_UP = "list.up";
	public static final String LIST_DOWN = "list.down";
	public static final String LIST_IMPORT = "list.import";
	
	public static final String CHAT_NAME = "chat.name";
	
	public static final String CHAT_LIST_TITLE = "chat.list.title";
	public static final String CHAT_LIST_POP= "chat.list.pop";
	public static final String CHAT_LIST_RETURN = "chat.list.return";
	public static final String CHAT_LIST_ADD = "chat.list.add";	
	public static final String CHAT_LIST_ADD_INPUT = "chat.list.add.input";
	public static final String CHAT_LIST_ADD_ERROR_TITLE = "chat.list.add.error.title";
	public static final String CHAT_LIST_ADD_ERROR_DESC = "chat.list.add.error.desc";
	public static final String CHAT_LIST_REMOVE = "chat.list.remove";
	public static final String CHAT_LIST_REMOVE_ERROR = "chat.list.remove.error";
	public static final String CHAT_LIST_ROOMS = "chat.list.rooms";
	public static final String CHAT_LIST_ONLINE = "chat.list.online";
	public static final String CHAT_LIST_OFFLINE = "chat.list.offline";
	public static final String CHAT_LIST_ONLINE2 = "chat.list.online2";
	public static final String CHAT_LIST_OFFLINE2 = "chat.list.offline2";
	public static final String CHAT_LIST_CENTRAL = "chat.list.central";
	public static final String CHAT_STATUS_SET = "chat.status.set";
	public static final String CHAT_STATUS_AVAILABLE = "chat.status.available";
	public static final String CHAT_STATUS_AWAY = "chat.status.away";
	public static final String CHAT_STATUS_BUSY = "chat.status.busy";
	public static final String CHAT_STATUS_OFFLINE = "chat.status.offline";
	public static final String CHAT_STATUS_SETMESSAGE = "chat.status.setmessage";
	public static final String CHAT_STATUS_SETMESSAGEI = "chat.status.setmessage.input";
	public static final String CHAT_CONNECTION = "chat.connecting";
	public static final String CHAT_RECONNECTING = "chat.reconnecting";
	public static final String CHAT_CONNECTEDAS = "chat.connectedas";
	public static final String CHAT_SUBSCRIBE = "chat.subscribe";
	
	public static final String CHAT_GROUP_ACTION = "chat.group.action";
	public static final String CHAT_GROUP_ACTION_JOINED = "chat.group.action.joined";
	public static final String CHAT_GROUP_ACTION_LEFT = "chat.group.action.left";
	public static final String CHAT_ACTION_SETSTATUS = "chat.action.setstatus";
	public static final String CHAT_NOTIFICATION_ROOM = "chat.notification.room";
	
	public static final String CHAT_ACTION_LINK = "chat.action.link";
	public static final String CHAT_ACTION_TRANSFER = "chat.action.transfer";
	public static final String CHAT_ACTION_TRANSFER_INPUT = "chat.action.transfer.input";
	public static final String CHAT_TRANSFER_IMAGE_SEND = "chat.transfer.image.send";
	public static final String CHAT_TRANSFER_PROJECT_SEND = "chat.transfer.project.send";
	public static final String CHAT_TRANSFER_RESOURCE_SEND = "chat.transfer.resource.send";
	public static final String CHAT_TRANSFER_GAME_SEND = "chat.transfer.game.send";
	public static final String CHAT_TRANSFER_IMAGE_ERROR_TITLE = "chat.transfer.image.error.title";
	public static final String CHAT_TRANSFER_GAME_SWF = "chat.transfer.game.swf";
	public static final String CHAT_TRANSFER_GAME_CURRENT = "chat.transfer.game.current";
	public static final String CHAT_TRANSFER_GAME_PROJECT = "chat.transfer.game.project";
	public static final String CHAT_TRANSFER_GAME_TITLE = "chat.transfer.game.title";	
	public static final String CHAT_TRANSFER_GAME_GENERATESWF = "chat.transfer.game.generateswf";
	public static final String CHAT_TRANSFER_GAME_CHOOSESWF = "chat.transfer.game.chooseswf";
	public static final String CHAT_TRANSFER_GAME_FILTERSWF = "chat.transfer.game.chooseswf.filter";
	public static final String CHAT_TRANSFER_GAME_ERROR_TITLE = "chat.transfer.game.error.title";
	public static final String CHAT_TRANSFER_GAME_ERROR_DESC = "chat.transfer.game.error.desc";
	public static final String CHAT_TRANSFER_INCOMING_RECEIVE = "chat.transfer.incoming.receive";
	public static final String CHAT_TRANSFER_INCOMING_REQUEST = "chat.transfer.incoming.request";
	public static final String CHAT_TRANSFER_INCOMING_REQUESTF = "chat.transfer.incoming.request.full";
	public static final String CHAT_TRANSFER_INCOMING_REQUESTD = "chat.transfer.incoming.request.desc";
	public static final String CHAT_TRANSFER_INCOMING_ACCEPT = "chat.transfer.incoming.accept";
	public static final String CHAT_TRANSFER_INCOMING_REJECT = "chat.transfer.incoming.reject";
	public static final String CHAT_TRANSFER_INCOMING_DONE = "chat.transfer.incoming.done";
	public static final String CHAT_TRANSFER_INCOMING_ERROR_GTITLE = "chat.transfer.incoming.error.generic";
	public static final String CHAT_TRANSFER_INCOMING_ERROR_GDESC = "chat.transfer.incoming.error.generic.desc";
	public static final String CHAT_TRANSFER_INCOMING_SUCCESS_GAME = "chat.transfer.incoming.success.game";
	public static final String CHAT_TRANSFER_INCOMING_SUCCESS_GAME_DESC = "chat.transfer.incoming.success.game.desc";
	public static final String CHAT_TRANSFER_INCOMING_ERROR_GAME_MSG = "chat.transfer.incoming.error.game.msg";
	public static final String CHAT_TRANSFER_INCOMING_ERROR_GAME_REASON = "chat.transfer.incoming.error.game.reason";
	public static final String CHAT_TRANSFER_INCOMING_ERROR_TITLE = "chat.transfer.incoming.error.title";
	public static final String CHAT_TRANSFER_INCOMING_ERROR_DESC = "chat.transfer.incoming.error.desc";
	
	public static final String DATE_SHORT = "date.short";	
	public static final String DATE_REALTIME = "date.realtime";
	public static final String TODAY = "today";
	public static final String YESTERDAY = "yesterday";
	public static final String DAYS_AGO = "days.ago";
	public static final String LAST_WEEK = "week.ago";
	
	public static final String TEMP_FOLLOW = "temp.followinst";
	public static final String TEMP_RESOURCE_PACK = "temp.resourcepack";
}
