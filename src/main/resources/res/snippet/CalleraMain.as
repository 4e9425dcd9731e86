package
{
	import flash.display.Sprite;
	import flash.events.Event;

	import scripts.*;

	// Entry point of a game: the engine starts the first scene once every file is loaded.
	[SWF(width="[REALWIDTH]", height="[REALHEIGHT]", frameRate="60", backgroundColor="#000000")]
	[Frame(factoryClass="Preloader")]
	public class CalleraMain extends Sprite
	{
		public static const GAME_WIDTH:int = [WIDTH];
		public static const GAME_HEIGHT:int = [HEIGHT];
		public static const GAME_SCALE:Number = [SCALE];
		public static const FIRST_SCENE:int = [SCENE];
		public static const GAME_ID:int = [ID];
		public static const GAME_NAME:String = [NAME];
		public static const MOCHI_ID:String = "[MOCHI]";
		public static const NEWGROUNDS_ID:String = "[NEWGROUNDS]";
		public static const NEWGROUNDS_KEY:String = "[NEWGROUNDS2]";

		// Files still to be fetched before the game starts.
		public static var filesLeft:int = [NUMLEFT];

		public function CalleraMain()
		{
			[MYSCRIPTS]
			[CREDS]
			addEventListener(Event.ADDED_TO_STAGE, start);
		}

		private function start(e:Event):void
		{
			removeEventListener(Event.ADDED_TO_STAGE, start);
			new Engine(this, GAME_WIDTH, GAME_HEIGHT, GAME_SCALE, FIRST_SCENE, new MyAssets());
		}
	}
}
