/*
 * Gathers the network addresses the program talks to. Most are string constants built by appending
 * fixed paths to base addresses read from the shared Session. Helper methods build per-resource
 * and update-file addresses on demand. The constants are computed once, when the class is first
 * loaded, so Session.instance() must already return configured base addresses by then, and later
 * changes to those bases do not reach them. The helper methods read Session on every call, and
 * createForgeRequest turns an address into an Uploader carrying the current user's credentials.
 */
package callera.sw.util;

import java.net.URL;

import callera.sw.Session;
import callera.sw.util.debug.Debug;
import callera.sw.util.net.Uploader;

public final class Addresses
{
    /**
     * Every field here calls Session.instance() during class initialization, so an exception
     * thrown there stops the whole class from initializing and surfaces on first use of any
     * member.
     */
    public static final String ANNOTATION_URL        = Session.instance().getAnnotationUrl();
    public static final String API_URL              = Session.instance().getAPIUrl();
    public static final String WIKI_URL              = Session.instance().getWikiUrl();
    public static final String FAQ_URL               = Session.instance().getFAQUrl();
    /**
     * Appends a subpath to the FAQ base, so the mobile FAQ sits under the regular FAQ address.
     */
    public static final String MOBILE_FAQ_URL        = Session.instance().getFAQUrl() + "istencyl/";

    /**
     * Unlike most of the others, this address is fixed and does not follow the Session's base
     * addresses.
     */
    public static final String FORUMS_URL            = "http://community.app.example/";

    public static final String CHAT_URL              = Session.instance().getBaseUrl() + "/chat/";
    public static final String STENCYLPEDIA_URL      = Session.instance().getBaseUrl() + "/help/";

    public static final String UPLOAD_URL            = Session.instance().getPublishUrl() + "game/swPublishGame/";
    public static final String CHECK_OWNER_GAME_URL  = Session.instance().getPublishUrl() + "game/swCheckOwner/";
    /**
     * The project name from Session becomes the last path segment, so the versions query is
     * specific to the current project.
     */
    public static final String VERSIONS_URL          = Session.instance().getUpdateUrl() + "getVersions/" + Session.instance().getProjectName();

    public static final String EULA_URL              = Session.instance().getBaseUrl() + "/login/confirmAgreement/";
    public static final String AUTHENTICATE_URL      = Session.instance().getBaseUrl() + "sw/auth/check/";
    public static final String REGISTER_URL          = Session.instance().getBaseUrl() + "/register/submitFromCalleraWorks/";
    public static final String FORGOT_URL            = Session.instance().getBaseUrl() + "/login/forgot/";
    public static final String USAGE_URL             = Session.instance().getBaseUrl() + "/sw/usage/ping";

    public static final String SET_ANALYTICS_URL     = Session.instance().getBaseUrl() + "/sw/usage/submit";
    public static final String SET_ANALYTICS_ANON_URL= Session.instance().getBaseUrl() + "/sw/usage/submitAnonymous";
    public static final String GET_ANALYTICS_URL     = Session.instance().getBaseUrl() + "/sw/usage/get";

    /**
     * Both build addresses are fixed and ignore the Session's base addresses.
     */
    public static final String IOS_UPLOAD_URL        = "http://build.app.example/index.php/build/ios/";
    public static final String FLASH_UPLOAD_URL      = "http://build.app.example/index.php/build/swf/";

    public static final String CHECK_OWNER_URL       = Session.instance().getForgeUrl()  + "/resources/checkownership/";
    public static final String SHARE_URL             = Session.instance().getForgeUrl()  + "/publisher/publish/";
	public static final String SHARE_UPLOAD_URL      = Session.instance().getForgeUrl()  + "/publisher/upload/";
    public static final String HOME_LANDING_URL      = Session.instance().getForgeUrl()  + "/landingnew/view/";

    /**
     * Holds the same address as HOME_LANDING_URL.
     */
    public static final String LANDING_URL           = Session.instance().getForgeUrl()  + "/landingnew/view/";
    public static final String PAGE_URL              = Session.instance().getForgeUrl()  + "/resources/view/";
    public static final String SPECIFIC_PAGE_URL     = Session.instance().getForgeUrl()  + "/resources/viewspecific/";
    public static final String SEARCH_URL            = Session.instance().getForgeUrl()  + "/resources/search/";
    public static final String COUNT_UNREAD_URL      = Session.instance().getForgeUrl() + "/resources/countunread/";
    public static final String MARK_UNREAD_URL       = Session.instance().getForgeUrl() + "/resources/markunread/";

    public static final String VIEW_COMMENTS_URL     = Session.instance().getForgeUrl()  + "/comment/view/";
	public static final String ADD_COMMENT_URL       = Session.instance().getForgeUrl()  + "/comment/add/";	

	public static final String VIEW_SCREENSHOTS_URL  = Session.instance().getForgeUrl()  + "/editresource/getslideshow/";
    public static final String DELETE_URL            = Session.instance().getForgeUrl()  + "/resources/delete/";

    public static final String PRIVACY_URL           = Session.instance().getForgeUrl()  + "/privacy/set/";
	public static final String FEATURED_URL          = Session.instance().getForgeUrl()  + "/featured/set/";
	public static final String EDIT_RESOURCE_URL     = Session.instance().getForgeUrl()  + "/editresource/";
	public static final String DOWNLOAD_URL          = Session.instance().getForgeUrl()  + "/resources/download/";
	public static final String BUG_URL               = Session.instance().getForgeUrl()  + "/report/add/";
	public static final String RATE_URL              = Session.instance().getForgeUrl()  + "/rating/vote/";
    public static final String RATE_OWN_URL          = Session.instance().getForgeUrl()  + "/rating/own/";
    public static final String FEEDBACK_URL          = Session.instance().getBaseUrl()   + "/sw/feedback/";

	public static final String LANG_LIST_URL        = Session.instance().getLanguageUrl() + "locales.txt";
	
	public static final String LANG_FILES_URL       = Session.instance().getLanguageUrl() + "modules.txt";
	
    public static final String FORGE_NOTIFIER       = "http://static.app.example/forge.txt";
	
	/**
	 * Builds an upload request to the given address and adds the current username and password
	 * from Session as form fields, read at call time rather than at class load. Any exception,
	 * such as a malformed address, is logged through Debug.error and null is returned, so callers
	 * must check for null before sending.
	 */
	public static Uploader createForgeRequest(String url)
	{
		try
		{
			Uploader req = new Uploader(new URL(url));
	
			req.addField("username", Session.instance().getUsername());
			req.addField("password", Session.instance().getPassword());
			
			return req;
		}
	
		catch(Exception e)
		{
			Debug.error(e);
			return null;
		}
	}
	
	/**
	 * For resource 42 this yields the static base followed by "assets/t42.png"; the "t" prefix
	 * keeps thumbnails apart from the zip and swf files in the same assets folder.
	 */
	public static String getForgeThumbnailURL(int resourceID)
	{
		return Session.instance().getForgeStaticUrl()  + "assets/t" + resourceID + ".png";
	}
	
	public static String getForgeLogoURL(int resourceID)
	{
		return Session.instance().getForgeStaticUrl()  + "logos/" + resourceID + ".png";
	}
	
	/**
	 * Resource 42 with image 3 gives the static base followed by "screenshots/42-3.png".
	 */
	public static String getForgeScreenshotURL(int resourceID, int imageID)
	{
		return Session.instance().getForgeStaticUrl()  + "screenshots/" + resourceID + "-" + imageID + ".png";
	}
	
	public static String getForgeZipURL(int resourceID)
	{
		return Session.instance().getForgeStaticUrl()  + "assets/" + resourceID + ".zip";
	}
	
	public static String getForgeSWFURL(int resourceID)
	{
		return Session.instance().getForgeStaticUrl()  + "assets/" + resourceID + ".swf";
	}

	/**
	 * The trailing slash lets callers append a file name inside the resource's html folder
	 * directly.
	 */
	public static String getForgeHTMLDirectory(int resourceID)
	{
		return Session.instance().getForgeStaticUrl()  + "assets/" + resourceID + "-html/";
	}
	
	public static String getGameURL(int gameID)
	{
		return Session.instance().getPublishUrl() + "game/play/" + gameID;
	}
	
	/**
	 * Built from the update base on each call, unlike VERSIONS_URL, which is fixed at load.
	 */
	public static String getBaseURLForVersion()
	{
		return Session.instance().getUpdateUrl() + "getUpdateRoot/";
	}
	
	/**
	 * These helpers insert their own slash, so baseURL is expected without a trailing one: a base
	 * "B" gives "B/files.xml", while "B/" would give "B//files.xml".
	 */
	public static String getFileListing(String baseURL)
	{
		return baseURL + "/files.xml";
	}
	
	public static String getNotesFileListing(String baseURL)
	{
		return baseURL + "/html/filelist";
	}
	
	/**
	 * With file "notes" the result is baseURL followed by "/html/notes"; file is appended exactly
	 * as given, with no escaping.
	 */
	public static String getNotesFile(String baseURL, String file)
	{
		return baseURL + "/html/" + file;
	}
	
	public static String getIndividualFileURLForUpdate(String baseURL, String file)
    {
        return baseURL + "/" + file;
    }
	
	/**
	 * For lang "de" and file "core" this yields the language base followed by "lang/de/core.lang";
	 * the base must end in a slash, as LANG_LIST_URL also relies on.
	 */
	public static String getLangFileURL(String lang, String file)
	{
		return Session.instance().getLanguageUrl() + "lang/" +  lang + "/" + file + ".lang";
	}
}
