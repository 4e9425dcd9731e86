/* Embeds a SWF into the page in place of the element with the given id
   (the page res/global/game.html is written beside Game.swf by the preview). */
var swfobject =
{
	embedSWF: function(url, id, width, height, version)
	{
		var el = document.getElementById(id);
		if(!el)
		{
			return;
		}
		var html = '<object type="application/x-shockwave-flash" data="' + url + '" width="' + width + '" height="' + height + '" id="' + id + '">'
			+ '<param name="movie" value="' + url + '"/>'
			+ '<param name="quality" value="high"/>'
			+ '<param name="allowScriptAccess" value="sameDomain"/>'
			+ el.innerHTML
			+ '</object>';
		el.outerHTML = html;
	}
};
