package;

// The game's controls, resources and scenes.
class MyAssets
{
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
