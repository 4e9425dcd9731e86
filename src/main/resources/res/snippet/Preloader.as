package
{
	import flash.display.*;
	import flash.events.*;
	import flash.net.*;
	import flash.utils.getDefinitionByName;

	// Shows a progress bar while the game loads, then starts CalleraMain.
	public class Preloader extends MovieClip
	{
		[imgOne]
		private var backgroundImage:DisplayObject;
		private var gameScale:Number = [scale];
		private var barWidth:Number = [barWidth];
		private var barHeight:Number = [barHeight];
		private var bar:Sprite = new Sprite();
		private var postLoad:int = [postLoad];
		private var siteLock:Boolean = [siteLock];
		private var lockURL:String = [lockURL];
		private var authorURL:String = [authorURL];
		public function Preloader()
		{
			if(siteLock && loaderInfo.url.indexOf(lockURL) < 0)
			{
				return;
			}

			[imgTwo]
			graphics.beginFill([backgroundColor] & 0xFFFFFF);
			graphics.drawRect(0, 0, stage.stageWidth, stage.stageHeight);
			graphics.endFill();

			if(backgroundImage != null)
			{
				addChild(backgroundImage);
			}

			bar.x = [barX] + [barOffsetX];
			bar.y = [barY] + [barOffsetY];
			addChild(bar);
			addEventListener(Event.ENTER_FRAME, progress);
		}

		private function progress(e:Event):void
		{
			var done:Number = loaderInfo.bytesLoaded / loaderInfo.bytesTotal;
			var border:Number = [borderThickness];

			bar.graphics.clear();
			bar.graphics.beginFill([borderColor] & 0xFFFFFF);
			bar.graphics.drawRect(-border, -border, barWidth + 2 * border, barHeight + 2 * border);
			bar.graphics.beginFill([barBackgroundColor] & 0xFFFFFF);
			bar.graphics.drawRect(0, 0, barWidth, barHeight);
			bar.graphics.beginFill([barColor] & 0xFFFFFF);
			bar.graphics.drawRect(0, 0, barWidth * done, barHeight);
			bar.graphics.endFill();

			if(done >= 1)
			{
				removeEventListener(Event.ENTER_FRAME, progress);
				nextFrame();
				var main:Class = Class(getDefinitionByName("CalleraMain"));
				addChild(new main() as DisplayObject);
			}
		}
	}
}
