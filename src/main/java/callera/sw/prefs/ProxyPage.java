/*
 * Edits the proxy host, port, username and password, filling the fields from the session when the
 * page is built and writing them back in save(). A key press in any field asks the page to enable
 * its Apply button. configureToUseProxy reads the same session keys to set up a Commons
 * HttpClient, so saved values affect clients configured after the save.
 */
package callera.sw.prefs;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonEvent;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;

import callera.sw.Session;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;

public class ProxyPage
	extends BaseOptionPage
{
	private static LanguagePack lang = LanguagePack.get();
	
	private AutoVerifyField server;
	private AutoVerifyField port;
	private AutoVerifyField username;
	private AutoVerifyField password;
	
	public ProxyPage(String name, Icon icon) 
	{
		super(name, icon);
	}
	
	@Override
	public void initComponents()
	{
		super.initComponents();		
		add(createPage(this), BorderLayout.CENTER);
	}
	
	private JPanel createPage(final AbstractDialogPage page)
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		panel.addHeader("Proxy Settings (Requires Restart)");
		
		server = new AutoVerifyField(null, "");
		// Fires on every key press, including keys that change no text, such as the arrow keys.
		server.addKeyListener(new KeyAdapter() 
		{ 
			@Override
			public void keyPressed(KeyEvent e) { page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "APPLY"); }
		});
		server.setText("" + Session.instance().get("proxy.host"));
		
		panel.addTextField("Server", server);
		
		port = new AutoVerifyField(null, "");
		port.addKeyListener(new KeyAdapter() 
		{ 
			@Override
			public void keyPressed(KeyEvent e) { page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "APPLY"); }
		});
		port.setText("" + Session.instance().get("proxy.port"));
		
		panel.addTextField("Port", port);
		
		username = new AutoVerifyField(null, "");
		username.addKeyListener(new KeyAdapter() 
		{ 
			@Override
			public void keyPressed(KeyEvent e) { page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "APPLY"); }
		});
		username.setText("" + Session.instance().get("proxy.username"));
		
		panel.addTextField("Username", username);
		
		password = new AutoVerifyField(10, null, "", true);
		password.addKeyListener(new KeyAdapter() 
		{ 
			@Override
			public void keyPressed(KeyEvent e) { page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "APPLY"); }
		});
		password.setText("" + Session.instance().get("proxy.password"));
		
		panel.addTextField("Password", password);
		panel.finishBlock();
		panel.addFinalRow(new JLabel());
		
		return panel;
	}
	
	public void save()
	{
		// All four puts share one try. An exception stops the puts after it and is logged here
		// rather than rethrown, so the try around proxyPage.save() in PreferencesDialog does not
		// see it.
		try
		{
			Session.instance().put("proxy.host", server.getText());
			Session.instance().put("proxy.port", port.getText());
			Session.instance().put("proxy.username", username.getText());
			Session.instance().put("proxy.password", password.getText());			
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
	}
	
	public static void configureToUseProxy(HttpClient client)
	{
		String host = "" + Session.instance().get("proxy.host");
		
		// An empty host means no proxy: the method returns before touching the client's host
		// configuration or state.
		if(host.length() == 0)
		{
			return;
		}
		
		// The port defaults to 80. A value that does not parse, such as "" or "abc", keeps 80,
		// while "8080" gives 8080.
		int port = 80;
		
		try
		{
			port = Integer.parseInt("" + Session.instance().get("proxy.port"));
		}
		
		catch(Exception e) {}
		
		String username = "" + Session.instance().get("proxy.username");
		String password = "" + Session.instance().get("proxy.password");
		
		client.getHostConfiguration().setProxy(host, port);
		
		// A new HttpState replaces the client's state, so anything the old state held is dropped,
		// even when no proxy credentials are set.
		HttpState state = new HttpState();
		
		// Credentials are set only when both name and password are non-empty; otherwise the proxy
		// is used without authentication.
		if(username.length() != 0 && password.length() != 0)
		{
			// AuthScope limits these credentials to this proxy host and port.
			state.setProxyCredentials(
				new AuthScope(host, port),
				new UsernamePasswordCredentials(username, password));
		}
		
		client.setState(state);
	}
}
