/*
 * Keeps one process-wide registry of editor actions, keyed by string, and switches their enabled
 * state as the editor moves between states. loadActions fills the map once. Each entry gets a
 * category string, a label fetched from the language pack under the same key, and an optional icon
 * path. getAction and the public addAction then read and extend that map. The other static methods
 * are state transitions (game opened or closed, document, scene, library selection, snippet opened
 * or closed), and each flips a fixed set of actions. The game transitions also update the main
 * menu, the toolbar and active extensions. loadActions must run before any other member that
 * touches the map, because until then the map is null.
 */
package callera.sw.actions;

import java.util.Collection;
import java.util.HashMap;

import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.ExtensionManager;
import callera.sw.ext.BaseExtension;
import callera.sw.loc.LanguagePack;

/**
 * Static holder for the action registry; the private constructor below means it is never
 * instantiated, and every member is reached through the class.
 */
public final class Actions
{
	/**
	 * Null until loadActions runs, and that null doubles as the "not loaded yet" flag. Every other
	 * method dereferences it directly, so calling getAction or addAction first throws
	 * NullPointerException.
	 */
	private static HashMap<String, SAction> actions;
	/**
	 * Fetched once when the class is initialised, before loadActions. Every label below is looked
	 * up through this same LanguagePack instance.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * Builds every built-in action in one pass. Later lines can call getAction on keys put earlier
	 * in this same method, as the two alt export entries do. A repeated call is a no-op, so
	 * actions registered or replaced later through the public addAction are not overwritten by a
	 * reload.
	 */
	public static void loadActions()
	{
		//Should only need to load these once per execution
		if (actions != null)
		{
			// Returning here keeps the existing SAction objects. Anything already holding a
			// reference to them still sees the same enabled state.
			return;
		}

		// The map is created before any put, since both private addAction overloads write straight
		// into this field.
		actions = new HashMap<String, SAction>();

		//Core to Application
		addAction("progress", "progress");
		// These two entries use the key itself as the category, unlike the grouped entries that
		// follow.
		addAction("statusbar", "statusbar");

		//Tools
		addAction("tools.type", "tools.select", 	"res/toolbox/select.png");
		// Toolbox entries share the category "tools.type" and differ only in key and icon; several
		// icons are reused across keys, for example joint-stick.png for both tools.stick and
		// tools.joints.
		addAction("tools.type", "tools.pencil",		"res/toolbox/pencil.png");
		addAction("tools.type", "tools.eraser",		"res/toolbox/eraser.png");
		addAction("tools.type", "tools.fill",		"res/toolbox/fill.png");
		addAction("tools.type", "tools.picker",		"res/toolbox/eyedropper.png");
		addAction("tools.type", "tools.region",		"res/toolbox/region.png");
		addAction("tools.type", "tools.terrain.region",		"res/toolbox/terrain_region.png");
		addAction("tools.type", "tools.camera",		"res/toolbox/camera.png");
		addAction("tools.type", "tools.path",		"res/toolbox/path.png");
		addAction("tools.type", "tools.inscol",		"res/toolbox/ins_col.png");
		addAction("tools.type", "tools.insrow",		"res/toolbox/ins_row.png");
		addAction("tools.type", "tools.delcol",		"res/toolbox/del_col.png");
		addAction("tools.type", "tools.delrow",		"res/toolbox/del_row.png");
		addAction("tools.type", "tools.stick",		"res/toolbox/joint-stick.png");
		addAction("tools.type", "tools.hinge",		"res/toolbox/joint-hinge.png");
		addAction("tools.type", "tools.sliding",	"res/toolbox/joint-sliding.png");
		addAction("tools.type", "tools.region.box", 		"res/region/rect.png");
		addAction("tools.type", "tools.region.circle", 		"res/region/circle.png");
		addAction("tools.type", "tools.region.poly",		"res/region/polygon.png");
		addAction("tools.type", "tools.terrain.region.box", 		"res/region/terrain_rect.png");
		addAction("tools.type", "tools.terrain.region.circle", 		"res/region/terrain_circle.png");
		addAction("tools.type", "tools.terrain.region.poly",		"res/region/terrain_polygon.png");
		addAction("tools.type", "tools.capture",		"res/common/camera.png");
		addAction("tools.type", "tools.background",	"res/toolbox/bg.png");
		addAction("tools.type", "tools.foreground", "res/toolbox/fg.png");
		addAction("tools.type", "tools.grid",		"res/toolbox/grid.png");
		addAction("tools.type", "tools.grid.edit",	"res/toolbox/grid-edit.png");
		addAction("tools.type", "tools.screen",		"res/toolbox/screen.png");
		addAction("tools.type", "tools.autoSnap",	"res/toolbox/magnet.png");
		addAction("tools.type", "tools.anim",		"res/toolbox/anim-play.png");
		
		addAction("tools.type", "tools.alllayers",	"res/toolbox/all-layers.png");
		addAction("tools.type", "tools.onelayer",	"res/toolbox/one-layer.png");
		
		addAction("tools.type", "tools.all",		"res/toolbox/all-things.png");
		addAction("tools.type", "tools.tiles",		"res/toolbox/tiles.png");
		addAction("tools.type", "tools.actors",		"res/toolbox/actors.png");
		addAction("tools.type", "tools.joints",		"res/toolbox/joint-stick.png");
		addAction("tools.type", "tools.regions",	"res/toolbox/region.png");
		addAction("tools.type", "tools.terrain.regions",	"res/toolbox/terrain_region.png");
		
		addAction("tools.type", "tools.zoom.in",	"res/toolbox/magnifier-zoom-in.png");
		addAction("tools.type", "tools.zoom.out",	"res/toolbox/magnifier-zoom-out.png");
		addAction("tools.type", "tools.zoom.actual","res/toolbox/magnifier-zoom-actual.png");
		
		// tools.sprops is filed under "menu.scene" although it sits among the toolbox entries, so
		// anything grouping by category will not find it with the other tools.
		addAction("menu.scene", "tools.sprops",		"res/toolbox/edit.png");
		addAction("tools.type", "tools.snippets",	"res/toolbox/snippet.png");
				
		//Window Menu Options
		{
			// The braces only scope these lines visually; they declare nothing and do not change
			// behaviour.
			addAction("menu.view", "mod.properties",	"res/main/properties.png");
			addAction("menu.view", "mod.palette",		"res/main/palette.png");
			addAction("menu.view", "mod.history",		"res/main/history.png");
			addAction("menu.view", "mod.layers",		"res/main/layers.png");
			addAction("menu.view", "mod.game",			"res/main/game.png");
			addAction("menu.view", "mod.scenes",			"res/main/maps.png");
		}

		//FILE MENU
			addAction("menu.file", "menu.file.new.scene",	"res/menu/file/new/map.png");
			// Of the "new" entries only menu.file.new.game stays usable with no game open;
			// gameClosed disables the other nine and gameOpened enables them again.
			addAction("menu.file", "menu.file.new.game", 	"res/menu/file/new/game.png");
			addAction("menu.file", "menu.file.new.actor",	"res/menu/file/new/actor.png");
			addAction("menu.file", "menu.file.new.bg",		"res/menu/file/new/bg.png");
			addAction("menu.file", "menu.file.new.font",	"res/menu/file/new/font.png");
			addAction("menu.file", "menu.file.new.effect",	"res/menu/file/new/effect.png");
			addAction("menu.file", "menu.file.new.snippet",	"res/menu/file/new/snippet.png");
			addAction("menu.file", "menu.file.new.sound",	"res/menu/file/new/sound.png");
			addAction("menu.file", "menu.file.new.tset",	"res/menu/file/new/tset.png");
			addAction("menu.file", "menu.file.new.rpack",	"res/menu/file/new/pack.png");

			// The two-argument overload builds the SAction without an icon path; which overload is
			// used is the only difference between iconless and icon entries.
			addAction("menu.file", "menu.file.import");
			addAction("menu.file", "menu.file.gameopen",	"res/menu/file/game_open.png");

			addAction("menu.file", "menu.file.sceneopen");
			addAction("menu.file", "menu.file.open");
			addAction("menu.file", "menu.file.close");
			addAction("menu.file", "menu.file.closemap");
			addAction("menu.file", "menu.file.closeall");

			addAction("menu.file", "menu.file.savegame",	"res/menu/file/game_saveall.png");
			addAction("menu.file", "menu.file.saveas");
			addAction("menu.file", "menu.file.importgame");
			addAction("menu.file", "menu.file.exportgame");
			addAction("menu.file", "menu.file.saveaskit");
			addAction("menu.file", "menu.file.saveasmobile");
			addAction("menu.file", "menu.file.reload");

			addAction("menu.file", "menu.file.prefs",		"res/menu/file/prefs.png");
			addAction("menu.file", "menu.file.feedback");

			addAction("menu.file", "menu.file.signin");
			addAction("menu.file", "menu.file.signout");

			addAction("menu.file", "menu.file.preview");
			addAction("menu.file", "menu.file.previewb");
			addAction("menu.file", "menu.file.preview.ios.sim");
			addAction("menu.file", "menu.file.preview.ios.sim.iphone");
			addAction("menu.file", "menu.file.preview.ios.sim.iphone.retina");
			addAction("menu.file", "menu.file.preview.ios.sim.ipad");
			addAction("menu.file", "menu.file.preview.ios.device");
				
			addAction("menu.file", "menu.file.preview.haxe.flash");
			addAction("menu.file", "menu.file.preview.haxe.ios");
			addAction("menu.file", "menu.file.preview.haxe.ios.device");
			addAction("menu.file", "menu.file.preview.haxe.android");
			addAction("menu.file", "menu.file.preview.haxe.app");
			addAction("menu.file", "menu.file.preview.haxe.html5");
			
			addAction("menu.file", "menu.file.update");
			addAction("menu.file", "menu.file.updatel");
			addAction("menu.file", "menu.file.publish");
			addAction("menu.file", "menu.file.publish.chrome");
			addAction("menu.file", "menu.file.publish.arcade");
			addAction("menu.file", "menu.file.sharegame");

			addAction("menu.file", "menu.file.export.swf");
			addAction("menu.file", "menu.file.export.swf2");
			addAction("menu.file", "menu.file.export.ios");
			addAction("menu.file", "menu.file.export.ios.adhoc");

			addAction("menu.file", "menu.file.export.ios.alt");
			addAction("menu.file", "menu.file.export.ios.adhoc.alt");
			// The two alt iOS export actions start disabled. Neither gameOpened nor gameClosed
			// touches them, so they stay disabled unless other code enables them through
			// getAction.
			getAction("menu.file.export.ios.alt").setEnabled(false);
			getAction("menu.file.export.ios.adhoc.alt").setEnabled(false);

			addAction("menu.file", "menu.file.export.droid");
			addAction("menu.file", "menu.file.export.app");

			addAction("menu.file", "menu.file.crush");
			addAction("menu.file", "menu.file.logs");

			addAction("menu.file", "menu.file.reveal.workspace");
			addAction("menu.file", "menu.file.reveal.games");
			addAction("menu.file", "menu.file.testbrowser");

			addAction("menu.file", "menu.file.exit");

		//EDIT MENU
			addAction("menu.edit", "menu.edit.undo", "res/menu/edit/undo.png");
			// gameClosed disables the Edit actions through allScenesClosed; actorbehavior is not
			// in that list, so its state is left as is there.
			addAction("menu.edit", "menu.edit.redo", "res/menu/edit/redo.png");
			addAction("menu.edit", "menu.edit.cut", "res/menu/edit/cut.png");
			addAction("menu.edit", "menu.edit.copy", "res/menu/edit/copy.png");
			addAction("menu.edit", "menu.edit.paste", "res/menu/edit/paste.png");
			addAction("menu.edit", "menu.edit.delete", "res/menu/edit/delete.png");
			addAction("menu.edit", "menu.edit.find", "res/menu/edit/find.png");
			addAction("menu.edit", "menu.edit.group");
			addAction("menu.edit", "menu.edit.ungroup");
			addAction("menu.edit", "menu.edit.sendtoback");
			addAction("menu.edit", "menu.edit.sendtofront");
			addAction("menu.edit", "menu.edit.sendback");
			addAction("menu.edit", "menu.edit.sendforward");
			addAction("menu.edit", "menu.edit.actortype");
			addAction("menu.edit", "menu.edit.actorbehavior");
			
		//SCENES MENU
			addAction("menu.scene", "menu.scene.props");

			// The tab-cycling keys use the "menu.view" prefix but are filed under the
			// "menu.window" category; category and key prefix are independent strings.
			addAction("menu.window", "menu.view.prevtab");
			addAction("menu.window", "menu.view.nexttab");

			addAction("menu.window", "menu.window.show.forgecenter");

			addAction("menu.window", "menu.window.toolbar");
			addAction("menu.window", "sb.answers");
			// menu.extensions.main is registered under the "menu.file" category even though it
			// follows the window entries.
			addAction("menu.file", "menu.extensions.main");

		//HELP MENU
			addAction("menu.help", "menu.help.tour");
			// Several help entries use "sb." keys while carrying the "menu.help" category.
			addAction("menu.help", "sb.help.toggle");
			addAction("menu.help", "sb.help.call");
			addAction("menu.help", "sb.chat.toggle");
			addAction("menu.help", "sb.help.wiki");
			addAction("menu.help", "sb.help.crashcourse");
			addAction("menu.help", "sb.help.whatsnew");
			addAction("menu.help", "sb.help.faq");
			addAction("menu.help", "sb.help.faq.mobile");
			addAction("menu.help", "menu.help.about");
			
		//LIBRARY PANEL

		addAction("menu.gameedit", "library.menu.edit",		"res/menu/edit/edit.png");
		// Library panel actions; game_itemSelected, game_noItemSelected and game_categorySelected
		// switch edit, delete and create, while default and duplicate are not touched by any
		// method shown.
		addAction("menu.gameedit", "library.menu.delete",	"res/menu/edit/delete.png");
		addAction("menu.gameedit", "library.menu.create",	"res/menu/edit/add.png");
		addAction("menu.gameedit", "library.menu.default",	"res/menu/edit/default.png");
		addAction("menu.gameedit", "library.menu.duplicate");

		// Sprite editor entries; several share icon files (copy.png for duplicate and copy,
		// paint.png for two keys), which matters only if icons are compared by path.
		addAction("menu.sprite", "sprite.menu.create",			"res/sprite/add.png");
		addAction("menu.sprite", "sprite.menu.import",			"res/sprite/import.png");
		addAction("menu.sprite", "sprite.menu.delete",			"res/sprite/delete.png");
		addAction("menu.sprite", "sprite.properties", 			"res/sprite/edit.png");
		addAction("menu.sprite", "sprite.menu.default",			"res/sprite/m_default.png");
		addAction("menu.sprite", "sprite.menu.duplicate",		"res/sprite/copy.png");
		addAction("menu.sprite", "sprite.menu.flip.horiz",		"res/common/flip-horiz.png");
		addAction("menu.sprite", "sprite.menu.flip.vert",		"res/common/flip-vert.png");
		addAction("menu.sprite", "sprite.menu.rotcw",			"res/common/rotate-cw.png");
		addAction("menu.sprite", "sprite.menu.rotccw",			"res/common/rotate-ccw.png");
		addAction("menu.sprite", "sprite.menu.copy",			"res/sprite/copy.png");
		addAction("menu.sprite", "sprite.menu.paste",			"res/sprite/paste.png");
		addAction("menu.sprite", "sprite.menu.back",			"res/sprite/back.png");
		addAction("menu.sprite", "sprite.menu.forward",			"res/sprite/forward.png");
		addAction("menu.sprite", "sprite.menu.addframe",		"res/sprite/create.png");
		addAction("menu.sprite", "sprite.menu.editframe.pencyl","res/sprite/paint.png");
		addAction("menu.sprite", "sprite.menu.addframe.pencyl",	"res/sprite/paintadd.png");
		addAction("menu.sprite", "sprite.menu.editframe",		"res/sprite/edit.png");
		addAction("menu.sprite", "sprite.menu.removeframe",		"res/sprite/delete.png");
		addAction("menu.sprite", "sprite.menu.paintimage",		"res/sprite/paint.png");
		addAction("menu.sprite", "sprite.menu.vpaintimage",		"res/sprite/vpaint.png");
		addAction("menu.sprite", "sprite.menu.changeimage",		"res/sprite/change.png");
		addAction("menu.sprite", "sprite.menu.pasteimage");
		addAction("menu.sprite", "sprite.anim.add.import",		"res/sprite/importimages.png");
			
		// Tileset entries; the row and column operations come in before, after, delete and
		// duplicate forms and have no icon.
		addAction("menu.tileset", "tset.tile.create");
		addAction("menu.tileset", "tset.tile.resize");
		addAction("menu.tileset", "tset.menu.import",			"res/tileset/import.png");
		addAction("menu.tileset", "tset.properties",			"res/tileset/edit.png");
		addAction("menu.tileset", "tset.menu.addframe", 		"res/tileset/importimage.png");
		addAction("menu.tileset", "tset.menu.editframe",		"res/tileset/edit.png");
		addAction("menu.tileset", "tset.menu.removeframe",		"res/tileset/delete.png");
		addAction("menu.tileset", "tset.anim.add.import",		"res/tileset/importimages.png");
		addAction("menu.tileset", "tset.col.add.before");
		addAction("menu.tileset", "tset.col.add.after");
		addAction("menu.tileset", "tset.col.delete");
		addAction("menu.tileset", "tset.col.duplicate");
		addAction("menu.tileset", "tset.row.add.before");
		addAction("menu.tileset", "tset.row.add.after");
		addAction("menu.tileset", "tset.row.delete");
		addAction("menu.tileset", "tset.row.duplicate");

		// These tileset shape and polygon actions take the "tools.type" category, not
		// "menu.tileset".
		addAction("tools.type", "tset.shapes.add",		"res/common/plus.png");
		addAction("tools.type", "tset.shapes.remove",	"res/common/minus.png");
		addAction("tools.type", "tset.shapes.edit",		"res/common/edit.png");
		addAction("tools.type", "tset.poly.add",		"res/common/plus.png");
		addAction("tools.type", "tset.poly.remove",		"res/common/minus.png");

		// Actor and scene snippet actions all take the "menu.actor" category, scene ones included.
		addAction("menu.actor", "actor.snippet.edit",		"res/snippet/edit.png");
		addAction("menu.actor", "actor.snippet.delete",		"res/snippet/delete.png");
		addAction("menu.actor", "actor.snippet.add",		"res/snippet/add.png");
		addAction("menu.actor", "actor.snippet.instance.add",		"res/snippet/add.png");
		addAction("menu.actor", "actor.snippet.instance.open",		"res/snippet/edit.png");
		addAction("menu.actor", "actor.snippet.instance.delete",	"res/snippet/delete.png");
		addAction("menu.actor", "actor.snippet.instance.reset",		"res/snippet/reset.png");
		addAction("menu.actor", "actor.snippet.instance.toggle.e",	"res/snippet/toggle.png");
		addAction("menu.actor", "actor.snippet.instance.toggle.d",	"res/snippet/toggle.png");
		addAction("menu.actor", "scene.snippet.instance.add",		"res/snippet/add.png");
		addAction("menu.actor", "scene.snippet.instance.open",		"res/snippet/edit.png");
		addAction("menu.actor", "scene.snippet.instance.import",	"res/snippet/import.png");
		addAction("menu.actor", "scene.snippet.instance.delete",	"res/snippet/delete.png");

		addAction("menu.actor", "actor.props",	"res/snippet/edit.png");
		addAction("menu.actor", "actor.rename",		"res/snippet/rename.png");
		addAction("menu.actor", "actor.regroup",	"res/snippet/edit.png");
		addAction("menu.actor", "actor.sprite.choose", "res/snippet/edit.png");
		addAction("menu.actor", "actor.physics", "res/snippet/physics.png");

		// An empty category string is used for the background and sound editor actions, so they
		// belong to no named group.
		addAction("", 			"bg.rename", "res/bg/edit.png");
		addAction("", 			"bg.resize", "res/bg/resize.png");
		addAction("", 			"bg.scroll", "res/bg/scroll.png");
		addAction("", 			"bg.preview", "res/bg/preview.png");

		// Sound actions share the empty category with the background actions above.
		addAction("", 			"sound.rename", 			"res/common/rename.png");
		addAction("", 			"sound.choose", 			"res/sound/open.png");
		addAction("", 			"sound.mix",				"res/sound/mix.png");

		//GAMETREE (LIBRARY) ACTIONS

		addAction("menu.scene", "scene.edit",		"res/menu/edit/edit.png");
		// Scene entries in the library tree share the "menu.scene" category with the layer,
		// background and foreground actions below.
		addAction("menu.scene", "scene.delete",		"res/menu/edit/delete.png");
		addAction("menu.scene", "scene.create",		"res/menu/edit/add.png");

		addAction("menu.scene", "scene.layer.rename",		"res/common/edit.png");
		addAction("menu.scene", "scene.layer.new",		"res/common/plus.png");
		addAction("menu.scene", "scene.layer.delete",		"res/common/minus.png");
		addAction("menu.scene", "scene.layer.up",		"res/common/up_arrow.png");
		addAction("menu.scene", "scene.layer.down",		"res/common/down_arrow.png");

		addAction("menu.scene", "scene.background.create",	"res/common/plus.png");
		addAction("menu.scene", "scene.background.edit",	"res/common/edit.png");
		addAction("menu.scene", "scene.foreground.edit",	"res/common/edit.png");

		addAction("menu.scene", "scene.background.new",	"res/common/plus.png");
		addAction("menu.scene", "scene.background.delete",	"res/common/minus.png");
		addAction("menu.scene", "scene.background.up",		"res/common/up_arrow.png");
		addAction("menu.scene", "scene.background.down",	"res/common/down_arrow.png");

		addAction("menu.scene", "scene.foreground.new",	"res/common/plus.png");
		addAction("menu.scene", "scene.foreground.delete",	"res/common/minus.png");
		addAction("menu.scene", "scene.foreground.up",		"res/common/up_arrow.png");
		addAction("menu.scene", "scene.foreground.down",	"res/common/down_arrow.png");

		//SNIPPET EDITOR (SWS)
		{
			// Snippet editor actions; fifteen of these file, edit and run keys are switched as a
			// block by snippetOpened and allSnippetsClosed.
			addAction("menu.sb", "sb.mode.vars", 					"res/sb/vars.png");
			addAction("menu.sb", "sb.mode.props", 					"res/snippet/m_edit.png");

			addAction("menu.sb", "sb.file.new",						"res/menu/file/new/snippet.png");
			addAction("menu.sb", "sb.file.open",					"res/menu/file/game_open.png");
			addAction("menu.sb", "sb.file.recent");
			addAction("menu.sb", "sb.file.close");
			addAction("menu.sb", "sb.file.closeall");
			addAction("menu.sb", "sb.file.save",					"res/menu/file/game_save.png");
			addAction("menu.sb", "sb.file.saveas",					"res/menu/file/game_saveas.png");
			addAction("menu.sb", "sb.file.saveall",					"res/menu/file/game_saveall.png");
			addAction("menu.sb", "sb.file.style");
			addAction("menu.sb", "sb.file.shortcut");
			addAction("menu.sb", "sb.file.exit");
			addAction("menu.sb", "sb.file.undo", 					"res/menu/edit/undo.png");
			addAction("menu.sb", "sb.file.redo", 					"res/menu/edit/redo.png");
			addAction("menu.sb", "sb.file.cut", 					"res/menu/edit/cut.png");
			addAction("menu.sb", "sb.file.copy", 					"res/menu/edit/copy.png");
			addAction("menu.sb", "sb.file.paste", 					"res/menu/edit/paste.png");
			addAction("menu.sb", "sb.file.delete", 					"res/menu/edit/delete.png");
			addAction("menu.sb", "sb.file.select");
			addAction("menu.sb", "sb.file.find", 					"res/menu/edit/find.png");
			addAction("menu.sb", "sb.file.replace",					"res/menu/edit/replace.png");
			addAction("menu.sb", "sb.mode.snippets",				"res/common/edit.png");
			addAction("menu.sb", "sb.run.check", 					"res/menu/edit/check.png");
			addAction("menu.sb", "sb.run.refresh",					"res/menu/edit/refresh.png");


			// The javadoc help action is filed under "menu.game" rather than "menu.sb", though it
			// sits in the snippet editor block.
			addAction("menu.game", "sb.help.javadoc", "res/menu/edit/help.png");

			addAction("menu.sb", "sb.var.add", "res/common/plus.png");
			addAction("menu.sb", "sb.var.remove", "res/common/minus.png");
			addAction("menu.sb", "sb.var.default", "res/common/edit.png");
			addAction("menu.sb", "sb.var.up", "res/common/up_arrow.png");
			addAction("menu.sb", "sb.var.down", "res/common/down_arrow.png");

			addAction("menu.sb", "byob.blank.add", "res/common/plus.png");
			addAction("menu.sb", "byob.blank.remove", "res/common/minus.png");
			
			addAction("menu.sb", "sb.design.events.show");
			addAction("menu.sb", "sb.design.events.next");
			addAction("menu.sb", "sb.design.events.prev");
			addAction("menu.sb", "sb.design.toggle.palette");
			addAction("menu.sb", "sb.design.arrange");
			addAction("menu.sb", "sb.design.toggle.events");
			addAction("menu.sb", "sb.design.capture", "res/common/camera.png");
			addAction("menu.sb", "sb.design.capture2", "res/common/camera.png");
			addAction("menu.sb", "sb.design.clean");
			addAction("menu.sb", "sb.design.reset");
			
			// The four vars entries use a blank icon path rather than the two-argument overload,
			// so each SAction still receives an icon argument.
			addAction("menu.sb", "vars.add", "res/common/blank.png");
			addAction("menu.sb", "vars.remove", "res/common/blank.png");
			addAction("menu.sb", "vars.edit", "res/common/blank.png");
			// Same key and arguments as the vars.add line above; HashMap.put replaces the earlier
			// SAction, so only this second instance remains registered.
			addAction("menu.sb", "vars.add", "res/common/blank.png");
			
			//Collision editor
			addAction("menu.game", "groups.create", "res/snippet/add.png");
			// The collision group and input entries go under "menu.game".
			addAction("menu.game", "cgroups.create", "res/snippet/add.png");
			addAction("menu.game", "input.apply");

			addAction("menu.sprite", "shape.add.box", 		"res/shape/add_box.png");
			addAction("menu.sprite", "shape.add.poly", 		"res/shape/add_poly.png");
			addAction("menu.sprite", "shape.add.circle", 	"res/shape/add_circle.png");
			addAction("menu.sprite", "shape.rename", 		"res/shape/rename.png");
			addAction("menu.sprite", "shape.remove", 		"res/shape/remove.png");

			addAction("menu.sprite", "shape.editphys", 		"res/shape/physics.png");

			// Joint property pages use "tools.type"; all but the general page share advanced.png.
			addAction("tools.type", "joint.edit.general",		"res/joints/general.png");
			addAction("tools.type", "joint.edit.stick",			"res/joints/advanced.png");

			addAction("tools.type", "joint.edit.hinge.limit",	"res/joints/advanced.png");
			addAction("tools.type", "joint.edit.hinge.motor",	"res/joints/advanced.png");

			addAction("tools.type", "joint.edit.slide.limit",	"res/joints/advanced.png");
			addAction("tools.type", "joint.edit.slide.motor",	"res/joints/advanced.png");

			addAction("tools.type", "joint.edit.direction",		"res/joints/advanced.png");

			// Physics category pages all share one icon; the variable category pages below reuse
			// that same icon.
			addAction("tools.type", "physics.general",		"res/physics/general.png");
			addAction("tools.type", "physics.damping",		"res/physics/general.png");
			addAction("tools.type", "physics.material",		"res/physics/general.png");
			addAction("tools.type", "physics.mass",		"res/physics/general.png");
			addAction("tools.type", "physics.mode",		"res/physics/general.png");

			addAction("tools.type", "sb.var.cat.general",		"res/physics/general.png");
			addAction("tools.type", "sb.var.cat.dropdown",		"res/physics/general.png");
			addAction("tools.type", "sb.var.cat.range",		"res/physics/general.png");

			//Font Editor
			addAction("tools.type", "font.cat.style",			"res/fonts/style.png");
			addAction("tools.type", "font.cat.spacing",			"res/fonts/spacing.png");
			addAction("tools.type", "font.cat.fx",				"res/fonts/fx.png");

			//Game Editor Extension Points
			addAction("tools.type", "loader.cat.main", 			"res/common/settings.png");
			// Preloader and mobile page categories for the game editor, all under "tools.type".
			addAction("tools.type", "loader.cat.bar",			"res/libraries/preloader.png");
			addAction("tools.type", "loader.cat.color", 		"res/common/color.png");

			addAction("tools.type", "mobile.pages.logo",		"res/libraries/image.png");
			addAction("tools.type", "mobile.pages.touch",		"res/libraries/touch.png");
			addAction("tools.type", "mobile.pages.version",		"res/libraries/target.png");
			addAction("tools.type", "mobile.pages.money", 		"res/libraries/money.png");

			//Extended List UI
			addAction("tools.type", "list.add",			"res/common/plus.png");
			// Generic list controls: add, remove, reorder and import share common icons with other
			// editors.
			addAction("tools.type", "list.remove",		"res/common/minus.png");
			addAction("tools.type", "list.up",			"res/common/up_arrow.png");
			addAction("tools.type", "list.down",		"res/common/down_arrow.png");
			addAction("tools.type", "list.import",		"res/common/list_open.png");

			// The upgrade entries are filed under "menu.file" and have no icon.
			addAction("menu.file", "menu.upgrade.pro");
			addAction("menu.file", "menu.upgrade.ios");
		}
	}

	/**
	 * Prevents instantiation; all state lives in the static fields.
	 */
	private Actions()
	{

	}

	/**
	 * The label comes from lang.get(key) with the key as lookup, so a key must also exist in the
	 * language pack for the action to get its text. Because put replaces, a key registered twice
	 * keeps only the later SAction.
	 */
	private static void addAction(String type, String key, String icon)
	{
		actions.put(key, new SAction(type, lang.get(key), icon));
	}

	/**
	 * Same as the icon overload but calls the two-argument SAction constructor, for actions shown
	 * without an icon.
	 */
	private static void addAction(String type, String key)
	{
		actions.put(key, new SAction(type, lang.get(key)));
	}

	/**
	 * Public entry point for code outside this class to register an already-built SAction or
	 * replace a built-in one under the same key. Needs loadActions to have run, since the map is
	 * null before that.
	 */
	public static void addAction(String key, SAction action)
	{
		actions.put(key, action);
	}

	/**
	 * Plain map lookup. An unknown or misspelt key yields null, and every caller in this class
	 * chains setEnabled onto the result, so a key missing from loadActions ends in
	 * NullPointerException.
	 */
	public static SAction getAction(String actionName)
	{
		return actions.get(actionName);
	}

	/**
	 * Puts the menus back into the no-game state. trulyClosing controls only whether active
	 * extensions are told, so a caller can reset the menus without sending onGameClosed.
	 */
	public static void gameClosed(boolean trulyClosing)
	{
		// The menu's run and publish menus are refreshed first, before any individual action below
		// is switched.
		SW.get().getMenu().refreshRunPublishMenus();
		// Opening or creating a game is offered again, the reverse of gameOpened.
		getAction("menu.file.new.game").setEnabled(true);
		getAction("menu.file.gameopen").setEnabled(true);

		// Every per-game creation action is disabled, mirroring the nine entries gameOpened
		// enables.
		getAction("menu.file.new.scene").setEnabled(false);
		getAction("menu.file.new.actor").setEnabled(false);
		getAction("menu.file.new.bg").setEnabled(false);
		getAction("menu.file.new.font").setEnabled(false);
		getAction("menu.file.new.effect").setEnabled(false);
		getAction("menu.file.new.snippet").setEnabled(false);
		getAction("menu.file.new.sound").setEnabled(false);
		getAction("menu.file.new.tset").setEnabled(false);
		getAction("menu.file.new.rpack").setEnabled(false);

		// closemap is disabled here as well as in allScenesClosed below; gameOpened never enables
		// it, so it only comes back through docOpened or sceneOpened.
		getAction("menu.file.open").setEnabled(false);
		getAction("menu.file.sceneopen").setEnabled(false);
		getAction("menu.file.close").setEnabled(false);
		getAction("menu.file.closemap").setEnabled(false);
		getAction("menu.file.closeall").setEnabled(false);
		getAction("menu.file.savegame").setEnabled(false);
		getAction("menu.file.saveas").setEnabled(false);
		getAction("menu.file.saveaskit").setEnabled(false);
		getAction("menu.file.import").setEnabled(false);

		// The convert and kit text are only touched while G.getGame() still returns a game; with
		// null, the previous menu state is left unchanged.
		if(G.getGame() != null)
		{
			// With a game still present, convert-to-mobile is always disabled here, whereas
			// gameOpened enables it only for non-mobile projects.
			SW.get().getMenu().getConvertMobile().setEnabled(false);

			if(G.getGame().isKit())
			{
				// The kit conversion item's text is relabelled from the language pack; a kit game
				// gets "kittogame", any other "gametokit".
				SW.get().getMenu().convertKitText(lang.get("menu.file.kittogame"));
			}
			else
			{
				SW.get().getMenu().convertKitText(lang.get("menu.file.gametokit"));
			}
		}

		// Preview, publish, share, crush and the scene-props action are all switched off before
		// the Forge Center is closed.
		getAction("menu.file.preview").setEnabled(false);
		getAction("menu.file.previewb").setEnabled(false);
		getAction("menu.file.publish").setEnabled(false);
		getAction("menu.file.publish.arcade").setEnabled(false);
		getAction("menu.file.publish.chrome").setEnabled(false);

		getAction("menu.file.sharegame").setEnabled(false);
		getAction("menu.file.crush").setEnabled(false);

		// tools.anim is the only toolbox action tied to the game lifecycle here.
		getAction("tools.anim").setEnabled(false);
		getAction("menu.scene.props").setEnabled(false);

		// The Forge Center is asked to close, where gameOpened only refreshes it.
		SW.get().getApp().forceForgeCenterToClose();

		// Export actions are disabled regardless of sign-in; gameOpened re-enables three of them
		// only for a signed-in session.
		getAction("menu.file.export.swf").setEnabled(false);
		getAction("menu.file.export.swf2").setEnabled(false);
		getAction("menu.file.export.ios").setEnabled(false);
		getAction("menu.file.export.ios.adhoc").setEnabled(false);
		getAction("menu.file.export.droid").setEnabled(false);
		getAction("menu.file.export.app").setEnabled(false);

		getAction("menu.file.preview.ios.sim").setEnabled(false);
		getAction("menu.file.preview.ios.device").setEnabled(false);
		
		getAction("menu.file.preview.haxe.flash").setEnabled(false);
		getAction("menu.file.preview.haxe.ios").setEnabled(false);
		getAction("menu.file.preview.haxe.ios.device").setEnabled(false);
		getAction("menu.file.preview.haxe.android").setEnabled(false);
		getAction("menu.file.preview.haxe.app").setEnabled(false);
		getAction("menu.file.preview.haxe.html5").setEnabled(false);
		
		// The toolbar Test Game control falls back to the Flash variant, the same branch
		// gameOpened takes when the iOS conditions fail.
		SW.get().getToolbar().switchTestGameToFlash();
		
		// Reuses the scene-closed reset, so Edit actions and scene props are disabled too, without
		// repeating that list here.
		allScenesClosed();
		
		// Only when truly closing are extensions told. They receive whatever G.getGame() returns
		// at this point, so the result depends on whether the caller cleared the game first.
		if(trulyClosing)
		{
			// Iterates the extension map's values; only extensions reporting isActive() are
			// notified, and the order follows the map's own iteration.
			Collection<BaseExtension> list = ExtensionManager.get().getExtensions().values();
			
			for(BaseExtension e : list)
			{
				if (e.isActive())
				{
					// Each active extension gets the same game object passed to onGameClosed.
					e.onGameClosed(G.getGame());
				}
			}
		}
	}

	/**
	 * The mirror of gameClosed for a freshly opened game. It enables per-game actions, sets
	 * sign-in dependent exports, picks the toolbar test target and finally notifies active
	 * extensions with onGameOpened.
	 */
	public static void gameOpened()
	{
		// As in gameClosed, the run and publish menus are refreshed before any action is switched.
		SW.get().getMenu().refreshRunPublishMenus();
		getAction("menu.file.new.game").setEnabled(false);
		getAction("menu.file.gameopen").setEnabled(false);

		// The nine creation actions that gameClosed disabled are enabled again.
		getAction("menu.file.new.scene").setEnabled(true);
		getAction("menu.file.new.actor").setEnabled(true);
		getAction("menu.file.new.bg").setEnabled(true);
		getAction("menu.file.new.font").setEnabled(true);
		getAction("menu.file.new.effect").setEnabled(true);
		getAction("menu.file.new.snippet").setEnabled(true);
		getAction("menu.file.new.sound").setEnabled(true);
		getAction("menu.file.new.tset").setEnabled(true);
		getAction("menu.file.new.rpack").setEnabled(true);

		getAction("menu.file.open").setEnabled(true);
		getAction("menu.file.sceneopen").setEnabled(true);
		getAction("menu.file.close").setEnabled(true);
		getAction("menu.file.closeall").setEnabled(true);
		getAction("menu.file.savegame").setEnabled(true);
		getAction("menu.file.saveas").setEnabled(true);
		getAction("menu.file.saveaskit").setEnabled(true);
		getAction("menu.file.import").setEnabled(true);

		// A null game skips the convert and kit updates, leaving those menu items as they were.
		if(G.getGame() != null)
		{
			// Convert-to-mobile is offered only for a project that is not already mobile; for
			// example, isMobileProject() true gives setEnabled(false).
			SW.get().getMenu().getConvertMobile().setEnabled(!G.getGame().isMobileProject());

			if(G.getGame().isKit())
			{
				SW.get().getMenu().convertKitText(lang.get("menu.file.kittogame"));
			}
			else
			{
				SW.get().getMenu().convertKitText(lang.get("menu.file.gametokit"));
			}
		}

		getAction("menu.file.preview").setEnabled(true);
		getAction("menu.file.previewb").setEnabled(true);

		getAction("menu.file.publish").setEnabled(true);
		getAction("menu.file.publish.arcade").setEnabled(true);
		getAction("menu.file.publish.chrome").setEnabled(true);

		getAction("menu.file.sharegame").setEnabled(true);
		getAction("menu.file.crush").setEnabled(true);

		getAction("tools.anim").setEnabled(true);
		// Scene properties stay disabled after a game opens; only sceneOpened turns them on, so
		// opening a game alone never enables them.
		getAction("menu.scene.props").setEnabled(false);

		// The Forge Center is refreshed, then the workspace switches to the document whose title
		// is the localised "gamecenter.title" string.
		SW.get().getApp().forceForgeCenterToRefresh();
		SW.get().getWorkspace().setActiveDocument(lang.get("gamecenter.title"));

		// The session value under "signin" is cast to Boolean and unboxed. A null or non-Boolean
		// value throws here, so the session must hold a Boolean under that key before this runs.
		// Feedback is only ever enabled here, never disabled in this class.
		if((Boolean) Session.instance().get("signin"))
		{
			getAction("menu.file.feedback").setEnabled(true);
		}

		// swf, droid and app exports are enabled for everyone.
		getAction("menu.file.export.swf").setEnabled(true);
		// These three exports follow the signed-in flag directly: true enables them, false leaves
		// them disabled.
		getAction("menu.file.export.swf2").setEnabled((Boolean) Session.instance().get("signin"));
		getAction("menu.file.export.ios").setEnabled((Boolean) Session.instance().get("signin"));
		getAction("menu.file.export.ios.adhoc").setEnabled((Boolean) Session.instance().get("signin"));
		// The preview actions enabled here are the ones gameClosed disables; the iphone, retina
		// and ipad simulator variants are not switched by either method.
		getAction("menu.file.export.droid").setEnabled(true);
		getAction("menu.file.export.app").setEnabled(true);
		getAction("menu.file.preview.ios.sim").setEnabled(true);
		getAction("menu.file.preview.ios.device").setEnabled(true);
		getAction("menu.file.preview.haxe.flash").setEnabled(true);
		getAction("menu.file.preview.haxe.ios").setEnabled(true);
		getAction("menu.file.preview.haxe.ios.device").setEnabled(true);
		getAction("menu.file.preview.haxe.android").setEnabled(true);
		getAction("menu.file.preview.haxe.app").setEnabled(true);
		getAction("menu.file.preview.haxe.html5").setEnabled(true);

		//Update the "Test Game" (Non-menu) dropdown

		if(Session.instance().isICalleraInstalled() && G.getGame() != null && G.getGame().isMobileProject())
		{
			// The iOS target is chosen only when the session reports the iOS tool installed and a
			// non-null game is a mobile project. The && order checks the game for null before
			// calling isMobileProject. Any other combination falls to the Flash branch.
			SW.get().getToolbar().switchTestGameToIOS();
		}

		else
		{
			// Also reached when no game is set, so a null game still leaves the toolbar in a
			// defined state.
			SW.get().getToolbar().switchTestGameToFlash();
		}
		
		// Unlike gameClosed, extensions are always notified on open; there is no flag to suppress
		// it.
		Collection<BaseExtension> list = ExtensionManager.get().getExtensions().values();
		
		for(BaseExtension e : list)
		{
			if (e.isActive())
			{
				// Each active extension receives the current game, which may be null if none is
				// set at this point.
				e.onGameOpened(G.getGame());
			}
		}
	}

	/**
	 * Any opened document makes Close Map available; it is the only action switched here.
	 */
	public static void docOpened()
	{
		//Set the appropriate "File" menu actions
		getAction("menu.file.closemap").setEnabled(true);
	}

	/**
	 * Reverse of docOpened, touching only closemap and nothing in the Edit menu.
	 */
	public static void allDocsClosed()
	{
		//Set the appropriate "File" menu actions
		getAction("menu.file.closemap").setEnabled(false);
	}

	/**
	 * Scene-specific entry: enables closemap like docOpened and also enables scene properties,
	 * which gameOpened leaves disabled.
	 */
	public static void sceneOpened()
	{
		//Set the appropriate "File" menu actions
		getAction("menu.file.closemap").setEnabled(true);
		// This is the only method shown that enables menu.scene.props.
		getAction("menu.scene.props").setEnabled(true);
	}

	/**
	 * Disables closemap plus the Edit menu actions and scene props. gameClosed calls this too, so
	 * the list must cover everything a closed game should lose from the Edit menu.
	 */
	public static void allScenesClosed()
	{
		//Set the appropriate "File" menu actions
		getAction("menu.file.closemap").setEnabled(false);

		//Set the appropriate "Edit" actions
		getAction("menu.edit.undo").setEnabled(false);
		// No method in this class re-enables these Edit actions; whatever turns them back on lives
		// outside it.
		getAction("menu.edit.redo").setEnabled(false);
		getAction("menu.edit.cut").setEnabled(false);
		getAction("menu.edit.copy").setEnabled(false);
		getAction("menu.edit.paste").setEnabled(false);
		getAction("menu.edit.delete").setEnabled(false);
		getAction("menu.edit.find").setEnabled(false);
		getAction("menu.edit.group").setEnabled(false);
		getAction("menu.edit.ungroup").setEnabled(false);
		getAction("menu.edit.sendtoback").setEnabled(false);
		getAction("menu.edit.sendtofront").setEnabled(false);
		getAction("menu.edit.sendback").setEnabled(false);
		getAction("menu.edit.sendforward").setEnabled(false);
		// Scene props are cleared alongside the Edit actions so they cannot outlive the last
		// scene.
		getAction("menu.scene.props").setEnabled(false);
		getAction("menu.edit.actortype").setEnabled(false);
	}

	/**
	 * With nothing selected, edit and delete are off and create stays on; the result is the same
	 * as game_categorySelected.
	 */
	public static void game_noItemSelected()
	{
		getAction("library.menu.edit").setEnabled(false);
		getAction("library.menu.delete").setEnabled(false);
		getAction("library.menu.create").setEnabled(true);
	}

	/**
	 * A concrete item enables edit and delete; create is on in all three selection states.
	 */
	public static void game_itemSelected()
	{
		getAction("library.menu.edit").setEnabled(true);
		getAction("library.menu.delete").setEnabled(true);
		getAction("library.menu.create").setEnabled(true);
	}
	
	/**
	 * Selecting a category behaves exactly like selecting nothing, since a category itself cannot
	 * be edited or deleted through these actions.
	 */
	public static void game_categorySelected()
	{
		getAction("library.menu.edit").setEnabled(false);
		getAction("library.menu.delete").setEnabled(false);
		getAction("library.menu.create").setEnabled(true);
	}

	/**
	 * Enables the same fifteen snippet editor actions that allSnippetsClosed disables. The two
	 * lists must stay in step, or an action would be stuck enabled or disabled.
	 */
	public static void snippetOpened()
	{
		getAction("sb.file.save").setEnabled(true);
		getAction("sb.file.saveas").setEnabled(true);
		getAction("sb.file.saveall").setEnabled(true);
		getAction("sb.file.close").setEnabled(true);
		getAction("sb.file.closeall").setEnabled(true);
		getAction("sb.file.undo").setEnabled(true);
		getAction("sb.file.redo").setEnabled(true);
		getAction("sb.file.cut").setEnabled(true);
		getAction("sb.file.copy").setEnabled(true);
		getAction("sb.file.paste").setEnabled(true);
		getAction("sb.file.delete").setEnabled(true);
		getAction("sb.file.select").setEnabled(true);
		getAction("sb.file.find").setEnabled(true);
		getAction("sb.file.replace").setEnabled(true);
		getAction("sb.run.check").setEnabled(true);
	}

	/**
	 * Disables the fifteen actions snippetOpened enables, in the same order; run.refresh and the
	 * mode actions are not touched by either method.
	 */
	public static void allSnippetsClosed()
	{
		getAction("sb.file.save").setEnabled(false);
		getAction("sb.file.saveas").setEnabled(false);
		getAction("sb.file.saveall").setEnabled(false);
		getAction("sb.file.close").setEnabled(false);
		getAction("sb.file.closeall").setEnabled(false);
		getAction("sb.file.undo").setEnabled(false);
		getAction("sb.file.redo").setEnabled(false);
		getAction("sb.file.cut").setEnabled(false);
		getAction("sb.file.copy").setEnabled(false);
		getAction("sb.file.paste").setEnabled(false);
		getAction("sb.file.delete").setEnabled(false);
		getAction("sb.file.select").setEnabled(false);
		getAction("sb.file.find").setEnabled(false);
		getAction("sb.file.replace").setEnabled(false);
		getAction("sb.run.check").setEnabled(false);
	}

}
