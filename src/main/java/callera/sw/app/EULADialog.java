/*
 * Shows a license-agreement dialog with a title label, a footer label, a scrollable XHTML view of
 * the agreement, and agree/disagree buttons. The agreement is read from a local file, and an
 * inline error page with the online address is shown if loading fails. Each button stores a result
 * code in a shared field and hides the dialog, and getResult reads that field afterwards.
 */
package callera.sw.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.simple.XHTMLPanel;
import org.xhtmlrenderer.simple.extend.XhtmlNamespaceHandler;

import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.UI;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.CalleraDialog;

public final class EULADialog extends CalleraDialog
{
	private static LanguagePack lang = LanguagePack.get();
	private static final int WIDTH = 640;
	private static final int HEIGHT = 480;
	
	private JButton okButton;
	private int result = 0;
	private JPanel wrapper;
	
	public EULADialog(JFrame owner)
	{
		// The title is empty, the size is fixed at WIDTH by HEIGHT, and the opaque dark gray color
		// is handed to the CalleraDialog constructor.
		super(owner, "", WIDTH, HEIGHT, new Color(80, 80, 80, 255));
		
		// Always-on-top is set before the dialog is made visible, so the dialog appears above
		// other windows as soon as it shows.
		setAlwaysOnTop(true);
		setVisible(true);
	}
	
	public int getResult()
	{
		return result;
	}
	
	public JComponent createContentPanel()
	{
		wrapper = new JPanel(new BorderLayout());
		wrapper.setOpaque(true);
		wrapper.setBackground(Theme.EDITOR_BG_COLOR);
		
		JLabel msg = new JLabel(HTML.wrap(HTML.center("Use of this software is subject to the Callera License Agreement.")),SwingConstants.CENTER);
		msg.setFont(Fonts.getTitleBoldFont());
		msg.setForeground(Theme.TEXT_COLOR);
		msg.setBorder(BorderFactory.createEmptyBorder(20,0,0,0));
		wrapper.add(msg, BorderLayout.NORTH);
		
		msg = new JLabel(HTML.wrap(HTML.center("Read an online copy of this agreement at http://www.eula-host.example/about/eula/")),SwingConstants.CENTER);
		msg.setFont(Fonts.getBoldFont());
		msg.setForeground(Theme.TEXT_COLOR.darker().darker());
		msg.setBorder(BorderFactory.createEmptyBorder(0,0,20,0));
		wrapper.add(msg, BorderLayout.SOUTH);
		
		XHTMLPanel panel = new XHTMLPanel();
		
		panel.getSharedContext().getTextRenderer().setSmoothingThreshold(0.0f);
		SharedContext rc = panel.getSharedContext();
		
		try
		{
			// Registers the bundled font as "CalleraFont" so page styles can name it in
			// font-family, as the fallback page does. A failure is only logged, and the text then
			// uses default fonts.
			rc.setFontMapping("CalleraFont", Font.createFont(Font.TRUETYPE_FONT, Help.class.getResourceAsStream("/res/fonts/nevis.ttf")));	
		}
		
		catch(Exception ex)
		{
			Debug.error(ex);
		}
		
		try 
		{
        	// The relative path is resolved against the process working directory, and any
        	// exception here, whether a missing file or bad markup, shows the inline fallback
        	// page.
        	panel.setDocument(new File("data/eula.html"));
	    }
        
		catch (Exception e) 
        {
        	// The fallback page names CalleraFont, so it uses the mapping registered above when
        	// that step succeeded.
        	panel.setDocumentFromString("<html><body style='padding:10px; margin:0px; background:#ffffff; font-family:CalleraFont;'>"
        			+ "<span style='color:#222222;'><h1>Uh Oh!</h1>"
	            	+ "<h2>We couldn't load the EULA, but you can still find it at <a style='color:#336699;' target='_blank' href='http://www.eula-host.example/about/eula/'>http://www.eula-host.example/about/eula/</a></h2>"
	            	+ "</span></body></html>", "", new XhtmlNamespaceHandler());
        }
		
		JScrollPane scroll = UI.createScrollPane(panel);
		// The empty border leaves a 20-pixel margin on every side of the agreement view.
		scroll.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
		scroll.setBackground(Theme.EDITOR_BG_COLOR);
		
		wrapper.add(scroll, BorderLayout.CENTER);		
		return wrapper;
	}
	
	public JPanel createButtonPanel()
	{
		okButton = new GroupButton(0);
		GroupButton cancelButton = new GroupButton(0);
		lang.get("signin.yes");

		okButton.setAction(new AbstractAction("I agree") 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Resetting the code to 0 makes a dialog that is shown again after a refusal
				// report agreement.
				result = 0;
				setVisible(false);
			}
		});
		
		cancelButton.setAction(new AbstractAction("I don't agree") 
		{
			public void actionPerformed(ActionEvent e) 
			{
				cancel();
			}
		});
		
		// The cancel button is listed before the OK button in the array given to the horizontal
		// button bar.
		return ButtonBarFactory.createCurvedButtonBar(this, new AbstractButton[]{cancelButton, okButton}, SwingConstants.HORIZONTAL);		
	}
	
	public void cancel()
	{
		// Code 2 is the only value that records a refusal; cancel() also hides the dialog.
		result = 2;
		setVisible(false);
	}
}
