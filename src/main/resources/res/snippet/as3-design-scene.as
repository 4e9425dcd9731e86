package scripts
{
LIBRARYIMPORTS

// Behaviour made from blocks.
public dynamic class CLASSNAME extends SceneScript
{
CONTENTS
	public function CLASSNAME(dummy:int, scene:GameState)
	{
		super(scene);
		NAMEMAP
	}

	override public function init():void
	{
EVENTS
	}

	override public function forwardMessage(msg:String):void
	{
MESSAGES
	}
}
}
