package scripts;

LIBRARYIMPORTS

// Behaviour made from blocks.
class CLASSNAME extends ActorScript
{
CONTENTS
	public function new(dummy:Int, actor:Actor, engine:Engine)
	{
		super(actor, engine);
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
