package scripts
{
LIBRARYIMPORTS

// Behaviour made from blocks.
public dynamic class CLASSNAME extends SceneScript
{
MESSAGES
	public function CLASSNAME(dummy:int, scene:GameState)
	{
		super(scene);
		NAMEMAP
	}

	override public function init():void
	{
CONTENTS
	}

EVENTS
}
}
