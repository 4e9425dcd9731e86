package PACKAGENAME
{
	public class CLASSNAME
	{
		public function CLASSNAME()
		{
		}
	}
}
