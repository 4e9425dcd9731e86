/*
 * Pure string helpers: they turn chat addresses into nicks and back, escape message text for
 * sending and showing, and build the HTML page of the chat view. toFullNickWithResource alone
 * reads live state, asking the current connection's roster for the peer's presence. Several of the
 * helpers turn null input into an empty string.
 */
package callera.sw.app.chat;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

import callera.sw.SW;

/**
 * Address and text helpers of the chat client. A nick is the local part of an address
 * ("nick@host/resource"); the host is ChatClient.HOSTNAME.
 */
public final class ChatClientUtils
{
	private ChatClientUtils()
	{
	}
	
	/**
	 * "nick@host/resource" to "nick".
	 */
	public static String extractNick(String jid)
	{
		if(jid == null)
		{
			return "";
		}
		
		// Everything before the first '@' is the nick, so "bob@host/home" gives "bob". Without an
		// '@' a resource part is still cut off: "bob/home" gives "bob", and a plain "bob" comes
		// back unchanged.
		int at = jid.indexOf('@');
		
		if(at >= 0)
		{
			return jid.substring(0, at);
		}
		
		int slash = jid.indexOf('/');
		return slash >= 0 ? jid.substring(0, slash) : jid;
	}
	
	/**
	 * "nick" to "nick@host".
	 */
	public static String toFullNick(String nick)
	{
		// An address that already has a host is kept as it is, so applying this twice gives the
		// same result.
		if(nick.contains("@"))
		{
			return nick;
		}
		
		return nick + "@" + ChatClient.HOSTNAME;
	}
	
	/**
	 * "nick" to the address of the peer's current session, "nick@host/resource", which file
	 * transfers need. Without a known session the bare address is returned.
	 */
	public static String toFullNickWithResource(String nick)
	{
		String bare = toFullNick(nick);
		
		try
		{
			XMPPConnection c = SW.get().getChatClient().getConnection();
			// The from address of the roster presence carries the resource of the peer's session,
			// and it is used only if it contains a '/'.
			Presence p = c.getRoster().getPresence(bare);
			
			if(p != null && p.getFrom() != null && p.getFrom().contains("/"))
			{
				return p.getFrom();
			}
		}
		
		catch(Exception e)
		{
		}
		
		// Reached when there is no presence with a resource, or when any exception was thrown on
		// the way to the roster.
		return bare;
	}
	
	/**
	 * The speaker of a room message: "room@service/nick" to "nick".
	 */
	public static String extractRoomNick(String jid)
	{
		if(jid == null)
		{
			return "";
		}
		
		// Room addresses put the speaker after the slash, so "lobby@conf/bob" gives "bob". Without
		// a slash this falls back to extractNick.
		int slash = jid.indexOf('/');
		return slash >= 0 ? jid.substring(slash + 1) : extractNick(jid);
	}
	
	/**
	 * A room speaker relayed from IRC ("nick!user@irchost" or "nick%irchost") to "nick".
	 */
	public static String extractIRCNick(String jid)
	{
		String nick = extractRoomNick(jid);
		
		// Each separator cuts the nick at its first occurrence: "bob!u@irc" and "bob%irc" both
		// give "bob". A separator at position 0 is left alone, so the nick is never cut down to
		// nothing.
		for(char c : new char[] {'!', '%'})
		{
			int i = nick.indexOf(c);
			
			if(i > 0)
			{
				nick = nick.substring(0, i);
			}
		}
		
		return nick;
	}
	
	/**
	 * Messages from the server itself (no nick, or the host's name) are not conversations.
	 */
	public static boolean isSystemMessage(String from)
	{
		return from == null || from.length() == 0 || from.equalsIgnoreCase(ChatClient.HOSTNAME) 
			|| from.startsWith(ChatClient.HOSTNAME_PREFIX);
	}
	
	/**
	 * Reverses the entity escaping of escapeHtmlFull(s, false), which is how messages are sent.
	 */
	public static String unencode(String s)
	{
		if(s == null)
		{
			return "";
		}
		
		// &amp; is replaced last, so a message that arrived as "&amp;lt;" becomes the literal text
		// "&lt;" and not "<".
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
			.replace("&#39;", "'").replace("&amp;", "&");
	}
	
	/**
	 * Escapes the characters HTML gives meaning to. For display (links true) web addresses also
	 * become links.
	 */
	public static String escapeHtmlFull(String s, boolean links)
	{
		if(s == null)
		{
			return "";
		}
		
		// & is escaped first so that the entities added after it are not escaped a second time.
		String out = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
			.replace("\"", "&quot;").replace("'", "&#39;");
		
		if(links)
		{
			// The pattern stops at whitespace or '&', so an address followed by an escaped
			// character such as &quot; does not pull the entity into the link.
			out = out.replaceAll("(https?://[^\\s&]+)", "<a href=\"$1\">$1</a>");
		}
		
		return out;
	}
	
	/**
	 * Wraps a conversation's lines into the XHTML document the chat view shows.
	 */
	public static String wrapHTML(String body)
	{
		return "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><style type=\"text/css\">"
			+ "body { font-family: sans-serif; font-size: 11px; margin: 4px; }</style></head><body>"
			+ (body == null ? "" : body) + "</body></html>";
	}
	
	/**
	 * The time shown before a chat line.
	 */
	public static String now()
	{
		return new SimpleDateFormat("h:mm a").format(new Date());
	}
}
