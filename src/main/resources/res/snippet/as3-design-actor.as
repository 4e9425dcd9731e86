package scripts
{
LIBRARYIMPORTS

// Behaviour made from blocks.
public dynamic class CLASSNAME extends ActorScript
{
CONTENTS
	public function CLASSNAME(dummy:int, actor:Actor, scene:GameState)
	{
		super(actor, scene);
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
