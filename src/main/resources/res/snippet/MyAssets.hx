package scripts;

import haxe.xml.Fast;
import nme.Assets;
import nme.display.BitmapData;
import nme.utils.ByteArray;

// The game's controls, resources and scenes.
class MyAssets
{
	public static var resourceMap:Hash<BitmapData> = new Hash<BitmapData>();
	public static var scenesXML:IntHash<Fast> = new IntHash<Fast>();
	public static var scenesTerrain:IntHash<ByteArray> = new IntHash<ByteArray>();

	public static function loadControls()
	{
		[CONTROLS]
	}

	public static function loadResources()
	{
		[RESOURCES]
	}

	public static function loadScenes()
	{
		[SCENES]
	}
}
