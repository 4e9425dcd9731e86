package;

// Names every behaviour class so the compiler links it into the game.
class MyScripts
{
	public static function load()
	{
		[YOUR_CLASSES]
	}
}
