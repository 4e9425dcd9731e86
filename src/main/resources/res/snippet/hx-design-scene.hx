package scripts;

LIBRARYIMPORTS

// Behaviour made from blocks.
class CLASSNAME extends SceneScript
{
MESSAGES
	public function new(dummy:Int, engine:Engine)
	{
		super(engine);
		NAMEMAP
	}

	override public function init()
	{
CONTENTS
	}

EVENTS
}
