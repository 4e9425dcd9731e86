package scripts;

LIBRARYIMPORTS

// Behaviour made from blocks.
class CLASSNAME extends ActorScript
{
MESSAGES
	public function new(dummy:Int, actor:Actor, engine:Engine)
	{
		super(actor, engine);
		NAMEMAP
	}

	override public function init()
	{
CONTENTS
	}

EVENTS
}
