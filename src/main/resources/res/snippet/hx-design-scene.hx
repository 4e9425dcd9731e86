package scripts;

LIBRARYIMPORTS

// Behaviour made from blocks.
class CLASSNAME extends SceneScript
{
CONTENTS
	public function new(dummy:Int, engine:Engine)
	{
		super(engine);
		NAMEMAP
	}

	override public function init()
	{
EVENTS
	}

	override public function forwardMessage(msg:String)
	{
MESSAGES
	}
}
